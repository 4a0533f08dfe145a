/*
 * Stand-in for the servers of MyCard's billing window (tw.com.beltetia) and of the two offer screens
 * (com.obravik, com.lanrevan), registered on the GameServer.
 *
 * MyCard, Pay2go mission service (SOAP 1.1, .NET style; POST .../Pay2go_Mission_Service.asmx, test
 * and production paths). Each operation answers one string, "1|<value>" or "<negative code>|<why>":
 *   Get_MyGameID(Game_ID, Device_ID, signstring = SHA1(Game_ID + Device_ID + key)) -> the player's
 *     MyGameID for this game and device (made on first call, the same afterwards);
 *   Upload_Packages(MyGameID, Game_ID, Device_ID, Packages, signstring = SHA1(MyGameID + Game_ID +
 *     Device_ID + key)) -> how many packages were stored;
 *   Pay2go_Launch_App / Deal_Pay2go_Mission(MyGameID, Pay2go_Seq, From_GameID, signstring =
 *     SHA1(MyGameID + Pay2go_Seq + From_GameID + key)): the mission app's launch is recorded, then
 *     the mission is settled once (only after a launch).
 *   Codes: -1 unknown game, -2 bad signature, -3 unknown MyGameID, -4 app not launched, -5 settled.
 * MyCard pages: GET /Billing_UnL/parameterCollector.aspx makes the order (checks SecurityKey, the
 * SHA1 the window computes; the same Cp_TxID gives the same order, so a reload makes none) and
 * GET /MobileSDK/Front.aspx lists the player's orders (VerifyCode = MD5 of "MobileSDK|MyGameId|APPID|Pay2Go").
 * Offer wall: GET /complete (launch report) and GET /api/offer (offer page), both signed with
 * hashkey = SHA1(query before hashkey + "&" + app key). Ad pay screen: GET /ad/offers?tid=.
 *
 * State, in GameServer.state():
 *   "mycard.games":     Map<gameId, securityKey> (games(); a test adds its game);
 *   "mycard.players":   Map<MyGameID, gameId + "|" + deviceId>;
 *   "mycard.packages":  Map<MyGameID, List<String> packages>;
 *   "mycard.missions":  Map<MyGameID + "|" + seq, "launched" | "settled">;
 *   "mycard.orders":    Map<gameId + "|" + Cp_TxID, Map<String, String> order (OrderNo, Amount, ...)>;
 *   "obravik.apps":     Map<appid, key>; "obravik.launches": List<Map<String, String>> (the query);
 *   "obravik.offers", "lanrevan.offers": List<String> (offer titles shown); "lanrevan.tids": Set<String>.
 */
