/*
 * Turns the compliance_v4 JSON text into an immutable tree of nested classes, one per section of
 * the config. parseFromJson builds the root from the top-level sections and hands each section
 * object to the private helpers, which fill missing numbers and texts with defaults instead of
 * failing. A missing section object gives null, a missing flag gives false and a missing text
 * gives an empty string. Any exception while parsing makes the whole result null, not a partly
 * filled config.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * The "compliance_v4" app config. A missing section is null (the check treats it as disabled).
 *
 * {"on":true, "realName":{"on":true,"mode":"force"},
 *  "guest":{"on":true,"advanceNotice":"...","durationAllowed":{...},"periodAllowed":{...},
 *           "paymentCap":{"cap":{...},"text":{"restricted":"..."}}},
 *  "minors":{... "stagedPaymentCap":{"stages":{"<juveniles level>":{"cap":{...},"text":{...}}}}},
 *  "verifying":{"asAdult":false}}
 * durationAllowed: {"general":1.5,"legalHolidays":3,"rotation":1,
 *                   "text":{"staged":"","alert":"","executed":"","restricted":""}}
 * periodAllowed: {"from":"08:00","to":"22:00","text":{"alert":"","executed":"","restricted":""}}
 * cap: {"single":50,"daily":-1,"monthly":200} (0 = unlimited, -1 = disabled)
 */
class IGGComplianceConfig(
    val on: Boolean,
    val realNameConfig: RealNameConfig?,
    val guestComplianceConfig: GuestComplianceConfig?,
    val minorsComplianceConfig: MinorsComplianceConfig?,
    val verifyingConfig: VerifyingConfig?
) {
    class RealNameConfig(val on: Boolean, val mode: String)

    class GuestComplianceConfig(
        val on: Boolean,
        val advanceNotice: String?,
        val durationAllowed: DurationAllowed?,
        val periodAllowed: PeriodAllowed?,
        val paymentCap: PaymentCap?
    )

    /**
     * Same shape as the guest section, except that payment caps come per stage, keyed by the stage
     * names found in the JSON.
     */
    class MinorsComplianceConfig(
        val on: Boolean,
        val advanceNotice: String?,
        val durationAllowed: DurationAllowed?,
        val periodAllowed: PeriodAllowed?,
        val stagedPaymentCap: StagedPaymentCap?
    )

    class VerifyingConfig(val asAdult: Boolean)

    /**
     * rotation is an Int: optInt cuts a fractional JSON value to its integer part, e.g. 1.5
     * becomes 1.
     */
    class DurationAllowed(val general: Double, val legalHolidays: Double, val rotation: Int, val text: DurationText)

    class DurationText(val staged: String, val alert: String, val executed: String, val restricted: String)

    class PeriodAllowed(val from: String, val to: String, val text: PeriodText)

    class PeriodText(val alert: String, val executed: String, val restricted: String)

    /**
     * Amounts are kept as Double; a field missing from the JSON becomes 0.0, which the class
     * comment gives as unlimited.
     */
    class Cap(val single: Double, val daily: Double, val monthly: Double)

    class PaymentCap(val cap: Cap?, val text: CapText)

    class CapText(val restricted: String)

    class StagedPaymentCap(val stages: Map<String, Stage>)

    class Stage(val cap: Cap?, val text: CapText)

    /**
     * Shows only which sections are present, not their contents, e.g. guest=false when no "guest"
     * object was parsed.
     */
    override fun toString(): String =
        "IGGComplianceConfig(on=$on, realName=${realNameConfig != null}, guest=${guestComplianceConfig != null}, " +
                "minors=${minorsComplianceConfig != null}, verifying=${verifyingConfig != null})"

    companion object {
        private const val TAG = "IGGComplianceConfig"

        /**
         * Returns null when the string is not a JSON object.
         */
        fun parseFromJson(json: String): IGGComplianceConfig? {
            // Any exception, including one from a stage that is not a JSON object, lands in the
            // catch below, so a single bad stage discards the whole config.
            return try {
                val root = JSONObject(json)
                IGGComplianceConfig(
                    root.optBoolean("on"),
                    root.optJSONObject("realName")?.let { RealNameConfig(it.optBoolean("on"), it.optString("mode")) },
                    root.optJSONObject("guest")?.let {
                        GuestComplianceConfig(it.optBoolean("on"), notice(it), duration(it), period(it),
                            it.optJSONObject("paymentCap")?.let { p -> PaymentCap(cap(p), capText(p)) })
                    },
                    root.optJSONObject("minors")?.let {
                        MinorsComplianceConfig(it.optBoolean("on"), notice(it), duration(it), period(it),
                            it.optJSONObject("stagedPaymentCap")?.let { s -> StagedPaymentCap(stages(s)) })
                    },
                    root.optJSONObject("verifying")?.let { VerifyingConfig(it.optBoolean("asAdult")) }
                )
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                null
            }
        }

        /**
         * has() tells an absent key from a present one: absent gives null, present gives its
         * string, even an empty one.
         */
        private fun notice(section: JSONObject): String? =
            if (section.has("advanceNotice")) section.optString("advanceNotice") else null

        /**
         * A missing "text" object becomes an empty one, so every optString on it returns ""
         * instead of throwing.
         */
        private fun text(section: JSONObject): JSONObject = section.optJSONObject("text") ?: JSONObject()

        private fun duration(section: JSONObject): DurationAllowed? = section.optJSONObject("durationAllowed")?.let {
            val t = text(it)
            // Defaults when missing: general and legalHolidays 0.0, rotation 1; e.g. {"general":2}
            // gives DurationAllowed(2.0, 0.0, 1, texts).
            DurationAllowed(it.optDouble("general", 0.0), it.optDouble("legalHolidays", 0.0), it.optInt("rotation", 1),
                DurationText(t.optString("staged"), t.optString("alert"), t.optString("executed"), t.optString("restricted")))
        }

        private fun period(section: JSONObject): PeriodAllowed? = section.optJSONObject("periodAllowed")?.let {
            val t = text(it)
            PeriodAllowed(it.optString("from"), it.optString("to"),
                PeriodText(t.optString("alert"), t.optString("executed"), t.optString("restricted")))
        }

        /**
         * E.g. {"cap":{"single":50}} gives Cap(50.0, 0.0, 0.0); without a "cap" object the result
         * is null, while capText still reads the texts.
         */
        private fun cap(section: JSONObject): Cap? = section.optJSONObject("cap")?.let {
            Cap(it.optDouble("single", 0.0), it.optDouble("daily", 0.0), it.optDouble("monthly", 0.0))
        }

        private fun capText(section: JSONObject): CapText = CapText(text(section).optString("restricted"))

        /**
         * Returns an empty map when "stages" is absent; the keys go into a HashMap, so the map's
         * order is not the JSON order.
         */
        private fun stages(section: JSONObject): Map<String, Stage> {
            val stages = HashMap<String, Stage>()
            val json = section.optJSONObject("stages") ?: return stages
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // getJSONObject throws when a stage's value is not an object, and that propagates
                // out to parseFromJson's catch.
                val stage = json.getJSONObject(key)
                stages[key] = Stage(cap(stage), capText(stage))
            }
            return stages
        }
    }
}
