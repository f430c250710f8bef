/*
 * Exposes the stored XMPP settings to the rest of the app as public static methods, each
 * forwarding to the package-private BittelXMPP, which owns the preference file and its keys. Some
 * methods here are synchronized on this class and some are not, but every call also takes
 * BittelXMPP's class lock, so the underlying reads and writes run one at a time either way.
 * BittelXMPPManager.connect reads the SASL flags through this class, and respond reads the report
 * and respond options.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Control.Preference;

import android.content.Context;

public class MeshXMPPPreference {

    /**
     * All members are static, so an instance holds no state.
     */
    public MeshXMPPPreference() {
    }

    public static final String TAG = MeshXMPPPreference.class.getSimpleName();

     /*!
    *  ===========================================================================
    *  Username
    *  ===========================================================================
    */


    public static final synchronized String getUsername(Context context) {
        // Returns null until a username is stored.
        return BittelXMPP.getUsername(context);

    }

    public static final synchronized void setUsername(Context context, String value) {
        BittelXMPP.setUsername(context, value);
    }

     /*!
    *  ===========================================================================
    *  Password
    *  ===========================================================================
    */



    public static final String getPassword(Context context) {
        return BittelXMPP.getPassword(context);
    }

    public static final void setPassword(Context context, String password) {
        BittelXMPP.setPassword(context, password);
    }

     /*!
    *  ===========================================================================
    *  Should Report To
    *  ===========================================================================
    */


    public static final String getReportTo(Context context) {
        // Falls back to reportuser1 when no report account is stored.
        return BittelXMPP.getReportTo(context);
    }

    public static final void setReportTo(Context context, String uname) {
        BittelXMPP.setReportTo(context, uname);
    }

    /**
     * Off by default; when on, respond also sends each reply to the getReportTo account.
     */
    public static final boolean shouldReport(Context context) {
        return BittelXMPP.shouldReport(context);
    }

    public static final void setShouldReport(Context context, boolean flag) {
        BittelXMPP.setShouldReport(context, flag);
    }

    /*!
    *  ===========================================================================
    *  Should Respond
    *  ===========================================================================
    */


    public static final boolean shouldRespond(Context context) {
        // Off by default; when on, respond sends each reply back to the sender of the message.
        return BittelXMPP.shouldRespond(context);
    }

    public static final void setShouldRespond(Context context, boolean flag) {
        BittelXMPP.setShouldRespond(context, flag);
    }

    /*!
    *  ===========================================================================
    *  SASL Enable and Disable
    *  ===========================================================================
    */

    //SASL-SCRAM
    public static final synchronized void enableSCRAMSHA1(Context context, boolean flag) {
        // Takes effect at the next connect, which reads this flag before building the connection;
        // a connection already open is not changed.
        BittelXMPP.enableSCRAMSHA1(context, flag);
    }

    public static final synchronized boolean isEnabledSCRAM(Context context) {
        return BittelXMPP.isEnabledSCRAM(context);
    }

    //SASL-PLAIN
    public static final synchronized void enablePLAIN(Context context, boolean flag) {
        BittelXMPP.enablePLAIN(context, flag);
    }

    public static final synchronized boolean isEnabledPLAIN(Context context) {
        return BittelXMPP.isEnabledPLAIN(context);
    }

    //SASL-DIGEST-MD5
    public static final synchronized void enableDIGESTMD5(Context context, boolean flag) {
        BittelXMPP.enableDIGESTMD5(context, flag);
    }

    public static final synchronized boolean isEnabledDIGESTMD5(Context context) {
        return BittelXMPP.isEnabledDIGESTMD5(context);
    }


    /*!
    *  ===========================================================================
    *  Preference Control
    *  ===========================================================================
    */

    public static final synchronized void reset(Context context) {
        // Leaves the respond flag and the SASL flags unchanged.
        BittelXMPP.reset(context);
    }

    /**
     * Stores the credentials only when none are saved or they differ from the saved ones; it does
     * not reconnect.
     */
    public static final synchronized void update(Context context, String username, String password) {
        BittelXMPP.update(context, username, password);
    }


}
