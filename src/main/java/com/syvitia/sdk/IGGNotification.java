/*
 * Holds one message posted through IGGNotificationCenter: the name used to find observers, an
 * optional sender object and optional extra data; the shorter constructors set the missing parts
 * to null.
 */
package com.syvitia.sdk;

public class IGGNotification {
    private String name;
    private Object object;
    private Object userInfo;

    public IGGNotification(String name) {
        this(name, null, null);
    }

    public IGGNotification(String name, Object object) {
        this(name, object, null);
    }

    public IGGNotification(String name, Object object, Object userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    public Object getUserInfo() {
        return userInfo;
    }
}
