package com.miui.gallery.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.Fragment;

/**
 * The base of the gallery's fragments: it keeps its activity in {@link #mActivity}, takes its theme from
 * {@link #getThemeRes()}, and gets its action bar from an {@link ActionBarGetter} when a host fragment
 * hands one in (a page inside another page shares the host's bar).
 */
public class GalleryFragment extends Fragment {
    public interface ActionBarGetter {
        ActionBar getActionBar();
    }

    protected Activity mActivity;
    private ActionBarGetter mActionBarGetter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = getThemeRes();
        if (theme != 0) {
            setThemeRes(theme);
        }
        super.onCreate(savedInstanceState);
    }

    public int getThemeRes() {
        return 0;
    }

    public void setActionBarGetter(ActionBarGetter getter) {
        mActionBarGetter = getter;
    }

    @Override
    public ActionBar getActionBar() {
        return mActionBarGetter != null ? mActionBarGetter.getActionBar() : super.getActionBar();
    }

    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
