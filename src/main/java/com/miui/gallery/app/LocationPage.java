/*
 * Page that uses a timeline view controller, inflates its own layout on creation and shows or
 * hides a placeholder view on request.
 */
package com.miui.gallery.app;

import android.os.Bundle;
import android.view.View;

public class LocationPage extends PageBase {
    protected ViewController createViewController() {
        return new TimelineViewController(this);
    }

    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        inflatePageView(2131558521, 2130968612);
    }

    public void updatePageViewVisibility(boolean visible) {
        View noneView = findViewInPage(2131558518);
        // False sets the placeholder GONE, true sets it VISIBLE; a missing view is skipped either
        // way.
        if (!visible) {
            if (noneView != null) {
                noneView.setVisibility(View.GONE);
            }
            return;
        }
        if (noneView != null) {
            noneView.setVisibility(View.VISIBLE);
        }
    }
}
