package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's signed-in account (outside code that no registry serves): the user id, the
 * service it signed in for and the pass token that keeps it signed in.
 */
public class AccountInfo {
    public final String userId;
    public final String serviceId;
    public final String passToken;

    public AccountInfo(String userId, String serviceId, String passToken) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.passToken = passToken;
    }
}
