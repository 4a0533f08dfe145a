/*
 * Saves and restores the login session across two stores. Plain fields (login type, IGG id, bind
 * flag, third-party id, verify time, extra map) go to the LocalStorage named igg_login_session.
 * The access key and SSO token go through one EncryptedStorageUtil shared by all instances. Before
 * each encrypted read or write, the session's IGG id is passed to setIndexSeed, which picks the
 * slot holding the record. restoreCacheAsCurrent rebuilds the session from both stores and moves a
 * plain access key from the old entry into encrypted storage.
 */
package com.syvitia.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionStorage {

    private static final String IGG_LAST_REFRESH_SESSION_TIMESTAMP = "igg_last_refresh_session_timestamp";

    private static final String TAG = "SessionCache";
    public static final String storageName = "igg_login_session";
    /**
     * Keeps extra-map entries apart from the fixed keys in the same LocalStorage; restore collects
     * every key that starts with it.
     */
    private static final String EXTRA_DATA_KEY_PREFIX = "com.syvitia.sdk.account.session.extra.";

    private LocalStorage storage;

    private Context context;

    /**
     * Static, so the Context of the first instance built decides the directories for all later
     * instances.
     */
    private static EncryptedStorageUtil encryptedStorageUtil;

    public SessionStorage(Context context) {
        this.context = context;
        storage = new LocalStorage(context, storageName);

        if (encryptedStorageUtil == null) {
            encryptedStorageUtil = new EncryptedStorageUtil(context);
        }
    }

    /**
     * Logs every stored entry, showing *** for the two access-key entries.
     */
    public void dumpCache() {
        Map<String, ?> allentries = storage.getAll();
        for (Map.Entry<String, ?> entry : allentries.entrySet()) {
            LogUtils.i(TAG, String.format("%s:%s", entry.getKey(), ("accesskey".equals(entry.getKey()) || "thirdPlatformAccessKey".equals(entry.getKey())) ? "***" : entry.getValue().toString()));
        }
    }

    /**
     * Logs only the extra entries, with the prefix stripped; null values go to the error log.
     */
    public synchronized void dumpExtra() {
        LogUtils.i(TAG, "dumpExtra start");
        Map<String, ?> allentries = storage.getAll();
        for (Map.Entry<String, ?> entry : allentries.entrySet()) {
            if (entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {
                String key = entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                String value = null;

                if (entry.getValue() != null) {
                    value = entry.getValue().toString();
                    LogUtils.i(TAG, String.format("%s:%s", key, value));
                } else {
                    LogUtils.e(TAG, String.format("%s:null", key));
                }
            }
        }
        LogUtils.i(TAG, "dumpExtra end");
    }

    /**
     * The plain fields are committed as one transaction first. The IGG id then seeds the slot, so
     * the encrypted record lands where a restore for the same id will look.
     */
    public void storeToCache(IGGSession session) {

        LocalStorage.Transaction transaction = storage.getTransaction();
        transaction.start();
        transaction.writeString("timetoverify", session.getTimeToVerify());
        transaction.writeBoolean("hasBind", session.isHasBind());
        transaction.writeString("loginType", session.getLoginType().name());
        transaction.writeString("IGGId", session.getIGGId());
        transaction.writeString("thirdPlatformId", session.getThirdPlatformId());
        Map<String, String> extra = session.getExtra();
        // A null or empty extra map adds no entries.
        if (extra != null && extra.size() > 0) {

            for (Map.Entry<String, String> entry : extra.entrySet()) {
                transaction.writeString(EXTRA_DATA_KEY_PREFIX + entry.getKey(), entry.getValue());
            }
        }
        transaction.end();

        encryptedStorageUtil.setIndexSeed(session.getIGGId());
        writeEncryptedData(session);
    }

    /**
     * Copies only the secret parts of the session. Without a token, SSOTokenData stays null and
     * toJson omits it.
     */
    private void writeEncryptedData(IGGSession session) {

        EncryptedStorageUtil.DataStruct data = new EncryptedStorageUtil.DataStruct();

        data.accessKey = session.getAccesskey();
        data.iggId = session.getIGGId();
        if (session.getSsoToken() != null) {
            data.SSOTokenData = session.getSsoToken().toPersistenceJson();
        }

        encryptedStorageUtil.write(data);
    }

    /**
     * Steps run in a fixed order: plain fields, then seeding the slot with the restored IGG id,
     * then the encrypted read, then the access-key move.
     */
    public IGGSession restoreCacheAsCurrent() {

        IGGSDKConstant.IGGLoginType loginType;
        try {
            // An unknown stored name makes valueOf throw IllegalArgumentException, which maps to
            // NONE.
            loginType = IGGSDKConstant.IGGLoginType.valueOf(storage.readString("loginType"));
        } catch (IllegalArgumentException e) {
            loginType = IGGSDKConstant.IGGLoginType.NONE;
        }

        IGGSession session = new IGGSession();
        session.setLoginType(loginType);
        session.setIGGId(storage.readString("IGGId"));
        session.setHasBind(storage.readBoolean("hasBind"));

        // A stored third-party access key is blanked in storage and never restored into the
        // session.
        if (!TextUtils.isEmpty(storage.readString("thirdPlatformAccessKey"))) {
            storage.writeString("thirdPlatformAccessKey", "");
        }
        session.setThirdPlatformAccessKey("");
        session.setThirdPlatformId(storage.readString("thirdPlatformId"));
        Map<String, String> extra = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            if (entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {
                extra.put(entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length()), entry.getValue().toString());
            }
        }
        session.setExtra(extra);

        //读取
        encryptedStorageUtil.setIndexSeed(session.getIGGId());

        //如果存在旧版本的未被加密的accessKey
        String accessKey = storage.readString("accesskey");
        // When nothing can be read, read returns an empty DataStruct with an empty accessKey, so a
        // non-empty plain key always differs from it.
        EncryptedStorageUtil.DataStruct data = encryptedStorageUtil.read();

        // A plain accessKey left under the old "accesskey" entry (IGGAccountSession writes it) is
        // moved into encrypted storage, then blanked, unless the encrypted storage already holds
        // that key with the rest of the session (its SSO token). This step runs after
        // setIndexSeed, so it writes to the slot that was read, and the moved key is returned.
        if(!TextUtils.isEmpty(accessKey) && (data == null || !accessKey.equals(data.accessKey))){

            // The new record has no SSO token, so a token held by the earlier encrypted record is
            // not kept.
            data = new EncryptedStorageUtil.DataStruct();

            data.iggId = session.getIGGId();
            data.accessKey = accessKey;
            encryptedStorageUtil.write(data);
            //清除旧的数据
            storage.writeString("accesskey", "");
        }

        // The session's access key and SSO token come only from this record.
        if (data != null) {

            session.setAccesskey(data.accessKey);

            // The token object is rebuilt only when non-empty token JSON was stored.
            if (!TextUtils.isEmpty(data.SSOTokenData)) {
                IGGSSOToken igg_token = IGGSSOToken.createFormPersistenceJson(data.SSOTokenData);
                session.setSsoToken(igg_token);
            }
        }

        String timeToVerify = storage.readString("timetoverify");
        LogUtils.d(TAG, "read local storage UTC Time:" + timeToVerify);
        // The value is kept in UTC, in storage and in the session alike. An empty value stays empty.
        if (!timeToVerify.equals("")) {
            session.setTimeToVerify(timeToVerify);
        } else {
            session.setTimeToVerify("");
        }


        // the access key itself is not written to the log
        LogUtils.d(TAG, "restoreAsCurrent=>loginType: " + loginType.name() + "|IGGId: " + session.getIGGId() + "|accesskey: " + (TextUtils.isEmpty(session.getAccesskey()) ? "" : "***")
                + "|hasBind: " + session.isHasBind() + "|timeToVerify(UTC):" + session.getTimeToVerify() + "|thirdPlatformAccessKey:" + session.getThirdPlatformAccessKey()
                 + "|thirdPlatformId:" + session.getThirdPlatformId() );

        return session;
    }

    /**
     * Kept as a plain value in the same LocalStorage as the session fields, outside encrypted
     * storage.
     */
    public long readLastRefreshSessionTimestamp() {
        return storage.readLong(IGG_LAST_REFRESH_SESSION_TIMESTAMP);
    }

    public void saveLastRefreshSessionTimestamp(long timestamp) {
        storage.writeLong(IGG_LAST_REFRESH_SESSION_TIMESTAMP, timestamp);
    }

}
