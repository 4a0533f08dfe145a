package com.syvitia.sdk.utils.factory;

/**
 * Base of the module factories, which hand out a spy registered for a type in place of the object
 * they would build. Nothing in this program registers one, so every factory builds its object.
 */
public abstract class ModuleBaseFactory {

    protected static <T> T getSpyObject(Class<T> type) {
        return null;
    }
}
