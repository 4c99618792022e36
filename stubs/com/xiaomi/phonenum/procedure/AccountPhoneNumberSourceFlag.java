package com.xiaomi.phonenum.procedure;

/**
 * Stand-in for the phone-number SDK's choice of where a SIM's number may be read from (outside code that no
 * registry serves): a bit set.
 */
public class AccountPhoneNumberSourceFlag {
    public final int flag;

    public AccountPhoneNumberSourceFlag(int flag) {
        this.flag = flag;
    }
}
