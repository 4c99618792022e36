/*
 * Hosts one album-list picker page, chosen by the "extra_to_type" argument, and finishes itself
 * when it cannot build that page. onCreate calls initPage, which reads the arguments, takes
 * uriData back from them if the constructor did not set it, starts the matching child fragment and
 * records the title that updateMainTitle later passes to the BackDecor. When a pick is done, the
 * view model's saved result becomes the activity result and the page finishes.
 */
package com.miui.gallery.picker.wrapper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.picker.PickLocationListFragment;
import com.miui.gallery.picker.PickTagListFragment;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.decor.BackDecor;
import com.miui.gallery.picker.decor.Decor;
import com.miui.gallery.ui.album.picker.ai.PickAIAlbumFragment;
import com.miui.gallery.ui.album.picker.other.PickOtherAlbumFragment;
import com.miui.gallery.util.ResourceUtils;

public class PickAlbumWrapper extends BaseWrapperPickerFragment {

    public String mTitle = "";
    public Uri uriData;

    public PickAlbumWrapper() {
        super();
    }

    /**
     * The uri is also stored in the arguments, so initPage can read it back when only the
     * no-argument constructor ran.
     */
    public PickAlbumWrapper(Bundle args, Uri uriData) {
        super();
        setArguments(args);
        this.uriData = uriData;
        if (args != null) {
            args.putParcelable("picker_wrapper_uri_data", uriData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage();
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
    }

    public final void initPage() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            finish();
            return;
        }
        if (uriData == null) {
            uriData = bundle.getParcelable("picker_wrapper_uri_data");
        }
        // A missing type defaults to -1, and it falls into the default branch along with any
        // unknown type, which finishes the page. For example, 1003 starts the other-album list.
        int toType = bundle.getInt("extra_to_type", -1);
        switch (toType) {
            case 1003:
                startFragment(new PickOtherAlbumFragment(), "StoryMoviePickFragment", false, true);
                mTitle = ResourceUtils.getString(R.string.other_album);
                break;
            case 1005:
                startFragment(new PickAIAlbumFragment(), "StoryMoviePickFragment", false, true);
                mTitle = ResourceUtils.getString(R.string.album_ai_page_title);
                break;
            case 1006:
                if (uriData == null) {
                    finish();
                    return;
                }
                // The location and tag lists read their source from the intent data, so a type
                // query parameter is added to the uri before the fragment starts. Without uriData,
                // these two types finish instead.
                getIntent().setData(uriData.buildUpon().appendQueryParameter("type", "locationList").build());
                startFragment(new PickLocationListFragment(), "StoryMoviePickFragment", false, true);
                mTitle = ResourceUtils.getString(R.string.album_name_locations);
                break;
            case 1007:
                if (uriData == null) {
                    finish();
                    return;
                }
                getIntent().setData(uriData.buildUpon().appendQueryParameter("type", "tagList").build());
                startFragment(new PickTagListFragment(), "StoryMoviePickFragment", false, true);
                mTitle = ResourceUtils.getString(R.string.album_name_tags);
                break;
            default:
                finish();
                break;
        }

    }

    @Override
    public Decor onCreateDecor() {
        return new BackDecor(this);
    }

    @Override
    public void updateMainTitle() {
        mDecor.setPickerTitle(mTitle);
    }

    @Override
    public void onDone(int doneType) {
        done(doneType);
    }

    /**
     * The result carries the pick, as the album page's does.
     */
    public void done(int resultCode) {
        // setResult must come before finish so the caller receives both the resultCode and the
        // saved pick.
        Intent result = new Intent();
        result.putExtras(mViewModel.saveResult());
        setResult(resultCode, result);
        finish();
    }

    @Override
    public int getThemeRes() {
        return R.style.GalleryTheme_Picker_BackDecor;
    }

}
