/*
 * Sends "@setting" commands from the admin account to the connected TV and checks both the stored
 * preference and the answer that comes back. It also calls MeshSettingMessageListener directly for
 * the boolean names. Before each test, setUp logs admin in and connects the TV with responding on;
 * afterwards, tearDown disconnects admin.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.SettingMessage.Control;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference.MeshXMPPPreference;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.XmppAccounts;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeshSettingMessageListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> adminInbox = new LinkedBlockingQueue<>();
    private XMPPTCPConnection admin;

    @Before
    public void setUp() throws Exception {
        admin = XmppAccounts.admin(adminInbox);
        XmppAccounts.connectTv(context, new LinkedBlockingQueue<>());
        MeshXMPPPreference.setShouldRespond(context, true);
    }

    @After
    public void tearDown() {
        admin.disconnect();
    }

    @Test
    public void aSettingSentOverXmppChangesThePreferenceAndIsAnswered() throws Exception {
        // The answer echoes "report_to admin" without the "@setting" prefix, so the prefix is
        // removed before the listener sees the text.
        XmppAccounts.send(admin, "tv1", "@setting report_to admin");

        assertEquals("report_to admin", adminInbox.poll(10, SECONDS));
        assertEquals("admin", MeshXMPPPreference.getReportTo(context));
    }

    @Test
    public void anUnknownNameOrAMissingValueChangesNothingAndIsAnswered() throws Exception {
        // "volume" matches no known name, so the answer is "unknown setting: " followed by the
        // command.
        XmppAccounts.send(admin, "tv1", "@setting volume 10");
        assertEquals("unknown setting: volume 10", adminInbox.poll(10, SECONDS));

        // A known name with no value takes the value == null branch. It is answered as unknown and
        // leaves report_to at "reportuser1", the value expected when nothing has set it.
        XmppAccounts.send(admin, "tv1", "@setting report_to");
        assertEquals("unknown setting: report_to", adminInbox.poll(10, SECONDS));
        assertEquals("reportuser1", MeshXMPPPreference.getReportTo(context));
    }

    @Test
    public void eachBooleanNameSetsItsOwnPreferenceAndResetResets() {
        // Calling the listener directly, without XMPP, makes each change synchronous. Answers
        // still go out to admin through respond.
        MeshSettingMessageListener setting = new MeshSettingMessageListener();
        String from = admin.getUser().toString();
        setting.onMessageReceived(context, "should_report true", from);
        setting.onMessageReceived(context, "should_respond false", from);
        // SCRAM stays off after this, which shows that each name writes only its own flag.
        setting.onMessageReceived(context, "DIGEST-MD5 true", from);
        assertTrue(MeshXMPPPreference.shouldReport(context));
        assertFalse(MeshXMPPPreference.shouldRespond(context));
        assertFalse(MeshXMPPPreference.isEnabledSCRAM(context));
        assertTrue(MeshXMPPPreference.isEnabledDIGESTMD5(context));

        setting.onMessageReceived(context, "should_respond true", from);
        setting.onMessageReceived(context, "PLAIN false", from);
        setting.onMessageReceived(context, "SCRAM-SHA-1 true", from);
        assertTrue(MeshXMPPPreference.shouldRespond(context));
        assertFalse(MeshXMPPPreference.isEnabledPLAIN(context));
        assertTrue(MeshXMPPPreference.isEnabledSCRAM(context));

        // "reset" on its own is the one name accepted without a value, and it is expected to turn
        // reporting back off.
        setting.onMessageReceived(context, "reset", from);
        assertFalse(MeshXMPPPreference.shouldReport(context));
    }
}
