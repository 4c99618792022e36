/*
 * Activity subclass whose static method returns an integer string resource id.
 */
package com.squareup.leakcanary;

import miui.app.Activity;

public class Dummy extends Activity {

    public static int dummy() {
        return com.miui.gallery.R.string.__leak_canary_class_has_leaked;
    }
}
