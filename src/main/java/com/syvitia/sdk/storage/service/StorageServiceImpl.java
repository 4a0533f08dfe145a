/*
 * Implements StorageService, which declares no methods, with an empty class.
 */
package com.syvitia.sdk.storage.service;

public class StorageServiceImpl implements StorageService {
}
