// Stand-in for the first-party account SDK's MDKConfig (the SDK is not served as a jar): keeps the account
// signed in through MiHoYoSDKProxy so that its getters answer; null while nobody is signed in.
package com.landaRen.sdk.platform.config;

public class MDKConfig {
    private static final MDKConfig INSTANCE = new MDKConfig();

    private volatile Account currentAccount;

    public static MDKConfig getInstance() {
        return INSTANCE;
    }

    public String getAccountId() {
        Account account = currentAccount;
        return account == null ? null : account.uid;
    }

    public String getAccountType() {
        Account account = currentAccount;
        return account == null ? null : String.valueOf(account.type);
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    public void clearCurrentAccount() {
        currentAccount = null;
    }

    public static class Account {
        public final String uid;
        public final String token;
        public final String name;
        /** 1 for a registered account (the stand-in has no guests). */
        public final int type;

        public Account(String uid, String token, String name, int type) {
            this.uid = uid;
            this.token = token;
            this.name = name;
            this.type = type;
        }
    }
}
