package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ui.album.common.AlbumTabToolItemBean;
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean;
import com.miui.gallery.ui.featured.data.CreationData;
import com.miui.gallery.ui.featured.data.MoreData;

/**
 * One row of the creation and "more" pages (layouts creation_item and more_item): the entry's icon, its title
 * and, for a "more" entry, its count.
 */
public class CreationItemLayout extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mNum;

    public CreationItemLayout(Context context) {
        super(context);
    }

    public CreationItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.iv_icon);
        mTitle = findViewById(R.id.tv_title);
        mNum = findViewById(R.id.tv_num);
    }

    /** A creation entry: its icon (a drawable, else the media editor's icon URI) and name. */
    public void bindData(Activity activity, CreationData data) {
        if (data == null) {
            return;
        }
        if (data.getIconDrawable() != 0) {
            mIcon.setImageResource(data.getIconDrawable());
        } else {
            mIcon.setImageURI(data.mIconResUri);
        }
        mTitle.setText(data.getNameRes() > 0 ? getResources().getString(data.getNameRes()) : data.getName());
        mNum.setText(null);
    }

    /** A "more" entry: a media group, the recently deleted page or an AI album, with its count. */
    public void bindData(Activity activity, MoreData data) {
        if (data == null) {
            return;
        }
        MediaGroupTypeViewBean group = data.getMediaGroupTypeViewBean();
        AlbumTabToolItemBean trash = data.getTrashTypeViewBean();
        if (group != null) {
            mIcon.setImageResource(group.getCoverResId());
            mTitle.setText(group.getTitle());
            mNum.setText(String.valueOf(group.getMediaNum()));
        } else if (trash != null) {
            mIcon.setImageDrawable(null);
            mTitle.setText(trash.getTitle());
            mNum.setText(trash.getSubTitle());
        } else if (data.getTagsAlbumItemViewBean() != null) {
            mIcon.setImageResource(data.getTagsAlbumItemViewBean().getIconRes());
            mTitle.setText(data.getTagsAlbumItemViewBean().getTitle());
            mNum.setText(String.valueOf(data.getTagsAlbumItemViewBean().getMediaCount()));
        }
    }
}
