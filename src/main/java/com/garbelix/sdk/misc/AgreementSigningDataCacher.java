/*
 * Stores agreement-signing response text through an ICache taken from the cache module, under
 * fixed keys. Each response is written to a shared key and also to a separate settings-fallback
 * key. Once a user id is known, cacheAgreementSigningDataForUser copies the shared entry to a key
 * built from that id and the configured game id, then deletes the shared file. Reads for a user
 * try the per-user-per-game key first and then a key with the user id only. Every read, write and
 * delete method catches its own exceptions: readers then return "", writers only log.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.FileUtils;
import com.syvitia.util.LogUtils;

public class AgreementSigningDataCacher {

    public static final String CACHE_FILE_NAME = "agreementsigning_data_cache";

    public static final String FALLBACK_CACHE_FILE_NAME = "agreementsigning_data_for_settings_fallback_cache";

    public static final String TAG = "AgreementSigningDataCacher";

    /**
     * Created once per instance in the constructor; every read and write goes through it.
     * deleteAgreementSigningDataCache does not use it and removes a file path built separately.
     */
    public ICache signingStatusCache;

    public AgreementSigningDataCacher() {
        signingStatusCache = ModulesManager.cacheModule().createSigningStatusCache();
    }

    /**
     * Null or empty input writes nothing to either key. The fallback write sits outside the try,
     * so it still runs when the shared write throws.
     */
    public void cacheAgreementSigningData(String serializedResponse) {
        try {
            if (!TextUtils.isEmpty(serializedResponse)) {
                LogUtils.i(TAG, "cacheHttpResponse responseData:" + serializedResponse);
                String filePath = CACHE_FILE_NAME;
                LogUtils.i(TAG, "cacheHttpResponse filePath:" + filePath);
                signingStatusCache.write(filePath, serializedResponse);
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "cacheAgreementSigningData Exception");
        }
        cacheAgreementSigningDataForSettingsFallback(serializedResponse);
    }

    /**
     * Kept apart from the shared key because cacheAgreementSigningDataForUser deletes the shared
     * file, while this copy stays for readAgreementSigningDataForSettingsFallback.
     */
    public void cacheAgreementSigningDataForSettingsFallback(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                LogUtils.i(TAG, "cacheAgreementSigningDataForSettingsFallback responseData:" + data);
                String filePath = FALLBACK_CACHE_FILE_NAME;
                LogUtils.i(TAG, "cacheAgreementSigningDataForSettingsFallback filePath:" + filePath);
                signingStatusCache.write(filePath, data);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "cacheAgreementSigningData Exception", e);
        }
    }

    /**
     * Example: pmId "42" and game id "G" read "agreementsigning_data_cache_42_G" first; if that is
     * empty, "agreementsigning_data_cache_42" is read. Any exception makes the result "".
     */
    public String readAgreementSigningDataForUser(String pmId) {
        String data = "";
        try {
            String filePath = CACHE_FILE_NAME + '_' + pmId + '_' + IGGConfigurationManager.sharedInstance().configuration().getGameId();
            LogUtils.i(TAG, "readResponseFromCache filePath:" + filePath);
            data = signingStatusCache.read(filePath);
            LogUtils.i(TAG, "readResponseFromCache cacheData:" + data);
            if (TextUtils.isEmpty(data)) {
                // fall back to the older path without the game id
                filePath = CACHE_FILE_NAME + '_' + pmId;
                data = signingStatusCache.read(filePath);
                LogUtils.i(TAG, "readResponseFromCache oldPath cacheData:" + data);
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "readAgreementSigningData Exception");
            data = "";
        }
        return data;
    }

    public String readAgreementSigningDataForSettingsFallback() {
        String data = "";
        try {
            String filePath = FALLBACK_CACHE_FILE_NAME;
            LogUtils.i(TAG, "readAgreementSigningDataForSettingsFallback filePath:" + filePath);
            data = signingStatusCache.read(filePath);
            LogUtils.i(TAG, "readAgreementSigningDataForSettingsFallback cacheData:" + data);
        } catch (Exception e) {
            LogUtils.e(TAG, "readAgreementSigningDataForSettingsFallback Exception", e);
            data = "";
        }
        return data;
    }

    /**
     * Moves the shared entry to the per-user key. The write comes before the delete, so a failed
     * write throws past deleteAgreementSigningDataCache and the shared entry is kept. Empty shared
     * data writes and deletes nothing.
     */
    public void cacheAgreementSigningDataForUser(String pmId) {
        try {
            String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
            String data = readAgreementSigningData();
            if (!TextUtils.isEmpty(data)) {
                LogUtils.i(TAG, "cacheAgreementSigningDataForUser userID:" + pmId);
                String filePath = CACHE_FILE_NAME + '_' + pmId + '_' + gameId;
                LogUtils.i(TAG, "cacheHttpResponse filePath:" + filePath);
                signingStatusCache.write(filePath, data);
                LogUtils.i(TAG, "cacheHttpResponse cacheData success.");
                deleteAgreementSigningDataCache();
            }
            else {
                LogUtils.e(TAG, "cacheAgreementSigningDataForUser data is null.");
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "cacheAgreementSigningDataForUser Exception");
        }
    }

    public final void deleteAgreementSigningDataCache() {
        try {
            String cachePath = ModulesManager.pathModule().getAgreementSigningResponseCachePath();
            // The cache path and CACHE_FILE_NAME are joined with no separator added.
            FileUtils.deleteFile(cachePath + CACHE_FILE_NAME);
        } catch (Exception e) {
            LogUtils.e(TAG, "cleanAgreementSigningData Exception");
        }
    }

    /**
     * Reads the shared, not per-user, key. cacheAgreementSigningDataForUser uses it as its source.
     */
    public String readAgreementSigningData() {
        String data = "";
        try {
            String filePath = CACHE_FILE_NAME;
            LogUtils.i(TAG, "readResponseFromCache filePath:" + filePath);
            data = signingStatusCache.read(filePath);
            LogUtils.i(TAG, "readResponseFromCache cacheData:" + data);
        } catch (Exception e) {
            LogUtils.i(TAG, "readAgreementSigningData Exception");
            data = "";
        }
        return data;
    }
}
