package com.syvitia.sdk.storage;

/**
 * Storage module.
 */
public class IGGStorage {
}
