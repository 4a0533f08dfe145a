/*
 * Shared lifecycle for push providers. initialize records the IGG id and flips an atomic flag
 * once. If the provider is supported, it then fetches the registration id and sends it, together
 * with the ad id, game id and push type, to the mobile device service. Registration is skipped
 * while the instance is uninitialized or when PushRegistrationState reports no need for these ids;
 * a session-invalid notification resets that state. uninitialize clears the flag, unregisters the
 * stored id and then lets the subclass clean up.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.push.registration.PushRegistrationState;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IGGBasePushNotification implements IGGNotificationCenter.Observer,
         IIGGPushNotification {

    /**
     * 在线推送程序初始化状态action
     */
    public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
    /**
     * 状态传递EXTRA
     */
    public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";
    /**
     * 在线推送程序初始化状态
     */
    public static class IGG_PUSH_SERVICE_STATE {
        /**
         * 初始化成功
         */
        public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
        /**
         * 初始化失败
         */
        public static final int PUSH_SERVICE_INIT_FAIL = -1;
    }

    private static final String TAG = "IGGBasePushNotification";
    /**
     * Context
     */
    protected Context context;
    /**
     * current registration id
     */
    protected String registrationId;
    /**
     * 初始化状态
     */
    protected AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * 游戏id
     */
    private String gameId;
    /**
     * IGGID
     */
    private String iggId;
    /**
     * MobileDeviceService
     */
    private MobileDeviceService deviceService;
    /**
     * IGGPushNotificationProfile
     */
    private IGGPushNotificationProfile profile;
    /**
     * PushRegistrationState
     */
    private PushRegistrationState registrationState;
    /**
     * 接收器列表
     */
    private ArrayList<BroadcastReceiver> receivers;

    /**
     * constructor.
     * @param context application context
     */
    public IGGBasePushNotification(Context context) {
        // The game id starts empty and is re-read from configuration on every register call.
        gameId = "";

        this.context = context;
        deviceService = MiscFactory.getMobileDeviceService(context);
        profile = new IGGPushNotificationProfile(context);
        // This state object decides whether a given game id, IGG id and registration id still need
        // to be sent to the server.
        registrationState = new PushRegistrationState(context);
        receivers = new ArrayList<BroadcastReceiver>();
    }

    private void registerDevice(){
        // The fetched id can be null or empty, for example while ADM registration is pending or no
        // FCM token exists yet. In that case nothing is sent.
        this.registrationId = fetchRegistrationId();

        LogUtils.d(TAG, "registrationId :" +registrationId);
        LogUtils.d(TAG, "IGGID:" +iggId);
        LogUtils.d(TAG, "ADID:" + IGGIdsManager.sharedInstance().getADID());

        if (!TextUtils.isEmpty(registrationId)){
            register(registrationId,IGGIdsManager.sharedInstance().getADID());
        }

    }
    private void tearDown(boolean isTearDown){
        if (isTearDown){
            // Sent directly: unRegister() ignores calls once uninitialize() has cleared the flag.
            String regid = getRegistrationId();
            // The id comes from the profile's current id, not from the registrationId field, so it
            // is whatever the profile holds at teardown time.
            if (!TextUtils.isEmpty(regid)) {
                deviceService.unregisterDevice(regid);
            }
        }
        // Support is checked again so onUninitialized only runs for a supported provider. In the
        // ADM subclass this call also rebuilds the client that its onUninitialized reads.
        if (isSupported()){
            onUninitialized();
        }
    }
    private void unregisterReceivers(){

        // Each receiver is unregistered on its own, and failures are logged, so one bad receiver
        // does not stop the rest. Clearing the list afterwards keeps a second onDestroy from
        // unregistering them again.
        for(BroadcastReceiver item : receivers){
            if(item != null) {
                try {
                    context.unregisterReceiver(item);
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }
            }
        }
        receivers.clear();
    }
    /**
     * Registration goes ahead only when initialized and registrationState.needsRegistration()
     * returns true for these ids.
     */
    private boolean isRegistrationBlocked(String gameId,String iggId, String registrationId) {
        // Either condition blocks the send. An uninitialized instance never registers, even when a
        // token arrives through register.
        return
                !initialized.get() ||
                        !registrationState.needsRegistration(gameId, iggId, registrationId);
    }
    private String getRegistrationId() {
        return profile.currentRegId();
    }

    /**
     * fetch registration id from the push service
     * @return registerId
     */
    protected abstract String fetchRegistrationId();
    /**
     * initialize from session
     */
    protected abstract void initializeFromSession();
    /**
     * 返回当前使用的push类型
     * @return 类型
     */
    protected abstract String getPushType();
    /**
     * on stop.
     */
    protected abstract void onUninitialized();


    @Override
    public void initialize(String iggId) {

        this.iggId = iggId;

        // Only the call that moves the flag from false to true does the work; later calls just
        // update iggId. On an unsupported device the flag stays true, so support is not rechecked
        // until uninitialize runs.
        if (initialized.compareAndSet(false, true)) {
            if(!isSupported())
                return;

            // The session observer is added only for supported providers, after the flag is set.
            ModulesManager.notificationCenter().addObserver(
                    "session_has_been_invalid", this);

            registerDevice();
        }
    }
    @Override
    public void onDestroy() {
        this.unregisterReceivers();
    }
    @Override
    public void onNotification(IGGNotification notification) {

        if ("session_has_been_invalid".equals(notification.getName())) {
            LogUtils.d(TAG,"rec session invalid");
            // Resetting the state lets the next register call send the same ids again.
            registrationState.reset();
        }
    }

    /**
     * register devices
     *
     * @param deviceId deviceId
     * @param adid     adid
     */
    public void register(String deviceId, String adid) {

        // The id is stored even when the send below is blocked.
        this.registrationId = deviceId;

        this.gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();

        LogUtils.d(TAG, "registrationId:" + registrationId);
        LogUtils.d(TAG, "gameId:" + gameId);

        if (isRegistrationBlocked(gameId, this.iggId, registrationId)) {
            LogUtils.i(TAG, "canRegister: false");
            return;
        }

        // The IGG id used is the one last passed to initialize.
        deviceService.registerDevice(getPushType(), deviceId, adid, this.iggId,gameId);
    }

    /**
     * register receiver. so it can receive init status about push.
     *
     * @param receiver BroadcastReceiver
     */
    public void registerReceiver(BroadcastReceiver receiver){
        // Receivers are kept so onDestroy() can unregister each of them. Only senders that hold
        // the app's own signature permission reach them.
        context.registerReceiver(receiver,new IntentFilter(IGG_PUSH_SERVICE_STATE_ACTION), context.getPackageName() + IGGNotificationMessageCenter.RECEIVER_PERMISSION_SUFFIX, null);
        receivers.add(receiver);
    }
    /**
     * Unregister this account/device pair.
     * @param regid
     */
    public void unRegister(String regid) {

        // After uninitialize this method does nothing, which is why tearDown calls the device
        // service directly.
        if (!initialized.get()) {
            return;
        }

        // local unregister
        if (!TextUtils.isEmpty(regid)){
            deviceService.unregisterDevice(regid);
        }
    }
    @Override
    public void uninitialize() {

        // Only a true-to-false transition tears down, so repeated calls are harmless, and
        // initialize can run again afterwards.
        if (initialized.compareAndSet(true, false)) {

            ModulesManager.notificationCenter().removeObserver(
                    "session_has_been_invalid", this);

            tearDown(true);
        }

    }
}
