package com.lanlaza.kminternal.kinemaster.config;

import android.content.Context;

import java.io.File;

/** The editor SDK's global settings: the folder that holds its downloaded templates and effect packages. */
public class EditorGlobal {
    private static File sRoot;

    private EditorGlobal() {
    }

    /** Sets the SDK's folder to the app's external files folder (its files folder where there is none). */
    public static void init(Context context) {
        File dir = context.getExternalFilesDir(null);
        sRoot = new File(dir != null ? dir : context.getFilesDir(), "nexeditor");
    }

    /** The SDK's folder; {@link #init} sets it first. */
    public static File f() {
        if (sRoot == null) {
            throw new IllegalStateException("EditorGlobal.init was not called");
        }
        return sRoot;
    }
}
