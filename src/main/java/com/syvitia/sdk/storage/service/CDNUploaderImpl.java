/*
 * Implements IGGCDNUploader, which declares no methods, with an empty class.
 */
package com.syvitia.sdk.storage.service;

import com.syvitia.sdk.storage.IGGCDNUploader;

public class CDNUploaderImpl implements IGGCDNUploader {
}
