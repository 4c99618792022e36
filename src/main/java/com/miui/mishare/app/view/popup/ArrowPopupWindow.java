/*
 * A PopupWindow subclass that adds no behavior of its own.
 */
package com.miui.mishare.app.view.popup;

import android.widget.PopupWindow;

public class ArrowPopupWindow extends PopupWindow {
}
