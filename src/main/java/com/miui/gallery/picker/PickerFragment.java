package com.miui.gallery.picker;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.picker.helper.PickViewModelFactory;
import com.miui.gallery.ui.BaseMediaFragment;

import java.util.List;

/**
 * The base of the picker's media grids (the preview of the picked media, a collection's media):
 * a media screen that shares the picking activity's {@link PickViewModel} (the pick, its limits and the
 * selection) in {@link #mViewModel}, says which media it shows (uri, selection, order) and hands the pick
 * on to the photo page it opens. Its getters are read as properties by the Kotlin grids.
 */
public abstract class PickerFragment extends BaseMediaFragment {
    public PickViewModel mViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = (FragmentActivity) context;
        mViewModel = new ViewModelProvider(activity,
                new PickViewModelFactory(activity, activity.getIntent().getExtras(), activity))
                .get(PickViewModel.class);
    }

    public PickViewModel getViewModel() {
        return mViewModel;
    }

    /** The media that the grid shows. */
    public abstract Uri getUri();

    public abstract String getSelection();

    public abstract String[] getSelectionArgs();

    public abstract String getSortOrder();

    /** Whether a burst shows as one item. */
    public abstract boolean supportFoldBurstItems();

    /** Called when the pick changed, to show the new check states. */
    public abstract void onPickDataChange();

    /** The media that the photo page opened from the grid shows: the grid's own. */
    public Uri getPreviewUri() {
        return getUri();
    }

    /** How many items the pick may hold. */
    public int getLimitForPicker() {
        return mViewModel.getMCapacity();
    }

    /** The items picked so far, for the photo page to show as checked. */
    public List<BasePickItem> getPickItemsFromPicker() {
        return mViewModel.getResultList();
    }

    /** Whether the grid's items are faces; the media grids show media. */
    public boolean isPreviewFace() {
        return false;
    }
}
