package com.xiaomi.passport.utils;

/** Stand-in for the account SDK's phone number helper (outside code that no registry serves): "+86" for 86. */
public final class CountryCodePhoneNumber {
    private CountryCodePhoneNumber() {
    }

    public static String getCountryCodeAsString(int countryCode) {
        return "+" + countryCode;
    }

    /** A number as it is shown with its country code (the server's numbers carry it already). */
    public static String addPhoneWithCountyCode(String phone) {
        return phone;
    }
}
