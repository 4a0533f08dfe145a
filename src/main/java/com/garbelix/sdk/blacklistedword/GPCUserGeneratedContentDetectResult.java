package com.garbelix.sdk.blacklistedword;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class serves as the result of user generated content (UGC) text detection during sensitive word detection.
 */
public class GPCUserGeneratedContentDetectResult {

    public static final String TAG = "GPCUserGeneratedContentDetectResult";

    /**
     * The string which had been detected.
     */
    public String content;
    /**
     * The original payload string.
     */
    public String payload;
    /**
     * The suggestion which GPC UGC system had calculated from the detection.
     */
    public GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion suggestion;
    /**
     * The queue tag.
     */
    public String queueTag;
    /**
     * The scenario.
     */
    public String scenario;
    /**
     * The data id.
     */
    public String dataId;
    /**
     * The data type.
     */
    public String dataType;
    /**
     * The raw data from the GPC UGC system result.
     */
    public String rawData;
    /**
     * The detail list of the detection result.
     */
    public List<GPCUserGeneratedContentDetectResultDetail> details;

    /**
     * Get the string which had been detected.
     *
     * @return The string which had been detected.
     */
    public String getContent() {
        return content;
    }

    /**
     * Get the data id.
     *
     * @return The data id.
     */
    public String getDataId() {
        return dataId;
    }

    /**
     * Get the data type.
     *
     * @return The data type.
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Get GPC UGC system detail result.
     *
     * @return GPC UGC system detail result.
     */
    public List<GPCUserGeneratedContentDetectResultDetail> getDetails() {
        return details;
    }

    /**
     * Get the original payload string.
     *
     * @return The original payload string.
     */
    public String getPayload() {
        return payload;
    }

    /**
     * Get the queue tag.
     *
     * @return The queue tag.
     */
    public String getQueueTag() {
        return queueTag;
    }

    /**
     * Get the detection raw data from the GPC UGC System.
     *
     * @return The detection raw data from the GPC UGC System.
     */
    public String getRawData() {
        return rawData;
    }

    /**
     * Get the scenario.
     *
     * @return The scenario.
     */
    public String getScenario() {
        return scenario;
    }

    /**
     * Get the detection result overall suggestion, base on the GPCUserGeneratedContentDetectSuggestion.
     *
     * @return The detection result overall suggestion.
     */
    public GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion getSuggestion() {
        return suggestion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDetails(List<GPCUserGeneratedContentDetectResultDetail> details) {
        this.details = details;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setQueueTag(String queueTag) {
        this.queueTag = queueTag;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setSuggestion(GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Fills this result from a detection response. A null object only logs and leaves every field
     * as it was. rawData is assigned first, so it keeps the full JSON text even if a later step
     * throws.
     */
    public void setup(JSONObject data) {
        if (data == null) {
            LogUtils.e(TAG, "GPCUserGeneratedContentDetectResult data is null");
            return;
        }
        try {
            rawData = data.toString();
            String suggestionString = data.optString("suggestion", "");
            // Pass is the default. A missing or empty "suggestion", or a value other than pass,
            // review or block, leaves the result as Pass. Matching ignores case, so "BLOCK" maps
            // to Block.
            suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Pass;
            if (!TextUtils.isEmpty(suggestionString)) {
                if ("pass".equalsIgnoreCase(suggestionString)) {
                    suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Pass;
                } else if ("review".equalsIgnoreCase(suggestionString)) {
                    suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Review;
                } else if ("block".equalsIgnoreCase(suggestionString)) {
                    suggestion = GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Block;
                }
            }

            // Each call replaces the list. It stays empty when "details" is absent or not an
            // array. Elements that are not JSON objects are skipped, so the list can be shorter
            // than the array.
            details = new ArrayList<GPCUserGeneratedContentDetectResultDetail>();
            JSONArray detailArray = data.optJSONArray("details");
            if (detailArray != null) {
                for (int i = 0; i < detailArray.length(); i++) {
                    JSONObject detailItem = detailArray.optJSONObject(i);
                    if (detailItem != null) {
                        GPCUserGeneratedContentDetectResultDetail detailResult = new GPCUserGeneratedContentDetectResultDetail();
                        detailResult.setupData(detailItem);
                        details.add(detailResult);
                    }
                }
            }

        } catch (Exception e) {
            // Fields assigned before the failure keep their new values. The rest keep their
            // previous values.
            LogUtils.e(TAG, "GPCUserGeneratedContentDetectResult setup error: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Every entry ends with ", " and a newline. A null field prints as "null", except payload,
        // which prints as an empty string.
        builder.append("Suggestion").append(":").append(suggestion).append(", ").append("\n");
        builder.append("Scenario").append(":").append(scenario).append(", ").append("\n");
        builder.append("QueueTag").append(":").append(queueTag).append(", ").append("\n");
        builder.append("DataId").append(":").append(dataId).append(", ").append("\n");
        builder.append("DataType").append(":").append(dataType).append(", ").append("\n");
        builder.append("Payload").append(":").append(TextUtils.isEmpty(payload) ? "" : payload).append(", ").append("\n");
        builder.append("Content").append(":").append(content).append(", ").append("\n");

        // The raw data entry is left out when rawData is null or empty. Line breaks and tabs are
        // removed so the JSON fits on one line, e.g. "{\n\t\"a\":1\n}" becomes "{\"a\":1}".
        if (rawData != null && !rawData.isEmpty()) {
            String formattedRawData = rawData.replace("\r\n", "")
                    .replace("\n", "")
                    .replace("\r", "")
                    .replace("\t", "");
            formattedRawData = formattedRawData.trim();
            builder.append("RawData").append(":").append(formattedRawData).append(", ").append("\n");
        }

        // The "Details:" header is written whether or not the list is null. Only the items are
        // conditional.
        if (details != null) {
            builder.append("Details").append(":").append("\n");
            for (GPCUserGeneratedContentDetectResultDetail detail : details) {
                builder.append(detail.toString()).append("\n");
            }
        } else {
            builder.append("Details").append(":").append("\n");
        }

        String result = builder.toString();
        // Every call also writes the whole text to the debug log.
        LogUtils.d(TAG, "toString : " + result);
        return result;
    }

    /**
     * One element of the response's "details" array.
     */
    public static class GPCUserGeneratedContentDetectResultDetail {

        public String label;
        public String scene;
        public double rate;
        public String reason;
        public String suggestion;

        /**
         * data must not be null; setup only passes non-null elements. Missing keys give "" for
         * strings and 0.0 for rate. Reason is read from a top-level key whose name is literally
         * "extras.reason", since org.json does not follow dotted paths.
         */
        public void setupData(JSONObject data) {
            this.scene = data.optString("scene", "");
            this.label = data.optString("label", "");
            this.rate = data.optDouble("rate", 0.0);
            this.suggestion = data.optString("suggestion", "");
            this.reason = data.optString("extras.reason", "");
        }

        @Override
        public String toString() {
            return "GPCUserGeneratedContentDetectResultDetail{" +
                    "label='" + label + '\'' +
                    ", scene='" + scene + '\'' +
                    ", rate=" + rate +
                    ", reason='" + reason + '\'' +
                    ", suggestion='" + suggestion + '\'' +
                    '}';

        }
    }
}
