/*
 * Binds a cursor of the listed columns to square image cells in a plain list grid. Each cell takes
 * its image path from the first column of three that is not empty, and a checked cell shows a tint
 * while it is activated.
 */
package com.miui.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.glide.BindImageHelper;

/**
 * The plain grid of an album's media over a cursor of {@link #PROJECTION}: one square thumbnail a medium (its
 * local file, else its thumbnail file, else its micro thumbnail), the medium's id as the item's id; a checked
 * item is drawn activated.
 */
public class AlbumDetailSimpleAdapter extends CursorAdapter {
    /**
     * The column order is fixed, since bindView reads columns by index into this array.
     */
    public static final String[] PROJECTION = {
            "_id", "microthumbfile", "alias_create_time", "mimeType", "duration", "size", "localGroupId",
            "exifOrientation", "serverType", "title", "fileName", "localFlag", "serverId", "secretKey",
            "thumbnailFile", "localFile"
    };
    /**
     * These indexes must match the places of microthumbfile, thumbnailFile and localFile in
     * PROJECTION.
     */
    private static final int COLUMN_MICRO_THUMBNAIL = 1;
    private static final int COLUMN_THUMBNAIL_FILE = 14;
    private static final int COLUMN_LOCAL_FILE = 15;
    private static final int CHECKED_TINT = 0x660A84FF;

    public AlbumDetailSimpleAdapter(Context context) {
        // The adapter starts with no cursor and flags 0, so it does not requery by itself; the
        // caller supplies the cursor later.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ImageView view = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Passing the width spec as the height too makes every cell a square as wide as
                // its column.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        StateListDrawable checkedForeground = new StateListDrawable();
        // The tint is drawn only in the activated state.
        checkedForeground.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(CHECKED_TINT));
        view.setForeground(checkedForeground);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String path = cursor.getString(COLUMN_LOCAL_FILE);
        if (TextUtils.isEmpty(path)) {
            path = cursor.getString(COLUMN_THUMBNAIL_FILE);
        }
        if (TextUtils.isEmpty(path)) {
            path = cursor.getString(COLUMN_MICRO_THUMBNAIL);
        }
        // With a null download uri, only files already on the device are loaded.
        BindImageHelper.bindImage(path, null, DownloadType.MICRO, (ImageView) view, GlideOptions.microThumbOf());
    }
}
