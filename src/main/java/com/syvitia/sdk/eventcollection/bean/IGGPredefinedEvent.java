package com.syvitia.sdk.eventcollection.bean;

/**
 * An event the game declares up front (IGGEventCollector.initialize): pushes of that name get its
 * importance.
 */
public class IGGPredefinedEvent {

    private final String name;
    private final IGGEventImportance importance;

    public IGGPredefinedEvent(String name, IGGEventImportance importance) {
        this.name = name;
        this.importance = importance;
    }

    public String getName() {
        return name;
    }

    public IGGEventImportance getImportance() {
        return importance;
    }
}
