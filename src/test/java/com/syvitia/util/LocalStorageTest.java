/*
 * Robolectric tests of LocalStorage, a named store of strings, booleans, ints and longs. The first
 * test checks three things: absent keys read as "", false, 0 and 0L; values written through one
 * instance are read back by a new instance opened with the same name; and an instance opened with
 * another name does not see them. The second test checks that a Transaction's writes become
 * visible only once end() is called.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripAndAbsentOnesReadEmpty() {
        LocalStorage storage = new LocalStorage(context, "round_trip");
        assertEquals("", storage.readString("name"));
        assertFalse(storage.readBoolean("flag"));
        assertEquals(0, storage.readInt("count"));
        assertEquals(0L, storage.readLong("time"));
        // Reading the defaults above stored nothing, because the key is still reported absent.
        assertFalse(storage.keyExists("name"));

        storage.writeString("name", "guest");
        storage.writeBoolean("flag", true);
        storage.writeInt("count", 7);
        storage.writeLong("time", 1700000000123L);

        LocalStorage sameFile = new LocalStorage(context, "round_trip");
        assertEquals("guest", sameFile.readString("name"));
        assertTrue(sameFile.readBoolean("flag"));
        assertEquals(7, sameFile.readInt("count"));
        assertEquals(1700000000123L, sameFile.readLong("time"));
        assertTrue(sameFile.keyExists("name"));
        // Four keys were written and the earlier reads added none, so getAll holds exactly four
        // entries.
        assertEquals(4, sameFile.getAll().size());
        assertFalse(new LocalStorage(context, "other_file").keyExists("name"));
    }

    @Test
    public void transactionStoresItsWritesAtEnd() {
        LocalStorage storage = new LocalStorage(context, "transaction");
        LocalStorage.Transaction transaction = storage.getTransaction();
        transaction.start();
        transaction.writeString("IGGId", "1001");
        transaction.writeBoolean("hasBind", true);
        assertFalse(storage.keyExists("IGGId"));

        transaction.end();
        assertEquals("1001", storage.readString("IGGId"));
        assertTrue(storage.readBoolean("hasBind"));
    }
}
