/*
 * Checks MeshXMPPPreference against Robolectric's SharedPreferences. It tests that values land in
 * the "BittelXMPP" file under prefixed keys, that reset clears the account but restores the report
 * and respond settings, and that update replaces username and password together.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeshXMPPPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreKeptInSharedPreferencesAndResetRestoresTheAccountAndReport() {
        MeshXMPPPreference.setUsername(context, "tv1");
        MeshXMPPPreference.setPassword(context, "tv1secret");
        MeshXMPPPreference.setReportTo(context, "admin");
        MeshXMPPPreference.setShouldReport(context, true);
        MeshXMPPPreference.setShouldRespond(context, true);
        MeshXMPPPreference.enableSCRAMSHA1(context, true);

        // Reads the raw SharedPreferences file instead of using the getter, so renaming the file
        // or the key fails this test.
        assertEquals("tv1", context.getSharedPreferences("BittelXMPP", Context.MODE_PRIVATE).getString("BittelXMPP_USERNAME", null));
        assertEquals("admin", MeshXMPPPreference.getReportTo(context));

        // reset is not a plain clear. The account goes to null, but report_to, shouldRespond and
        // SCRAM come back with values of their own.
        MeshXMPPPreference.reset(context);

        assertNull(MeshXMPPPreference.getUsername(context));
        assertNull(MeshXMPPPreference.getPassword(context));
        assertEquals("reportuser1", MeshXMPPPreference.getReportTo(context));
        assertFalse(MeshXMPPPreference.shouldReport(context));
        assertTrue(MeshXMPPPreference.shouldRespond(context));
        assertTrue(MeshXMPPPreference.isEnabledSCRAM(context));
    }

    @Test
    public void updateSetsANewAccount() {
        MeshXMPPPreference.update(context, "tv1", "tv1secret");
        assertEquals("tv1", MeshXMPPPreference.getUsername(context));
        assertEquals("tv1secret", MeshXMPPPreference.getPassword(context));

        // A second update overwrites both stored values, not only values that were empty.
        MeshXMPPPreference.update(context, "tv2", "tv2secret");
        assertEquals("tv2", MeshXMPPPreference.getUsername(context));
        assertEquals("tv2secret", MeshXMPPPreference.getPassword(context));
    }
}
