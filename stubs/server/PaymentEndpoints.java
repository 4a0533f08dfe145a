/*
 * Stand-in endpoints of the payment ("PMS") servers: the items on sale, purchase limits and
 * restrictions, the payment gateway's deliveries, and order numbers, answered from the in-memory
 * state of GameServer:
 *   "payment.items"         Map<gameId, List<JSONObject item>> (V2 item JSON; four items per game at
 *                           first use, "category" 2 = subscription; tests may replace the list)
 *   "payment.userLimits"    Set<iggId> (players barred from buying; none at first)
 *   "payment.deviceLimits"  Set<UDID> (devices barred from buying; none at first)
 *   "payment.orders"        Map<store order id, JSONObject {u_id, game_id, item_id, cha_id, server_id,
 *                           payload, sandbox, data}> (each in-app store order delivered once)
 *   "payment.subscriptions" Map<gameId:iggId:productId, store order id> (running subscriptions)
 *   "payment.spending"      Map<iggId, List<double[]{time millis, amount in RMB}>> (what deliveries cost)
 *   "payment.approvals"     Map<code, List<Map<String, String>>> (approval-app payments told, by
 *                           wallet id, in order)
 *   "payment.serials"       List<String> (every order number handed out; each is new)
 *   "payment.appOrders"     Map<order number, JSONObject {channel, u_id, game_id, item_id, quantity, price,
 *                           payload}> (the general payment's Alipay and WeChat pay orders; price: the
 *                           item's list price)
 *   "payment.weChatPay"     Map<gameId, JSONObject {app_id, partner_id}> (the game's WeChat app and
 *                           merchant ids: "wx" and "mch" with the game id at first use; tests may change them)
 * An order's player must be one the account state holds ("account.bindings").
 * Replies are {"error":{"code":0,"message":"",...},"data":{...}}; a refused delivery adds
 * "retryable" and "retry_interval" to the error. Amounts are in RMB: the item's price_cfg "RMB".
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentEndpoints {

    /** The delivered subscription order was told before (the gateway client counts it as success). */
    static final int ALREADY_NOTIFIED = 120413;
    static final int UNKNOWN_PLAYER = 120410;
    static final int UNKNOWN_ITEM = 120411;
    static final int BAD_RECEIPT = 120412;
    static final int MISSING_FIELD = 400;

    private PaymentEndpoints() {
    }

    static void register() {
        GameServer.route("GET", "/Trade/App/items", PaymentEndpoints::items);
        GameServer.route("POST", "/Trade/App/limitState", PaymentEndpoints::limitState);
        GameServer.route("POST", "/Trade/App/antiAddiction", PaymentEndpoints::antiAddiction);
        GameServer.route("POST", "/Trade/App/alipayOrder", PaymentEndpoints::alipayOrder);
        GameServer.route("POST", "/Trade/App/wechatOrder", PaymentEndpoints::wechatOrder);
        GameServer.route("GET", "/Trade/App/isSubscriptionAvailable", PaymentEndpoints::subscriptionAvailable);
        GameServer.route("POST", "/Android/notify", PaymentEndpoints::notifyPurchase);
        GameServer.route("POST", "/Android/Sub/notify", PaymentEndpoints::notifySubscription);
        GameServer.route("POST", "/approval/app/notify", PaymentEndpoints::notifyApproval);
        GameServer.route("GET", "/Mycard/items", PaymentEndpoints::mycardItems);
        GameServer.route("POST", "/Mycard/orderSerial", PaymentEndpoints::orderSerial);
    }

    // -- items --

    /**
     * The items of the player's game, subscriptions apart, with the player's and device's bars.
     */
    private static GameServer.Response items(GameServer.Request request) throws Exception {
        String iggId = request.param("u_id");
        if (empty(iggId)) {
            return error(MISSING_FIELD, "u_id is required");
        }
        JSONArray items = new JSONArray();
        JSONArray subItems = new JSONArray();
        for (JSONObject item : items(request.param("game_id"))) {
            (item.optInt("category") == 2 ? subItems : items).put(item);
        }
        return ok(new JSONObject().put("items", items).put("sub_items", subItems)
                .put("user_limit", userLimits().contains(iggId))
                .put("device_limit", deviceLimits().contains(udid(request))));
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> items(String gameId) {
        Map<String, List<JSONObject>> all = (Map<String, List<JSONObject>>) GameServer.state()
                .computeIfAbsent("payment.items", k -> new ConcurrentHashMap<String, List<JSONObject>>());
        return all.computeIfAbsent(gameId == null ? "" : gameId, k -> defaultItems());
    }

    private static List<JSONObject> defaultItems() {
        List<JSONObject> items = new CopyOnWriteArrayList<>();
        long monthAhead = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
        try {
            items.add(item(101, "60 Gems", 60, 1, 1, "0.99", 6).put("present_list", new JSONArray()
                    .put(new JSONObject().put("point", 6).put("end_time", monthAhead).put("memo", "+10%").put("percent", 10))));
            items.add(item(102, "300 Gems", 300, 1, 3, "4.99", 30));
            items.add(item(103, "980 Gems", 980, 1, 2, "14.99", 98));
            items.add(item(201, "Monthly Card", 300, 2, 1, "4.99", 30).put("related_sc_id", 201));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return items;
    }

    private static JSONObject item(int id, String name, int point, int category, int flag, String usd, double rmb)
            throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("point", point).put("category", category)
                .put("type", 1).put("flag", flag).put("credit_rate", 1)
                .put("price_cfg", new JSONObject().put("USD", Double.parseDouble(usd)).put("RMB", rmb))
                .put("price_usd", usd);
    }

    private static JSONObject findItem(String gameId, String itemId) {
        for (JSONObject item : items(gameId)) {
            if (String.valueOf(item.optInt("id")).equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    private static double rmbPrice(JSONObject item) {
        JSONObject prices = item.optJSONObject("price_cfg");
        return prices == null ? 0 : prices.optDouble("RMB", 0);
    }

    // -- limits and restrictions --

    /**
     * The player's bar, the device's bar, and whether the purchase (price × quantity) runs out of
     * the month's quota of the age group: 0 adult (none), 1 under 8 (nothing may be bought),
     * 2 under 16 (200), 3 under 18 (400).
     */
    private static GameServer.Response limitState(GameServer.Request request) throws Exception {
        String iggId = request.param("u_id");
        if (empty(iggId)) {
            return error(MISSING_FIELD, "u_id is required");
        }
        double cost = number(request.param("price")) * Math.max(1, number(request.param("item_num")));
        int age = (int) number(request.param("age_id"));
        double quota = age == 1 ? 0 : age == 2 ? 200 : age == 3 ? 400 : -1;
        boolean runOut = quota >= 0 && spent(iggId, Calendar.MONTH) + cost > quota;
        JSONArray limits = new JSONArray()
                .put(new JSONObject().put("limitation", "user").put("limit", userLimits().contains(iggId)))
                .put(new JSONObject().put("limitation", "device").put("limit", deviceLimits().contains(udid(request))))
                .put(new JSONObject().put("limitation", "quota").put("limit", runOut));
        return ok(new JSONObject().put("limits", limits));
    }

    /**
     * Which of the given limits (0: none) a purchase of the item (price × item_num) would break, and
     * the quota used and left today and this month. A product_id that is a web SSO token handed out
     * names the player instead, and the item comes in "age" (the general payment's shape).
     */
    private static GameServer.Response antiAddiction(GameServer.Request request) throws Exception {
        String iggId = request.param("u_id");
        String itemId = request.param("product_id");
        // The general payment's check (com.garbelix) sends a web SSO token, then the item id.
        @SuppressWarnings("unchecked")
        Map<String, String> ssoTokens = (Map<String, String>) GameServer.state().get("account.ssoTokens");
        if (ssoTokens != null && itemId != null && ssoTokens.containsKey(itemId)) {
            iggId = ssoTokens.get(itemId);
            itemId = request.param("age");
        }
        if (empty(iggId)) {
            return error(MISSING_FIELD, "u_id is required");
        }
        JSONObject item = findItem(request.param("game_id"), itemId);
        if (item == null) {
            return error(UNKNOWN_ITEM, "unknown item " + itemId);
        }
        double cost = rmbPrice(item) * Math.max(1, number(request.param("item_num")));
        double single = number(request.param("single"));
        double daily = number(request.param("daily"));
        double monthly = number(request.param("monthly"));
        double usedDaily = spent(iggId, Calendar.DAY_OF_YEAR);
        double usedMonthly = spent(iggId, Calendar.MONTH);
        JSONObject restriction = new JSONObject()
                .put("single", single > 0 && cost > single)
                .put("daily", daily > 0 && usedDaily + cost > daily)
                .put("monthly", monthly > 0 && usedMonthly + cost > monthly);
        return ok(new JSONObject().put("restriction", restriction)
                .put("used_quota", new JSONObject().put("daily", usedDaily).put("monthly", usedMonthly))
                .put("remaining_quota", new JSONObject().put("daily", Math.max(0, daily - usedDaily))
                        .put("monthly", Math.max(0, monthly - usedMonthly))));
    }

    /**
     * What the player's deliveries cost in the current day (DAY_OF_YEAR) or month (MONTH).
     */
    private static double spent(String iggId, int period) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        double total = 0;
        for (double[] entry : spending(iggId)) {
            then.setTimeInMillis((long) entry[0]);
            if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(period) == now.get(period)) {
                total += entry[1];
            }
        }
        return total;
    }

    @SuppressWarnings("unchecked")
    static List<double[]> spending(String iggId) {
        Map<String, List<double[]>> all = (Map<String, List<double[]>>) GameServer.state()
                .computeIfAbsent("payment.spending", k -> new ConcurrentHashMap<String, List<double[]>>());
        return all.computeIfAbsent(iggId, k -> new CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static Set<String> userLimits() {
        return (Set<String>) GameServer.state().computeIfAbsent("payment.userLimits", k -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    static Set<String> deviceLimits() {
        return (Set<String>) GameServer.state().computeIfAbsent("payment.deviceLimits", k -> ConcurrentHashMap.newKeySet());
    }

    /**
     * The UDID of the X-IGG-DEVICE header ("OS=Android&UDID=..."), "" without one.
     */
    private static String udid(GameServer.Request request) {
        String device = request.header("X-IGG-DEVICE");
        if (device != null) {
            for (String pair : device.split("&")) {
                if (pair.startsWith("UDID=")) {
                    return pair.substring(5);
                }
            }
        }
        return "";
    }

    // -- gateway deliveries --

    /**
     * An in-app store purchase: the receipt must be for the transaction and a listed item. Each
     * store order is delivered once; telling it again answers the first delivery. The player and
     * character come from u_id and the payload, or else from the receipt's obfuscated ids
     * (u_id; server_id:cha_id).
     */
    private static GameServer.Response notifyPurchase(GameServer.Request request) throws Exception {
        String transactionId = request.param("transaction_id");
        String signedData = request.param("signed_data");
        if (empty(transactionId) || empty(signedData)) {
            return error(MISSING_FIELD, "transaction_id and signed_data are required");
        }
        JSONObject receipt = new JSONObject(signedData);
        if (!transactionId.equals(receipt.optString("orderId"))) {
            return refused(BAD_RECEIPT, "the receipt is not for " + transactionId, false);
        }
        Map<String, JSONObject> orders = orders();
        JSONObject order = orders.get(transactionId);
        if (order != null) {
            return ok(order.getJSONObject("data"));
        }
        String gameId = request.param("game_id");
        JSONObject item = findItem(gameId, receipt.optString("productId"));
        if (item == null) {
            return refused(UNKNOWN_ITEM, "unknown item " + receipt.optString("productId"), false);
        }
        JSONObject payload = empty(request.param("payload")) ? new JSONObject() : new JSONObject(request.param("payload"));
        String iggId = !empty(request.param("u_id")) ? request.param("u_id") : receipt.optString("obfuscatedAccountId");
        String[] profile = receipt.optString("obfuscatedProfileId", ":").split(":", 2);
        String serverId = payload.has("server_id") ? payload.optString("server_id") : profile[0];
        String charId = payload.has("cha_id") ? payload.optString("cha_id") : (profile.length > 1 ? profile[1] : "");
        JSONObject data = new JSONObject().put("u_id", iggId).put("item", item)
                .put("delivery_state", empty(charId) ? "deliver_later" : "delivered");
        orders.put(transactionId, new JSONObject().put("u_id", iggId).put("game_id", gameId)
                .put("item_id", item.optInt("id")).put("server_id", serverId).put("cha_id", charId)
                .put("payload", payload).put("sandbox", "1".equals(request.param("sandbox"))).put("data", data));
        spending(iggId).add(new double[]{System.currentTimeMillis(), rmbPrice(item)});
        return ok(data);
    }

    /**
     * A subscription store purchase: it runs from now on for the player and product; the same order
     * told again answers ALREADY_NOTIFIED.
     */
    private static GameServer.Response notifySubscription(GameServer.Request request) throws Exception {
        String transactionId = request.param("transaction_id");
        String iggId = request.param("u_id");
        String signedData = request.param("signed_data");
        if (empty(transactionId) || empty(iggId) || empty(signedData)) {
            return refused(MISSING_FIELD, "u_id, transaction_id and signed_data are required", false);
        }
        JSONObject receipt = new JSONObject(signedData);
        if (!transactionId.equals(receipt.optString("orderId"))) {
            return refused(BAD_RECEIPT, "the receipt is not for " + transactionId, false);
        }
        JSONObject item = findItem(request.param("game_id"), receipt.optString("productId"));
        if (item == null) {
            return refused(UNKNOWN_ITEM, "unknown item " + receipt.optString("productId"), false);
        }
        String key = request.param("game_id") + ":" + iggId + ":" + receipt.optString("productId");
        if (transactionId.equals(subscriptions().get(key))) {
            return error(ALREADY_NOTIFIED, "already notified");
        }
        subscriptions().put(key, transactionId);
        spending(iggId).add(new double[]{System.currentTimeMillis(), rmbPrice(item)});
        return ok(new JSONObject().put("u_id", iggId));
    }

    /**
     * Available unless the player already runs a subscription of the product.
     */
    private static GameServer.Response subscriptionAvailable(GameServer.Request request) throws Exception {
        String key = request.param("game_id") + ":" + request.param("u_id") + ":" + request.param("product_id");
        return ok(new JSONObject().put("is_available", !subscriptions().containsKey(key)));
    }

    /**
     * A mock payment of the compliance review: the code is the review's wallet id (the general
     * payment's only caller sends it), so every payment told is kept under it, in order.
     */
    private static GameServer.Response notifyApproval(GameServer.Request request) throws Exception {
        String code = request.param("code");
        if (empty(code) || empty(request.param("u_id"))) {
            return error(MISSING_FIELD, "code and u_id are required");
        }
        @SuppressWarnings("unchecked")
        Map<String, List<Map<String, String>>> approvals = (Map<String, List<Map<String, String>>>) GameServer.state()
                .computeIfAbsent("payment.approvals", k -> new ConcurrentHashMap<String, List<Map<String, String>>>());
        approvals.computeIfAbsent(code, k -> new CopyOnWriteArrayList<>()).add(request.params);
        return ok(new JSONObject());
    }

    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> orders() {
        return (Map<String, JSONObject>) GameServer.state()
                .computeIfAbsent("payment.orders", k -> new ConcurrentHashMap<String, JSONObject>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> subscriptions() {
        return (Map<String, String>) GameServer.state()
                .computeIfAbsent("payment.subscriptions", k -> new ConcurrentHashMap<String, String>());
    }

    // -- orders --

    /**
     * A general payment's Alipay order: checked by refuseOrder, kept by keepOrder, signed.
     */
    private static GameServer.Response alipayOrder(GameServer.Request request) throws Exception {
        GameServer.Response refusal = refuseOrder(request);
        if (refusal != null) {
            return refusal;
        }
        String orderNo = newSerial("AP");
        JSONObject order = keepOrder(orderNo, "alipay", request);
        return ok(new JSONObject().put("order_no", orderNo).put("sign_data", sign(orderNo + order))
                .put("notify_url", GameServer.baseUrl() + "/Trade/Alipay/notify"));
    }

    /**
     * A general payment's WeChat pay order: checked by refuseOrder, kept by keepOrder, in the game's
     * WeChat app and merchant (weChatPay).
     */
    private static GameServer.Response wechatOrder(GameServer.Request request) throws Exception {
        GameServer.Response refusal = refuseOrder(request);
        if (refusal != null) {
            return refusal;
        }
        String prepayId = newSerial("WX");
        keepOrder(prepayId, "wechat", request);
        JSONObject settings = weChatPay(request.param("game_id"));
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return ok(new JSONObject().put("appid", settings.getString("app_id")).put("partnerid", settings.getString("partner_id"))
                .put("prepayid", prepayId).put("noncestr", nonce).put("package", "Sign=WXPay").put("timestamp", timestamp)
                .put("sign", sign(settings.getString("app_id") + prepayId + nonce + timestamp)));
    }

    /**
     * The refusal of an order of a player the accounts do not hold, of an unlisted item, or of a
     * quantity that is not a whole number of one or more; null for an order that may be placed.
     */
    private static GameServer.Response refuseOrder(GameServer.Request request) throws Exception {
        String iggId = request.param("u_id");
        String itemId = request.param("item_id");
        if (empty(iggId) || empty(itemId)) {
            return error(MISSING_FIELD, "u_id and item_id are required");
        }
        Map<?, ?> players = (Map<?, ?>) GameServer.state().get("account.bindings");
        if (players == null || !players.containsKey(iggId)) {
            return error(UNKNOWN_PLAYER, "unknown player " + iggId);
        }
        if (findItem(request.param("game_id"), itemId) == null) {
            return error(UNKNOWN_ITEM, "unknown item " + itemId);
        }
        if (quantity(request) < 1) {
            return error(MISSING_FIELD, "quantity must be a whole number of one or more");
        }
        return null;
    }

    private static int quantity(GameServer.Request request) {
        try {
            return Integer.parseInt(request.param("quantity"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps an order that refuseOrder let through under its number, at the item's list price.
     */
    private static JSONObject keepOrder(String number, String channel, GameServer.Request request) throws Exception {
        JSONObject item = findItem(request.param("game_id"), request.param("item_id"));
        JSONObject order = new JSONObject().put("channel", channel).put("u_id", request.param("u_id"))
                .put("game_id", request.param("game_id")).put("item_id", item.optInt("id"))
                .put("quantity", quantity(request)).put("price", rmbPrice(item)).put("payload", request.param("payload"));
        appOrders().put(number, order);
        return order;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, JSONObject> appOrders() {
        return (Map<String, JSONObject>) GameServer.state()
                .computeIfAbsent("payment.appOrders", k -> new ConcurrentHashMap<String, JSONObject>());
    }

    /**
     * The game's WeChat pay settings: "app_id", its WeChat app id, and "partner_id", its merchant id.
     * The live object, made at first use, which a test may change.
     */
    @SuppressWarnings("unchecked")
    public static JSONObject weChatPay(String gameId) {
        Map<String, JSONObject> all = (Map<String, JSONObject>) GameServer.state()
                .computeIfAbsent("payment.weChatPay", k -> new ConcurrentHashMap<String, JSONObject>());
        return all.computeIfAbsent(gameId == null ? "" : gameId,
                k -> new JSONObject(Map.of("app_id", "wx" + k, "partner_id", "mch" + k)));
    }

    /**
     * The game's items in the MyCard (V1) keys, as a JSON array held in a string.
     */
    private static GameServer.Response mycardItems(GameServer.Request request) throws Exception {
        if (empty(request.param("app_key"))) {
            return error(MISSING_FIELD, "app_key is required");
        }
        JSONArray cards = new JSONArray();
        for (JSONObject item : items(request.param("game_id"))) {
            cards.put(new JSONObject().put("pc_id", item.optInt("id")).put("pc_name", item.optString("name"))
                    .put("pc_point", item.optInt("point")).put("pc_free_point", 0).put("pc_type", item.optInt("category"))
                    .put("pc_category", item.optInt("type")).put("pc_flag", item.optInt("flag"))
                    .put("pc_credit_rate", item.optInt("credit_rate")).put("pcc_price_cfg", item.optJSONObject("price_cfg").toString())
                    .put("pcc_memo", item.optString("name")).put("pcc_price_usd", item.optString("price_usd")));
        }
        return ok(new JSONObject().put("card_data", cards.toString()));
    }

    private static GameServer.Response orderSerial(GameServer.Request request) throws Exception {
        if (empty(request.param("order_id"))) {
            return error(MISSING_FIELD, "order_id is required");
        }
        return ok(new JSONObject().put("order_sn", newSerial("MC")));
    }

    /**
     * A number never handed out before: prefix, date and a running count.
     */
    @SuppressWarnings("unchecked")
    static String newSerial(String prefix) {
        List<String> serials = (List<String>) GameServer.state()
                .computeIfAbsent("payment.serials", k -> new CopyOnWriteArrayList<String>());
        synchronized (serials) {
            Calendar now = Calendar.getInstance();
            String serial = String.format("%s%04d%02d%02d%06d", prefix, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH), serials.size() + 1);
            serials.add(serial);
            return serial;
        }
    }

    private static String sign(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // -- replies --

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static double number(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static GameServer.Response ok(JSONObject data) throws Exception {
        return GameServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", 0).put("message", ""))
                .put("data", data));
    }

    private static GameServer.Response error(int code, String message) throws Exception {
        return GameServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }

    /**
     * A refused delivery, with the gateway's retry advice.
     */
    private static GameServer.Response refused(int code, String message, boolean retryable) throws Exception {
        return GameServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)
                .put("retryable", retryable).put("retry_interval", retryable ? 60 : 0)));
    }
}
