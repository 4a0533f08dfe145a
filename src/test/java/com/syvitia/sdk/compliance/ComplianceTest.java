/*
 * Drives the compliance check for a quick-login player, with the real-name state set on the
 * GameServer and the "compliance_v4" app config rewritten per test. check gathers whichever
 * listener callback fires into an Outcome: guest, adult, minor, verifying, postponing or error,
 * plus any failback log. The restrictions in that outcome are traced back to the values in CONFIG.
 * Other tests cover the real-name panel posting a form to the server, the fallback to stored state
 * and config when offline, and the midnight-wrapping time check.
 */
package com.syvitia.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.utils.factory.MiscFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import server.AppConfigEndpoints;
import server.GameServer;
import server.ModuleEndpoints;

/**
 * The compliance check of a logged-in player against the stand-in: the real-name state from the
 * server, the "compliance_v4" app config, and the restrictions built from both.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {

    /**
     * The game id under which the app config and the real-name endpoints are kept.
     */
    private static final String GAME_ID = "1051019902";
    /**
     * Guest limits: 1 hour, 3 on legal holidays, rotation 2, play from 08:00 to 22:00, payment
     * caps of 0 single, -1 daily and 100 monthly. Minors get 1.5 hours, no period, and a cap only
     * for stage "2". verifying.asAdult false keeps guest limits for players under review.
     */
    private static final String CONFIG = "{\"on\":true,\"realName\":{\"on\":true,\"mode\":\"force\"},"
            + "\"guest\":{\"on\":true,\"advanceNotice\":\"guest notice\","
            + "\"durationAllowed\":{\"general\":1,\"legalHolidays\":3,\"rotation\":2,\"text\":{\"alert\":\"time is up soon\"}},"
            + "\"periodAllowed\":{\"from\":\"08:00\",\"to\":\"22:00\",\"text\":{\"restricted\":\"not now\"}},"
            + "\"paymentCap\":{\"cap\":{\"single\":0,\"daily\":-1,\"monthly\":100},\"text\":{\"restricted\":\"no more\"}}},"
            + "\"minors\":{\"on\":true,\"advanceNotice\":\"minor notice\",\"durationAllowed\":{\"general\":1.5,\"legalHolidays\":3},"
            + "\"stagedPaymentCap\":{\"stages\":{\"2\":{\"cap\":{\"single\":50,\"daily\":100,\"monthly\":200},\"text\":{\"restricted\":\"cap\"}}}}},"
            + "\"verifying\":{\"asAdult\":false}}";

    private IGGSession session;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        // Clears real-name state and holidays left from earlier tests, then puts back the default
        // config, because tests below change all three.
        GameServer.state().remove("modules.realname");
        ModuleEndpoints.holidays().clear();
        config(CONFIG);
    }

    /**
     * Writes into the object AppConfigEndpoints.content returns for this game's "compliance_v4".
     * The five keys are removed first so that none are left over from an earlier config.
     */
    private static void config(String json) throws Exception {
        JSONObject config = AppConfigEndpoints.content(GAME_ID, "compliance_v4");
        for (String key : new String[]{"on", "realName", "guest", "minors", "verifying"}) {
            config.remove(key);
        }
        JSONObject source = new JSONObject(json);
        for (java.util.Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, source.get(key));
        }
    }

    /**
     * Goes back the given number of years and one more day, so the birthday has surely passed and
     * the age is exactly years whether or not the birthday itself counts. For years 30 it formats
     * today minus 30 years minus a day as yyyyMMdd.
     */
    private static String birthYearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /** What the callbacks of one check gave: the callback's name, status, restrictions, failback log. */
    private static class Outcome {
        String callback;
        IGGComplianceStatus status;
        IGGComplianceRestrictions restrictions;
        IGGException error;
        String failback;
    }

    /**
     * Starts one check and blocks until a final callback sets the shared Outcome.
     */
    private static Outcome check() {
        final AtomicReference<Outcome> result = new AtomicReference<>();
        final Outcome outcome = new Outcome();
        new IGGCompliance().check(new IGGCompliance.IGGComplianceClearListener() {
            // The outcome is filled before result is set, so await never returns it half-written.
            private void done(String callback, IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
                outcome.callback = callback;
                outcome.status = status;
                outcome.restrictions = restrictions;
                result.set(outcome);
            }

            @Override
            public void onGuest(IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
                done("guest", status, restrictions);
            }

            @Override
            public void onAdult(IGGComplianceStatus status) {
                done("adult", status, null);
            }

            @Override
            public void onMinor(IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
                done("minor", status, restrictions);
            }

            @Override
            public void onVerifying(IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
                done("verifying", status, restrictions);
            }

            @Override
            public void onPostponing(IGGComplianceStatus status) {
                done("postponing", status, null);
            }

            // The error is stored before done publishes the outcome; status and restrictions still
            // come with it, so the test can read them.
            @Override
            public void onError(IGGException ex, IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
                outcome.error = ex;
                done("error", status, restrictions);
            }

            // Only records the log; result is set only by done, so the test sees a failback log
            // only if it arrives before the final callback.
            @Override
            public void didFailback(String log) {
                outcome.failback = log;
            }
        });
        return AccountTestSupport.await(result);
    }

    /**
     * Asks the real-name verification module for its state and returns {error, result, timestamp}.
     */
    private static Object[] requestState() {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        MiscFactory.getRealNameVerification().requestState(new IGGVerificationStateListener() {
            @Override
            public void onResult(IGGException error, IGGRealNameVerificationResult verification, long timeStamp) {
                result.set(new Object[]{error, verification, timeStamp});
            }
        });
        return AccountTestSupport.await(result);
    }

    @Test
    public void guestGetsTheGuestRestrictions() {
        // A fresh quick login has no real-name state, so the player counts as a guest and every
        // limit comes from CONFIG's guest section.
        Outcome outcome = check();

        assertEquals("guest", outcome.callback);
        assertTrue(outcome.status.getRealNameVerficationEnable());
        assertEquals(IGGComplianceStatus.RealnameMode.MODE_FORCE, outcome.status.getRealNameVerficationMode());
        assertTrue(outcome.status.isGuestRestrictEnable());
        IGGComplianceRestrictions restrictions = outcome.restrictions;
        assertEquals("guest notice", restrictions.advanceNotice());
        assertEquals(1.0, restrictions.getDuration().getDuration(), 0);
        assertEquals(2, restrictions.getDuration().getRotation());
        assertEquals("time is up soon", restrictions.getDuration().getText().getAlert());
        assertEquals("08:00", restrictions.getTime().getStart());
        assertEquals("not now", restrictions.getTime().getText().getRestricted());
        assertEquals(0.0, restrictions.getPurchase().getSingle(), 0);
        assertEquals(-1.0, restrictions.getPurchase().getDaily(), 0);
        assertEquals(100.0, restrictions.getPurchase().getMonthly(), 0);
        assertEquals("no more", restrictions.getPurchase().getText().restrcied());
        // With the server reachable, nothing falls back to stored data.
        assertNull(outcome.failback);
    }

    @Test
    public void realNameVerificationThroughThePanel() throws Exception {
        final AtomicReference<String> token = new AtomicReference<>();
        // An SSO token is needed before the form can be posted, since the submit request carries
        // it the way the panel's page would.
        session.requestSSOTokenForWeb("test", new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException error, String ssoToken) {
                token.set(ssoToken);
            }
        });
        AccountTestSupport.await(token);
        final AtomicReference<String> closed = new AtomicReference<>();
        IGGCompliance compliance = new IGGCompliance();
        // The panel needs a live activity; Robolectric builds one, and the panel then shows as the
        // latest dialog.
        compliance.showRealNameVerificationPanel(Robolectric.buildActivity(Activity.class).setup().get(), new IGGVerificationPanelListener() {
            @Override
            public void onClose() {
                closed.set("closed");
            }

            @Override
            public void onError(IGGException exception) {
                closed.set("error " + exception.getCode());
            }
        });
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());

        // what the panel's page sends: a 10-year-old player
        HttpURLConnection connection = (HttpURLConnection) new URL(GameServer.baseUrl() + "/game/realname/" + GAME_ID + "/submit").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = connection.getOutputStream()) {
            // The id number carries the birth date from birthYearsAgo(10), which the server reads
            // as a 10-year-old.
            os.write(("sso_token=" + URLEncoder.encode(token.get(), "UTF-8") + "&name=Lin&id_number=110101" + birthYearsAgo(10) + "0012")
                    .getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());

        // Closing the panel from code fires onClose, and after that the state reads as authorized
        // for a minor at level "2".
        compliance.closeRealNameVerificationPanel();
        assertEquals("closed", AccountTestSupport.await(closed));

        Object[] state = requestState();
        assertFalse(((IGGException) state[0]).isOccurred());
        IGGRealNameVerificationResult result = (IGGRealNameVerificationResult) state[1];
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationAuthorized, result.getState());
        assertTrue(result.isMinor());
        assertEquals("2", result.getJuvenilesLevel());
    }

    @Test
    public void verifiedPlayersByAge() throws Exception {
        // An authorized 30-year-old gets the adult callback, which carries no restrictions.
        ModuleEndpoints.setRealName(GAME_ID, session.getIGGId(), "authorized", birthYearsAgo(30));
        assertEquals("adult", check().callback);

        ModuleEndpoints.setRealName(GAME_ID, session.getIGGId(), "authorized", birthYearsAgo(10));
        // An authorized 10-year-old gets the minors section: 1.5 hours, no allowed period since
        // minors have none, and the stage "2" cap of 50 single.
        Outcome minor = check();
        assertEquals("minor", minor.callback);
        assertEquals("minor notice", minor.restrictions.advanceNotice());
        assertEquals(1.5, minor.restrictions.getDuration().getDuration(), 0);
        assertNull(minor.restrictions.getTime());
        assertEquals(50.0, minor.restrictions.getPurchase().getSingle(), 0);
        assertEquals("cap", minor.restrictions.getPurchase().getText().restrcied());

        // on a legal holiday the holiday allowance applies
        ModuleEndpoints.holidays().add(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        assertEquals(3.0, check().restrictions.getDuration().getDuration(), 0);

        // a 17-year-old is at a stage the config has no cap for
        ModuleEndpoints.setRealName(GAME_ID, session.getIGGId(), "authorized", birthYearsAgo(17));
        // Seventeen maps to a stage with no entry under stagedPaymentCap, so there is no purchase
        // restriction at all.
        assertNull(check().restrictions.getPurchase());
    }

    @Test
    public void submittedExemptedAndDisabled() throws Exception {
        // A submitted but unfinished verification goes to onVerifying; with asAdult false, it
        // carries the guest notice.
        ModuleEndpoints.setRealName(GAME_ID, session.getIGGId(), "submitted", "");
        Outcome asGuest = check();
        assertEquals("verifying", asGuest.callback);
        assertEquals("guest notice", asGuest.restrictions.advanceNotice());

        // With asAdult true, the player under review is treated as an adult and gets no
        // restrictions.
        config(CONFIG.replace("\"asAdult\":false", "\"asAdult\":true"));
        Outcome asAdult = check();
        assertEquals("verifying", asAdult.callback);
        assertNull(asAdult.restrictions);

        // Turning the top-level switch off makes the check postpone and report real-name
        // verification as disabled.
        config(CONFIG.replace("{\"on\":true,\"realName\"", "{\"on\":false,\"realName\""));
        Outcome off = check();
        assertEquals("postponing", off.callback);
        assertFalse(off.status.getRealNameVerficationEnable());

        // The config is still switched off here; an exempted player also postpones, with guest
        // limits disabled.
        ModuleEndpoints.setRealName(GAME_ID, session.getIGGId(), "exempted", "");
        Outcome exempted = check();
        assertEquals("postponing", exempted.callback);
        assertFalse(exempted.status.isGuestRestrictEnable());
    }

    @Test
    public void unreachableServerFallsBackToTheStoredStateAndConfig() {
        // The check online stores the real-name state and config locally, and the offline check
        // below falls back to both.
        assertEquals("guest", check().callback);
        final Outcome[] outcome = new Outcome[1];
        AccountTestSupport.offline(new Runnable() {
            @Override
            public void run() {
                outcome[0] = check();
            }
        });
        assertEquals("guest", outcome[0].callback);
        // The failback log names both fallbacks, "realname" and "config".
        assertTrue(outcome[0].failback.contains("realname"));
        assertTrue(outcome[0].failback.contains("config"));
    }

    @Test
    public void withoutAnyStoredStateTheCheckFails() throws Exception {
        final Outcome[] outcome = new Outcome[1];
        // Offline from the start there is nothing stored, so the check ends in onError with code
        // "330101" and guest limits off.
        AccountTestSupport.offline(new Runnable() {
            @Override
            public void run() {
                outcome[0] = check();
            }
        });
        assertEquals("error", outcome[0].callback);
        assertEquals("330101", outcome[0].error.getCode());
        assertFalse(outcome[0].status.isGuestRestrictEnable());
    }

    @Test
    public void theAllowedPeriodMayWrapMidnight() {
        // An allowed period from 22:00 to 06:00 crosses midnight, so 23:30 and 05:00 fall inside
        // it and 12:00 does not.
        IGGComplianceTimeRestriction night = new IGGComplianceTimeRestriction();
        night.setStart("22:00");
        night.setEnd("06:00");
        IGGComplianceStatus status = new IGGComplianceStatus();
        // A null time restriction never counts as a violation.
        assertFalse(status.checkViolation(null));

        status.setTimestamp(at(23, 30));
        assertFalse(status.checkViolation(night));
        status.setTimestamp(at(5, 0));
        assertFalse(status.checkViolation(night));
        status.setTimestamp(at(12, 0));
        assertTrue(status.checkViolation(night));

        // An end time that cannot be parsed makes the check report a violation.
        night.setEnd("6:xx");
        assertTrue(status.checkViolation(night));
    }

    /**
     * Today's date at the given hour and minute; seconds and milliseconds stay as they are now,
     * which does not affect minute-level tests.
     */
    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }
}
