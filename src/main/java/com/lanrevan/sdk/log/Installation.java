package com.lanrevan.sdk.log;

import android.content.Context;

import com.lanrevan.pay.ClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Installation {

    /**
     * Filled on the first call to id() and reused after that. id() is synchronized, so only one
     * thread creates the file.
     */
    private static String cachedId;

    /**
     * INSTALLATION_FILE local data cache file name
     */
    private static final String INSTALLATION_FILE = "jmtInstallation";

    /***
     * read local data cache file content
     * @param installation local data cache file
     * @throws IOException
     */
    private static String readFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }


    /**
     * write local data to file
     * @param installation local data cache file
     * @throws IOException
     */
    private static void writeInstallationId(File installation) throws IOException {
        //generate tid
        String tid = ClientHelper.generateTid();
        FileOutputStream out = new FileOutputStream(installation);
        out.write(tid.getBytes());
        out.close();
    }

    /***
     * get tid, creating and caching it on first use
     * @param context Context
     */
    public synchronized static String id(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(),
                    INSTALLATION_FILE);
            try {
                // The file is written only once. Later calls and launches return the same tid
                // until app data is cleared.
                if (!installation.exists()) {
                    writeInstallationId(installation);
                }
                // The value is read back even right after writing, so the cache always matches the
                // file contents.
                cachedId = readFile(installation);
            } catch (Exception e) {
                // Any I/O failure becomes unchecked. cachedId stays null, so the next call tries
                // again.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }
}
