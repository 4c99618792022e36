/*
 * Keeps one effect library for the whole process, built on an EffectPackageManager that
 * nexApplicationConfig creates over the SDK's package folders. The constructor loads that manager,
 * so the first getEffectLibrary call pays for the load. reload swaps in a freshly loaded manager,
 * and every lookup and the id list read whichever manager is current.
 */
package com.lanlaza.nexeditorsdk;

import android.content.Context;

import com.lanlaza.kminternal.kinemaster.kmpackage.EffectPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The effects and transitions that the SDK's packages hold, loaded on first use. */
public class nexEffectLibrary {
    private static nexEffectLibrary sLibrary;

    private final Context mContext;
    private EffectPackageManager mPackageManager;

    private nexEffectLibrary(Context context) {
        mContext = context;
        mPackageManager = nexApplicationConfig.createEffectPackageManager();
        mPackageManager.load();
    }

    public static synchronized nexEffectLibrary getEffectLibrary(Context context) {
        if (sLibrary == null) {
            // Keeps the application context, so later calls ignore their own context argument.
            sLibrary = new nexEffectLibrary(context.getApplicationContext());
        }
        return sLibrary;
    }

    /** Loads the packages of the SDK's folders again (after a download). */
    public void reload() {
        mPackageManager = nexApplicationConfig.createEffectPackageManager();
        mPackageManager.load();
    }

    public boolean hasEffect(String id) {
        return mPackageManager.getEffect(id) != null;
    }

    public EffectPackageManager.Effect getEffect(String id) {
        return mPackageManager.getEffect(id);
    }

    public String[] getEffectIds() {
        // Ids come in package order, then effect order; an id found in two packages is listed
        // twice.
        List<String> ids = new ArrayList<>();
        for (EffectPackageManager.Package pkg : mPackageManager.getPackages()) {
            for (EffectPackageManager.Effect effect : pkg.getEffects()) {
                ids.add(effect.getId());
            }
        }
        return ids.toArray(new String[0]);
    }

    public Context getContext() {
        return mContext;
    }
}
