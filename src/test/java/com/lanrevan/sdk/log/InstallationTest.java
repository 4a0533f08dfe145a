/*
 * Checks that Installation.id gives a non-empty id, that repeated calls return the same value,
 * that the id is written as the whole content of the jmtInstallation file in the app's files
 * directory, and that it is read back from that file once the static cache is cleared.
 */
package com.lanrevan.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InstallationTest {

    @Test
    public void idIsKeptInItsFileAndStaysTheSame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The private static cachedId is cleared by reflection, so id() cannot reuse a value left
        // by an earlier test in this process.
        Field cached = Installation.class.getDeclaredField("cachedId");
        cached.setAccessible(true);
        cached.set(null, null);
        String id = Installation.id(context);
        assertFalse(id.isEmpty());
        assertEquals(id, Installation.id(context));
        assertEquals(id, new String(Files.readAllBytes(new File(context.getFilesDir(), "jmtInstallation").toPath())));

        // A new process (no cached id) reads the same id back.
        cached.set(null, null);
        assertEquals(id, Installation.id(context));
    }
}
