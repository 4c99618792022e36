/*
 * Feeds a grid with the share album's sharers, one cell per entry in its own copied list. getView
 * builds a cell once through ViewHolder and, for every row, sets the default icon, the name from
 * getDisplayName and a delete mark. The name is the "myself" string for this account and otherwise
 * UserInfoCache's display name: alias, else nickname, else the id. The mark is shown and wired
 * only while isDeletable holds, which needs action mode and the owner flag together.
 * setInActionMode redraws every cell, so the marks appear or vanish at once.
 */
package com.miui.gallery.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharers of a share album in the share page's grid (written from its callers): each shows an icon and the name
 * that {@link UserInfoCache} knows (this account as "myself"). In action mode the owner sees a delete mark on every
 * sharer but the owner, and tapping it tells the {@link SharerOnItemDeleteClickListener}.
 */
public class ShareUserAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final Bundle mArguments;
    private final String mAccountName;
    private final boolean mIsOwner;
    /**
     * The adapter's own copy, so later changes to the caller's list show only after another
     * setShareUsers call.
     */
    private final List<CloudUserCacheEntry> mShareUsers = new ArrayList<>();
    private SharerOnItemDeleteClickListener mOnItemDeleteClickListener;
    private boolean mInActionMode;
    private GridView mGridView;

    public ShareUserAdapter(Activity activity, Bundle arguments, String accountName, boolean isOwner) {
        mActivity = activity;
        mArguments = arguments;
        mAccountName = accountName;
        mIsOwner = isOwner;
    }

    /**
     * A null list empties the grid rather than failing.
     */
    public void setShareUsers(List<CloudUserCacheEntry> users) {
        mShareUsers.clear();
        if (users != null) {
            mShareUsers.addAll(users);
        }
        notifyDataSetChanged();
    }

    public SharerOnItemDeleteClickListener getOnItemDeleteClickListener() {
        return mOnItemDeleteClickListener;
    }

    public void setOnItemDeleteClickListener(SharerOnItemDeleteClickListener listener) {
        mOnItemDeleteClickListener = listener;
    }

    public boolean isInActionMode() {
        return mInActionMode;
    }

    public void setInActionMode(boolean inActionMode) {
        // Passing the current value again does not redraw.
        if (mInActionMode != inActionMode) {
            mInActionMode = inActionMode;
            notifyDataSetChanged();
        }
    }

    public void setGridView(GridView gridView) {
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        return mShareUsers.size();
    }

    @Override
    public CloudUserCacheEntry getItem(int position) {
        return mShareUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an entry's id changes whenever the list is reordered or
        // replaced.
        return position;
    }

    /** The owner may delete any sharer but themselves, and only in action mode. */
    boolean isDeletable(CloudUserCacheEntry entry) {
        return mInActionMode && mIsOwner && !TextUtils.equals(entry.mUserId, mAccountName);
    }

    String getDisplayName(CloudUserCacheEntry entry) {
        // TextUtils.equals counts two nulls as equal, so an entry with a null id shows as "myself"
        // when the account name is also null.
        if (TextUtils.equals(entry.mUserId, mAccountName)) {
            return mActivity.getString(R.string.share_it_share_user_myself);
        }
        return UserInfoCache.getInstance().getDisplayUserName(entry.mUserId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell carries the previous row's name and mark, which is why every field below
        // is set again for each row.
        if (convertView == null) {
            holder = new ViewHolder(mActivity);
            convertView = holder.mRoot;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CloudUserCacheEntry entry = getItem(position);
        holder.mName.setText(getDisplayName(entry));
        holder.mIcon.setImageResource(R.drawable.share_user_default_icon);
        boolean deletable = isDeletable(entry);
        holder.mDelete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        // Clearing the listener drops a recycled cell's hold on the previous row's entry. The
        // listener field is read at tap time, so a listener set after drawing still hears the tap.
        holder.mDelete.setOnClickListener(deletable ? v -> {
            if (mOnItemDeleteClickListener != null) {
                mOnItemDeleteClickListener.onItemDeleteClick(entry.mUserId);
            }
        } : null);
        return convertView;
    }

    private static class ViewHolder {
        final View mRoot;
        final ImageView mIcon;
        final TextView mName;
        final ImageView mDelete;

        ViewHolder(Activity activity) {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout iconFrame = new FrameLayout(activity);
            mIcon = new ImageView(activity);
            iconFrame.addView(mIcon);
            mDelete = new ImageView(activity);
            mDelete.setImageResource(R.drawable.delete_from_album_icon);
            // The FrameLayout draws later children on top, so the mark sits over the icon's top
            // end corner.
            iconFrame.addView(mDelete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            root.addView(iconFrame);
            mName = new TextView(activity);
            mName.setSingleLine(true);
            mName.setGravity(Gravity.CENTER_HORIZONTAL);
            root.addView(mName);
            mRoot = root;
        }
    }
}
