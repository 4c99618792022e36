/*
 * Page strategy that keeps the base ActivityState behaviour and supplies no gesture handler.
 */
package com.miui.gallery.util.deviceprovider;

import com.miui.gallery.app.ActivityState;
import com.miui.gallery.app.PageBase;
import com.miui.gallery.ui.SlotView;

public class PhonePageBaseStrategy extends PhoneActivityStateStrategy implements PageBase.PageBaseStrategy {

    PhonePageBaseStrategy(ActivityState activityState) {
        super(activityState);
    }

    @Override
    public SlotView.GestureHandler getGestureHandler() {
        // Callers receive null and must handle the absence of a handler.
        return null;
    }
}
