/*
 * Implements the empty IncidentService, keeping only the Context it is built with.
 */
package com.syvitia.sdk.incident.service;

import android.content.Context;

public class IncidentServiceImpl implements IncidentService {
    private final Context context;

    public IncidentServiceImpl(Context context) {
        this.context = context;
    }
}
