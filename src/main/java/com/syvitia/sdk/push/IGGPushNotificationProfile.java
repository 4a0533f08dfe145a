/*
 * Persists push registration data in a LocalStorage named igg_push_storage_message: the iggId,
 * regId, game id, app version and last registration time, plus the custom-handle flag. Every
 * instance opens the same storage name, so values written through one instance are read by others.
 * storePushNotificationInfos writes a full registration record, and isExpire reports whether that
 * record's timestamp is older than one day.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

/**
 * PushNotification 相关信息存储
 */

public class IGGPushNotificationProfile {

    private LocalStorage storage;
    private static final String TAG = "PushNotificationProfile";
    private static final String IGG_PUSH_NOTIFICATION_PROFILE_NAME = "igg_push_storage_message";
    private static final String PUSH_MESSAGE_HANDLE_FLAG = "pushMessageHandleFlag";
    private static final String REGID = "regId";
    private static final String IGGID_KEY = "iggId";
    private static final String APP_VERSION = "appVersion";
    private static final String GAMEID = "game_id";
    private static final String REGISTER_TIMESTAMP = "last_register_timestamp";
    // 1 天
    private static final long EXPIRE_TIMESTAMP = 1000 * 60 * 60 * 24;

    public IGGPushNotificationProfile(Context context) {
        storage = new LocalStorage(context, IGG_PUSH_NOTIFICATION_PROFILE_NAME);
    }

    /**
     * 获取当前版本号。
     */
    public int currentAppVersion() {
        return storage.readInt(APP_VERSION);
    }

    /**
     * 获取当前 Game Id。
     */
    public String currentGameId() {
        return storage.readString(GAMEID);
    }

    /**
     * 获取当前的 IGGId。
     */
    public String currentIGGId() {
        return storage.readString(IGGID_KEY);
    }

    /**
     * 获取当前注册的RegId。
     */
    public String currentRegId() {
        return storage.readString(REGID);
    }

    //获取上一次注册的时间戳
    private long currentRegisterTimestamp() {
        return storage.readLong(REGISTER_TIMESTAMP);
    }

    /**
     * 当前用户是否覆盖处理消息。
     */
    public boolean isCustomHandleMessage() {
        return storage.readBoolean(PUSH_MESSAGE_HANDLE_FLAG);
    }

    /**
     * 判断上一次注册是否不超过保存期限
     * true 超出保存限
     */
    public boolean isExpire() {
        // Example: with a stored timestamp T and the current time T plus 25 hours, the difference
        // is 90,000,000, which is above 86,400,000, so the result is true. At exactly 24 hours the
        // strict comparison gives false.
        long current = System.currentTimeMillis();
        LogUtils.i(TAG, "currentTimeMillis - currentRegisterTimestamp() = " + (current - currentRegisterTimestamp()));
        return current - currentRegisterTimestamp() > EXPIRE_TIMESTAMP;
    }

    /**
     * 保存appVersion
     */
    public synchronized void setAppVersion(int appVersion) {
        storage.writeInt(APP_VERSION, appVersion);
    }

    /**
     * 设置当前用户是否覆盖处理推送消息。
     */
    public synchronized void setCustomHandleMessageFlag(boolean isHandle) {
        storage.writeBoolean(PUSH_MESSAGE_HANDLE_FLAG, isHandle);
    }

    /**
     * 保存 GameId
     */
    public synchronized void setGameId(String gameId) {
        // null is stored as "", so later reads never see null from this setter.
        if (gameId == null) {
            gameId = "";
        }
        storage.writeString(GAMEID, "" + gameId);
        LogUtils.i(TAG, "GameId:" + storage.readString(GAMEID));
    }

    /**
     * 保存IGGId
     */
    public synchronized void setIGGId(String iggId) {
        if (iggId == null) {
            iggId = "";
        }
        storage.writeString(IGGID_KEY, iggId);
    }

    /**
     * 保存 RegId
     */
    public synchronized void setRegId(String regId) {
        if (regId == null) {
            regId = "";
        }
        storage.writeString(REGID, regId);
    }

    /**
     * 保存上一次注册的时间戳
     */
    private synchronized void setRegisterTimestamp(long lastregisterTimestamp) {
        storage.writeLong(REGISTER_TIMESTAMP, lastregisterTimestamp);
    }

    /**
     * 保存最后成功注册推送的相关信息
     */
    public void storePushNotificationInfos(String iggId, String regId,
                                           String gameId, int appVersion) {
        setIGGId(iggId);
        setRegId(regId);
        setGameId(gameId);
        setAppVersion(appVersion);
        setRegisterTimestamp(System.currentTimeMillis());
    }

}
