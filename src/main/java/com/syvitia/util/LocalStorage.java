/*
 * Wraps one SharedPreferences file, opened privately under the given name. Typed reads fall back
 * to "", false, 0 or 0L for missing keys. Each single write is committed on its own with apply().
 * Transaction instead gathers string and boolean writes in one editor and applies them once at
 * end().
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named key-value store of the app (one SharedPreferences file per name). A value never
 * written reads as "", false or 0.
 */
public class LocalStorage {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public void writeString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void writeInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * This tells an absent key apart from one written with the default value, which the read
     * methods cannot do.
     */
    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public Transaction getTransaction() {
        return new Transaction();
    }

    /**
     * Several writes stored together: nothing written between start() and end() is stored
     * before end().
     */
    public class Transaction {
        private SharedPreferences.Editor editor;

        /**
         * Writes and end() need a preceding start(). Because end() clears the editor, each batch
         * needs its own start().
         */
        public void start() {
            editor = preferences.edit();
        }

        public void writeString(String key, String value) {
            editor.putString(key, value);
        }

        public void writeBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void end() {
            editor.apply();
            editor = null;
        }
    }
}
