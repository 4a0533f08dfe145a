/*
 * Routes push payloads that arrive as an in-app broadcast to listeners registered per business
 * type. onPreInit stores the Context, starts a new listener map and registers the inner receiver
 * once, guarded by ifReg. onDestroy undoes all of this. When a broadcast arrives, the receiver
 * builds an IGGPushCommonMessageInfo from the extras. It then hands the message to the TSNative
 * listener when m_crm is non-empty, or to the SDK listener when it is empty. Config keeps the
 * custom-handling flag in persistent storage rather than in this object.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IGGNotificationMessageCenter implements Module {
    /**
     * Broadcast action shared with IGGPushMessage.sendToMessageCenter; the sender and this
     * receiver's filter must use the same string or nothing is delivered.
     */
    public static final String ACTION_CODE_RECEIVER = "action.IGGNotification_message_rceiver";
    /**
     * After the package name, the signature permission that the manifest declares and that runtime
     * receivers require of their senders.
     */
    public static final String RECEIVER_PERMISSION_SUFFIX = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    private static final String TAG = "IGGNotificationCenter";
    /**
     * Created on the first sharedInstance call and returned on every later call.
     */
    private static IGGNotificationMessageCenter instance;
    private Context context;
    /**
     * The receiver is an inner class, so at delivery time it reads whichever listener map this
     * center holds, not the map that existed when the receiver was registered.
     */
    IGGNotificationMessageCenter.BroadcastCodeReceiver receiver = new IGGNotificationMessageCenter.BroadcastCodeReceiver();
    /**
     * Holds one listener per business type, so adding a second listener for the same type replaces
     * the first; onPreInit and onDestroy replace the whole map.
     */
    private Map<IGGSDKConstant.PushMessageBusinessType, IGGNotificationMessageCenter.IGGPushMesageListener> listeners = new HashMap<>();
    private IGGNotificationMessageCenter.Config config = new IGGNotificationMessageCenter.Config();
    /**
     * Tracks whether the receiver is registered, so repeated registration is skipped and
     * unregistration runs only after a successful registration.
     */
    private boolean ifReg;

    /**
     * Needs context to be set first; onPreInit assigns it just before calling here.
     */
    private void registerSevicer() {
        if (!this.ifReg) {
            LogUtils.i("IGGNotificationCenter", "registerReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CODE_RECEIVER);
            // From API 33, a receiver registered at runtime must declare whether it is exported.
            // RECEIVER_NOT_EXPORTED accepts only this app's own broadcasts, which suits the
            // package-scoped intent from IGGPushMessage. Below 33, the signature permission that
            // the manifest declares and the app holds keeps out other apps' broadcasts.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.receiver, filter, this.context.getPackageName() + RECEIVER_PERMISSION_SUFFIX, null);
            }
            this.ifReg = true;
        }

    }

    public static IGGNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationMessageCenter();
        }

        return instance;
    }

    /**
     * Uses context, so onDestroy must call this before it nulls that field.
     */
    private void unregisterServicer() {
        if (this.ifReg) {
            this.context.unregisterReceiver(this.receiver);
            this.ifReg = false;
        }

    }

    /**
     * Passing a type that already has a listener overwrites that listener.
     */
    public void addPushMessageLister(IGGSDKConstant.PushMessageBusinessType type, IGGNotificationMessageCenter.IGGPushMesageListener listener) {
        if (this.listeners != null) {
            this.listeners.put(type, listener);
        }

    }

    public void removePushMessageLister(IGGSDKConstant.PushMessageBusinessType type) {
        if (this.listeners != null) {
            this.listeners.remove(type);
        }

    }

    public IGGNotificationMessageCenter.Config getConfig() {
        return this.config;
    }

    public Map<IGGSDKConstant.PushMessageBusinessType, IGGNotificationMessageCenter.IGGPushMesageListener> getListeners() {
        return this.listeners;
    }

    public IGGNotificationMessageCenter.BroadcastCodeReceiver getReceiver() {
        return this.receiver;
    }

    public boolean isIfReg() {
        return this.ifReg;
    }

    /**
     * Returns the same flag as isIfReg.
     */
    public boolean isReg() {
        return this.ifReg;
    }

    public void onAsyncInit() {
    }

    /**
     * Unregistration happens before context is cleared, because unregisterServicer needs the
     * Context; the fresh map lets listeners be added again after teardown.
     */
    public void onDestroy() {
        this.listeners.clear();
        this.listeners = new HashMap();
        this.unregisterServicer();
        this.context = null;
    }

    public void onGameIdChange(String oldGamdId, String newGameId) {
    }

    public void onIGGIdChange(String oldIggid, String newIggId) {
    }

    public void onInitFinish() {
    }

    /**
     * The listener map is replaced here, so any listener added before onPreInit is dropped and
     * must be added again afterwards.
     */
    public void onPreInit(Context context, IGGConfiguration configuration) {
        this.listeners = new HashMap();
        this.context = context;
        this.registerSevicer();
    }

    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }

    /**
     * Only changes the flag; it neither registers nor unregisters anything, but later register and
     * unregister calls follow it.
     */
    public void setIfReg(boolean ifReg) {
        this.ifReg = ifReg;
    }

    public void setListeners(Map<IGGSDKConstant.PushMessageBusinessType, IGGNotificationMessageCenter.IGGPushMesageListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * unregisterServicer unregisters whatever receiver this field holds when it runs.
     */
    public void setReceiver(IGGNotificationMessageCenter.BroadcastCodeReceiver receiver) {
        this.receiver = receiver;
    }

    public class BroadcastCodeReceiver extends BroadcastReceiver {
        public BroadcastCodeReceiver() {
        }

        /**
         * Reads the keys that IGGPushMessage.buildExtras writes. Example: with m_crm "abc", only
         * the TSNative listener runs, and it gets "abc" as content; with m_crm missing or "", only
         * the SDK listener runs, and it gets the msg text.
         */
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("IGGNotificationCenter", "BroadcastCodeReceiver");
            Bundle bundle = intent.getExtras();
            IGGPushCommonMessageInfo messageInfo = new IGGPushCommonMessageInfo();
            messageInfo.setMessage(intent.getExtras().getString("msg"));
            messageInfo.setMqId(intent.getExtras().getString("m_qid"));
            messageInfo.setDisplay(intent.getExtras().getString("m_display"));
            messageInfo.setMessageState(intent.getExtras().getString("m_state"));
            String crm = bundle.getString("m_crm");
            // Walks the registered types, so each listener is called at most once per broadcast; a
            // type with no listener is simply not reached, and types other than TSNative and SDK
            // are ignored.
            Iterator iterator = IGGNotificationMessageCenter.this.listeners.keySet().iterator();

            while(iterator.hasNext()) {
                IGGSDKConstant.PushMessageBusinessType business = (IGGSDKConstant.PushMessageBusinessType)iterator.next();
                if (business == IGGSDKConstant.PushMessageBusinessType.TSNative) {
                    if (crm != null && !crm.equals("")) {
                        IGGNotificationMessageCenter.this.listeners.get(IGGSDKConstant.PushMessageBusinessType.TSNative).handleMessage(messageInfo, crm);
                    }
                } else if (business == IGGSDKConstant.PushMessageBusinessType.SDK && (crm == null || crm.equals(""))) {
                    IGGNotificationMessageCenter.this.listeners.get(IGGSDKConstant.PushMessageBusinessType.SDK).handleMessage(messageInfo, messageInfo.getMessage());
                }
            }

        }
    }

    /**
     * Each call opens a new profile over the same named storage, so the flag persists between
     * calls and across instances.
     */
    public static class Config {
        public boolean isCustomHandle(Context context) {
            IGGPushNotificationProfile pushStorageService = new IGGPushNotificationProfile(context);
            LogUtils.e("IGGNotificationCenter", " pushStorageService.isCustomHandleMessage" + pushStorageService.isCustomHandleMessage());
            return pushStorageService.isCustomHandleMessage();
        }

        public void setCustomHandle(Context context, boolean boo) {
            IGGPushNotificationProfile pushStorageService = new IGGPushNotificationProfile(context);
            pushStorageService.setCustomHandleMessageFlag(boo);
        }
    }

    public interface IGGPushMesageListener {
        /**
         * content is the m_crm string for TSNative listeners and the msg text for SDK listeners.
         */
        void handleMessage(IGGPushCommonMessageInfo messageInfo, String content);
    }
}
