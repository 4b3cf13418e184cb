// Stand-in for the remote-desktop SDK's PluginParam: the address and session a plugin connects with.
package com.oray.sunlogin.bean;

public class PluginParam {
    private String address;
    private String session;

    public PluginParam() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
