/*
 * Shows an album's sharers as a grid inside a preference screen, with an edit button for the
 * owner. setOwner and setFragment must be called before the view is bound. Binding uses the owner
 * flag to hide the button and hands the button to the manage fragment. The adapter inherited from
 * the base class is cast to ShareUserAdapter and must be one.
 */
package com.miui.gallery.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.miui.gallery.R;

public class SharerGridPreference extends GridPreferenceBase {
    public  GridView grid;
    public ShareAlbumManageFragment mFragment;
    /**
     * Defaults to false, so the edit button is hidden unless setOwner(true) runs before binding.
     */
    public Boolean mIsOwner = false;
    public ImageView mEditButton = null;

    public SharerGridPreference(Context context) {
        this(context, null);
    }

    public SharerGridPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharerGridPreference(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.share_album_user_grid_pref_view;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        grid = (GridView)holder.findViewById(R.id.sharer_grid_view);
        mEditButton = (ImageView)holder.findViewById(R.id.share_album_edit_sharer_button);
        ((ShareUserAdapter) this.mAdapter).setGridView(grid);
        grid.setAdapter((ShareUserAdapter)this.mAdapter);
        // For non-owners the edit button is removed from the layout, not just made invisible.
        if (!mIsOwner) {
            mEditButton.setVisibility(View.GONE);
        }
        // The fragment receives the button on every bind, so it always holds the most recently
        // bound view.
        mFragment.setEditButton(mEditButton);
    }

    public void setFragment(ShareAlbumManageFragment fragment){
        this.mFragment = fragment;
    }

    public void setOwner(Boolean isOwner) {
        this.mIsOwner = isOwner;
    }
    public void updateWidth(Context context){
        // Before the first bind the grid is null and this does nothing. Column width comes from
        // the sharer icon size dimension.
        if(context != null && grid != null)
            grid.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.share_album_sharer_icon_size));

    }
}
