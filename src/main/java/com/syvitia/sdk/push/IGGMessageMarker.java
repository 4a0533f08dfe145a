/*
 * Reports push message states to the server. getAPPState picks a state code from whether the app
 * is running and in the foreground. onMessage and onMessageUpdateState pass a message id and state
 * to markMessageRead. That method sends the state through the deprecated service when
 * sDeprecatedService is set, or through the factory device service once modules are initialized;
 * otherwise it saves the request as a persisted LegacyTask. onMessageUpdateState also clears the
 * intent's id and state extras afterwards.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.sdk.push.service.MessageMarkingListener;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTask;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGMessageMarker {

    private static final String TAG = "IGGMessageMarker";

    /**
     * whether to use the deprecated service when marking messages.
     */
    public static boolean sDeprecatedService = false;

    private static void markMessageRead(Context context, String messageId, String messageState) {

        LogUtils.d(TAG, "onMessageRead:" + messageId + ", " + messageState);


        // A null or empty id is neither sent nor saved.
        if (TextUtils.isEmpty(messageId)) {
            LogUtils.e(TAG, "Invalid Content, messageId is null!");
            return;
        }


        // The static flag is read on every call, so changing it affects later markings
        // immediately.
        if (sDeprecatedService) {
            LogUtils.i(TAG, "Using Deprecated Service!");

            new IGGMobileDeviceService().markMessage(
                    messageId,
                    messageState,
                    new IGGMobileDeviceService.MessageMarkingListener() {
                        @Override
                        public void onMessageMarkingFinished(IGGException error) {
                            // The listener only logs the outcome; a failed marking is not retried
                            // or saved.
                            if (error.isNone()) {
                                LogUtils.i(TAG, "onMessageRead success");
                            } else {
                                LogUtils.i(TAG, "onMessageRead failed");
                            }
                        }
                    });

        } else {
            // Once modules are initialized, the state is sent at once instead of being queued.
            if (ModulesManager.isInited()) {
                LogUtils.d(TAG, "ModulesManager.isInited() : true");

                MiscFactory.getDeviceService().markMessage(
                        messageId,
                        messageState,
                        new MessageMarkingListener() {
                            @Override
                            public void onMessageMarkingFinished(IGGException error) {
                                if (error.isNone()) {
                                    LogUtils.i(TAG, "onMessageRead success");
                                } else {
                                    LogUtils.i(TAG, "onMessageRead failed");
                                }
                            }
                        });
            } else {
                LogUtils.d(TAG, "ModulesManager.isInited() : false");

                // modules not ready yet: persist the request as a legacy task
                LegacyTask task = new LegacyTask();

                // A random UUID gives each saved request its own id, so repeated markings of one
                // message are stored as separate tasks.
                task.setTaskId(UUID.randomUUID().toString());
                task.setType(1);
                task.setName("MessageRead");

                try {
                    JSONObject data = new JSONObject();

                    // The id and state are stored as JSON under two fixed keys in the task data.
                    data.put("message_read_id", messageId);
                    data.put("message_read_type", messageState);

                    task.setData(data.toString());
                } catch (JSONException ex) {
                    LogUtils.e(TAG, "", ex);
                }

                LogUtils.d(TAG, "save:" + task.toString());
                new LegacyTaskPersistence(context).save(task);
            }
        }
    }

    private static void resetMessageExtras(Intent intent) {

        // After this reset the id is empty, so a second onMessageUpdateState on the same intent
        // fails the non-empty check and reports nothing.
        intent.putExtra("messageId", "");
        intent.putExtra("messageState", "0");

    }

    /**
     * 获取推送消息状态
     *
     * @param context 引用
     * @return 状态值
     */
    public static String getAPPState(Context context) {
        String messageState = "";

        // A stopped app gives "2", a running app in the foreground gives "5", and a running app in
        // the background also gives "2".
        if (!DeviceUtil.isAPPRun(context)) {

            LogUtils.i(TAG, "Received message when app is offline");

            messageState = "2";

        } else if (SDKBackgroundUtil.isIGGSDKAppInForeground(context)) {

            LogUtils.i(TAG, "Received message when app in foreground");

            messageState = "5";

        } else {

            LogUtils.i(TAG, "Received message when app in background");

            messageState = "2";
        }
        return messageState;
    }

    /**
     * 在对应的Receiver的onMessage()函数中调用，标记推送消息的送达状态。
     *
     * @param context      quote.
     * @param messageId    消息ＩＤ。
     * @param messageState 新的queue状态
     */
    public static void onMessage(Context context, String messageId, String messageState) {

        LogUtils.i(TAG, "Received messageId: " + messageId);
        LogUtils.i(TAG, "State of queue to be updated to: " + messageState);

        markMessageRead(context, messageId, messageState);
    }

    /**
     * 更新接收推送消息状态
     *
     * @param context 上下文
     * @param intent  意图
     */
    public static void onMessageUpdateState(Context context, Intent intent) {

        LogUtils.i(TAG, "onMessageUpdateState");

        //验证intent
        if (intent == null) {
            LogUtils.i(TAG, "intent is null.");
            return;
        } else if (intent.getExtras() == null) {
            LogUtils.i(TAG, "intent.getExtras() is null.");
            return;
        }

        // A missing key yields null, which the check below treats like an empty id or a
        // non-matching state.
        String messageId = intent.getExtras().getString("messageId");
        String messageState = intent.getExtras().getString("messageState");

        LogUtils.i(TAG, "onMessageUpdateState:" + messageId + "," + messageState);

        //更新推送消息状态：状态为2时上报为3
        if (messageId != null && !messageId.equals("") &&
                (messageState != null && messageState.equals("2"))) {

            // Only state "2" is reported, upgraded to "3". For example, an intent with state "5"
            // sends nothing here, though its extras are still reset afterwards.
            messageState = "3";
            markMessageRead(context, messageId, messageState);
        }

        //重置extras字段信息
        resetMessageExtras(intent);
    }

}
