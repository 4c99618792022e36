/*
 * Declares a source of top-bar views chosen by custom view type, with preparation and release
 * hooks.
 */
package com.miui.gallery.ui.photoPage.bars.view;

import android.view.View;
import android.view.ViewGroup;

public interface IViewProvider {

    View getTopBarView(ViewGroup parent, ActionBarCustomViewBuilder.CustomViewType type);

    void startPrepare();

    void prepareActionBarViews();

    void release();
}
