/*
 * Lists search tags inside a picker and turns a tag click into a picking page for that tag. The
 * page is either a cloud AI album detail opened from the row's intent URI or, when cloud AI albums
 * are off, a local album detail or a view intent. Both paths use request code 1, so
 * onActivityResult can add the returned picks to the parent wrapper's view model and then pass the
 * result on to that wrapper.
 */
package com.miui.gallery.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.picker.helper.PickerRouterKt;
import com.miui.gallery.search.core.display.OnActionClickListener;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.resultpage.TagListFragment;
import com.miui.gallery.search.utils.SearchUtils;
import com.miui.gallery.util.LiveDataBus;
import com.miui.gallery.util.anim.FolmeUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;

public class PickTagListFragment extends TagListFragment {
    @Override
    public OnActionClickListener getOnActionClickListener(Context activityContext) {
        return new OnActionClickListener() {
            @Override
            public void onClick(View view, int position, final Object data, Bundle options) {
                // The data object must be a ListSuggestionCursor positioned on the clicked row,
                // because both branches cast it and read its current suggestion.
                if (!SearchUtils.useCloudAIAlbum()) {
                    enterLocalTagSearchImageResult(view, data);
                } else {
                    enterTagSearchImageResult(view, Uri.parse(((ListSuggestionCursor) data).getCurrent().getIntentActionURI()));
                }
            }
        };
    }

    public final void enterTagSearchImageResult(View view, final Uri uri) {
        FolmeUtil.setFakeTouchAnim(view, 0.9f, 200L);
        Intent intent = new Intent();
        intent.setClass(getActivity(), PickSearchAlbumDetailActivity.class);
        intent.setData(uri);
        intent.putExtra("ai_album", true);
        // Request code 1 is the value onActivityResult checks before it takes the returned picks.
        startActivityForResult(intent, 1);
    }

    public final void enterLocalTagSearchImageResult(View view, final Object data) {
        ListSuggestionCursor clusterMetaCursor = (ListSuggestionCursor)data;
        Uri intentBaseUri = Uri.parse(clusterMetaCursor.getCurrent().getIntentActionURI());
        String mediaIds = clusterMetaCursor.getCurrent().getSuggestionMediaIds();
        FolmeUtil.setFakeTouchAnim(view, 0.9f, 200L);
        if (intentBaseUri != null) {
            Intent intent;
            String albumId = intentBaseUri.getQueryParameter("id");
            String albumName = intentBaseUri.getQueryParameter("query");
            String photoSelection = intentBaseUri.getQueryParameter("querySelection");
            // A non-empty media id string opens the album detail picker, with the ids sent over
            // the bus rather than in the intent. Otherwise a plain ACTION_VIEW intent carries the
            // whole URI.
            if (!TextUtils.isEmpty(mediaIds)) {
                intent = new Intent();
                intent.setClass(getActivity(), PickAlbumDetailActivity.class);
                intent.putExtra("album_name", albumName);
                // The id query parameter must be a decimal number, since Long.valueOf throws
                // NumberFormatException on a null or non-numeric value.
                intent.putExtra("album_id", Long.valueOf(albumId));
                intent.putExtra("photo_selection", photoSelection);
                // postValue on the media_ids channel is delivered asynchronously, and it is posted
                // before the activity is started.
                LiveDataBus.get().with("media_ids").postValue(mediaIds);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(intentBaseUri);
            }
            // Setting the package limits resolution to this app, so the ACTION_VIEW intent is
            // handled only by the gallery's own activities.
            intent.setPackage(GalleryApp.sGetAndroidContext().getPackageName());
            intent.putExtra("ai_album", true);
            startActivityForResult(intent, 1);
        } else {
            DefaultLogger.e("PickTagListFragment", "error goto ai album");
        }
    }

    /**
     * The page opened for a tag or place picks in an activity of its own: its pick joins this picker's, and the
     * list's page ends on it as on a result of a page of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nearest base parent is cast to BaseWrapperPickerFragment, so this fragment has to
        // sit inside such a wrapper.
        BaseWrapperPickerFragment wrapper = (BaseWrapperPickerFragment) PickerRouterKt.findBaseParentFragment(this);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<BasePickItem> picked = data.getParcelableArrayListExtra("internal_simple_picker_result");
            // A missing result list adds nothing to the view model, but the wrapper is still told
            // that the page finished.
            if (picked != null) {
                wrapper.getViewModel().pick(picked);
            }
            wrapper.onFragmentResult(requestCode, resultCode, data);
        }
    }
}
