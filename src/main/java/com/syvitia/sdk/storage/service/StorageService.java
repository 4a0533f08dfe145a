/*
 * Declares a storage service interface that has no methods.
 */
package com.syvitia.sdk.storage.service;

public interface StorageService {
}
