/*
 * Declares an uploader interface with no methods, which CDNUploaderImpl implements.
 */
package com.syvitia.sdk.storage;

public interface IGGCDNUploader {
}
