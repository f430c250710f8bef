/*
 * Exercises MeshXMPPManager against a live XMPP server under Robolectric. The TV account connects
 * through the library while an admin account on its own Smack connection sends and collects
 * messages. Messages arrive on other threads, so each test collects them in BlockingQueues and
 * polls with timeouts. MeshXMPPManager keeps static state that every test shares, so tearDown
 * clears it and disconnects admin after each test.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Manager;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference.MeshXMPPPreference;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Model.MeshXMPPUser;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.XmppAccounts;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.XmppAccounts.Events;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeshXMPPManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Receives the body of each plain message that the TV listener installed by connectTv is
     * given.
     */
    private final BlockingQueue<String> tvInbox = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> adminInbox = new LinkedBlockingQueue<>();
    /**
     * Set only by the tests that need the admin side, which is why tearDown checks it for null.
     */
    private XMPPTCPConnection admin;

    @After
    public void tearDown() {
        MeshXMPPManager.clear();
        if (admin != null) admin.disconnect();
    }

    @Test
    public void connectLogsInOverTlsAndTellsTheListenersThatAreStillAdded() {
        // There are four recorders: cleared is added before clear, removed is added and then
        // removed, added stays, and given is passed to connect. The test expects only the last two
        // to hear anything.
        Events cleared = new Events(), removed = new Events(), added = new Events(), given = new Events();
        MeshXMPPManager.addConnectionListener(cleared);
        MeshXMPPManager.clear();
        MeshXMPPManager.addConnectionListener(removed);
        MeshXMPPManager.addConnectionListener(added);
        MeshXMPPManager.removeConnectionListener(removed);
        // Login needs at least one SASL mechanism to be enabled, as onlyAnEnabledMechanismLogsIn
        // shows.
        MeshXMPPPreference.enablePLAIN(context, true);

        MeshXMPPManager.connect(context, given, XmppAccounts.tv());

        // These assertions run right after connect with no wait, so connect is expected to have
        // finished logging in before it returns.
        assertTrue(BittelXMPPManager.get().connection.isSecureConnection());
        // Events appends "connected " and then "authenticated ", which is where the trailing space
        // comes from.
        assertEquals("connected authenticated ", added.seen.toString());
        assertEquals("connected authenticated ", given.seen.toString());
        assertEquals("", cleared.seen.toString());
        assertEquals("", removed.seen.toString());
    }

    @Test
    public void connectRefusesAnIncompleteUserAndAMissingListener() {
        // Port 0 makes isValid false, so connect is expected to throw with exactly this message.
        MeshXMPPUser noPort = new MeshXMPPUser("tv1", "tv1secret", "127.0.0.1", "localhost", 0);
        assertEquals("Invalid or Incomplete MeshUser",
                assertThrows(RuntimeException.class, () -> MeshXMPPManager.connect(context, new Events(), noPort)).getMessage());
        assertEquals("XMPP needs a ConnectionListener",
                assertThrows(RuntimeException.class, () -> MeshXMPPManager.connect(context, null, XmppAccounts.tv())).getMessage());
    }

    @Test
    public void onlyAnEnabledMechanismLogsIn() {
        Events none = new Events();
        // With no mechanism enabled, the socket connects but login fails and connect throws. The
        // listener therefore hears "connected" and never "authenticated".
        assertThrows(RuntimeException.class, () -> MeshXMPPManager.connect(context, none, XmppAccounts.tv()));
        assertEquals("connected ", none.seen.toString());

        // The manager is cleared before the second attempt so that the failed attempt's listener
        // is gone.
        MeshXMPPManager.clear();
        Events scram = new Events();
        MeshXMPPPreference.enableSCRAMSHA1(context, true);
        MeshXMPPManager.connect(context, scram, XmppAccounts.tv());
        assertEquals("connected authenticated ", scram.seen.toString());
    }

    @Test
    public void sendMessageReachesTheReceiver() throws Exception {
        admin = XmppAccounts.admin(adminInbox);
        XmppAccounts.connectTv(context, tvInbox);

        // The receiver is named by bare username only. The test expects the message to reach the
        // admin account on the same domain.
        MeshXMPPManager.sendMessage("admin", "hello admin");

        assertEquals("hello admin", adminInbox.poll(10, SECONDS));
    }

    @Test
    public void aPlainMessageReachesTheListenerDecodedWithItsSender() throws Exception {
        admin = XmppAccounts.admin(adminInbox);
        XmppAccounts.connectTv(context, tvInbox);
        BlockingQueue<String> senders = new LinkedBlockingQueue<>();
        MeshXMPPManager.setListener((from, message) -> senders.add(from + " " + message));

        // The body is URL-encoded. The listener is expected to get it decoded, with "%20" turned
        // into a space and "%21" into "!".
        XmppAccounts.send(admin, "tv1", "hello%20tv%21");

        String received = senders.poll(10, SECONDS);
        // The sender is a full JID with a resource, so only its start and end are fixed. The
        // received text is passed as the assert message so that a failure shows what arrived.
        assertTrue(received, received.startsWith("admin@localhost/") && received.endsWith(" hello tv!"));
    }

    @Test
    public void pingIsAnsweredPongAndRespondSendsTheCallersText() throws Exception {
        admin = XmppAccounts.admin(adminInbox);
        XmppAccounts.connectTv(context, tvInbox);
        MeshXMPPPreference.setShouldRespond(context, true);

        XmppAccounts.send(admin, "tv1", "ping");
        assertEquals("pong", adminInbox.poll(10, SECONDS));

        // respond takes the caller's full JID as a string and sends the text unchanged.
        MeshXMPPManager.respond(admin.getUser().toString(), "done");
        assertEquals("done", adminInbox.poll(10, SECONDS));
    }

    @Test
    public void pongGoesToTheReportAccountOrNowhereAsThePreferencesSay() throws Exception {
        admin = XmppAccounts.admin(adminInbox);
        XmppAccounts.connectTv(context, tvInbox);
        // With reporting on and report_to naming the TV's own account, the pong goes to tv1
        // instead of admin and lands in tvInbox through the TV's listener.
        MeshXMPPPreference.setShouldReport(context, true);
        MeshXMPPPreference.setReportTo(context, "tv1");

        XmppAccounts.send(admin, "tv1", "ping");
        assertEquals("pong", tvInbox.poll(10, SECONDS));

        MeshXMPPPreference.setShouldReport(context, false);
        XmppAccounts.send(admin, "tv1", "ping");
        // Once reporting is off, the test expects the pong to go nowhere. Nothing reaches admin
        // within two seconds, and nothing has reached the TV's inbox.
        assertNull(adminInbox.poll(2, SECONDS));
        assertNull(tvInbox.poll());
    }

    @Test
    public void aSecondConnectReplacesTheFirstConnection() throws Exception {
        admin = XmppAccounts.admin(adminInbox);
        XmppAccounts.connectTv(context, tvInbox);
        // A second connect should leave only one live session. If the first session still
        // answered, admin would get a second "pong", which the two-second null poll rules out.
        XmppAccounts.connectTv(context, tvInbox);
        MeshXMPPPreference.setShouldRespond(context, true);

        XmppAccounts.send(admin, "tv1", "ping");

        assertEquals("pong", adminInbox.poll(10, SECONDS));
        assertNull(adminInbox.poll(2, SECONDS));
    }
}
