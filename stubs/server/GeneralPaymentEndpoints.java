/*
 * Stand-in endpoints of the payment ("PMS") servers for the general payment (com.garbelix): QR-code
 * orders through Alipay or WeChat pay, and the wait for their payment. The Alipay/WeChat app orders,
 * the purchase restriction check and the compliance review's approval notify are PaymentEndpoints'.
 * State in GameServer:
 *   "payment.qrCodes"  Map<sn, QRCode> (every QR order handed out: channel, player, item, quantity,
 *                      payload, paid, the number of waits asked)
 * A QR order is paid only when test code calls pay(sn); its price (the item's "RMB" × quantity) then
 * counts in the player's "payment.spending". Replies are {"error":{"code":0,"message":""},"data":{...}}.
 */
package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GeneralPaymentEndpoints {

    static final int UNKNOWN_ORDER = 120415;
    /** The longest a wait for a payment is held before it answers unpaid. */
    static final long LONGEST_WAIT_MILLIS = 5000;

    private GeneralPaymentEndpoints() {
    }

    static void register() {
        GameServer.route("POST", "/Trade/App/alipayQRPay", request -> qrPay("alipay", request));
        GameServer.route("POST", "/Trade/App/wechatQRPay", request -> qrPay("wechat", request));
        GameServer.route("GET", "/Trade/App/alipayQRPayState", request -> qrPayState("alipay", request));
        GameServer.route("GET", "/Trade/App/wechatQRPayState", request -> qrPayState("wechat", request));
    }

    /**
     * One QR order.
     */
    public static final class QRCode {
        public final String channel;
        public final String iggId;
        public final String gameId;
        public final String itemId;
        public final int quantity;
        public final String payload;
        private boolean paid;
        private int polls;

        QRCode(String channel, String iggId, String gameId, String itemId, int quantity, String payload) {
            this.channel = channel;
            this.iggId = iggId;
            this.gameId = gameId;
            this.itemId = itemId;
            this.quantity = quantity;
            this.payload = payload;
        }

        /**
         * How many waits for the payment were asked of this order.
         */
        public synchronized int polls() {
            return polls;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, QRCode> qrCodes() {
        return (Map<String, QRCode>) GameServer.state()
                .computeIfAbsent("payment.qrCodes", k -> new ConcurrentHashMap<String, QRCode>());
    }

    /**
     * Marks the QR order paid, as the player's payment app would (test code only); false for an
     * unknown or already paid order.
     */
    public static boolean pay(String sn) {
        QRCode code = qrCodes().get(sn);
        if (code == null) {
            return false;
        }
        synchronized (code) {
            if (code.paid) {
                return false;
            }
            code.paid = true;
            code.notifyAll();
        }
        JSONObject item = item(code.gameId, code.itemId);
        JSONObject prices = item == null ? null : item.optJSONObject("price_cfg");
        double price = prices == null ? 0 : prices.optDouble("RMB", 0);
        PaymentEndpoints.spending(code.iggId).add(new double[]{System.currentTimeMillis(), price * code.quantity});
        return true;
    }

    /**
     * A new QR order for a listed item: the text of its code and its serial number.
     */
    private static GameServer.Response qrPay(String channel, GameServer.Request request) throws Exception {
        String iggId = request.param("u_id");
        String gameId = request.param("game_id");
        String itemId = request.param("item_id");
        if (empty(iggId) || empty(itemId)) {
            return error(PaymentEndpoints.MISSING_FIELD, "u_id and item_id are required");
        }
        if (item(gameId, itemId) == null) {
            return error(PaymentEndpoints.UNKNOWN_ITEM, "unknown item " + itemId);
        }
        int quantity;
        try {
            quantity = Math.max(1, Integer.parseInt(request.param("quantity")));
        } catch (NumberFormatException e) {
            quantity = 1;
        }
        String sn = PaymentEndpoints.newSerial("alipay".equals(channel) ? "AQ" : "WQ");
        qrCodes().put(sn, new QRCode(channel, iggId, gameId, itemId, quantity, request.param("payload")));
        return ok(new JSONObject().put("sn", sn).put("code_url", GameServer.baseUrl() + "/qr/" + channel + "/" + sn));
    }

    /**
     * Answers once the order is paid or expire_time ms (at most LONGEST_WAIT_MILLIS) have passed.
     * An order of the other channel is unknown here.
     */
    private static GameServer.Response qrPayState(String channel, GameServer.Request request) throws Exception {
        String sn = request.param("sn");
        QRCode code = sn == null ? null : qrCodes().get(sn);
        if (code == null || !code.channel.equals(channel)) {
            return error(UNKNOWN_ORDER, "unknown " + channel + " QR order " + sn);
        }
        long wait;
        try {
            wait = Math.min(LONGEST_WAIT_MILLIS, Math.max(0, Long.parseLong(request.param("expire_time"))));
        } catch (NumberFormatException e) {
            wait = 0;
        }
        long deadline = System.currentTimeMillis() + wait;
        boolean paid;
        synchronized (code) {
            code.polls++;
            long left;
            while (!code.paid && (left = deadline - System.currentTimeMillis()) > 0) {
                code.wait(left);
            }
            paid = code.paid;
        }
        return ok(new JSONObject().put("paid", paid));
    }

    private static JSONObject item(String gameId, String itemId) {
        for (JSONObject item : PaymentEndpoints.items(gameId)) {
            if (String.valueOf(item.optInt("id")).equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static GameServer.Response ok(JSONObject data) throws Exception {
        return GameServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", 0).put("message", ""))
                .put("data", data));
    }

    private static GameServer.Response error(int code, String message) throws Exception {
        return GameServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }
}
