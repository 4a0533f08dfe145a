/*
 * Base type for request payloads. Subclasses report how many bytes they will write through length
 * and stream those bytes into an OutputStream through readBytes, optionally reporting progress.
 * The content type defaults to form-urlencoded unless changed.
 */
package com.syvitia.sdk.service.network.http.request;

import java.io.OutputStream;

public abstract class HTTPRequestBody {
    protected String contentType = "application/x-www-form-urlencoded";

    public HTTPRequestBody() {
    }

    /**
     * Copies only the content type; payload fields belong to the subclasses.
     */
    public HTTPRequestBody(HTTPRequestBody body) {
        this.contentType = body.contentType;
    }

    public String getContentType() {
        return this.contentType;
    }

    public abstract long length();

    public abstract void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
