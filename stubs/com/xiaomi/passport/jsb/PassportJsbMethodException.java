package com.xiaomi.passport.jsb;

/** Stand-in for the account SDK's bridge error (a sign-in service, not rebuilt): a bridge method that failed. */
public class PassportJsbMethodException extends Exception {
    public PassportJsbMethodException(String message) {
        super(message);
    }
}
