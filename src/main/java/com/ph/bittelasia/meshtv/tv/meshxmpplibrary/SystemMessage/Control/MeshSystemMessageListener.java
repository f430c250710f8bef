package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.SystemMessage.Control;

import android.content.Context;
import android.content.Intent;

/**
 * Hands an "@system" message on to the app that holds the context, as a broadcast for its own package.
 */
public class MeshSystemMessageListener {

    public static final String ACTION_SYSTEM_MESSAGE = "com.ph.bittelasia.meshtv.tv.meshxmpplibrary.SYSTEM_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FROM = "from";

    public MeshSystemMessageListener() {
    }

    public void onMessageReceived(Context context, String message, String from) {
        Intent intent = new Intent(ACTION_SYSTEM_MESSAGE);
        // The package limits delivery to receivers in this app, so other apps never get the
        // message or its sender.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_FROM, from);
        context.sendBroadcast(intent);
    }
}
