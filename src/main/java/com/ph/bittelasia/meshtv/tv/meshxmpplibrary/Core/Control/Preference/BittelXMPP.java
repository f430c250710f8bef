/*
 * Stores the XMPP account and messaging options in one private SharedPreferences file named after
 * this class, BittelXMPP. Each setter writes a single key and commits it synchronously, and each
 * getter reads it back with a fixed default. Every method is static synchronized on this class, so
 * reads and writes from different threads do not interleave, and reset and update reenter that
 * lock when they call the setters.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

final class BittelXMPP {

    static final String TAG = BittelXMPP.class.getSimpleName();
    static final String TAG_USERNAME = BittelXMPP.class.getSimpleName() + "_USERNAME";
    static final String TAG_PASSWORD = BittelXMPP.class.getSimpleName() + "_PASSWORD";
    static final String TAG_SHOULD_REPORT = BittelXMPP.class.getSimpleName() + "_SHOULD_REPORT";
    /**
     * The stored key is spelled _SHOULD_REPOND; changing it would leave values already saved under
     * the old key unread.
     */
    static final String TAG_SHOULD_RESPOND = BittelXMPP.class.getSimpleName() + "_SHOULD_REPOND";
    /**
     * Holds the account name that respond sends reports to, not a flag.
     */
    static final String TAG_REPORT_UNAME = BittelXMPP.class.getSimpleName() + "_SHOULD_REPORT_TO";
    /**
     * The three SASL keys are the mechanism names themselves and are stored in the same file as
     * the account keys.
     */
    static final String TAG_SCRAM_SHA_1 = "SCRAM-SHA-1";
    static final String TAG_DIGEST_MD5 = "DIGEST-MD5";
    static final String TAG_PLAIN = "PLAIN";


    /**
     * With a null default, getUsername and getPassword return null until a value is set, which
     * update treats as a reason to store new credentials.
     */
    static final String DEFAULT_USERNAME = null;
    static final String DEFAULT_PASSWORD = null;
    /**
     * Used when no report account has been stored, and written back by reset.
     */
    static final String DEFAULT_REPORT_UNAME = "reportuser1";
    /**
     * Also serves as the default for the respond flag, so both reporting and responding are off on
     * a fresh install.
     */
    static final boolean DEFAULT_REPORT = false;

    static final synchronized String getUsername(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return preferences.getString(TAG_USERNAME, DEFAULT_USERNAME);
    }

    static final synchronized void setUsername(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        // putString with a null value removes the key, so setting null, as reset does, makes the
        // getter fall back to its default.
        e.putString(TAG_USERNAME, value);
        // commit writes the change before returning; its success result is not checked.
        e.commit();
    }

    static final synchronized String getPassword(Context context) {
        return getPreference(context).getString(TAG_PASSWORD, DEFAULT_PASSWORD);
    }

    static final synchronized void setPassword(Context context, String value) {
        SharedPreferences.Editor e = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        e.putString(TAG_PASSWORD, value);
        e.commit();
    }

    static final synchronized String getReportTo(Context context) {
        return getPreference(context).getString(TAG_REPORT_UNAME, DEFAULT_REPORT_UNAME);
    }

    static final synchronized void setReportTo(Context context, String value) {
        Log.i(TAG, "Setting Report To:" + value);
        SharedPreferences.Editor e = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        e.putString(TAG_REPORT_UNAME, value);
        e.commit();
    }

    static final synchronized void setShouldReport(Context context, boolean flag) {
        SharedPreferences.Editor e = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        e.putBoolean(TAG_SHOULD_REPORT, flag);
        e.commit();
    }

    static final synchronized boolean shouldReport(Context context) {
        return getPreference(context).getBoolean(TAG_SHOULD_REPORT, DEFAULT_REPORT);
    }

    static final synchronized void setShouldRespond(Context context, boolean flag) {
        SharedPreferences.Editor e = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        e.putBoolean(TAG_SHOULD_RESPOND, flag);
        e.commit();
    }

    static final synchronized boolean shouldRespond(Context context) {
        return getPreference(context).getBoolean(TAG_SHOULD_RESPOND, DEFAULT_REPORT);
    }

    /*!
    *  ===========================================================================
    *  SASL Enable and Disable
    *  ===========================================================================
    */

    //SASL-SCRAM
    static final synchronized void enableSCRAMSHA1(Context context, boolean flag) {
        SharedPreferences.Editor e = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        e.putBoolean(TAG_SCRAM_SHA_1, flag);
        e.commit();
    }

    static final synchronized boolean isEnabledSCRAM(Context context) {
        // Defaults to false, and connect blacklists any mechanism whose flag reads false, so each
        // mechanism must be enabled here before a connection can use it.
        return getPreference(context).getBoolean(TAG_SCRAM_SHA_1, false);
    }

    //SASL-PLAIN
    static final synchronized void enablePLAIN(Context context, boolean flag) {
        SharedPreferences.Editor e = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        e.putBoolean(TAG_PLAIN, flag);
        e.commit();
    }

    static final synchronized boolean isEnabledPLAIN(Context context) {
        return getPreference(context).getBoolean(TAG_PLAIN, false);
    }

    //SASL-DIGEST-MD5
    static final synchronized void enableDIGESTMD5(Context context, boolean flag) {
        SharedPreferences.Editor e = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        e.putBoolean(TAG_DIGEST_MD5, flag);
        e.commit();
    }

    static final synchronized boolean isEnabledDIGESTMD5(Context context) {
        return getPreference(context).getBoolean(TAG_DIGEST_MD5, false);
    }

    /**
     * Restores the account and report settings only; the respond flag and the three SASL flags
     * keep their stored values.
     */
    static final synchronized void reset(Context context) {
        setUsername(context, DEFAULT_USERNAME);
        setPassword(context, DEFAULT_PASSWORD);
        setReportTo(context, DEFAULT_REPORT_UNAME);
        setShouldReport(context, DEFAULT_REPORT);
    }

    /**
     * Writes both credentials only when something changed. If either stored value is null the
     * write always happens; otherwise it happens when the password or the username differs.
     * Example: with tv1 and pass1 stored, update with tv1 and pass2 finds the password changed and
     * writes both, while update with tv1 and pass1 writes nothing. No reconnect happens here.
     */
    static final synchronized void update(Context context, String username, String password) {

        boolean shouldReconnect = getPassword(context) == null || getUsername(context) == null ?
                true : !getPassword(context).equals(password) || !getUsername(context).equals(username);

        if (shouldReconnect) {
            setUsername(context, username);
            setPassword(context, password);
        }
    }


    /**
     * Opens the same file the setters edit, so getters see every committed value.
     */
    private static final synchronized SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }





}
