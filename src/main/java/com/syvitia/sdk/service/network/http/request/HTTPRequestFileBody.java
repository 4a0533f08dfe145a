/*
 * Streams a file as the request payload in 1024-byte chunks, reporting start and cumulative
 * progress to an optional listener. The file is read when readBytes runs, not when the body is
 * built.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HTTPRequestFileBody extends HTTPRequestBody {

    private static final String TAG = "HTTPRequestFileBody";
    private File content;

    public HTTPRequestFileBody(HTTPRequestFileBody body) {
        this.content = body.content;
    }

    public HTTPRequestFileBody(File content) {
        this.content = content;
    }

    @Override
    public long length() {
        // Uses File.length, which gives 0 for a missing file.
        return content.length();
    }

    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
        InputStream inputStream = null;
        try {
            if (writeListener != null) {
                // Listener failures are logged and swallowed so a faulty callback never aborts the
                // upload.
                try {
                    writeListener.onStart();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            // The total is sampled once before reading, so the progress denominator stays fixed
            // even if the file changes during the upload.
            long totalBytes = content.length();
            long totalReadBytes = 0;
            inputStream = new FileInputStream(content);
            byte[] bytes = new byte[1024];
            int len;
            // With full reads, a 2500-byte file reports progress 1024, 2048 and then 2500 out of
            // 2500.
            while ((len = inputStream.read(bytes)) != -1) {
                os.write(bytes, 0, len);
                totalReadBytes += len;

                if (writeListener != null) {
                    try {
                        writeListener.onProgress(totalReadBytes, totalBytes);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
            }
        } finally {
            // Only the file stream is closed here; the output stream belongs to the caller and
            // stays open.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "", e);
                }
            }

        }
    }
}
