package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's certification of a SIM's number (outside code that no registry serves): the
 * hashed number and the activator token that prove it.
 */
public class ActivatorPhoneInfo {
    public final String phoneHash;
    public final String activatorToken;

    private ActivatorPhoneInfo(Builder builder) {
        phoneHash = builder.mPhoneHash;
        activatorToken = builder.mActivatorToken;
    }

    public static class Builder {
        private String mPhoneHash;
        private String mActivatorToken;

        public Builder phoneHash(String phoneHash) {
            mPhoneHash = phoneHash;
            return this;
        }

        public Builder activatorToken(String activatorToken) {
            mActivatorToken = activatorToken;
            return this;
        }

        public ActivatorPhoneInfo build() {
            return new ActivatorPhoneInfo(this);
        }
    }
}
