/*
 * Caches HTTP responses on disk, one file per URL, named by the MD5 of the URL under a fixed
 * directory. Each file holds a JSON object whose four keys combine a prefix with that hash and
 * store the ETag, the MD5 of the body, the body and a response type. readETagFromCache returns the
 * stored ETag only while the body still hashes to the recorded digest; the other readers return
 * the body or the type. Every public method catches exceptions, logs them and falls back to an
 * empty string or to writing nothing.
 */
package com.syvitia.sdk.service.helper;

import android.text.TextUtils;

import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.io.File;

import org.json.JSONObject;

public class HttpReponseCacher {
    private static final String TAG = "HttpReponseCacher";

    /**
     * Key layout for hash "abc": "etag_abc", "md5_abc", "response_abc" and "response_typeabc"; the
     * type prefix has no trailing underscore.
     */
    private static final String PRE_RESPONSE_TYPE = "response_type";
    private static final String PRE_RESPONSE = "response_";
    private static final String PRE_RESPONSE_MD5 = "md5_";
    private static final String PRE_RESPONSE_ETAG = "etag_";

    /**
     * Always ends with File.separator, so appending a hash yields a file inside the directory.
     */
    private String cachePath;

    public HttpReponseCacher(String cachePath) {
        // "/data/cache" becomes "/data/cache/", while "/data/cache/" is kept as is.
        if (cachePath.endsWith(File.separator)) {
            this.cachePath = cachePath;
        } else {
            this.cachePath = cachePath + File.separator;
        }
        LogUtils.d(TAG, "HttpReponseCacher cachePath:" + this.cachePath);
    }

    /**
     * Any exception yields "", which cacheHttpResponse treats as nothing to write. Under org.json,
     * a null value passed to put removes that key instead of storing it.
     */
    private String formatCache(String requestID, String etag, String rawResponse, String rawResponseMD5, String responseType) {
        JSONObject object = null;
        String result = "";
        try {
            object = new JSONObject();
            object.put(PRE_RESPONSE_ETAG + requestID, etag);
            object.put(PRE_RESPONSE_MD5 + requestID, rawResponseMD5);
            object.put(PRE_RESPONSE + requestID, rawResponse);
            object.put(PRE_RESPONSE_TYPE + requestID, responseType);

            result = object.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "formatCache Exception", e);
            result = "";
        }
        return result;
    }

    public void cacheHttpResponse(String url, String etag, String rawResponse, String responseType) {
        try {
            MD5 md5 = new MD5();
            // The URL hash is both the file name and the key suffix, so reading the same URL finds
            // the same file and keys.
            String requestID = md5.getMD5ofStr(url);
            String cacheContent = formatCache(requestID, etag, rawResponse, md5.getMD5ofStr(rawResponse), responseType);
            if (!TextUtils.isEmpty(cacheContent)) {
                LogUtils.d(TAG, "cacheHttpResponse cachePath-" + cachePath);
                LogUtils.d(TAG, "cacheHttpResponse requestId-" + requestID);
                String filePath = cachePath + requestID;
                LogUtils.d(TAG, "cacheHttpResponse filePath:" + filePath);
                // Content is written only when the file already exists or could be created.
                if (FileHelper.createFileIfNotExist(filePath)) {
                    FileHelper.writeStringToFile(filePath, cacheContent);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "cacheHttpResponse Exception", e);
        }
    }

    public String readETagFromCache(String url) {
        String caheStr;
        String rawResponse = "";
        String rawETag = "";
        String rawResponseMD5 = "";
        String currentResponseMD5 = "";
        JSONObject object = null;
        MD5 md5 = null;
        String keySuffix = "";
        String filePath = "";
        try {
            md5 = new MD5();
            keySuffix = md5.getMD5ofStr(url.toString());
            filePath = cachePath + keySuffix;
            LogUtils.d(TAG, "readETagFromCache filePath:" + filePath);
            caheStr = FileHelper.readStringFromFile(filePath);
            // A missing or empty file skips parsing and returns the initial empty ETag.
            if (!TextUtils.isEmpty(caheStr)) {
                object = new JSONObject(caheStr);
                // getString throws when a key is absent; the catch below then returns whatever
                // rawETag holds at that point.
                rawETag = object.getString(PRE_RESPONSE_ETAG + keySuffix);
                rawResponse = object.getString(PRE_RESPONSE + keySuffix);
                rawResponseMD5 = object.getString(PRE_RESPONSE_MD5 + keySuffix);
                currentResponseMD5 = md5.getMD5ofStr(rawResponse);
                // If the stored body no longer hashes to the recorded digest, the ETag is cleared,
                // so an ETag is only returned alongside an intact body.
                if (!TextUtils.equals(rawResponseMD5, currentResponseMD5)) {
                    rawETag = "";
                    LogUtils.d(TAG, "md5 changed:" + rawResponseMD5 + ",current:" + currentResponseMD5);
                }
                // Debug output only: dumps the whole object and the looked-up key when no ETag
                // survives.
                if (TextUtils.isEmpty(rawETag)) {
                    LogUtils.d(TAG, "XXXXXX:" + object.toString());
                    LogUtils.d(TAG, "XXXXXXxxxxxx:" + PRE_RESPONSE_ETAG + keySuffix);
                }
                LogUtils.d(TAG, "interceptRequest-keySuffix:" + keySuffix);
                LogUtils.d(TAG, "interceptRequest-eTag:" + rawETag);
                LogUtils.d(TAG, "interceptRequest-rawResponse:" + rawResponse);
                LogUtils.d(TAG, "interceptRequest-rawResponseMD5:" + rawResponseMD5);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "readETagFromCache Exception", e);
        }
        return rawETag;
    }

    public String readResponseFromCache(String url) {
        String caheStr;
        String responseStr = "";
        String keySuffix = "";
        String filePath = "";
        String result = "";
        try {
            MD5 md5 = new MD5();
            keySuffix = md5.getMD5ofStr(url.toString());
            filePath = cachePath + keySuffix;
            LogUtils.d(TAG, "readResponseFromCache filePath:" + filePath);
            caheStr = FileHelper.readStringFromFile(filePath);
            // There is no emptiness check here; a missing or empty file makes the JSONObject
            // constructor throw, and the catch returns "".
            JSONObject object = new JSONObject(caheStr);
            responseStr = object.getString(PRE_RESPONSE + keySuffix);
            result = responseStr;
        } catch (Exception e) {
            LogUtils.e(TAG, "readResponseFromCache Exception", e);
            result = "";
        }
        return result;
    }

    public String readResponseTypeFromCache(String url) {
        String caheStr;
        String rawResponseType = "";
        String keySuffix = "";
        String filePath = "";
        String result = "";
        try {
            MD5 md5 = new MD5();
            keySuffix = md5.getMD5ofStr(url.toString());
            filePath = cachePath + keySuffix;
            LogUtils.d(TAG, "readResponseFromCache filePath:" + filePath);
            caheStr = FileHelper.readStringFromFile(filePath);
            JSONObject object = new JSONObject(caheStr);
            // Returns the response type stored by cacheHttpResponse, or "" when the file or key is
            // missing.
            rawResponseType = object.getString(PRE_RESPONSE_TYPE + keySuffix);
            result = rawResponseType;
        } catch (Exception e) {
            LogUtils.e(TAG, "readResponseFromCache Exception", e);
            result = "";
        }
        return result;
    }

}
