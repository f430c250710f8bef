/*
 * Splits the text of a setting command into a name and an optional value, and writes the matching
 * MeshXMPPPreference. It then sends exactly one answer to the sender through
 * MeshXMPPManager.respond. The answer is the message itself on success, or the message prefixed
 * "unknown setting: " when the name is not recognised or the value is missing.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.SettingMessage.Control;

import android.content.Context;

import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Manager.MeshXMPPManager;
import com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference.MeshXMPPPreference;

/**
 * Sets the MeshXMPPPreference that an "@setting NAME VALUE" message names, then answers it.
 */
public class MeshSettingMessageListener {

    public MeshSettingMessageListener() {
    }

    public void onMessageReceived(Context context, String message, String from) {
        // Splitting on runs of whitespace with a limit of 2 keeps everything after the first word
        // as the value, so "report_to a b" gives the name "report_to" and the value "a b".
        String[] parts = message.trim().split("\\s+", 2);
        String name = parts[0];
        String value = parts.length > 1 ? parts[1] : null;
        String answer = message;

        // "reset" is the only name accepted without a value. "reset x" has a value, matches no
        // other name and so falls through to the unknown answer.
        if (name.equals("reset") && value == null) {
            MeshXMPPPreference.reset(context);
        } else if (value == null) {
            answer = "unknown setting: " + message;
        } else if (name.equals("report_to")) {
            MeshXMPPPreference.setReportTo(context, value);
        } else if (name.equals("should_report")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // stores false.
            MeshXMPPPreference.setShouldReport(context, Boolean.parseBoolean(value));
        } else if (name.equals("should_respond")) {
            MeshXMPPPreference.setShouldRespond(context, Boolean.parseBoolean(value));
        } else if (name.equals("PLAIN")) {
            MeshXMPPPreference.enablePLAIN(context, Boolean.parseBoolean(value));
        } else if (name.equals("SCRAM-SHA-1")) {
            MeshXMPPPreference.enableSCRAMSHA1(context, Boolean.parseBoolean(value));
        } else if (name.equals("DIGEST-MD5")) {
            MeshXMPPPreference.enableDIGESTMD5(context, Boolean.parseBoolean(value));
        } else {
            answer = "unknown setting: " + message;
        }
        MeshXMPPManager.respond(from, answer);
    }
}
