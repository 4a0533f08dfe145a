/*
 * Wraps one payment flow for an activity and exposes purchase, subscription and item-loading calls
 * to the game. The constructors fix the activity, the payment type, the game id and the IGGID, set
 * the shared test mode and build the flow. initialize then installs an adapter that logs each
 * purchase-state callback from the flow and passes it on to the game's listener. Item loading goes
 * through a loading manager that is built lazily and rebuilt whenever the IGGID held by the flow
 * differs from the last one seen. destroy releases the flow and any loading manager.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.PaymentFlow;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.utils.PriceTagUtils;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IGGPayment implements IIGGPayment {

    private static final String TAG   = "IGGPayment";

    /**
     * Holds the IGGID the current loading manager was built for. Because it starts empty, the
     * first loadItems call with a non-empty IGGID always builds a manager.
     */
    protected String        previousIggId   = "";

    /**
     * 支付发生的上下文信息
     */
    protected Activity activity                     = null;

    protected PaymentFlow flow;

    /**
     * Stays null until the first loadItems call that gets past the IGGID check, and is replaced
     * each time the IGGID changes.
     */
    protected IGGPaymentItemsLoadingManager itemsLoadingManager;

    /**
     * Keeps the type given to the constructor; loadItems branches on this field and passes it to
     * the loading manager, while getPaymentType asks the flow instead.
     */
    protected IGGSDKConstant.PaymentType    paymentType   = null;

    /**
     * getThirdPlatformPrice：是否获取第三方平台的价格信息，默认为true
     */
    protected boolean               getThirdPlatformPrice   = true;

    public IGGPayment(Activity lAcy, IGGSDKConstant.PaymentType paymentType,
        String lGameId, String lIggid, boolean testing) {

        activity = lAcy;
        this.paymentType = paymentType;

        LogUtils.i(TAG, "paymentType:" + paymentType);
        LogUtils.i(TAG, "gameId:" + lGameId);
        LogUtils.i(TAG, "IGGID:" + lIggid);

        /**
         * 在创建支付流程之前设置测试模式
         */
        PaymentClient.testMode = testing;
        // testMode is a static field, so its value is shared by every payment client, and the most
        // recent constructor call decides it.
        flow = new PaymentFlow(lAcy, paymentType, lGameId, lIggid);
        PriceTagUtils.init();

    }

    /**
     * Uses the Google Play type, the configured game id and the IGGID of the current session, with
     * test mode off. All of these are read once, at construction time.
     */
    public IGGPayment(Activity activity) {
        this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY,
            IGGConfigurationManager.sharedInstance().configuration().getGameId(),
            IGGSessionManager.sharedInstance().currentSession().getIGGId(), false);
    }
    /**
     * Takes the ids from the caller instead of the configuration and session singletons, and still
     * uses the Google Play type.
     */
    public IGGPayment(Activity activity, String gameId, String iggid, boolean testing) {
        this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, gameId, iggid, testing);
    }
    /**
     * @param activity
     * @param paymentType
     */
    public IGGPayment(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        // Uses the same defaults as the one-argument constructor, except that the caller chooses
        // the payment type.
        this(activity, paymentType,
            IGGConfigurationManager.sharedInstance().configuration().getGameId(),
            IGGSessionManager.sharedInstance().currentSession().getIGGId(), false);
    }

    /**
     * Releases the payment flow and the items loading manager.
     */
    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");

        // flow is set in every constructor, but the check keeps destroy from throwing if a
        // subclass has cleared it.
        if (flow != null)
            flow.destroy();

        // The manager exists only after a successful loadItems call, so destroy can run before any
        // items were loaded.
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }
    }

    /**
     * These are the game-facing callbacks. initialize maps the flow's state listener onto them one
     * to one, except for the platform-success callback, which has no counterpart here.
     */
    public interface IGGPurchaseListener {

        /**
         * @param exception
         * @param itemId
         */
        void OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(IGGException exception,
            String itemId);

        /**
         * @param exception
         * @param failureType
         *            IGGPurchaseFailureType
         * @param purchase
         *            IGGPaymentClientPurchase
         */
        void onIGGPurchaseFailed(IGGException exception, IGGPurchaseFailureType failureType,
            IGGPaymentClientPurchase purchase);
        /**
         * @param exception
         * 
         * @see IGGPaymentClientPurchase
         */
        void onIGGPurchasePreparingFinished(IGGException exception);

        /**
         * @param exception
         * 
         */
        void onIGGPurchaseStartingFinished(IGGException exception);

        void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase purchase,
            IGGPaymentGatewayResult gatewayPurchase);

        /**
         * @param gameItem
         */
        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem);
    }

    /**
     * Passed to onIGGPurchaseFailed together with the exception. The adapter logs its name, or a
     * note when it is null.
     */
    public enum IGGPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        IGG_GATEWAY,
        IAB_CANCELED
    }

    /**
     * Lets games pass a load-items listener under this class's name. It adds no methods to the
     * parent interface.
     */
    public interface IGGPaymentItemsListener extends IIGGLoadItemsListener {
    }

    /**
     * 注册购买状态监听，并将回调转发给游戏
     *
     **/
    @Override
    public void initialize(final IGGPurchaseListener listener) {

        LogUtils.i(TAG, "initialize");
        // Each callback in this adapter logs what it received and then hands the same arguments to
        // the game's listener, unchanged.
        flow.setPurchaseStateListener(new IIGGPurchaseStateListener() {

            @Override
            public void OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(
                IGGException exception, String gameItem) {
                LogUtils.i(TAG, "OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem");
                listener.OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(exception,
                    gameItem);
            }

            @Override
            public void onIGGPurchaseFailed(IGGException exception,
                IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchase) {
                LogUtils.i(TAG, "onIGGPurchaseFailed:" + exception.getCode());
                // Null failure types and purchases are logged with a note rather than
                // dereferenced, and are still forwarded to the game as null.
                if (failureType != null)
                    LogUtils.i(TAG, "IGGPurchaseFailureType:" + failureType.name());
                else
                    LogUtils.i(TAG, "IGGPurchaseFailureType is null.");

                if (purchase != null)
                    LogUtils.i(TAG, "IGGPaymentClientPurchase:" + purchase.toString());
                else
                    LogUtils.i(TAG, "IGGPaymentClientPurchase is null.");

                listener.onIGGPurchaseFailed(exception, failureType, purchase);
            }

            @Override
            public void onIGGPurchaseFinished(IGGException exception,
                IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult gatewayPurchase) {
                LogUtils.i(TAG, "onIGGPurchaseFinished:" + exception.getCode());
                if (purchase != null)
                    LogUtils.i(TAG, "IGGPaymentClientPurchase:" + purchase.toString());
                else
                    LogUtils.i(TAG, "IGGPaymentClientPurchase is null.");

                if (gatewayPurchase != null)
                    LogUtils.i(TAG, "IGGPaymentGatewayResult:" + gatewayPurchase.getIGGID());
                else
                    LogUtils.i(TAG, "IGGPaymentGatewayResult is null.");

                listener.onIGGPurchaseFinished(exception, purchase, gatewayPurchase);
            }

            @Override
            public void onIGGPurchasePreparingFinished(IGGException exception) {
                LogUtils.i(TAG, "onIGGPurchasePreparingFinished:" + exception.getCode());
                listener.onIGGPurchasePreparingFinished(exception);
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException exception) {
                LogUtils.i(TAG, "onIGGPurchaseStartingFinished:" + exception.getCode());
                listener.onIGGPurchaseStartingFinished(exception);
            }

            @Override
            public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase) {

                // This callback only logs. IGGPurchaseListener declares no matching method, so
                // nothing is forwarded to the game from here.
                LogUtils.i(TAG, "onIGGPurchaseSuccessFromPlatfrom");
                if (purchase != null)
                    LogUtils.i(TAG, "IGGPaymentClientPurchase:" + purchase.toString());
                else
                    LogUtils.i(TAG, "IGGPaymentClientPurchase is null.");

            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem) {
                LogUtils.i(TAG, "onIGGSubscriptionShouldMakeRecurringPaymentsInstead");
                if (gameItem.getId() != null)
                    LogUtils.i(TAG,
                          "gameItem:" + gameItem.getId() + "," + gameItem.getTitle());
                else
                    LogUtils.i(TAG, "gameItem is null.");

                listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(gameItem);
            }
        });

    }

    @Override
    public void setGameId(String gameId) {
        // loadItems reads the IGGID back from the flow, so setting a new IGGID here makes the next
        // loadItems call rebuild the loading manager.
        flow.setGameId(gameId);
    }

    @Override
    public void setIGGID(String iggid) {
        flow.setIGGID(iggid);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getGameId() {
        return flow.getGameId();
    }

    @Override
    public String getIGGID() {
        return flow.getIGGID();
    }

    @Override
    public IGGSDKConstant.PaymentType getPaymentType() {
        // This comes from the flow, not from the paymentType field that loadItems uses to choose
        // the channel.
        return flow.getPaymentType();
    }

    @Override
    public boolean isAvailable() {
        return flow.isAvailable();
    }

    /**
     * Subclasses can override this to supply their own manager. It reads getThirdPlatformPrice at
     * creation time, so a later change to that flag only takes effect when the manager is next
     * rebuilt.
     */
    protected IGGPaymentItemsLoadingManager createItemsLoadingManager (int pageSize, String iggId, String channelName, List<String> itemIds) {
        return new IGGPaymentItemsLoadingManager(pageSize, activity, paymentType, iggId, channelName, getThirdPlatformPrice, itemIds);
    }

    public boolean loadItems(IGGPaymentItemsListener iggPaymentItemsListener) {
        // Passes an empty id list, while the channel-name overload below passes null for the ids.
        return loadItems(new ArrayList<String>(), iggPaymentItemsListener);
    }

    public boolean loadItems(String channelName, IGGPaymentItemsListener iggPaymentItemsListener) {
        return loadItems(channelName, null, iggPaymentItemsListener);
    }
    /**
     * Loads the items; the items loading manager is recreated when the IGGID has changed.
     *
     * @param channelName
     * @param iggPaymentItemsListener
     */
    public boolean loadItems(String channelName, List<String> mGameItemIds, IGGPaymentItemsListener iggPaymentItemsListener) {
        LogUtils.i(TAG, "loadItems channelName:" + channelName);

        // The IGGID is read from the flow, so it reflects the constructor value or the latest
        // setIGGID call.
        final String iggid = getIGGID();
        if(TextUtils.isEmpty(iggid)){
            // Reports the error through the listener with a null item list and returns false,
            // leaving the current manager and previousIggId as they were.
            iggPaymentItemsListener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120105","10"), null);
            LogUtils.e(TAG, "IGGID is null, login yet?");
            return false;
        }
        LogUtils.d(TAG, "prevIGGId:" + previousIggId);
        LogUtils.d(TAG, "IGGID:" + iggid);

        // For example, loading as "A" builds a manager, a second call as "A" reuses it, and a call
        // as "B" destroys it and builds a new one. On reuse, the channelName and the item ids of
        // the new call are ignored.
        if (!previousIggId.equals(iggid)) {
            /**
             * If IGGID changes, we clear the previous manager and reconstruct it.
             */
            previousIggId = iggid;
            if (itemsLoadingManager != null) {
                // The old manager is destroyed before its reference is overwritten, so at most one
                // manager stays live.
                itemsLoadingManager.destroy();
            }
            // The page size is read from the configuration singleton on each rebuild, not when
            // this object is constructed.
            final int pageSize = IGGConfigurationManager.sharedInstance().configuration().getIapItemsPageSize();
            LogUtils.d(TAG, "IapItemsPageSize:" + pageSize);

            itemsLoadingManager = createItemsLoadingManager(pageSize, iggid, channelName, mGameItemIds);
        }

        // The boolean result comes straight from the manager, and the listener is handed to it for
        // this call only.
        return itemsLoadingManager.loadItems(iggPaymentItemsListener);
    }

    public boolean loadItems(List<String> mGameItemIds, IGGPaymentItemsListener iggPaymentItemsListener) {

        LogUtils.i(TAG, "loadItems:" + paymentType.getName());
        // The payment type set at construction chooses the channel name: "samsung" for the SAMSUNG
        // type and "android" for every other type.
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG)
            return loadItems("samsung", mGameItemIds, iggPaymentItemsListener);

        return loadItems("android", mGameItemIds, iggPaymentItemsListener);
    }

    /**
     * Forwards the activity result to the payment flow.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult :" + requestCode + ", " + resultCode);

        // Returns the flow's result unchanged, after logging only the request and result codes.
        return flow.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param iggid
     * @param payload
     */
    @Override
    public void pay(String iggid, IGGPaymentPayload payload) {
        // The IGGID is passed explicitly here rather than read from the flow, so it can differ
        // from getIGGID.
        LogUtils.i(TAG, "pay :" + iggid + ", " + payload.toString());

        flow.pay(iggid, payload);
    }

    /**
     * @param iggid
     * @param payload
     */
    @Override
    public void subscribeTo(String iggid, IGGPaymentPayload payload) {
        LogUtils.i(TAG, "subscribeTo :" + iggid + ", " + payload.toString());

        // Mirrors pay but hands the payload to the flow's subscription path.
        flow.subscribeTo(iggid, payload);
    }

    @Override
    public void fraudPay(String iggid, String requestId, IGGPaymentPayload payload) {
        // Unlike pay and subscribeTo, this log line records the request id and leaves out the
        // payload.
        LogUtils.i(TAG, "fraudPay :" + iggid + ", " + requestId);

        flow.fraudPay(iggid, requestId, payload);
    }

    /**
     * 是否获取第三方平台的价格信息：默认为true
     * @param getThirdPlatformPrice
     */
    public void setGetThirdPlatormPrice(boolean getThirdPlatformPrice) {

        // The flag is read only inside createItemsLoadingManager, so it has to be set before the
        // first loadItems call, or before an IGGID change, to matter.
        this.getThirdPlatformPrice = getThirdPlatformPrice;
    }

    public void setGameItemDefaultPriceTagText(String priceTagDefautText) {
        LogUtils.i(TAG, "setGameItemDefaultPriceTagText:" + priceTagDefautText);
        // PriceTagUtils is reached through a shared instance, so this text applies across payment
        // objects, not just this one.
        PriceTagUtils.getInstance().setGameItemDefaultPriceTagText(priceTagDefautText);
    }
    public void setPreferStandardPriceWhenFailover(boolean standardPriceWhenFailover) {
        LogUtils.i(TAG, "setPreferStandardPriceWhenFailover:" + standardPriceWhenFailover);
        // This also goes to the shared PriceTagUtils instance, so it affects every payment object.
        PriceTagUtils.getInstance().setPreferStandardPriceWhenFailover(standardPriceWhenFailover);
    }
    public int getPurchaseLimit() {
        // Before any manager has been built, this reports the None limitation value instead of
        // asking a manager.
        if (itemsLoadingManager == null)
            return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
        return itemsLoadingManager.getPurchaseLimit();
    }
}
