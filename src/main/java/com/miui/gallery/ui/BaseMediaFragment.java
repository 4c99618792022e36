package com.miui.gallery.ui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.share.tapshare.TapShareListener;

import java.util.Collections;
import java.util.List;

/**
 * The base of the screens that show a grid of media (trash, story detail, people, pickers). Written from its
 * subclasses: it keeps the padding that the inset-taking view ({@link #getCompatInsertView()}) had when inflated
 * ({@link #compatInsertViewRect}) and hands the window's content insets to {@link #resetLandScapeView} or
 * {@link #resetVerticalScapeView} by orientation; it pauses and resumes the subclass's data loading with the
 * fragment, and offers its media for tap-share.
 */
public class BaseMediaFragment extends BaseFragment implements TapShareListener {
    /** The padding of {@link #getCompatInsertView()} as inflated; null until the view is made. */
    protected Rect compatInsertViewRect;
    /** The fast scroller's distance from the top of the grid. */
    protected int mFastScrollerMarginTop;

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        View insertView = getCompatInsertView();
        if (insertView != null) {
            compatInsertViewRect = new Rect(insertView.getPaddingLeft(), insertView.getPaddingTop(),
                    insertView.getPaddingRight(), insertView.getPaddingBottom());
        }
    }

    @Override
    public void onContentInsetChanged(Rect contentInset) {
        super.onContentInsetChanged(contentInset);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetLandScapeView(contentInset);
        } else {
            resetVerticalScapeView(contentInset);
        }
    }

    /** Lays the content out for the landscape insets; true when the subclass handled them. */
    public boolean resetLandScapeView(Rect rect) {
        return false;
    }

    /** Lays the content out for the portrait insets; true when the subclass handled them. */
    public boolean resetVerticalScapeView(Rect rect) {
        return false;
    }

    /** The loaders that feed this screen. */
    public List<Loader<?>> getLoaders() {
        return Collections.emptyList();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeDataLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseDataLoading();
    }

    /** Called when the screen leaves the foreground: subclasses stop their loading. */
    public void pauseDataLoading() {
    }

    /** Called when the screen comes back: subclasses resume their loading. */
    public void resumeDataLoading() {
    }

    @Override
    public TapShareData getTapShareData() {
        return null;
    }
}
