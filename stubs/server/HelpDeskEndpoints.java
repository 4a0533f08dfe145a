/*
 * Stand-in for the game's servers, help-desk part: the help desk's web pages (the player's
 * tickets, the question list, one ticket, the repayment page), its picture upload and the count of
 * replies the player has not read. The player is known by a web SSO token that the account
 * endpoints handed out ("account.ssoTokens": token -> IGG id). State: "helpdesk.unread"
 * (IGG id -> count of unread replies; a test sets it as if the help desk had replied; opening a
 * ticket page reads them all) and "helpdesk.uploads" (one map per picture: aid, game_id, iggid,
 * item_id, file_name, size).
 */
package server;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HelpDeskEndpoints {

    private HelpDeskEndpoints() {
    }

    static void register() {
        GameServer.route("GET", "/cs-ticket/api/unread_count", HelpDeskEndpoints::unreadCount);
        GameServer.route("POST", "/cs-ticket/api/upload", HelpDeskEndpoints::upload);
        GameServer.route("GET", "/cs-ticket/{gameId}/tickets", request -> page(request, "tickets", true));
        GameServer.route("GET", "/cs-ticket/{gameId}/tickets/{ticketId}", request -> page(request, "ticket " + request.param("ticketId"), true));
        GameServer.route("GET", "/cs-ticket/{gameId}/list", request -> page(request, "questions", false));
        GameServer.route("GET", "/repayment/{gameId}", request -> page(request, "repayment", false));
    }

    /**
     * Unread replies of the player (IGG id -> count).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer> unread() {
        return (Map<String, Integer>) GameServer.state().computeIfAbsent("helpdesk.unread", k -> new ConcurrentHashMap<String, Integer>());
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> uploads() {
        return (List<Map<String, Object>>) GameServer.state().computeIfAbsent("helpdesk.uploads", k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    /**
     * The IGG id of a web SSO token, null when the token is not known.
     */
    private static String player(String ssoToken) {
        if (ssoToken == null || ssoToken.isEmpty()) {
            return null;
        }
        return GatewayAccountEndpoints.<String>map("account.ssoTokens").get(ssoToken);
    }

    private static GameServer.Response unreadCount(GameServer.Request request) throws Exception {
        String iggId = player(request.param("sso_token"));
        if (iggId == null) {
            return GameServer.Response.json(new JSONObject().put("code", 0).put("msg", "invalid sso token"));
        }
        return GameServer.Response.json(new JSONObject().put("code", 1).put("msg", "")
                .put("data", new JSONObject().put("count", unread().getOrDefault(iggId, 0))));
    }

    /**
     * multipart/form-data with game_id, sso_token (may be empty), item_id and file. The picture
     * gets the next attachment id.
     */
    private static GameServer.Response upload(GameServer.Request request) throws Exception {
        Map<String, String[]> parts = multipart(request);
        String[] file = parts.get("file");
        String itemId = parts.containsKey("item_id") ? parts.get("item_id")[1] : "";
        if (file == null || file[1].isEmpty()) {
            return GameServer.Response.json(new JSONObject().put("code", 0).put("msg", "no file")
                    .put("data", new JSONObject().put("url", "").put("aid", 0).put("item_id", itemId)));
        }
        Map<String, Object> upload = new ConcurrentHashMap<>();
        int aid;
        synchronized (HelpDeskEndpoints.class) {
            aid = uploads().size() + 1;
            upload.put("aid", aid);
            upload.put("game_id", parts.containsKey("game_id") ? parts.get("game_id")[1] : "");
            String iggId = player(parts.containsKey("sso_token") ? parts.get("sso_token")[1] : null);
            upload.put("iggid", iggId == null ? "" : iggId);
            upload.put("item_id", itemId);
            upload.put("file_name", file[0]);
            upload.put("size", file[1].length());
            uploads().add(upload);
        }
        String url = "https://" + host(request) + "/cs-ticket/attachments/" + aid + "/" + file[0];
        return GameServer.Response.json(new JSONObject().put("code", 1).put("msg", "")
                .put("data", new JSONObject().put("url", url).put("aid", aid).put("item_id", itemId)));
    }

    /**
     * A page of the help desk. A known token signs the player in; a ticket page reads the
     * player's unread replies.
     */
    private static GameServer.Response page(GameServer.Request request, String what, boolean readsReplies) {
        String iggId = player(request.param("sso_token"));
        if (iggId != null && readsReplies) {
            unread().put(iggId, 0);
        }
        String who = iggId == null ? "not signed in" : "player " + iggId;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Help desk</title></head><body>"
                + "<h1>Help desk: " + what + "</h1><p>game " + request.param("gameId") + ", " + who + "</p>"
                + "<script>if (window.igg) { igg.setTitle('Help desk'); }</script></body></html>";
        return GameServer.Response.text(200, html).header("Content-Type", "text/html; charset=utf-8");
    }

    /**
     * The parts of a multipart body: name -> {file name or "", content}.
     */
    private static Map<String, String[]> multipart(GameServer.Request request) {
        Map<String, String[]> parts = new ConcurrentHashMap<>();
        String contentType = String.valueOf(request.header("Content-Type"));
        int at = contentType.toLowerCase(Locale.US).indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).trim();
        for (String part : request.body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name != null) {
                String fileName = attribute(headers, "filename");
                parts.put(name, new String[]{fileName == null ? "" : fileName, content});
            }
        }
        return parts;
    }

    private static String attribute(String headers, String attribute) {
        String key = " " + attribute + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) {
            key = ";" + attribute + "=\"";
            start = headers.indexOf(key);
        }
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static String host(GameServer.Request request) {
        String host = request.header("X-Forwarded-Host");
        return host == null ? request.header("Host") : host;
    }
}
