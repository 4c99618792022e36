/*
 * An empty implementation of the helper contract: every void method does nothing and getIsFaceMode
 * returns null, while the interface defaults supply the menu, data and id. A static weak
 * reference, read through getHelper, can hold a helper without keeping it reachable.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.view.Menu;

import androidx.lifecycle.MutableLiveData;

import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRenameDialogFragment;

import java.lang.ref.WeakReference;

@Deprecated
public class MediaCollectionFragmentHelperImp implements IMediaCollectionFragmentHelper {
    /**
     * Null until something assigns it, and it may also read as null after its referent is
     * collected.
     */
    public static WeakReference<IMediaCollectionFragmentHelper> mHelper;

    public static WeakReference<IMediaCollectionFragmentHelper> getHelper() {
        return mHelper;
    }

    @Override
    public void setRenamemListener(PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener) {
    }

    @Override
    public void setDeleteMediaIds(long[] mediaIds) {
    }

    @Override
    public void setRelationShip(MutableLiveData<String> relationShip) {
    }

    @Override
    public void initMenuItem(Menu item) {
    }

    @Override
    public void initSetting(BaseFragment fragment) {
    }

    @Override
    public MutableLiveData<Boolean> getIsFaceMode() {
        return null;
    }
}
