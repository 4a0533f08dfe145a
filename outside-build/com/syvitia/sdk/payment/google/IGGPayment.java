package com.syvitia.sdk.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.google.provider.GooglePaymentProvider;
import com.syvitia.sdk.payment.google.provider.IabPaymentProvider;
import com.syvitia.sdk.payment.google.composing.PaymentItemsLoader;
import com.syvitia.util.PermissionsChecker;

import java.util.List;

/**
 * This is the base class that provides Google payment system functions.
 * <p>
 * ================ Release Notes ================ <br>
 * </p>
 * 1. Create a instance of IGGPayment: <br>
 * 
 * <pre>
 * {@code
 * IGGPayment IGGpay = new IGGPayment(activity, gameId, IGGID);
 * }
 * </pre>
 * 
 * 2. When you activity onCreate you should initialize the <b>IGGPayment</b> instance: <br>
 * 
 * <pre>
 * {@code
 * protected void onCreate(Bundle savedInstanceState) {
 *     ...
 *     IGGpay.initialize(listener);
 *     ...
 * }
 * }
 * </pre>
 * 
 * 3. Pass <code>onActivityResult()</code> messages to the activity result processing method of the instance
 * <strong>IGGPayment.</strong> <br>
 * 
 * <pre>
 * {@code
 * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 *     super.onActivityResult(requestCode, resultCode, data);
 *     iggPayment.onActivityResult(requestCode, resultCode, data);
 * }
 * }
 * </pre>
 * 
 * 4. When your activity destroyed you should release the <b>IGGPayment</b> instance: <br>
 * 
 * <pre>
 * {@code
 * protected void onDestroy() {
 *     ...
 *     IGGpay.destroy();
 *     ...
 * }
 * }
 * </pre>
 * 
 * 5. loadItems <br>
 * 
 * <pre>
 * {@code
 * IGGpay.loadItems(new IGGPaymentItemsListener() {
 * 
 *     public void onPaymentItemsLoadFinished(final IGGException iggException, final List<IGGGameItem> list) {
 *         // please check iggException first to know aready load items or not.
 * 
 * 
 *     }
 * 
 *     public void onLoadCachePaymentItemsFinished(List<IGGGameItem> cacheList) {
 * 
 *     }
 * });
 * }
 * </pre>
 */
public class IGGPayment {

    private static final String TAG = "IGGPayment";

