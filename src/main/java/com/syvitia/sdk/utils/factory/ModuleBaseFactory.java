package com.syvitia.sdk.utils.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the module factories. An object registered for a type (a spy, set by tests) is handed
 * out by the factories in place of the object they would build.
 */
public abstract class ModuleBaseFactory {

    private static final Map<Class<?>, Object> spyObjects = new ConcurrentHashMap<>();

    /**
     * The object registered for the type, or null. It is not checked against the type.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T getSpyObject(Class<T> type) {
        return (T) spyObjects.get(type);
    }

    /**
     * Registers object for type; null removes the registration.
     */
    public static void setSpyObject(Class<?> type, Object object) {
        if (object == null) {
            spyObjects.remove(type);
        } else {
            spyObjects.put(type, object);
        }
    }
}
