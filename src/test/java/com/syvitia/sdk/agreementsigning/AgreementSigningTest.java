/*
 * Runs agreement signing for a quick-login player against the local GameServer, with every
 * asynchronous listener made blocking through AtomicReference results. After the player signs,
 * status requests are skipped for a day: a stored timestamp under a key from the compat proxy sets
 * the skip window, and aDayPasses moves it back to end it. Termination resets that skip, and
 * neither a failure nor an unsigned reply starts it. The status helpers read the values the tests
 * check: 1, 2, 3 or 4.
 */
package com.syvitia.sdk.agreementsigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener;
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener;
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener;
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.GameServer;

/**
 * Agreement signing of a logged-in player against the stand-in: the assigned agreements, the
 * status, signing and terminating, then the one-day skip of status requests and the inform type.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementSigningTest {

    /**
     * Built with the ASAP inform type, which decides which controller call reaches the server.
     */
    private IGGAgreementSigning signing;
    /**
     * The LocalStorage key that holds the last signing time, taken from the same helper the module
     * uses, so writing to it moves the skip window.
     */
    private String timestampKey;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        // Clears signatures kept from earlier tests so that each test starts unsigned.
        GameServer.state().remove("modules.signatures");
        AccountTestSupport.quickLogin(new IGGLogin());
        signing = new IGGAgreementSigning(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP());
        timestampKey = IGGAgreementSigning.Companion.lastSigningTimestampKey(new IGGAgreementSigningDefaultCompatProxy());
    }

    /**
     * Writes a last-signing time of 86400001 ms ago, one day plus one millisecond, so the one-day
     * skip has just run out.
     */
    private void aDayPasses() {
        new LocalStorage(ModulesManager.getContext(), IGGAgreementSigning.Companion.getSIGNING_STATUS_PROFILE())
                .writeLong(timestampKey, System.currentTimeMillis() - 86400001L);
    }

    /**
     * Calls informKindly or informAsap on the given controller and returns {error, status}; errors
     * are not asserted, so it also serves the failure tests.
     */
    private static Object[] status(final boolean kindly, IGGAgreementSigningController controller) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        IGGStatusRequestListener listener = new IGGStatusRequestListener() {
            @Override
            public void onResponse(IGGException e, IGGAgreementSigningStatus status) {
                result.set(new Object[]{e, status});
            }
        };
        if (kindly) {
            controller.informKindly(listener);
        } else {
            controller.informAsap(listener);
        }
        return AccountTestSupport.await(result);
    }

    /**
     * Requests the status through the signing object itself, fails with the error text as the
     * message if one occurred, and returns only the status.
     */
    private IGGAgreementSigningStatus status() {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        signing.requestStatus(new IGGStatusRequestListener() {
            @Override
            public void onResponse(IGGException e, IGGAgreementSigningStatus status) {
                result.set(new Object[]{e, status});
            }
        });
        Object[] answer = AccountTestSupport.await(result);
        assertFalse(String.valueOf(answer[0]), ((IGGException) answer[0]).isOccurred());
        return (IGGAgreementSigningStatus) answer[1];
    }

    @Test
    public void assignedStatusSignAndTerminate() {
        final AtomicReference<IGGAssignedAgreements> assigned = new AtomicReference<>();
        signing.requestAssignedAgreements(new IGGAssignedAgreementsRequestListener() {
            @Override
            public void onResponse(IGGException e, IGGAssignedAgreements agreements) {
                assigned.set(agreements);
            }
        });
        // Two agreements are assigned to the player; the signing file and the termination list
        // below both hold the same two.
        assertEquals(2, AccountTestSupport.await(assigned).getAgreements().size());

        IGGAgreementSigningStatus unsigned = status();
        // 2 is what an unsigned player gets straight from the server.
        assertEquals(2, unsigned.getIGGAgreementSigningStatusValue());
        // A null argument still yields a file with both assigned agreements.
        IGGAgreementSigningFile file = unsigned.prepareFileToBeSigned(null);
        assertEquals(2, file.getAgreements().size());

        final AtomicReference<IGGException> signed = new AtomicReference<>();
        signing.sign(file, new IGGSigningListener() {
            @Override
            public void onSigned(IGGException e) {
                signed.set(e);
            }
        });
        assertFalse(AccountTestSupport.await(signed).isOccurred());
        // signed a moment ago: no request for a day
        assertEquals(3, status().getIGGAgreementSigningStatusValue());
        aDayPasses();
        // Once the day has passed, the server is asked and replies with 1.
        assertEquals(1, status().getIGGAgreementSigningStatusValue());
        // the signed reply starts the skip again
        assertEquals(3, status().getIGGAgreementSigningStatusValue());

        final AtomicReference<List<IGGAgreement>> signedAgreements = new AtomicReference<>();
        // Termination works from the agreements signed so far, which here are the same two as the
        // assigned ones.
        signing.termination().requestAssignedAgreements(new IGGAssignedAgreementsRequestForTerminationListener() {
            @Override
            public void onResponse(IGGException e, List<IGGAgreement> agreements) {
                signedAgreements.set(agreements);
            }
        });
        assertEquals(2, AccountTestSupport.await(signedAgreements).size());
        final AtomicReference<IGGException> terminated = new AtomicReference<>();
        signing.termination().terminate(new IGGTerminateRequestListener() {
            @Override
            public void onResponse(IGGException e) {
                terminated.set(e);
            }
        });
        assertFalse(AccountTestSupport.await(terminated).isOccurred());
        // the termination reset the skip: the server is asked again and has no signature left
        assertEquals(2, status().getIGGAgreementSigningStatusValue());
    }

    @Test
    public void neitherAFailureNorAnUnsignedReplyStartsTheOneDaySkip() {
        // While the server cannot be reached, the ASAP status request reports an error and must
        // not start the skip.
        AccountTestSupport.offline(new Runnable() {
            @Override
            public void run() {
                Object[] failed = status(false, signing.signing());
                assertTrue(((IGGException) failed[0]).isOccurred());
            }
        });
        // Two unsigned replies in a row both come from the server as 2, showing neither the
        // failure nor an unsigned reply stored a signing time.
        assertEquals(2, status().getIGGAgreementSigningStatusValue());
        assertEquals(2, status().getIGGAgreementSigningStatusValue());
    }

    @Test
    public void anInformTypeOtherThanTheModulesGives4WithoutARequest() {
        // The signing was built with the ASAP type, so informKindly answers 4 at once, while
        // informAsap asks the server and gets 2.
        IGGAgreementSigningStatus other = (IGGAgreementSigningStatus) status(true, signing.signing())[1];
        assertEquals(4, other.getIGGAgreementSigningStatusValue());
        IGGAgreementSigningStatus asap = (IGGAgreementSigningStatus) status(false, signing.signing())[1];
        assertEquals(2, asap.getIGGAgreementSigningStatusValue());
    }
}
