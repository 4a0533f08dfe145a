/*
 * Works out a player's compliance category and restrictions and reports them through a listener.
 * check first asks RealNameVerification for the player's verification state. Unless the player is
 * exempted, it then loads the compliance app config by configName through IGGAppConfigService, and
 * evaluateCompliance combines the two. evaluateCompliance parses the config, picks postponing,
 * guest, verifying, adult or minor, builds restriction objects from the guest or minors section,
 * and calls the matching ResultDispatcher method. Each check call gets its own Failback, which
 * records whether the latest or a cached copy of each source was used and is reported after the
 * result callback.
 */
package com.syvitia.sdk.compliance

import android.content.Context
import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.bean.IGGAppConfigBackup
import com.syvitia.sdk.bean.IGGEasternStandardTime
import com.syvitia.sdk.compliance.bean.IGGComplianceConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestrictionText
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestrictionText
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionText
import com.syvitia.sdk.realname.IGGVerificationPanelListener
import com.syvitia.sdk.realname.IGGVerificationStateListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState
import com.syvitia.sdk.realname.helper.RealNameVerification
import com.syvitia.sdk.service.IGGAppConfigService
import com.syvitia.sdk.utils.factory.MiscFactory
import com.syvitia.util.LogUtils
import org.json.JSONObject

class IGGCompliance {
    companion object {
        /**
         * Log tag used by every log call here, including those in the nested classes.
         */
        const val TAG = "IGGCompliance"

        /**
         * Default config name passed to loadConfig; setConfigName replaces it for later loads.
         */
        const val CONFIG_NAME = "compliance_v4"
        /**
         * Failback log value meaning the latest data was used rather than a cached or backup copy.
         */
        const val LATEST = "latest"
    }

    /**
     * Collects, for one check call, which data sources were served from cache and when; a fresh
     * instance per call keeps concurrent checks from sharing entries.
     */
    private class Failback {
        /**
         * Becomes true only when a cached source was used and its entry was written to the log, so
         * didFailback is not raised for a log that failed to record.
         */
        private var failbackOccurred: Boolean = false
        /**
         * Keys written by check are "realname" and "config"; each holds either LATEST or the cache
         * time string, and a later put on the same key overwrites the earlier value.
         */
        private val failbackLog: JSONObject = JSONObject()

        // try add failback entry, return true if success
        fun addEntry(key: String, value: String?): Boolean {
            try {
                failbackLog.put(key, value)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                return false
            }
            return true
        }

        fun setFailbackOccurred(occurred: Boolean) {
            this.failbackOccurred = occurred
        }

        fun getFailbackOccurred(): Boolean {
            return failbackOccurred
        }

        fun getFailbackLog(): JSONObject {
            return failbackLog
        }
    }

    /**
     * Wraps the nullable listener so that every outcome path is a single call; with a null
     * listener each notify is a no-op and check still runs to completion.
     */
    private class ResultDispatcher(private val listener: IGGComplianceClearListener?) {
        fun getListener(): IGGComplianceClearListener? {
            return this.listener
        }

        /**
         * Runs after the status callback, so a listener sees onGuest, onAdult, onMinor,
         * onVerifying or onPostponing before didFailback.
         */
        private fun logFailback(failback: Failback) {
            if (failback.getFailbackOccurred()) {
                // has failback
                val logStr: String = failback.getFailbackLog().toString()
                LogUtils.w(TAG, "failback log:" + logStr)
                listener?.didFailback(logStr)
            }
        }

        fun notifyGuest(
            status: IGGComplianceStatus,
            restrictions: IGGComplianceRestrictions?,
            failback: Failback
        ) {
            listener?.onGuest(status, restrictions)
            logFailback(failback)
        }

        fun notifyAdult(status: IGGComplianceStatus, failback: Failback) {
            listener?.onAdult(status)
            logFailback(failback)
        }

        fun notifyMinor(
            status: IGGComplianceStatus,
            restrictions: IGGComplianceRestrictions?,
            failback: Failback
        ) {
            listener?.onMinor(status, restrictions)
            logFailback(failback)
        }

        fun notifyVerifying(
            status: IGGComplianceStatus,
            restrictions: IGGComplianceRestrictions?,
            failback: Failback
        ) {
            listener?.onVerifying(status, restrictions)
            logFailback(failback)
        }

        fun notifyPostponing(status: IGGComplianceStatus, failback: Failback) {
            listener?.onPostponing(status)
            logFailback(failback)
        }

