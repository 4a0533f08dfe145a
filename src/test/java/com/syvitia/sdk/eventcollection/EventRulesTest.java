/*
 * Checks pieces of the event pipeline without a server. These are EventLevelFilter and
 * EventNameFilter, which decide by the packet and by whether the current IGG id is on a VIP list,
 * plus the packets' JSON and size, UploadingTrigger's flush decision and the device-event
 * generation rules. The anonymous proxy and context() both read the mutable iggId field. Assigning
 * it mid-test switches the current player for the filters and for every packet built afterwards.
 */
package com.syvitia.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket;
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig;
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig;
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket;
import com.syvitia.sdk.eventcollection.internal.bean.EventWithCompositeValuePacket;
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent;
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent;
import com.syvitia.sdk.eventcollection.internal.bean.SingleEventPacket;
import com.syvitia.sdk.eventcollection.internal.device.DailyGenerativeRule;
import com.syvitia.sdk.eventcollection.internal.device.GeneralGenerativeRule;
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter;
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter;
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext;
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider;
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/**
 * The level and name filters, the packets, the upload trigger and the device events' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    /**
     * Read at call time by the proxy and by context(), so changing it affects later checks but not
     * packets already built.
     */
    private String iggId = "1001";

    private final IGGEventCollectionCompatProxy proxy = new IGGEventCollectionCompatProxy() {
        @Override
        public String getIGGID() {
            return iggId;
        }

        @Override
        public String getGameId() {
            return "3001";
        }
    };

    @Test
    public void levelFilterLetsThroughTheLevelsOfTheMaskAndTheVipsMask() {
        EventLimitConfig limit = new EventLimitConfig();
        // Bit n-1 stands for level n. 0b1110000 sets bits 4 to 6, so level 5 passes while 4 and 8
        // fail.
        limit.setEventLevel(0b1110000); // levels 5 to 7
        EventLimitWithIGGIDConfig vips = new EventLimitWithIGGIDConfig();
        vips.setIGGIDs(Collections.singletonList("2002"));
        // 0x1FF sets bits 0 to 8, so every level 1 to 9 is open to the IGG ids on this list.
        vips.setEventLevel(0x1FF);

        EventLevelFilter filter = new EventLevelFilter(proxy, limit, vips);
        assertFalse(filter.isAcceptable(packet("game.tap", 4)));
        assertTrue(filter.isAcceptable(packet("game.tap", 5)));
        assertFalse(filter.isAcceptable(packet("game.tap", 8)));
        // device events pass whatever their level
        assertTrue(filter.isAcceptable(packet("sdk.device", 1)));

        // With the current player now 2002, the VIP mask applies and level 1 passes although the
        // general mask lacks it.
        iggId = "2002";
        assertTrue(filter.isAcceptable(packet("game.tap", 1)));
        // without a config every level 1 to 9 passes
        assertTrue(new EventLevelFilter(proxy, null, null).isAcceptable(packet("game.tap", 9)));
    }

    @Test
    public void nameFilterDiscardsMatchingNamesAndSkipsBadPatterns() {
        EventLimitConfig limit = new EventLimitConfig();
        // "[" is not a valid regular expression and is skipped without breaking the filter.
        // "^game\\.debug\\." then discards names that start that way, and "cheat$" names that end
        // in cheat.
        limit.setEventNameFilters(Arrays.asList("[", "^game\\.debug\\.", "cheat$"));
        EventLimitWithIGGIDConfig vips = new EventLimitWithIGGIDConfig();
        vips.setIGGIDs(Collections.singletonList("2002"));

        EventNameFilter filter = new EventNameFilter(proxy, limit, vips);
        assertFalse(filter.isAcceptable(packet("game.debug.fps", 4)));
        assertFalse(filter.isAcceptable(packet("game.report.cheat", 4)));
        assertTrue(filter.isAcceptable(packet("game.level_up", 4)));

        // a VIP gets the VIP list, here none: nothing is discarded
        iggId = "2002";
        assertTrue(filter.isAcceptable(packet("game.debug.fps", 4)));
    }

    @Test
    public void packetsSerializeWithTheirValueKeyCountAndLength() throws Exception {
        RawEvent event = new RawEvent("game.level_up", new JSONObject().put("level", 3));
        // The null IP leaves the packet without an "ip" key; 4 is the level and "1.0" the app
        // version.
        SingleEventPacket single = new SingleEventPacket(context(), event, null, 4, "1.0");
        JSONObject json = new JSONObject(single.stringify());
        assertEquals("v1", json.getString("version"));
        assertEquals(3, json.getJSONObject("event").getJSONObject("value").getInt("level"));
        assertFalse(json.getJSONObject("event").has("ip"));
        // The time is a decimal with exactly three digits after the point, such as 12.345.
        assertTrue(json.getJSONObject("event").getString("time").matches("\\d+\\.\\d{3}"));
        assertEquals("1.0", json.getJSONObject("app").getString("version"));
        assertEquals("1001", json.getJSONObject("context").getString("iggid"));
        assertEquals(1, single.getCount());
        // The length is the UTF-8 byte count of the serialized packet, the size UploadingTrigger
        // compares with its byte limit below.
        assertEquals(single.stringify().getBytes(StandardCharsets.UTF_8).length, single.getLength());

        // A composite-value packet writes its value under "value_" plus the event's version, here
        // "value_v1", and keeps the IP it is given.
        EventPacket composite = new EventWithCompositeValuePacket(context(),
                new IGGInternalEvent("sdk.api.failed", new JSONObject().put("code", "http_500"), "v1"), "203.0.113.7", 7, "1.0");
        JSONObject compositeJson = new JSONObject(composite.stringify()).getJSONObject("event");
        assertEquals("http_500", compositeJson.getJSONObject("value_v1").getString("code"));
        assertEquals("203.0.113.7", compositeJson.getString("ip"));

        EmptyEventPacket empty = new EmptyEventPacket();
        assertEquals(0, empty.getCount());
        assertEquals(0, empty.getLength());
    }

    @Test
    public void triggerFlushesAtTheCountBytesAndTimeEdges() {
        // The limits are, in order, 3 packets, 1 << 20 = 1048576 bytes, and 3600 for the time
        // edge.
        UploadingTrigger trigger = new UploadingTrigger(new int[]{3, 1 << 20, 3600});
        // never flushed in this process: what was left is uploaded at the start
        assertTrue(trigger.shouldFlush(new EmptyEventPacket()));
        trigger.flushed(new EmptyEventPacket());

        // After the flush, packets add up: the first two stay under the count of 3 and the third
        // reaches it.
        assertFalse(trigger.shouldFlush(packet("game.a", 4)));
        assertFalse(trigger.shouldFlush(packet("game.b", 4)));
        assertTrue(trigger.shouldFlush(packet("game.c", 4)));
        trigger.flushed(packet("game.c", 4));
        // flushed starts the count over, so the next packet is number one again.
        assertFalse(trigger.shouldFlush(packet("game.d", 4)));

        EventPacket big = packet("game.big", 4);
        // The byte limit is one more than the packet's length L. One packet stays under it; the
        // second brings the total to 2L, past L + 1.
        UploadingTrigger bytes = new UploadingTrigger(new int[]{100, big.getLength() + 1, 3600});
        bytes.flushed(new EmptyEventPacket());
        assertFalse(bytes.shouldFlush(big));
        assertTrue(bytes.shouldFlush(big));
    }

    @Test
    public void deviceEventRulesAreDueOnChangeAndOnceADay() throws Exception {
        JSONObject value = new JSONObject().put("model", "x");
        GeneralGenerativeRule general = new GeneralGenerativeRule(RuntimeEnvironment.getApplication(),
                new EventPacketContextProvider(proxy));
        // Nothing is stored yet, so the first value is due. After update, the same value is not
        // due, a changed model is, and so is the same value for another IGG id.
        assertTrue(general.shouldGenerate(value));
        general.update(value);
        assertFalse(general.shouldGenerate(value));
        assertTrue(general.shouldGenerate(new JSONObject().put("model", "y")));
        iggId = "2002";
        assertTrue(general.shouldGenerate(value));

        // The daily rule does not look at the value: once updated, even a changed model is not due
        // again within the day.
        DailyGenerativeRule daily = new DailyGenerativeRule(RuntimeEnvironment.getApplication());
        assertTrue(daily.shouldGenerate(value));
        daily.update(value);
        assertFalse(daily.shouldGenerate(new JSONObject().put("model", "y")));
    }

    /**
     * Packets built here have an empty value and no IP, and carry the iggId current at the time of
     * the call.
     */
    private EventPacket packet(String name, int level) {
        return new SingleEventPacket(context(), new RawEvent(name, new JSONObject()), null, level, "1.0");
    }

    private EventPacketContext context() {
        return new EventPacketContext(iggId, "3001", "uiid", "udid", "adid", "", "");
    }
}
