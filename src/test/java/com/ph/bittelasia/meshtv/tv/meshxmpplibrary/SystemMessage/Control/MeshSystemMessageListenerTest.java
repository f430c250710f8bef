/*
 * Checks that an "@system" command sent from admin reaches the app as one broadcast. The broadcast
 * should carry the decoded text, the sender's JID and the app's own package. The message arrives
 * on a Smack thread, while Robolectric delivers broadcasts through the main looper, so the test
 * polls and idles that looper until an intent shows up.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.SystemMessage.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.XmppAccounts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeshSystemMessageListenerTest {

    @Test
    public void aSystemMessageIsBroadcastToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(MeshSystemMessageListener.ACTION_SYSTEM_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
        XMPPTCPConnection admin = XmppAccounts.admin(new LinkedBlockingQueue<>());
        XmppAccounts.connectTv(app, new LinkedBlockingQueue<>());

        XmppAccounts.send(admin, "tv1", "@system reboot%20now");
        // Runs up to 100 rounds of 100 ms, about ten seconds in all. Each round idles the main
        // looper so queued broadcasts are delivered, and the loop stops at the first intent.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        admin.disconnect();

        assertEquals(1, received.size());
        // "%20" arriving as a space and the missing "@system" show that the text is URL-decoded
        // and stripped of its prefix before it is broadcast.
        assertEquals("reboot now", received.get(0).getStringExtra(MeshSystemMessageListener.EXTRA_MESSAGE));
        String from = received.get(0).getStringExtra(MeshSystemMessageListener.EXTRA_FROM);
        assertTrue(from, from.startsWith("admin@localhost/"));
        assertEquals(app.getPackageName(), received.get(0).getPackage());
    }
}
