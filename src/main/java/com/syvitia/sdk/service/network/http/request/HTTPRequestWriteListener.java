package com.syvitia.sdk.service.network.http.request;

/**
 * Progress of writing a request body.
 */
public interface HTTPRequestWriteListener {

    void onStart();

    void onProgress(long writtenBytes, long totalBytes);
}