        /**
         * Unlike the notify methods, this does not report the failback log, and it sends the
         * shared default status and restrictions instead of values built from the config.
         */
        fun onError(ex: IGGException) {
            listener?.onError(ex,
                ComplianceDefaults.DefaultStateHolder.instance.defaultStatus(),
                ComplianceDefaults.DefaultStateHolder.instance.defaultRestrictions()
            )
        }
    }

    /**
     * Shared by the panel methods and check, so panel actions and state requests go through the
     * same verification helper.
     */
    private val realNameVerification: RealNameVerification = MiscFactory.getRealNameVerification()

    private var configName: String = CONFIG_NAME

    /**
     * Takes effect for a check only if it is set before that check's realname callback runs,
     * because configName is read inside that callback, not when check is called.
     */
    fun setConfigName(configName: String) {
        this.configName = configName
    }

    fun showRealNameVerificationPanel(context: Context, listener: IGGVerificationPanelListener) {
        realNameVerification.showPanel(context, listener)
    }

    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }


    /**
     * Chains two async loads: the realname state request starts here, and the config load starts
     * only inside its callback, so evaluation always has a non-null realname result.
     */
    fun check(listener: IGGComplianceClearListener?) {
        val dispatcher: ResultDispatcher = ResultDispatcher(listener)
        val failback: Failback = Failback()

        // step 1: get realname verification from cache or server
        val stateListener: IGGVerificationStateListener = object : IGGVerificationStateListener {
            // timeStamp is read as milliseconds here; it is divided by 1000 before being stored as
            // seconds.
            override fun onResult(error: IGGException, result: IGGRealNameVerificationResult?, timeStamp: Long) {
                // Without a result there is nothing to evaluate, so the call ends with error code
                // "330101", wrapping the original error.
                if (result == null) {
                    LogUtils.e(TAG, "realname verification result is null." + error.code)
                    dispatcher.onError(IGGException.exception("330101", null, "20", error))
                    return
                }

                // An occurred error alongside a non-null result means a cached result was
                // returned; the cache time goes into the failback log.
                if (error.isOccurred) {
                    // have failback
                    LogUtils.d(TAG, "using realname verification result cache." + error.code)

                    val timestamp = IGGEasternStandardTime()
                    // Integer division drops the remainder, e.g. 5432 ms becomes 5 s.
                    timestamp.initWithTimestampOfSecond(timeStamp / 1000)

                    if (failback.addEntry("realname", timestamp.stringValue)) {
                        failback.setFailbackOccurred(true)
                    }
                } else {
                    failback.addEntry("realname", LATEST)
                }

                // Exempted players skip the config load entirely and are reported as postponing
                // with every restriction flag off.
                if (IGGRealNameVerificationState.IGGRealNameVerificationExempted == result.state) {
                    LogUtils.d(TAG, "state Exempted")

                    val status = IGGComplianceStatus()
                    status.realNameVerificationResult = result

                    status.realNameVerficationEnable = false
                    status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                    status.isGuestRestrictEnable = false
                    status.isMinorsRestrictEnable = false

                    dispatcher.notifyPostponing(status, failback)
                    return
                }

                // step 2: get app config from cache or server
                IGGAppConfigService().loadConfig(configName, object : IGGAppConfigService.AppConfigListener {
                    override fun onAppConfigLoadFailed(backup: IGGAppConfigBackup?, fallbackNow: IGGEasternStandardTime, error: IGGException) {
                        // With no backup there is nothing to evaluate; an error with code "330102"
                        // is dispatched when the load error is flagged as occurred.
                        if (backup == null) {
                            LogUtils.e(TAG, "load AppConf Error.")

                            if (error.isOccurred) {
                                dispatcher.onError(IGGException.exception("330102", null, "20", error))
                            }
                        } else {
                            // load backup
                            LogUtils.d(TAG, "load from backup.")

                            val timestamp = IGGEasternStandardTime()
                            // Same milliseconds-to-seconds conversion as the realname cache time,
                            // applied to the backup's save time.
                            timestamp.initWithTimestampOfSecond(backup.backupsTimeStamp / 1000)
                            if (failback.addEntry("config", timestamp.stringValue)) {
                                failback.setFailbackOccurred(true)
                            }

                            // fallbackNow is used as the current time for a backup config, in
                            // place of the server time.
                            evaluateCompliance(backup.appConf, fallbackNow, result, failback, dispatcher)
                        }
                    }

                    override fun onAppConfigLoadFinished(appconfig: IGGAppConfig?, serverTime: IGGEasternStandardTime) {
                        failback.addEntry("config", LATEST)

                        evaluateCompliance(appconfig, serverTime, result, failback, dispatcher)
                    }
                })
            }
        }

        realNameVerification.requestState(stateListener)
    }


    /**
     * Decides the outcome from the parsed config and realname state. The order of checks matters:
     * parse failure, then switch off, then not authorized (verifying or guest), then adult, then
     * minor. Each branch ends in exactly one dispatcher call or returns without one when
     * dispatcher is null.
     */
    private fun evaluateCompliance(appconf: IGGAppConfig?,
                                   currentTime: IGGEasternStandardTime,
                                   realnameResult: IGGRealNameVerificationResult,
                                   failback: Failback,
                                   dispatcher: ResultDispatcher?) {
        // A null config becomes an empty string, so parsing decides the failure and a missing
        // config ends in error "330103".
        val rawString = appconf?.rawString ?: ""
        val compliance = IGGComplianceConfig.parseFromJson(rawString)
        if (compliance == null) {
            if (dispatcher!= null) {
                val ex= IGGException.exception("330103", "20")
                dispatcher.onError(ex)
            }
            return
        }

        LogUtils.d(TAG, compliance.toString())

        // not enabled the compliance cause by configuration
        if (!compliance.on) {
            val status = IGGComplianceStatus()
            status.realNameVerificationResult = realnameResult
            status.realNameVerficationEnable = false
            status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
            status.isGuestRestrictEnable = false
            status.isMinorsRestrictEnable = false

            if (dispatcher!= null) {
                dispatcher.notifyPostponing(status, failback)
            }
            return
        }

        // init the status
        val status = IGGComplianceStatus()
        status.realNameVerificationResult = realnameResult

        // initialize the enable flags; a missing section means disabled
        if (compliance.realNameConfig==null) {
            status.realNameVerficationEnable = false
            status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
        } else {
            val realNameConfig = compliance.realNameConfig
            if (realNameConfig != null) {
                status.realNameVerficationEnable = realNameConfig.on
                status.realNameVerficationMode =
                    IGGComplianceStatus.RealnameMode.getMode(realNameConfig.mode)
            }
        }

        if (compliance.guestComplianceConfig==null) {
            status.isGuestRestrictEnable = false
        }  else {
            // A null on flag inside a present section is read as false.
            status.isGuestRestrictEnable = compliance.guestComplianceConfig?.on?:false
        }

        if (compliance.minorsComplianceConfig==null) {
            status.isMinorsRestrictEnable = false
        } else {
            status.isMinorsRestrictEnable = compliance.minorsComplianceConfig?.on?:false
        }

        // for guest or say now need realname verification state
        if (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != realnameResult.state) {
            var restrictions: IGGComplianceRestrictions? = null
            if (status.isGuestRestrictEnable) {
                restrictions = buildGuestRestrictions(realnameResult, compliance)
            }

            // The timestamp is set for every non-authorized outcome, even when no restrictions
            // were built.
            status.setTimestamp(resolveTimeMillis(appconf, currentTime))

            if (IGGRealNameVerificationState.IGGRealNameVerificationSumbitted == realnameResult.state) {
                LogUtils.d(TAG, "player is guest, in verifying.")

                // A missing verifying section falls through to the asAdult path, so restrictions
                // are dropped.
                val verifyingConfig: IGGComplianceConfig.VerifyingConfig? = compliance.verifyingConfig
                if (verifyingConfig != null) {
                    // as guest
                    if (!verifyingConfig.asAdult) {
                        LogUtils.d(TAG, "asGuest")
                        if (dispatcher != null) {
                            dispatcher.notifyVerifying(status, restrictions, failback)
                        }
                        return
                    }
                }

                // as adult, cease any restrictions
                LogUtils.d(TAG, "asAdult")
                if (dispatcher!= null) {
                    // Passes null restrictions even if guest restrictions were built above.
                    dispatcher.notifyVerifying(status, null, failback)
                }
                return
            }

            LogUtils.d(TAG, "player is guest.")
            if (dispatcher!= null) {
                dispatcher.notifyGuest(status, restrictions, failback)
            }
            return
        }

        // now as verified, check age
        if (!realnameResult.isMinor) {
            LogUtils.d(TAG, "player is adult.")
            if (dispatcher!= null) {
                dispatcher.notifyAdult(status, failback)
            }
            return
        }

        // now player is minor
        var restrictions: IGGComplianceRestrictions? = null
        // The timestamp is set only together with minors restrictions, so a minor with the switch
        // off gets neither.
        if (status.isMinorsRestrictEnable) {
            restrictions = buildMinorsRestrictions(realnameResult, compliance)
            status.setTimestamp(resolveTimeMillis(appconf, currentTime))
        }

        LogUtils.d(TAG, "player is minor.")
        if (dispatcher!= null) {
            dispatcher.notifyMinor(status, restrictions, failback)
        }
    }

    /**
     * Builds minors restrictions from the minors section; the purchase cap is chosen per stage
     * keyed by the player's juvenilesLevel.
     */
    private fun buildMinorsRestrictions(realname: IGGRealNameVerificationResult, compliance: IGGComplianceConfig): IGGComplianceRestrictions {
        val minorsConfig: IGGComplianceConfig.MinorsComplianceConfig? = compliance.minorsComplianceConfig

        if (minorsConfig == null) {
            LogUtils.d(TAG, "Do not find minors compliance config.")
            // A missing section still yields a non-null restrictions object with an empty note and
            // no limits.
            return IGGComplianceRestrictions("").apply {
                this.setDuration(null)
                this.setTime(null)
                this.setPurchase(null)
            }
        }

        // text
        var note = ""
        if (minorsConfig.advanceNotice != null) {
            note = minorsConfig.advanceNotice
        }

        val restrictions = IGGComplianceRestrictions(note)

        minorsConfig.let {
            restrictions.setDuration(buildDurationRestriction(realname, minorsConfig.durationAllowed))
            restrictions.setTime(buildTimeRestriction(minorsConfig.periodAllowed))

            // extra not null check for paymentcaps
            val staged = minorsConfig.stagedPaymentCap
            if (staged == null) {
                restrictions.setPurchase(null)
            } else {
                val stages = staged.stages
                // A level with no stage entry leaves purchase null and logs the level rather than
                // failing.
                if (!stages.containsKey(realname.juvenilesLevel)) {
                    LogUtils.e(TAG, "Do not find stage in config." + realname.juvenilesLevel)
                    restrictions.setPurchase(null)
                } else {
                    val stage = stages[realname.juvenilesLevel]
                    if (stage != null) {
                        restrictions.setPurchase(buildPurchaseRestriction(stage.cap))

                        // Text is attached only when buildPurchaseRestriction returned an object,
                        // i.e. the stage cap was not null.
                        restrictions.getPurchase()?.let {
                            it.text = IGGPurchaseRestrictionText(stage.text.restricted)
                        }
                    }
                }
            }
        }

        return restrictions
    }

    /**
     * Same shape as the minors builder, but uses one payment cap for all guests instead of a
     * staged table.
     */
    private fun buildGuestRestrictions(realname: IGGRealNameVerificationResult, compliance: IGGComplianceConfig): IGGComplianceRestrictions {
        val guestConf: IGGComplianceConfig.GuestComplianceConfig? = compliance.guestComplianceConfig

        if (guestConf == null) {
            LogUtils.d(TAG, "Do not find guest compliance config.")
            return IGGComplianceRestrictions("").apply {
                this.setDuration(null)
                this.setTime(null)
                this.setPurchase(null)
            }
        }

        // text
        var note = ""
        if (guestConf.advanceNotice != null) {
            note = guestConf.advanceNotice
        }

        val restrictions = IGGComplianceRestrictions(note)

        guestConf.let {
            restrictions.setDuration(buildDurationRestriction(realname, guestConf.durationAllowed))
            restrictions.setTime(buildTimeRestriction(guestConf.periodAllowed))

            // extra not null check for paymentcaps
            val paymentcaps = guestConf.paymentCap
            if (paymentcaps == null) {
                restrictions.setPurchase(null)
            } else {
                restrictions.setPurchase(buildPurchaseRestriction(paymentcaps.cap))

                restrictions.getPurchase()?.let {
                    it.text = IGGPurchaseRestrictionText(paymentcaps.text.restricted)
                }
            }
        }

        return restrictions
    }

    /**
     * Returns epoch milliseconds. The device clock is used unless the config is present and not
     * local; only then does the passed time's seconds value, times 1000, win, e.g. 5 becomes 5000.
     */
    private fun resolveTimeMillis(appconf: IGGAppConfig?, currentTime: IGGEasternStandardTime): Long {
        var timeMillis: Long = System.currentTimeMillis()
        val time: IGGEasternStandardTime = currentTime

        // a missing config counts as a local one
        val usingServerTime: Boolean = appconf?.isLocalConfig ?: true
        LogUtils.d(TAG, "using server time judge? " + usingServerTime)

        if (!usingServerTime) {
            // set the timestamp estimate for current using
            if (time.timestamp != null) {
                timeMillis = time.timestamp!! * 1000
            }
        }
        return timeMillis
    }

    /**
     * Returns null when the section is absent, so the restrictions show no duration limit rather
     * than a zero one.
     */
    private fun buildDurationRestriction(realname: IGGRealNameVerificationResult, durationAllowedConfig: IGGComplianceConfig.DurationAllowed?): IGGComplianceDurationRestriction? {
        if (durationAllowedConfig == null)
            return null

        // init duration restriction
        val duration = IGGComplianceDurationRestriction()

        // copy basic config
        duration.text = IGGComplianceDurationRestrictionText(
            durationAllowedConfig.text.staged,
            durationAllowedConfig.text.alert,
            durationAllowedConfig.text.executed,
            durationAllowedConfig.text.restricted
        )
        duration.rotation = durationAllowedConfig.rotation

        // check holiday for duration limit
        if (realname.isHoliday) {
            // A configured 0.0 is turned into UNLIMITED, e.g. general 0.0 gives UNLIMITED while
            // general 1.5 stays 1.5.
            if (0.0 == durationAllowedConfig.legalHolidays) {
                duration.duration = IGGComplianceDurationRestriction.UNLIMITED
            } else {
                duration.duration = durationAllowedConfig.legalHolidays
            }
        } else {
            if (0.0 == durationAllowedConfig.general) {
                duration.duration = IGGComplianceDurationRestriction.UNLIMITED
            } else {
                duration.duration = durationAllowedConfig.general
            }
        }

        return duration
    }

    /**
     * Copies the allowed period's from and to values as start and end without checking their order
     * or format.
     */
    private fun buildTimeRestriction(periodAllowedConfig: IGGComplianceConfig.PeriodAllowed?): IGGComplianceTimeRestriction? {
        if (periodAllowedConfig == null) {
            return null
        }

        val time = IGGComplianceTimeRestriction()

        time.start = periodAllowedConfig.from
        time.end = periodAllowedConfig.to

        time.text = IGGComplianceTimeRestrictionText(
            periodAllowedConfig.text.alert,
            periodAllowedConfig.text.executed,
            periodAllowedConfig.text.restricted
        )

        return time
    }

    /**
     * Copies the single, daily and monthly caps as read; 0.0 and -1.0 are matched explicitly and
     * stored as those same values.
     */
    private fun buildPurchaseRestriction(paymentCap: IGGComplianceConfig.Cap?): IGGPurchaseRestriction? {
        if (paymentCap == null) {
            return null
        }

        val purchase = IGGPurchaseRestriction()

        if (0.0 == paymentCap.single) {
            purchase.single = 0.0
        } else if (-1.0 == paymentCap.single) {
            purchase.single = -1.0
        } else {
            purchase.single = paymentCap.single
        }

        if (0.0 == paymentCap.daily) {
            purchase.daily = 0.0
        } else if (-1.0 == paymentCap.daily) {
            purchase.daily = -1.0
        } else {
            purchase.daily = paymentCap.daily
        }

        if (0.0 == paymentCap.monthly) {
            purchase.monthly = 0.0
        } else if (-1.0 == paymentCap.monthly) {
            purchase.monthly = -1.0
        } else {
            purchase.monthly = paymentCap.monthly
        }

        return purchase
    }

    /**
     * Result callbacks for check; exactly one of the status or onError methods is called per check
     * that reaches a result, and didFailback may follow a status callback.
     */
    interface IGGComplianceClearListener {

        /**
         * player is guest.
         *
         * @param status status,
         * @param restrictions restriction info,
         */
        fun onGuest(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * player is adult.
         *
         * @param status status,
         */
        fun onAdult(status: IGGComplianceStatus)

        /**
         * player is minor.
         *
         * @param status status,
         * @param restrictions restriction info for minor,
         */
        fun onMinor(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * verifying, in reviewing.
         *
         * <p>
         * Depending on the verifying configuration the player is treated either as a guest
         * (guest restrictions are passed) or as an adult (restrictions are null).
         * </p>
         * @param status status,
         * @param restrictions restriction info,
         */
        fun onVerifying(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * Need postponing,skip next process.
         *
         * <p>e.g.<br>
         * 1.realname verifiation is not required.<br>
         * 2.compliance on configuration is not required.
         * </p>
         *
         * @param status status,
         */
        fun onPostponing(status: IGGComplianceStatus)

        /**
         * Compliance check failed.
         *
         * @param ex error,
         * @param status status,
         * @param restrictions restriction info,
         */
        fun onError(ex: IGGException, status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions)

        /**
         * check used cached data instead of the latest data.
         *
         * @param log log of failback,
         */
        fun didFailback(log: String)
    }
}
