package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface CheckBoundResultListener {

    /**
     * profiles: one JSON object text per bound account, {"type", "key", "label"}; null on error.
     */
    void onComplete(IGGException error, List<String> profiles);
}