package server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public final class MyCardEndpoints {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private MyCardEndpoints() {
    }

    static void register() {
        GameServer.route("POST", "/Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx", MyCardEndpoints::soap);
        GameServer.route("POST", "/WebAPI/Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx", MyCardEndpoints::soap);
        GameServer.route("GET", "/Billing_UnL/parameterCollector.aspx", MyCardEndpoints::billing);
        GameServer.route("GET", "/MobileSDK/Front.aspx", MyCardEndpoints::mainMenu);
        GameServer.route("GET", "/complete", MyCardEndpoints::obravikLaunch);
        GameServer.route("GET", "/api/offer", MyCardEndpoints::obravikOffers);
        GameServer.route("GET", "/ad/offers", MyCardEndpoints::lanrevanOffers);
    }

    /** MyCard games: gameId -> security key (live). */
    public static Map<String, String> games() {
        return map("mycard.games");
    }

    /** MyGameID -> gameId|deviceId (live). */
    public static Map<String, String> players() {
        return map("mycard.players");
    }

    /** MyGameID -> packages uploaded (live). */
    public static Map<String, List<String>> packages() {
        return map("mycard.packages");
    }

    /** MyGameID|seq -> "launched" or "settled" (live). */
    public static Map<String, String> missions() {
        return map("mycard.missions");
    }

    /** gameId|Cp_TxID -> order (live). */
    public static Map<String, Map<String, String>> orders() {
        return map("mycard.orders");
    }

    /** Offer wall apps: appid -> key (live). */
    public static Map<String, String> obravikApps() {
        return map("obravik.apps");
    }

    public static List<Map<String, String>> obravikLaunches() {
        return list("obravik.launches");
    }

    public static List<String> obravikOffers() {
        return list("obravik.offers");
    }

    public static List<String> lanrevanOffers() {
        return list("lanrevan.offers");
    }

    @SuppressWarnings("unchecked")
    public static Set<String> lanrevanTids() {
        return (Set<String>) GameServer.state().computeIfAbsent("lanrevan.tids", key -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> map(String name) {
        return (Map<K, V>) GameServer.state().computeIfAbsent(name, key -> new ConcurrentHashMap<K, V>());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(String name) {
        return (List<T>) GameServer.state().computeIfAbsent(name, key -> new CopyOnWriteArrayList<T>());
    }

    // ---- MyCard Pay2go mission service (SOAP) ----

    private static GameServer.Response soap(GameServer.Request request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8)));
        Element body = (Element) document.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
        Element operation = firstElement(body);
        if (operation == null) {
            return fault("no operation");
        }
        String name = operation.getLocalName();
        String namespace = operation.getNamespaceURI();
        if (!(namespace + "/" + name).equals(unquote(request.header("SOAPAction")))) {
            return fault("SOAPAction " + request.header("SOAPAction") + " does not name " + name);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Element child = firstElement(operation); child != null; child = nextElement(child)) {
            params.put(child.getLocalName(), child.getTextContent());
        }
        String result;
        switch (name) {
            case "Get_MyGameID":
                result = myGameId(params);
                break;
            case "Upload_Packages":
                result = uploadPackages(params);
                break;
            case "Pay2go_Launch_App":
            case "Deal_Pay2go_Mission":
                result = mission(name, params);
                break;
            default:
                return fault("unknown operation " + name);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + escape(namespace) + "\"><" + name + "Result>" + escape(result)
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        return GameServer.Response.text(200, xml).header("Content-Type", "text/xml; charset=utf-8");
    }

    private static synchronized String myGameId(Map<String, String> params) throws Exception {
        String gameId = params.get("Game_ID");
        String deviceId = params.get("Device_ID");
        String key = gameId == null ? null : games().get(gameId);
        if (key == null) {
            return "-1|unknown game " + gameId;
        }
        if (!sha1(gameId + deviceId + key).equals(params.get("signstring"))) {
            return "-2|bad signature";
        }
        String player = gameId + "|" + deviceId;
        for (Map.Entry<String, String> entry : players().entrySet()) {
            if (entry.getValue().equals(player)) {
                return "1|" + entry.getKey();
            }
        }
        String myGameId = "MG" + (100001 + players().size());
        players().put(myGameId, player);
        return "1|" + myGameId;
    }

    private static String uploadPackages(Map<String, String> params) throws Exception {
        String myGameId = params.get("MyGameID");
        String gameId = params.get("Game_ID");
        String key = gameId == null ? null : games().get(gameId);
        if (key == null) {
            return "-1|unknown game " + gameId;
        }
        if (!sha1(myGameId + gameId + params.get("Device_ID") + key).equals(params.get("signstring"))) {
            return "-2|bad signature";
        }
        if (!(gameId + "|" + params.get("Device_ID")).equals(players().get(myGameId))) {
            return "-3|unknown MyGameID " + myGameId;
        }
        String list = params.get("Packages");
        List<String> packages = list == null || list.isEmpty() ? new ArrayList<>() : Arrays.asList(list.split(","));
        packages().put(myGameId, packages);
        return "1|" + packages.size();
    }

    private static synchronized String mission(String operation, Map<String, String> params) throws Exception {
        String myGameId = params.get("MyGameID");
        String seq = params.get("Pay2go_Seq");
        String gameId = params.get("From_GameID");
        String key = gameId == null ? null : games().get(gameId);
        if (key == null) {
            return "-1|unknown game " + gameId;
        }
        if (!sha1(myGameId + seq + gameId + key).equals(params.get("signstring"))) {
            return "-2|bad signature";
        }
        String player = players().get(myGameId);
        if (player == null || !player.startsWith(gameId + "|")) {
            return "-3|unknown MyGameID " + myGameId;
        }
        String mission = myGameId + "|" + seq;
        if ("Pay2go_Launch_App".equals(operation)) {
            missions().putIfAbsent(mission, "launched");
            return "1|" + seq;
        }
        String state = missions().get(mission);
        if (state == null) {
            return "-4|app not launched";
        }
        if (state.equals("settled")) {
            return "-5|mission already settled";
        }
        missions().put(mission, "settled");
        return "1|Mission " + seq + " settled, bonus credited";
    }

    // ---- MyCard pages ----

    private static synchronized GameServer.Response billing(GameServer.Request request) throws Exception {
        String gameId = request.param("Game_ID");
        String key = gameId == null ? null : games().get(gameId);
        String myGameId = request.param("MyGameID");
        String player = myGameId == null ? null : players().get(myGameId);
        if (key == null || player == null || !player.startsWith(gameId + "|")) {
            return html(403, "Unknown game or player.");
        }
        String cpTxId = request.param("Cp_TxID");
        String realmName = lowerEncoded(request.param("Realm_Name"));
        String characterName = lowerEncoded(request.param("Character_Name"));
        String productDesc = lowerEncoded(request.param("ProductDesc"));
        String expected = sha1(key + cpTxId + gameId + request.param("Realm_ID") + realmName
                + request.param("Character_ID") + characterName + myGameId + request.param("Paymode")
                + request.param("Amount") + productDesc);
        if (!expected.equals(request.param("SecurityKey"))) {
            return html(403, "SecurityKey does not match.");
        }
        if (!request.param("Amount").matches("[1-9][0-9]*")) {
            return html(400, "Amount must be a whole number of NTD.");
        }
        Map<String, String> order = orders().get(gameId + "|" + cpTxId);
        if (order == null) {
            order = new LinkedHashMap<>();
            order.put("OrderNo", "MC" + String.format(Locale.US, "%08d", orders().size() + 1));
            order.put("Cp_TxID", cpTxId);
            order.put("Game_ID", gameId);
            order.put("MyGameID", myGameId);
            order.put("Realm_ID", request.param("Realm_ID"));
            order.put("Character_ID", request.param("Character_ID"));
            order.put("Character_Name", request.param("Character_Name"));
            order.put("Amount", request.param("Amount"));
            order.put("ProductDesc", request.param("ProductDesc"));
            order.put("State", "created");
            orders().put(gameId + "|" + cpTxId, order);
        }
        return html(200, "Order " + order.get("OrderNo") + ": " + order.get("ProductDesc") + ", NTD "
                + order.get("Amount") + " (" + order.get("State") + ")");
    }

    private static GameServer.Response mainMenu(GameServer.Request request) throws Exception {
        String myGameId = request.param("MyGameId");
        String verifyCode = md5("MobileSDK|" + myGameId + "|" + request.param("APPID") + "|Pay2Go");
        if (myGameId == null || !verifyCode.equals(request.param("VerifyCode"))) {
            return html(403, "VerifyCode does not match.");
        }
        StringBuilder page = new StringBuilder("Orders of " + escape(myGameId) + ":");
        for (Map<String, String> order : orders().values()) {
            if (myGameId.equals(order.get("MyGameID"))) {
                page.append("<br>").append(escape(order.get("OrderNo") + " " + order.get("ProductDesc")
                        + " NTD " + order.get("Amount") + " " + order.get("State")));
            }
        }
        return html(200, page.toString());
    }

    // ---- Offer wall and ad pay screen ----

    private static GameServer.Response obravikLaunch(GameServer.Request request) throws Exception {
        GameServer.Response refused = obravikRefused(request);
        if (refused != null) {
            return refused;
        }
        obravikLaunches().add(new LinkedHashMap<>(request.query));
        return GameServer.Response.text(200, "ok");
    }

    private static GameServer.Response obravikOffers(GameServer.Request request) throws Exception {
        GameServer.Response refused = obravikRefused(request);
        if (refused != null) {
            return refused;
        }
        return html(200, offerList("Offers for " + request.param("uid"), obravikOffers()));
    }

    /**
     * 404 for an unknown app, 403 for a wrong hashkey, else null.
     */
    private static GameServer.Response obravikRefused(GameServer.Request request) throws Exception {
        String appId = request.param("appid");
        String key = appId == null ? null : obravikApps().get(appId);
        if (key == null) {
            return GameServer.Response.text(404, "unknown app " + appId);
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : request.query.entrySet()) {
            if (!entry.getKey().equals("hashkey")) {
                signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((signed + "&" + key).getBytes(StandardCharsets.UTF_8));
        if (!hex(digest).equals(request.param("hashkey"))) {
            return GameServer.Response.text(403, "bad hashkey");
        }
        return null;
    }

    private static GameServer.Response lanrevanOffers(GameServer.Request request) {
        String tid = request.param("tid");
        if (tid == null || tid.isEmpty()) {
            return GameServer.Response.text(400, "tid is required");
        }
        lanrevanTids().add(tid);
        return html(200, offerList("Offers", lanrevanOffers()));
    }

    private static String offerList(String title, List<String> offers) {
        StringBuilder page = new StringBuilder(escape(title)).append("<ul>");
        for (String offer : offers) {
            page.append("<li>").append(escape(offer)).append("</li>");
        }
        return page.append("</ul>").toString();
    }

    // ---- helpers ----

    private static GameServer.Response html(int status, String body) {
        return GameServer.Response.text(status, "<html><body>" + body + "</body></html>")
                .header("Content-Type", "text/html; charset=utf-8");
    }

    private static GameServer.Response fault(String why) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(why)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        return GameServer.Response.text(500, xml).header("Content-Type", "text/xml; charset=utf-8");
    }

    /**
     * A name as the window puts it in the signed text: URL-encoded (UTF-8), lower case.
     */
    private static String lowerEncoded(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8").toLowerCase(Locale.ENGLISH);
    }

    private static String unquote(String value) {
        return value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element nextElement(Node node) {
        for (Node next = node.getNextSibling(); next != null; next = next.getNextSibling()) {
            if (next instanceof Element) {
                return (Element) next;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
