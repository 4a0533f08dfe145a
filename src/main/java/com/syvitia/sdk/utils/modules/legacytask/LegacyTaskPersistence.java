package com.syvitia.sdk.utils.modules.legacytask;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps legacy tasks in local storage ("legacy_tasks"), one entry per task id, as JSON with the
 * keys taskId, type, name and data. Saving a task id again replaces the earlier entry.
 */
public class LegacyTaskPersistence {

    private static final String TAG = "LegacyTaskPersistence";
    private static final String STORAGE_NAME = "legacy_tasks";

    private Context context;

    public LegacyTaskPersistence(Context context) {
        this.context = context;
    }

    public void save(LegacyTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("taskId", task.taskId);
            json.put("type", task.type);
            json.put("name", task.name);
            json.put("data", task.data);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return;
        }
        new LocalStorage(context, STORAGE_NAME).writeString(task.taskId, json.toString());
    }
}
