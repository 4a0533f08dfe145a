package com.syvitia.sdk.bean;

/**
 * A period between two times; either end may be unset (null).
 */
public class IGGTimePeriod {
    private IGGEasternStandardTime startAt;
    private IGGEasternStandardTime endAt;

    public void setStartAt(IGGEasternStandardTime startAt) {
        this.startAt = startAt;
    }

    public void setEndAt(IGGEasternStandardTime endAt) {
        this.endAt = endAt;
    }

    @Override
    public String toString() {
        return "IGGTimePeriod{startAt=" + startAt + ", endAt=" + endAt + '}';
    }
}
