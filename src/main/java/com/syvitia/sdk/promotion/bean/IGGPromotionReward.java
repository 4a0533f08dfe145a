/*
 * Holds a reward's name and point count, and builds display text from the points, formatted with
 * the default locale's digit grouping, followed by the name.
 */
package com.syvitia.sdk.promotion.bean;

import java.text.NumberFormat;

public class IGGPromotionReward {

    private String rewardName;
    private int pointsAwarded;

    public String getFormattedPointsAwarded() {
        return NumberFormat.getNumberInstance().format(pointsAwarded);
    }

    public int getPointsAwarded() {
        return pointsAwarded;
    }

    public String getRewardDisplay() {
        // With 12345 points and the name "Gems", a locale that groups with commas gives "12,345
        // Gems"; a null name prints as "null".
        return String.format("%s %s", getFormattedPointsAwarded(), getRewardName());
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setPointsAwarded(int pointsAwarded) {
        this.pointsAwarded = pointsAwarded;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }
}
