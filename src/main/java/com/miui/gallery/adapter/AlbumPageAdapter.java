/*
 * Turns album rows from a cursor into list item views of two kinds: face albums use the face
 * layout and every other album uses the normal layout. getItemViewType decides the layout in
 * newView, and bindView then branches on the view's class, so the two must agree for a given row.
 * Image display options are built from the shared builder in initDisplayImageOptions. Cloud-sync
 * state is kept in a static flag shared by all instances, and pick mode changes the indicators and
 * the force-top icon.
 */
package com.miui.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ui.AlbumPageListFaceItem;
import com.miui.gallery.ui.AlbumPageListItemBase.AlbumType;
import com.miui.gallery.ui.AlbumPageListNormalItem;
import com.miui.gallery.util.SyncUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AlbumPageAdapter extends AlbumListAdapterBase {
    public static final String TAG = "AlbumPageAdapter";

    public static final int ITEM_VIEW_TYPE_NORMAL = 0;
    public static final int ITEM_VIEW_TYPE_FACE = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    /**
     * Static, so every adapter instance reads the same value, and each new adapter's constructor
     * overwrites it with the current sync state.
     */
    private static boolean sIsGalleryCloudSyncable;

    private Context mContext;
    private boolean mIsInPickMode;

    private DisplayImageOptions mDisplayVideoOption;
    private DisplayImageOptions mDisplayFaceOption;

    @Override
    protected void initDisplayImageOptions() {
        super.initDisplayImageOptions();
        mDisplayImageOptionBuilder.showStubImage(R.drawable.default_video_album_cover);
        mDisplayVideoOption = mDisplayImageOptionBuilder.build();

        mDisplayImageOptionBuilder.showStubImage(0);
        mDisplayImageOptionBuilder.cacheInMemory(true);
        mDisplayFaceOption = mDisplayImageOptionBuilder.build();
    }

    public AlbumPageAdapter(Context context) {
        super(context);
        mContext = context;
        sIsGalleryCloudSyncable = SyncUtil.isGalleryCloudSyncable(mContext);
    }

    public void updateGalleryCloudSyncableState() {
        boolean isGalleryCloudSyncable = SyncUtil.isGalleryCloudSyncable(mContext);
        // The list is redrawn only when the sync state actually changes, so repeated calls with no
        // change cost nothing.
        if(sIsGalleryCloudSyncable != isGalleryCloudSyncable) {
            sIsGalleryCloudSyncable = isGalleryCloudSyncable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the row's item id, so a face album keeps its layout wherever it
        // appears in the list.
        return isFaceAlbum(getItemId(position))? ITEM_VIEW_TYPE_FACE : ITEM_VIEW_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if (getItemViewType(cursor.getPosition()) == ITEM_VIEW_TYPE_NORMAL) {
            return LayoutInflater.from(context).inflate(R.layout.album_page_list_normal_item, parent, false);
        }
        return LayoutInflater.from(context).inflate(R.layout.album_page_list_face_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Padding is set on every bind because rows are recycled. Row 0 gets the top spacing and
        // every other row is reset to 0, so a recycled first-row view does not keep its extra gap.
        view.setPadding(0, getItemPaddingTop(cursor.getPosition()), 0, 0);
        if (view instanceof AlbumPageListNormalItem) {
            AlbumPageListNormalItem albumItem = ((AlbumPageListNormalItem) view);
            final int position = cursor.getPosition();
            albumItem.bindCommonInfo(getAlbumName(cursor), getAlbumCount(cursor));
            albumItem.bindImage(getLocalPath(position), getDownloadUri(position), isVideoAlbum(cursor) ? mDisplayVideoOption : mDisplayImageOption);
            if (isOtherShareAlbum(cursor)) {
                ShareAlbum shareAlbum = getShareAlbumInfo(position);
                // A formatted owner label is shown only when the owner name is non-empty.
                // Otherwise the item gets the SHARE type with no text.
                if (shareAlbum != null && !TextUtils.isEmpty(shareAlbum.getOwerName())) {
                    if (isBabyAlbum(cursor)) {
                        albumItem.bindType(AlbumType.SHARE, context.getString(R.string.album_others_share_baby_info_format, shareAlbum.getOwerName()));
                    } else {
                        albumItem.bindType(AlbumType.SHARE, context.getString(R.string.album_others_share_info_format, shareAlbum.getOwerName()));
                    }
                } else {
                    albumItem.bindType(AlbumType.SHARE, null);
                }
            } else if (isBabyAlbum(position)) {
                albumItem.bindType(AlbumType.BABY, context.getString(R.string.album_type_baby));
            } else if (isOwnerShareAlbum(cursor)) {
                ShareAlbum shareAlbum = getShareAlbumInfo(position);
                if (shareAlbum != null) {
                    albumItem.bindType(AlbumType.OWNER, context.getResources().getQuantityString(R.plurals.album_already_share_user_count, shareAlbum.mUserCount, shareAlbum.mUserCount));
                }
            } else if (isSystemAlbum(position)) {
                albumItem.bindType(AlbumType.SYSTEM, null);
            } else {
                albumItem.bindType(AlbumType.NORMAL, null);
            }
            // The auto-upload flag is read through a cursor fetched by position rather than the
            // bind cursor.
            albumItem.bindIndicator(isRecentAlbum(cursor), isVideoAlbum(cursor), isAutoUploadedAlbum(getCursorByPosition(position)), mIsInPickMode);
            albumItem.bindForceTopIcon(isForceTypeTime(cursor));
            albumItem.bindHiddenMask(isHiddenAlbum(position));
        } else {
            AlbumPageListFaceItem albumItem = (AlbumPageListFaceItem) view;
            albumItem.bindCommonInfo(getAlbumName(cursor), getAlbumCount(cursor));
            albumItem.bindImageAndAlbumCount(getPeopleFaceCover(), mDisplayFaceOption);
            albumItem.bindType(AlbumType.SYSTEM, context.getString(R.string.album_type_system));
            albumItem.bindForceTopIcon(isForceTypeTime(cursor));
        }
    }

    private int getItemPaddingTop(int position) {
        return position == 0 ? mContext.getResources().getDimensionPixelSize(R.dimen.vertical_spacing_secondary)
                : 0;
    }

    public void setInPickMode(boolean isIn) {
        mIsInPickMode = isIn;
    }

    @Override
    public boolean isAutoUploadedAlbum(int position) {
        // While cloud sync is off, no album is reported as auto-uploaded, whatever the row data
        // says.
        if (!sIsGalleryCloudSyncable) {
            return false;
        }
        return super.isAutoUploadedAlbum(position);
    }

    /**
     * Advances the cursor once before reading, so the cursor must sit just before the first wanted
     * row, and it is left further along afterwards. Names are joined with the separator while the
     * total width fits. For example, with a 100px limit, a first name of 40, a separator of 5 and
     * next names of 30 each: 40+5+30=75 fits, then 75+5+30=110 does not, so two names are
     * returned. A first name wider than the limit is returned alone and is not shortened.
     */
    public String getFormedNameNotExceedMaxWidth(Cursor cursor, TextView view, int limitedWidthResId) {
        TextPaint paint = view.getPaint();
        int limitedWidth = mContext.getResources().getDimensionPixelSize(limitedWidthResId);
        cursor.moveToNext();
        String name = getAlbumName(cursor);
        float albumNameLenth = paint.measureText(name);
        if (albumNameLenth > limitedWidth) {
            return name;
        }

        String nameSplit = mContext.getString(R.string.name_split);
        float separatorLength = paint.measureText(nameSplit);
        float curAlbumNamesLength = albumNameLenth;
        StringBuilder realUseAlbumNames = new StringBuilder(name);

        // Append further album names while the joined text still fits the width
        while (cursor.moveToNext()) {
            // Stops before measuring the next name when even the separator would overflow.
            if (curAlbumNamesLength + separatorLength > limitedWidth) {
                name = realUseAlbumNames.toString();
                return name;
            }

            String temp = getAlbumName(cursor);
            albumNameLenth = paint.measureText(temp);

            if (curAlbumNamesLength + separatorLength + albumNameLenth > limitedWidth) {
                name = realUseAlbumNames.toString();
                return name;
            }

            curAlbumNamesLength += separatorLength + albumNameLenth;

            realUseAlbumNames.append(nameSplit).append(temp);
        }

        name = realUseAlbumNames.toString();
        return name;
    }

    @Override
    protected boolean isForceTypeTime(Cursor cursor) {
        // In pick mode, local albums never show the force-top icon.
        if (mIsInPickMode && isLocalAlbum(cursor)){
            return false;
        }
        return super.isForceTypeTime(cursor);
    }
}
