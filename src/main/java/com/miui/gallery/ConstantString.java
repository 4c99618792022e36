/*
 * Builds a static map from Android package names to fully qualified activity class names in those
 * packages. The map is filled once, in the static block, when the class is first initialized.
 */
package com.miui.gallery;

import android.util.ArrayMap;

public class ConstantString {
    public static final ArrayMap<String, String> SHARE_COMPONENTS = new ArrayMap();

    static {
        // The local alias only shortens the calls below. Every put writes into the shared static
        // map.
        ArrayMap<String, String> arrayMap = SHARE_COMPONENTS;
        arrayMap.put("com.google.android.gms", "com.google.android.gms.nearby.sharing.ShareSheetActivity");
        arrayMap.put("com.miui.mishare.connectivity", "com.miui.mishare.activity.MiShareActivity");
        arrayMap.put("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        arrayMap.put("com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity");
        arrayMap.put("com.whatsapp", "com.whatsapp.ContactPicker");
        arrayMap.put("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        arrayMap.put("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");
        arrayMap.put("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        arrayMap.put("com.bsb.hike", "com.bsb.hike.ui.ComposeChatActivity");
        // This package key was already put above. ArrayMap.put replaces its value, so this
        // activity is the one kept, and the map ends with ten entries rather than eleven.
        arrayMap.put("com.twitter.android", "com.twitter.android.DMActivity");
        arrayMap.put("com.xiaomi.midrop", "com.xiaomi.midrop.sender.ui.TransmissionActivity");
    }
}
