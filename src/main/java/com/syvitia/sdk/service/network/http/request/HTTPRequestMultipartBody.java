/*
 * Builds a multipart payload from ordered parts, each made of header lines and a nested body. For
 * every part, readBytes writes "--boundary", CRLF, each header followed by CRLF, a blank CRLF, the
 * part body and a closing CRLF. The whole payload ends with "--boundary--" and a CRLF. length adds
 * up exactly the same pieces so a Content-Length can be set before streaming.
 */
package com.syvitia.sdk.service.network.http.request;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HTTPRequestMultipartBody extends HTTPRequestBody {

    private static final String TAG = "HTTPRequestMultipartBody";
    private static final String DASHDASH = "--";
    private static final String CRLF = "\r\n";
    private static final byte[] COLONSPACE = {':', ' '};
    private List<Part> parts = new ArrayList<Part>();
    private byte[] boundary;

    public HTTPRequestMultipartBody(byte[] boundary) {
        this.boundary = boundary;
    }

    @Override
    public long length() {
        long total = 0;
        for (Part part : parts) {
            // Mirrors the write order. For example, with a 4-byte boundary and one part holding a
            // 10-byte header and a 5-byte body, the part adds 8+12+9=29 and the closing line adds
            // 10, for 39 in total.
            total += DASHDASH.getBytes().length + boundary.length + CRLF.getBytes().length;
            for (String header : part.headers)
                total += header.getBytes().length + CRLF.getBytes().length;
            total += CRLF.getBytes().length + part.body.length() + CRLF.getBytes().length;
        }
        // Two dashes before and two after the boundary, then CRLF.
        return total + DASHDASH.getBytes().length * 2 + boundary.length + CRLF.getBytes().length;
    }

    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
        for (Part part : parts) {
            os.write(DASHDASH.getBytes());
            os.write(boundary);
            os.write(CRLF.getBytes());

            for (String header : part.headers) {
                // Headers are encoded with the platform default charset, the same charset length
                // uses, so both counts agree.
                os.write(header.getBytes());
                os.write(CRLF.getBytes());
            }
            os.write(CRLF.getBytes());
            // Each part receives the same listener, so file parts report progress against their
            // own size, not the size of the whole payload.
            part.body.readBytes(os,writeListener);
            os.write(CRLF.getBytes());
        }
        os.write(DASHDASH.getBytes());
        os.write(boundary);
        os.write(DASHDASH.getBytes());
        os.write(CRLF.getBytes());
    }

    private static class Part {
        List<String> headers = new ArrayList<String>();
        HTTPRequestBody body;
    }

    public static class Build {
        byte[] boundary;
        private List<Part> parts = new ArrayList<Part>();

        public HTTPRequestMultipartBody.Build appendBody(HTTPRequestBody body, List<String> headers) {
            Part part = new Part();
            part.body = body;
            if (headers != null)
                part.headers.addAll(headers);
            parts.add(part);
            return this;
        }

        /**
         * Must be set before build; otherwise length and readBytes fail on a null boundary.
         */
        public HTTPRequestMultipartBody.Build boundary(byte[] boundary) {
            this.boundary = boundary;
            return this;
        }

        public HTTPRequestMultipartBody build() {
            HTTPRequestMultipartBody body = new HTTPRequestMultipartBody(boundary);
            // The part list is copied, so appending to this builder afterwards does not change
            // bodies that were already built.
            body.parts.addAll(parts);
            return body;
        }
    }
}
