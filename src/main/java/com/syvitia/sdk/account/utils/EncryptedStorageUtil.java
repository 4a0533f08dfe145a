/*
 * Keeps one encrypted JSON record (IGG id, access key, SSO token) on disk, hidden among decoy
 * files. setIndexSeed must run first, because it fills the list of slot numbers and picks from the
 * seed which slot holds the real ciphertext. write encrypts the JSON into that slot, puts random
 * strings of the same length into every other slot, and writes a version marker file. read looks
 * in the files directory first and falls back to the cache directory, moving a record found there
 * into files. The version marker decides between ECB and the current decryption.
 */
package com.syvitia.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.AESUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.RandomUtils;
import com.syvitia.util.SecretKeyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedStorageUtil {

    /**
     * AMOUNT serves as the hash modulus, and AMOUNT/2 (5) is the number of slot files.
     */
    private final static int AMOUNT = 10;
    private final static String SECRET_KEY = "YOUR_SECRET_KEY";
    private final static String NAME = "VITAL";
    /**
     * Written into the marker file on every write; a marker of "1", or no marker at all, makes
     * readData use ECB decryption.
     */
    private final static String VERSION = "2";
    private final static String TAG = "EncryptedStorageUtil";

    /**
     * Slot holding the real ciphertext, from 0 to AMOUNT/2 - 1; only setIndexSeed sets it.
     */
    private int index;
    /**
     * Slot numbers that readData checks and writeData fills; it stays empty until generateIndex
     * first runs.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * The last seed used, so that setIndexSeed recomputes the slot only when the seed changes.
     */
    private String indexSeed = "";
    private String path;
    private String key;
    private String cachePath;

    public EncryptedStorageUtil(Context context) {
        // Every file name is built as one of these directories + "/" + NAME, with an optional slot
        // number.
        path = context.getFilesDir().toURI().getPath();
        cachePath = context.getCacheDir().toURI().getPath();

        this.key = new SecretKeyHelper().mix(SECRET_KEY);
    }

    /**
     * Removes the marker and slot files from the cache directory and ignores errors, because only
     * the files directory is ever written.
     */
    private synchronized void deleteCacheData() {
        try {

            File file = new File(cachePath + "/" + NAME);
            if(file.exists()){
                file.delete();
            }

            for (int i : list) {

                File file1 = new File(cachePath + "/" + NAME + i);
                if (file1.exists()) {
                    file1.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Folds the seed's hash into the lower half of 0..AMOUNT-1. For example, a remainder of 7 is
     * at least 5, so it becomes 10 - 7 - 1 = 2, while remainders 0 to 4 stay as they are. It also
     * appends slot numbers 0 to AMOUNT/2 - 1 to list.
     */
    private int generateIndex(String seed) {
        int s = Math.abs(seed.hashCode()) % AMOUNT;
        if (s >= AMOUNT / 2) {
            s = AMOUNT - s - 1;
        }
        for (int i = 0; i < AMOUNT / 2; i++) {
            list.add(i);
        }
        return s;
    }

    private static String getRandomString(int length) {
        return RandomUtils.getRandomStringIncludeCaseAndNumber(length);
    }

    /**
     * 返回解密之后的数据
     */
    private String readData() {

        //优先从files文件中取，没有再从cache文件里面取
        String result =  readData(path);

        // A missing slot, a read error or a failed decryption all give an empty string here, so
        // the cache copy is tried next.
        if(TextUtils.isEmpty(result)){

            result =  readData(cachePath);

            if(!TextUtils.isEmpty(result)){
                // Re-saves the cached record into files, and writeData also deletes the cache
                // copies.
                writeData(result);
            }
        }
        return result;
    }

    private String readData(String path) {
        try {
            // If any slot file is missing, this directory holds no complete record, so the method
            // returns an empty string.
            boolean allSlotsExist = true;
            for (int i : list) {
                File file = new File(path + "/" + NAME + i);
                if (!file.exists()) {
                    allSlotsExist = false;
                    break;
                }
            }
            if (!allSlotsExist) {
                return "";
            }

            boolean isLegacyVersion = false;
            String version = readVersionFile(path);
            if("1".equals(version)){
                isLegacyVersion = true;
            }

            FileInputStream in = null;
            try {
                in = new FileInputStream(path + "/" + NAME + index);
                byte[] data = new byte[1024];
                int length;
                StringBuilder strBuf = new StringBuilder("");
                while ((length = in.read(data)) > 0) {
                    strBuf.append(new String(data, 0, length));
                }
                String result = strBuf.toString();


                // A legacy marker selects ECB decryption; any other marker uses AESUtils.decrypt.
                if(isLegacyVersion){
                    return AESUtils.decryptWithECB(result, key);
                }else {
                    return AESUtils.decrypt(result, key);
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            // Every failure, including a decryption error, becomes an empty string, which read
            // turns into an empty DataStruct.
            return "";
        }


    }

    /**
     * Returns the content of the NAME file without a slot suffix. When that file cannot be opened
     * or read, the record counts as version 1.
     */
    private String readVersionFile(String path) {
        try {

            FileInputStream in = null;
            try {
                in = new FileInputStream(path + "/" + NAME);
                byte[] data = new byte[1024];
                int length;
                StringBuilder strBuf = new StringBuilder("");
                while ((length = in.read(data)) > 0) {
                    strBuf.append(new String(data, 0, length));
                }
                return strBuf.toString();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {

        }

        //当前版本文件不存在的情况下，都是V1版本，同时为了兼容，不做新的版本写入
        return "1";
    }

    /**
     * The marker is written before the slots, so the next read decrypts them with the current
     * scheme.
     */
    private void writeData(String data) {
        //一直在files目录中读写，只删除cache里面的数据，不往cache里面写入
        deleteCacheData();
        writeVersionFile();
        try {
            String key = this.key;
            String result = AESUtils.encrypt(data, key);

            // Decoys get the ciphertext's length, so the real slot cannot be told apart by file
            // size.
            int length = result.length();
            // Every listed slot is rewritten. After a seed change, the old real slot is therefore
            // overwritten with random text.
            for (int temp : list) {
                if (temp == index) {
                    writeFile(result, temp);
                } else {
                    writeFile(getRandomString(length), temp);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Overwrites one slot file in the files directory; errors are swallowed and never reach the
     * caller.
     */
    private void writeFile(String content, int temp) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(path + "/" + NAME + temp);
            os.write(content.getBytes());
            os.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void writeVersionFile() {

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(path + "/" + NAME);
            os.write(VERSION.getBytes());
            os.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * When no record can be read, this returns an empty DataStruct rather than null.
     */
    public synchronized DataStruct read() {

        return DataStruct.createFromJson(readData());
    }

    /**
     * Call this before read or write: the first call fills the slot list, and a new seed moves the
     * real slot.
     */
    public synchronized void setIndexSeed(String indexSeed) {

        if (!this.indexSeed.equals(indexSeed)) {
            index = generateIndex(indexSeed);
            this.indexSeed = indexSeed;
        }
    }

    public synchronized void write(DataStruct data) {

        writeData(data.toJson());
    }

    /**
     * JSON form of the stored record, keyed by the KEY_ constants.
     */
    public static class DataStruct {

        private static final String KEY_IGG_ID = "IGGID";
        private static final String KEY_ACCESS_KEY = "accessKey";
        // SSO Token
        private static final String KEY_SSO_TOKEN = "SSOToken";

        public String iggId = "";
        public String accessKey = "";
        public String SSOTokenData;

        /**
         * accessKey is required: if it is absent, getString throws and the result falls back to an
         * empty DataStruct. IGGID and SSOToken are optional and keep their defaults ("" and null)
         * when they are missing or null.
         */
        public static DataStruct createFromJson(String jsonString) {

            DataStruct dataStruct;
            if (TextUtils.isEmpty(jsonString)) {
                dataStruct = new DataStruct();
                return dataStruct;
            }

            try {
                dataStruct = new DataStruct();

                JSONObject jObject = new JSONObject(jsonString);
                dataStruct.accessKey = jObject.getString(KEY_ACCESS_KEY);
                if (!jObject.isNull(KEY_SSO_TOKEN)) {
                    dataStruct.SSOTokenData = jObject.getString(KEY_SSO_TOKEN);
                }
                if (!jObject.isNull(KEY_IGG_ID)) {
                    dataStruct.iggId = jObject.getString(KEY_IGG_ID);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
                dataStruct = new DataStruct();
            }

            return dataStruct;
        }

        /**
         * A null SSOTokenData leaves the SSOToken key out of the JSON, and createFromJson's isNull
         * check accepts that.
         */
        public String toJson() {

            JSONObject jObject = new JSONObject();
            try {

                jObject.put(KEY_IGG_ID, iggId);
                jObject.put(KEY_ACCESS_KEY, accessKey);
                jObject.put(KEY_SSO_TOKEN, SSOTokenData);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
                return "";
            }
            return jObject.toString();
        }
    }
}
