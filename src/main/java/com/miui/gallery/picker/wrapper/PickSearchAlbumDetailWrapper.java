/*
 * Hosts a picker album detail page for a search result uri and finishes when the uri cannot be
 * used. onCreate accepts only a uri whose last segment is "result" and that has a type query
 * parameter. It appends that type again, puts the uri on the intent and keeps its title for
 * updateSubTitle to show. After inflation, the album_detail fragment is used both as the detail
 * implementation and as the select-all decor.
 */
package com.miui.gallery.picker.wrapper;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail;
import com.miui.gallery.picker.albumdetail.ISelectAllDecor;

public class PickSearchAlbumDetailWrapper extends PickAlbumDetailBaseWrapper {

    public Uri mUri;
    public String mAlbumName;

    public PickSearchAlbumDetailWrapper(Bundle args, Uri uri) {
        super();
        setArguments(args);
        mUri = uri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mUri == null || mUri.getLastPathSegment() == null) {
            finish();
            return;
        }
        // Only a "result" uri carries the type to pick from
        String from = null;
        if ((mUri.getLastPathSegment()).equals("result")) {
            from = mUri.getQueryParameter("type");
        }
        if (from == null) {
            finish();
            return;
        }
        mUri = mUri.buildUpon().appendQueryParameter("type", from).build();
        getIntent().setData(mUri);
        mAlbumName = mUri.getQueryParameter("title");
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);

        // Both fields point at the same fragment, so it must implement both interfaces or these
        // casts throw ClassCastException.
        mAlbumDetailImpl = (IPickAlbumDetail) getSupportFragmentManager().findFragmentById(R.id.album_detail);
        mISelectAllDecor = (ISelectAllDecor) getSupportFragmentManager().findFragmentById(R.id.album_detail);
        getMItemStateListener();
    }

    @Override
    public void updateSubTitle() {
        if (!TextUtils.isEmpty(mAlbumName)) {
            mDecor.setTitle(mAlbumName);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_pick_search_album_detail_wrapper;
    }
}
