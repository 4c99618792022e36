package com.xiaomi.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the service ids that the app got service tokens for, which a logout must invalidate (and
 * whose logins the SDK reports); null when there are none.
 */
public class LogoutInvalidateServiceTokenHelper {
    private static final String SP_NAME = "sp_name_logout_invalidate_service_token";
    private static final String KEY_SIDS = "sids";

    public static synchronized void addServiceTokenSid(Context context, String sid) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        Set<String> sids = new HashSet<>(sp.getStringSet(KEY_SIDS, new HashSet<>()));
        sids.add(sid);
        sp.edit().putStringSet(KEY_SIDS, sids).apply();
    }

    public static synchronized Set<String> getServiceTokenSid(Context context) {
        Set<String> sids = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getStringSet(KEY_SIDS, null);
        return sids == null ? null : new HashSet<>(sids);
    }
}
