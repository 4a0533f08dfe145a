/*
 * Type of the app rating service; it declares no methods.
 */
package com.syvitia.sdk.apprating.service;

public interface AppRatingService {
}
