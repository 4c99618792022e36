package com.miui.gallery.ui.photoPage;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.ui.PhotoPageFragment;

import java.util.Map;

/**
 * The base of the photo page's managers: the page's fragment and activity, the page's managers by name and the
 * page's callback; the lifecycle steps do nothing unless a manager overrides them.
 * Written from its callers (PhotoPageOrientationManagerWhenPicker).
 */
public abstract class PhotoPageBaseManager implements IPhotoPageManager {
    public final PhotoPageFragment mFragment;
    public final FragmentActivity mActivity;
    public final Map<String, Object> mManagers;
    public final IPhotoPageManagerCallback mCallback;

    public PhotoPageBaseManager(PhotoPageFragment fragment, Map<String, Object> managers, IPhotoPageManagerCallback callback) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
        mManagers = managers;
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }
}
