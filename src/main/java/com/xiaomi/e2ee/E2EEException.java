/*
 * Checked exception that carries an integer errorCode beside a message or cause. The cause-only
 * constructor sets -100, and the message-and-cause constructor leaves the default 0. toString
 * shows the cause's text whenever a cause exists.
 */
package com.xiaomi.e2ee;

public class E2EEException extends Exception {

    public E2EEException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public E2EEException(Throwable cause) {
        super(cause);
        this.errorCode = -100;
    }

    public E2EEException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public E2EEException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String toString() {
        Throwable cause = getCause();
        if (cause != null) {
            return cause.toString();
        } else {
            return super.toString();
        }
    }

    public int errorCode;
}
