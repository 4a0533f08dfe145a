/*
 * Covers IGGSDK.IGGDeviceIdInfo: its JSON form round-trips the uuid, a missing or unreadable
 * record gives a null uuid and empty guest ids, and IGGIdsManager writes its UIID into the device
 * storage record, then takes a uuid stored there later as the guest id of the next start.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.syvitia.sdk.utils.modules.DataCenterModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IGGDeviceIdInfoTest {

    @Test
    public void jsonRoundTripKeepsTheUuidAndGivesBothGuestForms() {
        IGGSDK.IGGDeviceIdInfo info = new IGGSDK.IGGDeviceIdInfo();
        info.uuid = "0f8e-11";

        IGGSDK.IGGDeviceIdInfo back = IGGSDK.IGGDeviceIdInfo.fromJson(info.toJson());

        assertEquals("0f8e-11", back.uuid);
        // toGuestDeviceId puts "uuid:" before the uuid, while toSimpleGuestDeviceId gives the bare
        // uuid.
        assertEquals("uuid:0f8e-11", back.toGuestDeviceId());
        assertEquals("0f8e-11", back.toSimpleGuestDeviceId());
    }

    @Test
    public void noStoredRecordGivesNoGuestIdSoLoginFallsBackToTheUuidStore() {
        // fromJson does not throw on empty or malformed input; it returns an object with no uuid.
        assertNull(IGGSDK.IGGDeviceIdInfo.fromJson("").uuid);
        assertNull(IGGSDK.IGGDeviceIdInfo.fromJson("not json").uuid);
        // With no uuid, the guest forms are the empty string, not "uuid:" or null.
        assertEquals("", IGGSDK.IGGDeviceIdInfo.fromJson("{}").toGuestDeviceId());
        assertEquals("", new IGGSDK.IGGDeviceIdInfo().toSimpleGuestDeviceId());
    }

    @Test
    public void uuidStoredByAGuestLoginIsTheGuestIdOfTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        IGGDeviceStorage storage = new IGGDeviceStorage(app);
        IGGIdsManager ids = IGGIdsManager.sharedInstance();
        ids.onDestroy(); // the singleton may still hold an earlier start
        ids.onPreInit(app, new IGGConfiguration());

        // first start: the UIID made is kept as the stored record's uuid
        ids.onAsyncInit();
        assertEquals(ids.getUIID(), IGGSDK.IGGDeviceIdInfo.fromJson(storage.currentDeviceUID()).uuid);
        ids.onDestroy();

        // a guest login stores the uuid the server handed back, as IGGAccountLogin does
        IGGSDK.IGGDeviceIdInfo fromServer = new IGGSDK.IGGDeviceIdInfo();
        fromServer.uuid = "from-server";
        // The record is written between onDestroy and onAsyncInit, so the next init reads this
        // uuid instead of the UIID made before.
        storage.setDeviceUID(fromServer.toJson());

        ids.onAsyncInit();
        assertEquals("uuid:from-server", new DataCenterModule().getGuestDeviceId());
        ids.onDestroy();
    }
}
