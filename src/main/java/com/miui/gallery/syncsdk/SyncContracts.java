/*
 * Extra keys for the sync initiative and sync no-delay flags, with the default value false for
 * each flag.
 */
package com.miui.gallery.syncsdk;

public class SyncContracts {
    public static final boolean DEFAULT_VALUE_SYNC_INITIATIVE = false;
    public static final boolean DEFAULT_VALUE_SYNC_NO_DELAY = false;

    public static final String EXTRA_SYNC_INITIATIVE = "sync_initiative";
    public static final String EXTRA_SYNC_NO_DELAY = "sync_no_delay";
}
