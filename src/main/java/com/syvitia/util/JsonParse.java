package com.syvitia.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bean that fills itself from a server JSON object.
 */
public interface JsonParse {
    void parseFromJsonObject(JSONObject jsonObject) throws JSONException;
}
