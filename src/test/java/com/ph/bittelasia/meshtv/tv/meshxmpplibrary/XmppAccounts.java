package com.ph.bittelasia.meshtv.tv.meshxmpplibrary;

import android.content.Context;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Manager.MeshXMPPManager;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference.MeshXMPPPreference;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Model.MeshXMPPUser;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jxmpp.jid.impl.JidCreate;

/** The accounts that xmpp/start.sh registers on the prosody at 127.0.0.1:5222, and the tests' way in to them. */
public final class XmppAccounts {

    public static MeshXMPPUser tv() {
        return new MeshXMPPUser("tv1", "tv1secret", "127.0.0.1", "localhost", 5222);
    }

    /** Connects the TV account through the library, with PLAIN enabled; plain messages go to inbox. */
    public static void connectTv(Context context, BlockingQueue<String> inbox) {
        // Without an enabled mechanism connect throws, since fresh preferences enable none.
        MeshXMPPPreference.enablePLAIN(context, true);
        // Only the bodies go to inbox, and the sender is dropped.
        MeshXMPPManager.setListener((from, message) -> inbox.add(message));
        MeshXMPPManager.connect(context, new Events(), tv());
    }

    /**
     * Logs the admin account in with a plain Smack connection; the bodies of what arrives go to inbox,
     * but for what the server stored while admin was offline (answers that an earlier test left behind).
     */
    public static XMPPTCPConnection admin(BlockingQueue<String> inbox) throws Exception {
        // This registry is static, so the change holds for every Smack connection in the process,
        // the library's included.
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("admin", "adminsecret")
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setXmppDomain("localhost")
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        // Added before login, so nothing that arrives straight after login is missed.
        ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> {
            if (!DelayInformationManager.isDelayedStanza(message)) inbox.add(message.getBody());
        });
        connection.connect().login();
        return connection;
    }

    public static void send(XMPPTCPConnection connection, String username, String body) throws Exception {
        // "@localhost" is appended to the username, and no resource is named.
        ChatManager.getInstanceFor(connection).chatWith(JidCreate.entityBareFrom(username + "@localhost")).send(body);
    }

    /** A ConnectionListener that writes down what it is told. */
    public static class Events extends AbstractConnectionListener {
        /**
         * Events are appended in call order, each followed by a space. The tests compare the whole
         * text, e.g. "connected authenticated ".
         */
        public final StringBuilder seen = new StringBuilder();

        @Override
        public void connected(XMPPConnection connection) {
            seen.append("connected ");
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            seen.append("authenticated ");
        }
    }
}
