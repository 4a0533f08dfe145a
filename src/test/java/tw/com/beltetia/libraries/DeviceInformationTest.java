/*
 * A single Robolectric test grants READ_PHONE_STATE and gives the shadowed TelephonyManager three
 * distinct values: a network operator, a SIM serial and a device id. It then checks that
 * DeviceInformation reports each value in its own member, so the operator code is not filled from
 * the SIM serial.
 */
package tw.com.beltetia.libraries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {

    @Test
    public void networkOperatorIsNotTheSimSerial() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("46692");
        shadowOf(telephony).setSimSerialNumber("89886920000000000001");
        shadowOf(telephony).setDeviceId("490154203237518");

        // No call comes between construction and the field reads, so the constructor itself fills
        // NetworkOperator and SimSerial.
        DeviceInformation device = new DeviceInformation(app);
        assertEquals("46692", device.NetworkOperator);
        assertEquals("89886920000000000001", device.SimSerial);
        assertEquals("490154203237518", device.getDeviceID());
    }
}