    /**
     * The enumeration of purchase exception type.
     */
    public enum IGGPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        IGG_GATEWAY,
        IAB_CANCELED,;
    }

    /**
     * Callback for loading item information list.
     */
    public interface IGGPaymentItemsListener {

        /**
         * Called on a worker thread when loading the item list finishes.
         * 
         * @param list
         *            The loaded items
         */
        @WorkerThread
        void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> list);

        /**
         * Called on the UI thread with the cached item list.
         * 
         * @param cacheList
         *            The cached items
         */
        @UiThread
        void onLoadCachePaymentItemsFinished(List<IGGGameItem> cacheList);
    }

    /**
     * Callback for purchase.
     */
    public interface IGGPurchaseListener {

        /**
         * Called when the starting step of a purchase finishes.
         */
        void onIGGPurchaseStartingFinished(IGGException iggException);

        /**
         * Called when the preparing step of a purchase finishes.
         */
        void onIGGPurchasePreparingFinished(IGGException iggException);

        /**
         * Called when a purchase finishes.
         */
        void onIGGPurchaseFinished(IGGException exception, Purchase iabPurchase, IGGPaymentGatewayResult iggPaymentGWBean);

        /**
         * Called when a purchase fails.
         */
        void onIGGPurchaseFailed(IGGException iggException, IGGPurchaseFailureType type, Purchase iabPurchase);

        /**
         * Called when a subscription item should be purchased with recurring payments instead.
         */
        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);

    }

    /** The IGG ID the current items loader was created for. */
    private String lastIggId = "";

    private Activity activity = null;
    private IGGSDKConstant.PaymentType paymentType = null;
    /**
     * Stays null until initialize() runs. Every method below that delegates to it needs
     * initialize() to have been called first, or it throws a NullPointerException.
     */
    private GooglePaymentProvider paymentProvider;
    private String gameId = null;
    private String IGGID = null;

    /**
     * Created by loadItems() and null before that, so getPurchaseLimit() needs at least one
     * loadItems() call first.
     */
    private PaymentItemsLoader itemsLoader;

    /**
     * Constructs a object use the passed arguments.
     *
     * @param activity
     *            The activity that provides initialization information
     * @param paymentType
     *            The internal payment interface type
     * @param gameId
     *            The game ID
     * @param IGGID
     *            The IGGID of current signed in game client user
     */
    public IGGPayment(final Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId, String IGGID) {
        // The constructor only stores its arguments. The billing connection and the provider are
        // created later, in initialize().
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.IGGID = IGGID;
        Log.i(TAG, "activity:" + activity);
        Log.i(TAG, "paymentType:" + paymentType);
        Log.i(TAG, "gameId:" + gameId);
        Log.i(TAG, "IGGID:" + IGGID);
    }

    /**
     * Constructs a object use the passed arguments.
     *
     * @param activity
     *            The activity that provides initialization information
     * @param gameId
     *            The game ID
     * @param IGGID
     *            The IGGID of current signed in game client user
     */
    public IGGPayment(final Activity activity, String gameId, String IGGID) {
        // Without an explicit payment type, Google Play is used.
        this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, gameId, IGGID);
    }

    /**
     * The internal payment interface initialize. (Google Play: Connection to billing service.)
     * <p>
     * e.g:
     * </p>
     * 
     * <pre>
     * {@code
     * iggPayment.initialize(new IGGPurchaseListener() {
     * 
     *     public void onIGGPurchaseStartingFinished(IGGException iggException) {
     *         // process error code -- iggException
     *         //...
     *     }
     * 
     *     public void onIGGPurchasePreparingFinished(IGGException iggException) {
     *         // process error code -- iggException
     *         //...
     *     }
     * 
     *     public void onIGGPurchaseFinished(IGGException iggException, Purchase iabPurchase,
     *             IGGPaymentGatewayResult iggPaymentGWBean) {
     *         // process error code -- iggException
     *         //...
     *     }
     * 
     *     public void onIGGPurchaseFailed(IGGException exception, IGGPurchaseFailureType type,
     *             Purchase purchase) {
     *         // process error code -- iggException
     *         //...
     *     }
     * 
     *     public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item) {
     *     }
     * });
     * }
     * </pre>
     * 
     * @param purchaseListeners
     *            Callback of purchase
     */
    public void initialize(final IGGPurchaseListener purchaseListeners) {
        // A missing BILLING permission fails here, with an exception, before any provider is
        // built. It does not fail later inside the purchase flow.
        if (PermissionsChecker.lacksPermissions(activity, "com.android.vending.BILLING")) {
            throw new RuntimeException("need permission com.android.vending.BILLING");
        } else {
            Log.i(TAG, "Get permission com.android.vending.BILLING");
            // Each call builds a new provider from the values given to the constructor. Game or
            // IGG ID changes made through setGameId()/setIggId() on an earlier provider are not
            // carried over.
            paymentProvider = new IabPaymentProvider(activity, paymentType, gameId, IGGID);
            paymentProvider.initialize(purchaseListeners);
        }
    }

    /**
     * Release the <b>IGGPayment</b> instance.
     */
    public void destroy() {
        // Both checks let destroy() run safely when initialize() or loadItems() was never called.
        if (paymentProvider != null) {
            paymentProvider.destroy();
        }
        if (itemsLoader != null) {
            itemsLoader.release();
        }
    }

    /**
     * Loads the currency information of the each game item.
     * <p>
     * e.g:
     * </p>
     * 
     * <pre>
     * {@code
     * iggPayment.loadItems(new IGGPaymentItemsListener() {
     * 
     *     public void onPaymentItemsLoadFinished(IGGException iggException,
     *         List<IGGGameItem> list) {
     *         // prompt user
     *     }
     * 
     *     public void onLoadCachePaymentItemsFinished(List<IGGGameItem> list) {
     *     }
     * });
     * }
     * </pre>
     *
     * @param listener
     *            Listener for an item information list
     * @return The result of the items loader
     */
    public boolean loadItems(final IGGPaymentItemsListener listener) {
        // Uses "android" as the default platform.
        return loadItems("android", listener);
    }

    /**
     * Loads the currency information of the each game item.
     * <p>
     * e.g:
     * </p>
     * 
     * <pre>
     * {@code
     * iggPayment.loadItems("android", new IGGPaymentItemsListener() {
     * 
     *     public void onPaymentItemsLoadFinished(IGGException iggException,
     *         List<IGGGameItem> list) {
     *         // prompt user
     *     }
     * 
     *     public void onLoadCachePaymentItemsFinished(List<IGGGameItem> list) {
     *     }
     * });
     * }
     * </pre>
     * 
     * @param platform
     *            Platform
     * @param listener
     *            Listener for an item information list
     * @return The result of the items loader
     */
    public boolean loadItems(String platform, final IGGPaymentItemsListener listener) {
        // The loader is reused while the IGG ID stays the same. lastIggId starts as "", so the
        // first call creates a loader. getIggId() reads from the provider, so initialize() must
        // have run.
        if (!lastIggId.equals(getIggId())) {
            lastIggId = getIggId();

            // The loader built for the previous IGG ID is released before it is replaced, so only
            // one loader is live at a time.
            if (itemsLoader != null) {
                itemsLoader.release();
            }
            // A new loader is created whenever the IGG ID changes
            itemsLoader = new PaymentItemsLoader(activity, paymentType, platform, IGGPaymentConfigure.sharedInstance()
                    .isGetGooglePlayPrice());
            // The platform only takes effect when a loader is created. If a later call passes a
            // different platform with the same IGG ID, it reuses the existing loader and the new
            // platform is ignored.
            itemsLoader.setPlatform(platform);
        }

        return itemsLoader.loadItems(getIggId(), listener);
    }

    /**
     * Passes the item and payload to the payment provider's fraud pay flow.
     *
     * @param itemID
     *            IGG ID of item to purchase
     * @param payload
     *            Payload of the purchase
     */
    public void fraudPay(final String itemID, final String payload) {
        paymentProvider.fraudPay(itemID, payload);
    }

    /**
     * Start payment flow from google payment.
     *
     * @param itemID
     *            IGG ID of item to purchase
     */
    public void pay(final String itemID) {
        // Nothing is returned here. The purchase steps are reported through the
        // IGGPurchaseListener that was handed to the provider in initialize().
        paymentProvider.pay(itemID);
    }

    /**
     * Start payment flow from google payment for subscribe.
     *
     * @param itemID
     *            IGG ID of item to subscribe
     */
    public void subscribeTo(final String itemID) {
        paymentProvider.subscribeTo(itemID);
    }

    /**
     * Passes the the result of an activity to google payment for processing.
     *
     * @param requestCode
     *            The request code assigned to the activity when started
     * @param resultCode
     *            The result set by the activity
     * @param data
     *            Additional data generated by the activity
     * @return <code>true</code> if the result of the activity is successfully processed by google payment,
     * 		   otherwise <code>false</code>
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The provider's answer is returned unchanged, so the host activity can tell whether the
        // result belonged to the payment flow.
        return paymentProvider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gets the enumeration of channel private payment type.
     *
     * @return The enumeration of channel private payment type
     */
    public IGGSDKConstant.PaymentType getPaymentType() {
        // Read from the provider, not the constructor fields, so this throws if called before
        // initialize().
        return paymentProvider.getPaymentType();
    }

    /**
     * Gets current activity delegated by passed argument of constructor.
     *
     * @return Current activity
     */
    public Activity getActivity() {
        return paymentProvider.getActivity();
    }

    /**
     * Gets the game ID of current application delegated by passed argument of constructor.
     * 
     * @return The game ID of current application
     */
    public String getGameId() {
        // Reflects setGameId() on the current provider. A later initialize() goes back to the
        // constructor value.
        return paymentProvider.getGameId();
    }

    /**
     * Sets a new game ID of current application.
     * 
     * @param gameId
     *            The game ID of current application, default delegated by passed argument of constructor
     */
    public void setGameId(String gameId) {
        paymentProvider.setGameId(gameId);
    }

    /**
     * Gets the IGG ID of current signed in game client user delegated by passed argument of constructor.
     * 
     * @return The IGG ID of current signed in game client user
     */
    public String getIggId() {
        // loadItems() compares this value against lastIggId to decide whether it needs a new items
        // loader.
        return paymentProvider.getIggId();
    }

    /**
     * Sets a new IGG ID of current signed in game client user.
     * 
     * @param iggId
     *            The IGG ID of current signed in game client user, default delegated by passed argument of constructor
     */
    public void setIggId(String iggId) {
        // After a change here, the next loadItems() call releases the old loader and builds one
        // for the new ID.
        paymentProvider.setIggId(iggId);
    }

    /**
     * Gets the purchase limit of each item.
     * 
     * @return Purchase limit of each item
     */
    public int getPurchaseLimit() {
        // Throws a NullPointerException if loadItems() has not yet created the loader.
        return itemsLoader.getPurchaseLimit();
    }

    /**
     * Check if the current payment interface version is available.
     *
     * @return <code>true</code> if the current payment interface version is available, otherwise<code>false</code>
     */
    public boolean isAvailable() {
        return paymentProvider.isAvailable();
    }
    
    /**
     * Gets the IABHelper used by to send payment requests.
     * 
     * @return The IABHelper used by to send payment requests
     */
    public IabHelper getIABHelper() {
    	return paymentProvider.getIABHelper();
    }

}
