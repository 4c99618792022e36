/*
 * List adapter over face folders whose first row is a fixed entry for creating a new face name.
 * getItemViewType marks position 0 as TYPE_ENTER and every other row as type 0, and bindCustomView
 * fills only that entry's avatar and label through the ViewHolder stored as the row's tag.
 */
package com.miui.gallery.ui.renameface;

import android.content.Context;
import android.view.View;

import com.miui.gallery.R;

class FaceAlbumRenameAdapter extends FaceFolderAdapter {
    public static final int VIEW_TYPE_COUNT = 2;
    public static final int TYPE_ENTER = 1;
    private FaceAlbumRenameHandler mHandler = null;

    public FaceAlbumRenameAdapter(Context context, FaceAlbumRenameHandler handler) {
        super(context);
        mHandler = handler;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected int getHeaderViewTypeCount() {
        // One header row, matching the single TYPE_ENTER position 0.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ENTER : 0;
    }

    @Override
    protected void bindCustomView(int position, View convertView) {
        if (getItemViewType(position) == TYPE_ENTER) {
            ViewHolder viewHodler = (ViewHolder)convertView.getTag();
            viewHodler.mAvartarImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.face_new_name));
            viewHodler.mNameTextView.setText(R.string.create_new_face);
        }
    }
}
