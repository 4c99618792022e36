package com.miui.gallery.migrate.migrator;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * One data migration: {@link #migrate()} checks whether there is anything to move, then runs the pre step, the
 * move and the post step (always, with the move's result). A migration is tried at most {@code triggerLimit}
 * times; one that succeeded is not run again.
 */
public abstract class AbsMigrator {
    private static final String TAG = "AbsMigrator";
    private static final String PREF_NAME = "gallery_migrators";

    protected final Context mContext;
    protected final long mTriggerLimit;

    public AbsMigrator(Context context, long triggerLimit) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTriggerLimit = triggerLimit;
    }

    /** Whether there is anything to migrate. */
    public abstract boolean check();

    public abstract void preMigrate();

    public abstract boolean doMigrate();

    public abstract void postMigrate(boolean success, Throwable throwable);

    /** Runs the migration once if it has tries left and something to move; returns whether it succeeded. */
    public final boolean migrate() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String key = getClass().getName();
        if (preferences.getBoolean(key + "_done", false)) {
            return true;
        }
        long triggered = preferences.getLong(key + "_count", 0L);
        if (triggered >= mTriggerLimit) {
            DefaultLogger.w(TAG, "%s reached its trigger limit %d", key, mTriggerLimit);
            return false;
        }
        if (!check()) {
            preferences.edit().putBoolean(key + "_done", true).apply();
            return true;
        }
        preferences.edit().putLong(key + "_count", triggered + 1).apply();
        boolean success = false;
        Throwable throwable = null;
        try {
            preMigrate();
            success = doMigrate();
        } catch (RuntimeException e) {
            throwable = e;
            DefaultLogger.e(TAG, "%s failed: %s", key, e);
        } finally {
            postMigrate(success, throwable);
        }
        if (success) {
            preferences.edit().putBoolean(key + "_done", true).apply();
        }
        return success;
    }
}
