package com.xiaomi.accountsdk.account;

/**
 * Stand-in for the account SDK's URL table (a sign-in service, not rebuilt): the account pages that the gallery opens,
 * on the cloud host that the code names (HostManager). The account service is not part of this build, so no page
 * here answers.
 */
public class URLs {
    public static final String ACCOUNT_DOMAIN = "i.mi.com";
    public static final String URL_ACCOUNT_FAMILY = "https://" + ACCOUNT_DOMAIN + "/account/family";
}
