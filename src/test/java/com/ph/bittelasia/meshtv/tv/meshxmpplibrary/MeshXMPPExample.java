/*
 * A runnable demonstration rather than a check. With PLAIN and responding enabled, the TV account
 * logs in, sends itself a URL-encoded text and "ping", and prints each message its listener gets.
 * A latch waits up to ten seconds for two arrivals. The test passes either way and only prints
 * whether both arrived.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary;

import android.content.Context;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Manager.MeshXMPPManager;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference.MeshXMPPPreference;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Model.MeshXMPPUser;

import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The TV account logs in, sends itself a URL-encoded text and "ping", and prints what comes back.
 * Run it with: xmpp/start.sh && mvn -q test -Dtest=MeshXMPPExample
 */
@RunWith(RobolectricTestRunner.class)
public class MeshXMPPExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MeshXMPPPreference.enablePLAIN(context, true);
        MeshXMPPPreference.setShouldRespond(context, true);

        CountDownLatch arrived = new CountDownLatch(2);
        // The listener is installed before connect, so anything that arrives soon after login
        // already has somewhere to go.
        MeshXMPPManager.setListener((from, message) -> {
            System.out.println("EXAMPLE received from " + from + ": " + message);
            arrived.countDown();
        });
        MeshXMPPManager.connect(context, new AbstractConnectionListener() {
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                System.out.println("EXAMPLE logged in as " + connection.getUser());
            }
        }, new MeshXMPPUser("tv1", "tv1secret", "127.0.0.1", "localhost", 5222));

        // URLEncoder writes spaces as "+" and escapes "," and "&", so the printed line shows how
        // the library decodes that form.
        MeshXMPPManager.sendMessage("tv1", URLEncoder.encode("Hello, TV & friends!", "UTF-8"));
        MeshXMPPManager.sendMessage("tv1", "ping");
        // await returns false on timeout instead of throwing, so missing messages show only in the
        // printed line.
        System.out.println(arrived.await(10, TimeUnit.SECONDS) ? "EXAMPLE done" : "EXAMPLE timed out");
    }
}
