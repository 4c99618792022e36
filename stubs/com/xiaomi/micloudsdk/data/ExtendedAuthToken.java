package com.xiaomi.micloudsdk.data;

/**
 * Stand-in for the cloud SDK's service token (com.xiaomi.micloudsdk.data.ExtendedAuthToken): the auth token and
 * its security key, kept as the text "authToken,security".
 */
public class ExtendedAuthToken {
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    /** The token of its text, or null when the text is not "authToken,security". */
    public static ExtendedAuthToken parse(String text) {
        if (text == null) {
            return null;
        }
        int comma = text.indexOf(',');
        if (comma <= 0 || comma == text.length() - 1) {
            return null;
        }
        return new ExtendedAuthToken(text.substring(0, comma), text.substring(comma + 1));
    }

    @Override
    public String toString() {
        return authToken + "," + security;
    }
}
