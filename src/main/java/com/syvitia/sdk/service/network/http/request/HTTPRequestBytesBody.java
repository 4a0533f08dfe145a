/*
 * Holds a request payload as an in-memory byte array and writes it to the stream in a single call.
 */
package com.syvitia.sdk.service.network.http.request;

import java.io.OutputStream;

public class HTTPRequestBytesBody extends HTTPRequestBody {

    private byte[] content;

    public HTTPRequestBytesBody(HTTPRequestBytesBody body) {
        // Both constructors copy the array, so later changes to the caller's array do not affect
        // what is sent; a null source array throws here.
        this.content = new byte[body.content.length];
        System.arraycopy(body.content, 0, this.content, 0, body.content.length);
    }

    public HTTPRequestBytesBody(byte[] content) {
        this.content = new byte[content.length];
        System.arraycopy(content, 0, this.content, 0, content.length);
    }

    @Override
    public long length() {
        if (content != null)
            return content.length;
        return 0;
    }

    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
        os.write(content);
    }
}
