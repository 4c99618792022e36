package com.xiaomi.passport.utils;

/** Stand-in for the account SDK's phone number helper (outside code that no registry serves): "+86" for 86. */
public final class CountryCodePhoneNumber {
    private CountryCodePhoneNumber() {
    }

    public static String getCountryCodeAsString(int countryCode) {
        return "+" + countryCode;
    }
}
