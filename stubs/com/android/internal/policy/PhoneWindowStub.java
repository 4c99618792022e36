package com.android.internal.policy;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Stand-in for the host framework's stub PhoneWindowStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class PhoneWindowStub {
    public boolean interceptMenuOnXLagerScreen(KeyEvent event) { return false; }
    public int isBlackNavigationBar(Context context, int color) { return 0; }
    public void onNavigationBarColorChange(PhoneWindow win) {}
}
