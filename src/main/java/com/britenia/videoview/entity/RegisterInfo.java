/*
 * Immutable bundle of account, password, store and server strings that travel together, each set
 * once by the constructor and exposed through a getter.
 */
package com.britenia.videoview.entity;

public class RegisterInfo {

    private final String mAccount;
    private final String mPassword;
    private final String mStore;
    private final String mServer;

    public RegisterInfo(String account, String password, String store, String server) {
        mAccount = account;
        mPassword = password;
        mStore = store;
        mServer = server;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getStore() {
        return mStore;
    }

    public String getServer() {
        return mServer;
    }

}
