/*
 * Face-folder list adapter with two fixed rows ahead of the folders: position 0 is an ignore-face
 * entry and position 1 a create-new-face entry. getItemViewType maps positions to TYPE_IGNORE,
 * TYPE_ENTER or 0, and bindCustomView uses that type to choose each fixed row's drawable and text,
 * set through the ViewHolder kept as the view's tag.
 */
package com.miui.gallery.ui.renameface;

import android.content.Context;
import android.view.View;

import com.miui.gallery.R;

class RenameFromFaceAlbumAdapter extends FaceFolderAdapter {
    /**
     * Three types: 0 for ordinary folder rows (position 2 onward) plus the two fixed entries.
     */
    public static final int VIEW_TYPE_COUNT = 3;
    public static final int TYPE_ENTER = 1;
    public static final int TYPE_IGNORE = 2;

    public RenameFromFaceAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    protected int getHeaderViewTypeCount() {
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
    	if(position == 0) return TYPE_IGNORE;
    	else if(position == 1) return TYPE_ENTER;
    	return 0;
    }
		
    @Override
    protected void bindCustomView(int position, View convertView) {
        int type = getItemViewType(position);
        if (type == TYPE_ENTER) {
            ViewHolder viewHodler = (ViewHolder)convertView.getTag();
            viewHodler.mAvartarImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.face_new_name));
            viewHodler.mNameTextView.setText(R.string.create_new_face);
        } else if (type == TYPE_IGNORE) {
        	ViewHolder viewHodler = (ViewHolder)convertView.getTag();
            viewHodler.mAvartarImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ignore_face));
            viewHodler.mNameTextView.setText(R.string.ignore_face);
        }
    }
}
