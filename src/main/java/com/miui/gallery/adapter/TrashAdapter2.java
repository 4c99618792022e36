package com.miui.gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.miui.gallery.R;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashTimeUtils;
import com.miui.gallery.trash.TrashUtils;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.ui.TrashGridItem;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The trash page's grid (ui.TrashFragment2): one cell a deleted item, newest deletion first as the trash view
 * model hands the list, each with its thumbnail (the file in the trash, else its micro thumbnail) and the days
 * that it has left there. Stable ids are the items' cloud ids. Written from the trash page's calls.
 */
public class TrashAdapter2 extends BaseMediaAdapter implements CheckableAdapter {
    /** The secret album's local id: its items open only after the password. */
    private static final long SECRET_ALBUM_ID = -1000L;

    private List<TrashBinItem> mItems = Collections.emptyList();
    private TrashUtils.UserInfo mUserInfo;
    private boolean mInChoiceMode;

    public TrashAdapter2(Context context) {
        super(context);
    }

    /** Shows this list (the view model's, already sorted). */
    public void setTrashList(List<TrashBinItem> items) {
        mItems = items == null ? Collections.emptyList() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setUserInfo(TrashUtils.UserInfo userInfo) {
        mUserInfo = userInfo;
        notifyDataSetChanged();
    }

    /** The cells hide their days left while items are being checked. */
    public void enterChoiceMode() {
        mInChoiceMode = true;
        notifyDataSetChanged();
    }

    public void exitChoiceMode() {
        mInChoiceMode = false;
        notifyDataSetChanged();
    }

    public TrashBinItem getTrashBinItem(int position) {
        return mItems.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getTrashBinItem(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return getTrashBinItem(position).getId();
    }

    @Override
    public long getItemKey(int position) {
        return getTrashBinItem(position).getCloudId();
    }

    public boolean isSecretPosition(int position) {
        return getTrashBinItem(position).getAlbumLocalId() == SECRET_ALBUM_ID;
    }

    @Override
    public String getSha1(int position) {
        return getTrashBinItem(position).getSha1();
    }

    @Override
    public String getMimeType(int position) {
        return getTrashBinItem(position).getMimeType();
    }

    /** The item's file in the trash; a secret item's file is encrypted and shows its micro thumbnail instead. */
    @Override
    public String getOptimalThumbFilePath(int position) {
        return isSecretPosition(position) ? null : getTrashBinItem(position).getTrashFilePath();
    }

    @Override
    public String getMicroThumbFilePath(int position) {
        TrashBinItem item = getTrashBinItem(position);
        return getMicroPath(item.getMicroPath(), item.getSha1());
    }

    @Override
    public String getOriginFilePath(int position) {
        return getOptimalThumbFilePath(position);
    }

    @Override
    public long getCreateTime(int position) {
        return getTrashBinItem(position).getMixedDateTime();
    }

    @Override
    public String getLocation(int position) {
        return null;
    }

    @Override
    public long getFileLength(int position) {
        return getTrashBinItem(position).getSize();
    }

    @Override
    public int getImageWidth(int position) {
        return getTrashBinItem(position).getImageWidth();
    }

    @Override
    public int getImageHeight(int position) {
        return getTrashBinItem(position).getImageHeight();
    }

    @Override
    public long getDuration(int position) {
        return getTrashBinItem(position).getDuration();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.trash_grid_item);
    }

    @Override
    public void doBindViewHolder(BaseViewHolder holder, int position) {
        if (!(holder.itemView instanceof TrashGridItem)) {
            return;
        }
        TrashGridItem gridItem = (TrashGridItem) holder.itemView;
        if (mGridItem == null) {
            mGridItem = gridItem;
        }
        TrashBinItem item = getTrashBinItem(position);
        String path = getBindImagePath(position);
        gridItem.bindImage(TextUtils.isEmpty(path) ? null : path, null, getRequestOptions(position),
                getPreviewRequestOptions(position));
        gridItem.bindIndicator(item.getMimeType(), item.getDuration(), null);
        gridItem.bindRemainTime(TrashTimeUtils.getRetentionTime(System.currentTimeMillis(), mUserInfo, item),
                mInChoiceMode);
        gridItem.setContentDescription(item.getFileName());
    }

    @Override
    public View getCheckableView(View itemView) {
        return itemView instanceof MicroThumbGridItem ? ((MicroThumbGridItem) itemView).getCheckBox() : null;
    }

    @Override
    public View getBackgroundMask(View itemView) {
        return itemView instanceof MicroThumbGridItem ? ((MicroThumbGridItem) itemView).getBackgroundMask() : null;
    }
}
