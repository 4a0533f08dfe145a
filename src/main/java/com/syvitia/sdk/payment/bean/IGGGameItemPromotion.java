/*
 * Holds one bonus promotion attached to a game item, parsed from a JSON object by createFromJson
 * and read back through getters; the item factory sums freePoints across all its promotions.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.bean.IGGEasternStandardTime;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItemPromotion {

    private int accountsFor;
    private int freePoints;
    private IGGEasternStandardTime endAt;
    private String localizedMemo;

    public static IGGGameItemPromotion createFromJson(JSONObject in) throws JSONException {
        IGGGameItemPromotion out = new IGGGameItemPromotion();
        out.setFreePoints(in.getInt("point"));
        IGGEasternStandardTime easternStandardTime = new IGGEasternStandardTime();
        // end_time is taken as a Unix timestamp in seconds, not milliseconds.
        easternStandardTime.initWithTimestampOfSecond(in.getLong("end_time"));
        out.setEndAt(easternStandardTime);
        out.setLocalizedMemo(in.getString("memo"));
        // The "percent" key is stored as accountsFor; all four keys are required, since each
        // getter throws JSONException when one is missing.
        out.setAccountsFor(in.getInt("percent"));
        return out;
    }

    public int getAccountsFor() {
        return accountsFor;
    }

    public IGGEasternStandardTime getEndAt() {
        return endAt;
    }

    public int getFreePoints() {
        return freePoints;
    }

    public String getLocalizedMemo() {
        return localizedMemo;
    }

    public void setAccountsFor(int accountsFor) {
        this.accountsFor = accountsFor;
    }

    public void setEndAt(IGGEasternStandardTime endAt) {
        this.endAt = endAt;
    }

    public void setFreePoints(int freePoints) {
        this.freePoints = freePoints;
    }

    public void setLocalizedMemo(String localizedMemo) {
        this.localizedMemo = localizedMemo;
    }
}
