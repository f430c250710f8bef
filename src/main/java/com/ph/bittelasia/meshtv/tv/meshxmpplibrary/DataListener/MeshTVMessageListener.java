package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.DataListener;

/**
 * Implemented by the app: receives the plain messages that arrive, URL-decoded.
 */
public interface MeshTVMessageListener {

    /**
     * The from value is the sender's full JID with its resource, as the tests show.
     */
    void receiveMessage(String from, String message);
}
