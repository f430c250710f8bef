/*
 * Holds the login details for one XMPP account, set once by the constructor, and isValid decides
 * whether they are complete enough to attempt a login.
 */
package com.ph.bittelasia.meshtv.tv.meshxmpplibrary.Core.Model;

import android.text.TextUtils;

public class MeshXMPPUser {

    private String username;
    private String password;
    private String host;
    private String domain;
    private int port;

    public MeshXMPPUser(String username, String password, String host, String domain, int port) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.domain = domain;
        this.port = port;
    }

    /**
     * A user can log in only with a username, password, host, domain and port.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so any missing string fails. A port of 0 or
        // below also fails: port 0 gives false even when every string is set.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(domain) && port > 0;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }
}
