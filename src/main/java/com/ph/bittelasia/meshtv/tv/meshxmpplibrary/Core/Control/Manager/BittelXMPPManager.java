/*
 * Keeps one process-wide XMPP client built on Smack. connect turns a MeshXMPPUser into a TCP
 * connection that requires TLS, applies the stored SASL preferences, attaches the saved connection
 * listeners and logs in. Incoming chat messages arrive through the ChatManager callbacks and are
 * routed by body prefix to the system handler, the setting handler, an automatic pong reply, or
 * the app's MeshTVMessageListener. sendMessage and respond act only while the connection is both
 * connected and authenticated. The context, user and connection stored by connect are shared by
 * every later send and dispatch, so until connect runs, sends are skipped and the handlers receive
 * a null context.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Manager;

import android.content.Context;
import android.util.Log;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference.MeshXMPPPreference;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Model.MeshXMPPUser;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.DataListener.MeshTVMessageListener;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.SettingMessage.Control.MeshSettingMessageListener;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.SystemMessage.Control.MeshSystemMessageListener;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

class BittelXMPPManager  implements IncomingChatMessageListener, OutgoingChatMessageListener, MessageListener, ChatMessageListener {

    /**
     * Singleton
     */
    private static BittelXMPPManager manager;

    /**
     * logging tag
     */
    final static String TAG = BittelXMPPManager.class.getSimpleName();

    /**
     * private ArrayList for the connect listeners
     */
    private ArrayList<ConnectionListener> connectListeners;
    private ArrayList<MeshSystemMessageListener> systemMessageListener;
    private ArrayList<PingFailedListener> pingFailedListeners;

    /**
     * private MeshSystemMessageListener for SystemMessage Listening
     */
    private MeshSystemMessageListener system;

    /**
     * private MeshSettingMessageListener for SettingMessage Listening
     */
    private MeshSettingMessageListener setting;
    /**
     * Lazily creates the single instance on first call. It takes no lock itself, and the public
     * entry points in MeshXMPPManager call it while holding that class's lock.
     */
    static BittelXMPPManager get() {
        manager = manager == null? new BittelXMPPManager() : manager;
        return manager;
    }
    /**
     * Creates the listener lists empty and builds the system and setting handlers once, so every
     * connection made later shares these same handler instances.
     */
    private BittelXMPPManager() {
        connectListeners = new ArrayList<>();
        systemMessageListener = new ArrayList<>();
        pingFailedListeners = new ArrayList<>();

        system = new MeshSystemMessageListener();
        setting = new MeshSettingMessageListener();
    }
    /**
     * Set by connect and handed to the system and setting handlers and to the preference lookups;
     * it stays null until connect runs.
     */
    private Context context;
    private MeshXMPPUser user;
    /**
     * Package-private and replaced on each connect, with the previous connection disconnected
     * first.
     */
    AbstractXMPPConnection connection;

    private ChatManager chatManager;
    /**
     * Both fields are stored before the null check, so a null user only records the context and
     * returns without touching the connection. Any failure, such as an unresolvable host or a
     * rejected login, is printed and rethrown wrapped in a RuntimeException.
     */
    final synchronized void connect(Context c, MeshXMPPUser user) {

        try {
            this.context = c;
            this.user = user;

            if (user != null) {
                // Resolves the host name up front with a blocking DNS lookup, so the configuration
                // carries a fixed address while the XMPP domain is set separately.
                InetAddress addr = InetAddress.getByName(user.getHost());
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(user.getUsername(), user.getPassword())
                        .setHostAddress(addr)
                        .setXmppDomain(user.getDomain())
                        .setSendPresence( true )
                        .setCompressionEnabled(true)
                        .setPort(user.getPort())
                        .setDebuggerEnabled(true)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .build();


                // SASL blacklisting is a static Smack setting, so it applies to every connection
                // in the process, and each mechanism is switched by its stored flag before the
                // connection is built. With nothing stored, all three flags read false, so PLAIN,
                // SCRAM-SHA-1 and DIGEST-MD5 are all blacklisted.
                if (MeshXMPPPreference.isEnabledPLAIN(context)) {
                    SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
                } else {
                    SASLAuthentication.blacklistSASLMechanism("PLAIN");
                }

                if (MeshXMPPPreference.isEnabledSCRAM(context)) {
                    SASLAuthentication.unBlacklistSASLMechanism("SCRAM-SHA-1");
                } else {
                    SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
                }

                if (MeshXMPPPreference.isEnabledDIGESTMD5(context)) {
                    SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5");
                } else {
                    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
                }
                // The old connection is closed before the field is overwritten, so only one
                // session is kept open through this manager.
                if (connection != null) connection.disconnect();
                connection = new XMPPTCPConnection(config);


                 /**
                 * Initialize Chat Manager
                 */
                 chatManager = ChatManager.getInstanceFor(connection);
                 // Registering this object as the incoming listener routes new chat messages to
                 // newIncomingMessage; the outgoing callback does nothing.
                 chatManager.addIncomingListener(this);
                 chatManager.addOutgoingListener(this);
                 chatManager.setXhmtlImEnabled(true);

                chatManager.addListener((IncomingChatMessageListener) this);

                //Add connect listeners before connecting
                for (ConnectionListener l : connectListeners) {
                    // Listeners saved by addConnectionListener are attached here, before
                    // connecting, so they receive this connection's connected and authenticated
                    // events. A listener added after this point is not attached until the next
                    // connect.
                    connection.addConnectionListener(l);
                }

              // connect() returns the connection itself, so login() runs right after the
              // handshake; both block the calling thread.
              if (!connection.isConnected()) {
                  connection.connect().login();
              } else {
                  connection.disconnect();
                  connection.connect().login();
              }
            }


        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * add ConnectListener
     * @param listener
     */
    void addConnectionListener(ConnectionListener listener) {
        // The list is read only during connect, so a listener added now joins the next connection,
        // not the current one. ArrayList keeps duplicates, so adding the same listener twice
        // attaches it twice.
        connectListeners.add(listener);
    }

    /**
     * remove ConnectListener
     * @param listener
     */
    void removeConnectionListener(ConnectionListener listener) {
        // Removes one occurrence from the saved list; a listener already attached to the live
        // connection stays attached there.
        connectListeners.remove(listener);
    }

    /**
     * clear ConnectListeners
     */
    void clearConnectionListener() {
        connectListeners.clear();
    }

    void setMessageListener(MeshTVMessageListener listener) {
        this.listener = listener;
    }

    private MeshTVMessageListener listener;




    /**
     * Sends a message to receiver@domain when connected and authenticated.
     * @param receiver
     * @param message
     */
    public void sendMessage(String receiver, String message) {

        // Sends are skipped silently unless the connection is up and logged in. The receiver is a
        // bare local name joined with the user's domain, so receiver tv1 on domain d gives tv1@d.
        // Errors such as a malformed address are printed, not thrown.
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            try {
                
                EntityBareJid j = JidCreate.entityBareFrom(receiver + "@" + user.getDomain());
                // chatWith returns the Chat that this connection's ChatManager keeps for that
                // address.
                Chat chat = ChatManager.getInstanceFor(connection).chatWith(j);
                chat.send(message);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the response to the report account and/or the sender, as the preferences allow.
     * @param from
     * @param response
     */
    public void respond(String from, String response) {
        // A null sender or a null response means nothing is sent. The report account gets the
        // response when shouldReport is set, and the sender gets it when shouldRespond is set.
        // Both can happen, and each goes through MeshXMPPManager.sendMessage and from there to
        // sendMessage above.
        if (response != null && from != null) {
            Log.e(TAG, response);
            if (connection != null && connection.isConnected() && connection.isAuthenticated()) {

                if (MeshXMPPPreference.shouldReport(context)) {
                    // getReportTo falls back to reportuser1 when no report account has been
                    // stored.
                    MeshXMPPManager.sendMessage(MeshXMPPPreference.getReportTo(context), response);
                }

                if (MeshXMPPPreference.shouldRespond(context)) {
                    MeshXMPPManager.sendMessage(from, response);
                }
            }
        }
    }



    @Override
    public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {

        Log.i(TAG, "New Incoming Message");
        if (message != null) {
            try {
                Log.i(TAG, "Message From:" + message.getFrom().toString());
                Log.i(TAG, "Message Content:" + message.getBody());
                if (message.getBody().startsWith("@system")) {
                    if (system != null)
                        system.onMessageReceived(context, URLDecoder.decode(message.getBody().replace("@system ", ""), "UTF-8"), message.getFrom().asUnescapedString());
                } else if (message.getBody().startsWith("@setting")) {
                    if (setting != null)
                        setting.onMessageReceived(context, URLDecoder.decode(message.getBody().replace("@setting ", ""), "UTF-8"), message.getFrom().asUnescapedString());
                } else if (message.getBody().equals("ping")) {
                    respond(message.getFrom().asUnescapedString(),"pong");
                } else {
                    listener.receiveMessage(message.getFrom().toString(), URLDecoder.decode(message.getBody(), "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void newOutgoingMessage(EntityBareJid to, Message message, Chat chat) {

    }

    /**
     * Applies the same routing as newIncomingMessage to messages delivered through the
     * MessageListener interface, which carry no Chat argument.
     */
    @Override
    public void processMessage(Message message) {
        Log.i(TAG, "Process Message");
        if (message != null) {
            try {
                Log.i(TAG, "Message From:" + message.getFrom().toString());
                Log.i(TAG, "Message Content:" + message.getBody());
                if (message.getBody().startsWith("@system")) {
                    if (system != null)
                        system.onMessageReceived(context, URLDecoder.decode(message.getBody().replace("@system ", ""), "UTF-8"), message.getFrom().asUnescapedString());
                } else if (message.getBody().startsWith("@setting")) {
                    if (setting != null)
                        setting.onMessageReceived(context, URLDecoder.decode(message.getBody().replace("@setting ", ""), "UTF-8"), message.getFrom().asUnescapedString());
                } else if (message.getBody().equals("ping")) {
                    respond(message.getFrom().asUnescapedString(),"pong");
                } else {
                    listener.receiveMessage(message.getFrom().toString(), URLDecoder.decode(message.getBody(), "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Old-style chat callback; it only logs and drops the message.
     */
    @Override
    public void processMessage(org.jivesoftware.smack.chat.Chat chat, Message message) {
        Log.i(TAG, "CHAT RECEIVED");

    }
}
