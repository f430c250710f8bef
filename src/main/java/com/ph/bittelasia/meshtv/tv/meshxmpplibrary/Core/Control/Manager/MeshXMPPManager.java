/*
 * Gives the rest of the app a public, static entry point to the package-private XMPP manager. Each
 * method locks on this class and forwards to the single BittelXMPPManager instance.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Manager;

import android.content.Context;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Model.MeshXMPPUser;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.DataListener.MeshTVMessageListener;

import org.jivesoftware.smack.ConnectionListener;

public class MeshXMPPManager {

    //STATIC

    public static final synchronized void connect(Context context, ConnectionListener listener, MeshXMPPUser user) {
        // A user that fails isValid, or a null listener, throws before any state changes.
        // Otherwise the listener is saved, so it is attached to this and every later connection,
        // and then connect runs under this class's lock until login finishes or fails.
        if (user.isValid()) {
            if (listener != null) {
                BittelXMPPManager.get().addConnectionListener(listener);
                BittelXMPPManager.get().connect(context, user);
            } else {
                throw new RuntimeException("XMPP needs a ConnectionListener");
            }
        } else {
            throw new RuntimeException("Invalid or Incomplete MeshUser");
        }
    }

    public static final synchronized void addConnectionListener(ConnectionListener listener) {
        BittelXMPPManager.get().addConnectionListener(listener);
    }

    public static final synchronized void removeConnectionListener(ConnectionListener listener) {
        BittelXMPPManager.get().removeConnectionListener(listener);
    }

    /**
     * Clears only the saved connection listeners; the message listener stays set.
     */
    public static final synchronized void clear() {
        BittelXMPPManager.get().clearConnectionListener();
    }

    public static final synchronized void sendMessage(String receiver, String message) {
        BittelXMPPManager.get().sendMessage(receiver, message);
    }

    public static final synchronized void respond(String receiver, String message) {
        BittelXMPPManager.get().respond(receiver, message);
    }

    public static final synchronized void setListener(MeshTVMessageListener listener) {
        BittelXMPPManager.get().setMessageListener(listener);
    }
}
