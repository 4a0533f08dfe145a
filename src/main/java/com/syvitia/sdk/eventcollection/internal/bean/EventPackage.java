package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.sdk.eventcollection.bean.IGGEvent;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;

/**
 * A game event on its way to a client, with its importance (null until a predefined event or the
 * caller gives one; EventHubClient drops a package without) and its escalation (NONE by default).
 */
public class EventPackage {

    private final IGGEvent event;
    private IGGEventImportance importance;
    private IGGEventEscalation escalation = IGGEventEscalation.NONE;

    public EventPackage(IGGEvent event) {
        this.event = event;
    }

    public IGGEvent getEvent() {
        return event;
    }

    public IGGEventImportance getImportance() {
        return importance;
    }

    public void setImportance(IGGEventImportance importance) {
        this.importance = importance;
    }

    public IGGEventEscalation getEscalation() {
        return escalation;
    }

    public void setEscalation(IGGEventEscalation escalation) {
        this.escalation = escalation;
    }
}
