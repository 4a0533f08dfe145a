/*
 * Fetches the purchasable game item cards for one account from the payment service and delivers
 * them, or an error, through a single listener callback. The nested callback first sorts a failed
 * service call into session, server or network errors by its numeric code, and each kind is
 * wrapped in a fresh exception with its own fixed codes. On success the JSON body is checked for a
 * zero error code, then parsed into two item lists and a purchase-limit bit mask packed into a
 * Result. Every path ends in exactly one listener call: either an error with a null result, or
 * noneException with a filled Result.
 */
package com.syvitia.sdk.payment.google.composing;

import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentCardsLoader {
    private static final String TAG = "PaymentCardsLoader";

    /**
     * Created once per loader and reused for every loadItems call, with the id and access key
     * given to the constructor.
     */
    private IGGPaymentService paymentService;
    private String IGGID;
    private String accessKey;

    public IGGPaymentCardsLoader(String IGGID, String accessKey) {

        paymentService = new IGGPaymentService();
        this.IGGID = IGGID;
        this.accessKey = accessKey;
    }

    /**
     * Asynchronous: the listener is called from the service's completion callback, not before this
     * method returns, and is the only way the caller learns the outcome.
     */
    public void loadItems(final IGGPaymentCardsLoadedListener listener) {

        paymentService.loadItems(IGGID, accessKey, new ItemsLoadCallback() {
            @Override
            public void onSessionError(IGGException iggError) {
                // The service's own exception is kept as the underlying cause, so its original
                // code stays reachable behind the loader's fixed codes.
                listener.onPaymentCardsLoaded(
                        IGGException
                                .exception("120102", "32")
                                .underlyingException(iggError),
                        null
                );
            }

            @Override
            public void onServerError(IGGException iggError) {
                listener.onPaymentCardsLoaded(
                        IGGException
                                .exception("120103", "20")
                                .underlyingException(iggError),
                        null
                );
            }

            @Override
            public void onNetworkError(IGGException iggError) {
                listener.onPaymentCardsLoaded(
                        IGGException
                                .exception("120101", "20")
                                .underlyingException(iggError),
                        null
                );
            }

            @Override
            public void onItemsLoaded(String data) {
                parseResponse(data, listener);
            }
        });
    }

    /**
     * The response must look like {"error":{"code":0},"data":{...}}; a missing key, wrong type or
     * malformed item raises an exception that lands in the catch below.
     */
    private void parseResponse(String response, IGGPaymentCardsLoadedListener listener) {

        try {
            JSONObject root = new JSONObject(response);
            JSONObject error = root.getJSONObject("error");
            int errorCode = error.getInt("code");

            // A non-zero server code is reported with the code itself attached, and no part of the
            // data object is read.
            if (errorCode != 0) {
                listener.onPaymentCardsLoaded(
                        IGGExceptionUtils.instantiatedIGGException("120104", "10", errorCode)
                        , null);
                return;
            }

            // The purchase limit is read before either list, so a missing user_limit or
            // device_limit fails the whole load even when both card arrays are present.
            JSONObject data = root.getJSONObject("data");
            int purchaseLimit = parsePurchaseLimit(data);
            ArrayList<IGGGameItem> subItems = parseSubItems(data);
            ArrayList<IGGGameItem> items = parseItems(data);

            listener.onPaymentCardsLoaded(IGGException.noneException(), new Result(subItems, items, purchaseLimit));
        } catch (Exception e) {

            // Parse failures are logged and reported with the same codes as the server-error path
            // for a wrapped service failure, so the listener cannot tell the two apart by code.
            Log.e(TAG, "load items!", e);

            listener.onPaymentCardsLoaded(
                    IGGExceptionUtils.instantiatedIGGException("120103", "20")
                    , null);
        }
    }

    private ArrayList<IGGGameItem> parseSubItems(JSONObject data) throws JSONException {
        // The value is read as a string and parsed again as an array, so sub_card may arrive as a
        // JSON-encoded string holding the array.
        String jsonArrayString = data.getString("sub_card");
        return parseItemArray(jsonArrayString);
    }

    private ArrayList<IGGGameItem> parseItems(JSONObject data) throws JSONException {
        String jsonArrayString = data.getString("card_data");
        return parseItemArray(jsonArrayString);
    }

    /**
     * Items keep the order of the JSON array; an empty array gives an empty list, never null.
     */
    private ArrayList<IGGGameItem> parseItemArray(String json) throws JSONException {

        JSONArray jItems = new JSONArray(json);
        ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();

        for (int i = 0; i < jItems.length(); i++) {
            JSONObject jItem = jItems.getJSONObject(i);
            IGGGameItem item = IGGGameItem.createFromJSON(jItem);
            items.add(item);
        }

        return items;
    }

    /**
     * Builds a bit mask starting from the None value and ORs in the User and Device values for
     * each flag that is true; for user_limit true and device_limit false the result is None |
     * User.
     */
    private int parsePurchaseLimit(JSONObject data) throws JSONException {

        boolean ifUserLimit = data.getBoolean("user_limit");
        int purchaseLimit = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();

        if (ifUserLimit) {
            purchaseLimit = purchaseLimit
                    | IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
        }

        Log.i(TAG, "user_limit=>" + ifUserLimit);

        boolean ifDeviceLimit = data.getBoolean("device_limit");
        if (ifDeviceLimit) {
            purchaseLimit = purchaseLimit
                    | IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
        }

        Log.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);

        return purchaseLimit;
    }

    public interface IGGPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(IGGException error, Result result);
    }

    /**
     * Inner, not static, so it can only be built through a loader instance; the lists are stored
     * as given and the getters hand back those same list objects.
     */
    public class Result {
        private ArrayList<IGGGameItem> subItems;
        private ArrayList<IGGGameItem> items;
        private int purchaseLimit;

        public Result(ArrayList<IGGGameItem> subItems, ArrayList<IGGGameItem> items, int purchaseLimit) {
            this.subItems = subItems;
            this.items = items;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<IGGGameItem> getIGGGameSubItems() {
            return subItems;
        }

        public ArrayList<IGGGameItem> getIGGGameItems() {
            return items;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }

    }

    /**
     * Adapts the service's single completion callback into four outcome methods, so loadItems only
     * supplies handlers and never inspects codes itself.
     */
    private abstract static class ItemsLoadCallback implements IGGPaymentService.PaymentItemsListener {
        @Override
        public void onPaymentItemsLoadFinished(IGGException exception, String data) {
            if (exception.isOccurred()) {
                dispatchError(exception);
                return;
            }

            onItemsLoaded(data);
        }

        private void dispatchError(IGGException exception) {
            // Stays 0 when the code is not numeric, and 0 matches none of the cases below, so such
            // errors are treated as network errors.
            int code = 0;

            try {
                code = Integer.parseInt(exception.getCode());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            // Worked case: code "5001" goes to onServerError, "6000" to onSessionError, and "404"
            // or "abc" fall through to onNetworkError.
            if (code == 4000 || code == 6000) {
                onSessionError(exception);

            } else if (code == 5000 || code == 5001) {
                onServerError(exception);

            } else {
                onNetworkError(exception);
            }
        }

        public abstract void onSessionError(IGGException iggError);

        public abstract void onServerError(IGGException iggError);

        public abstract void onNetworkError(IGGException iggError);

        public abstract void onItemsLoaded(String response);
    }
}
