/*
 * A card view for one backup source. initView inflates the item layout and routes both button
 * clicks back to this view. setUIData fills the icon and texts from a BackUpItemInfo, and
 * setBackupStatus switches the card between a turn-on state and a manage state. Clicks go to an
 * ItemButtonClickListener supplied by the caller. setUIData and setBackupStatus touch different
 * views, so they can be called in either order.
 */
package com.miui.gallery.ui.globalbackup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.util.anim.FolmeUtil;
import com.miui.gallery.widget.RoundedFrameLayout;

import miuix.appcompat.app.AppCompatActivity;

public class BackupSelectItemView extends FrameLayout implements View.OnClickListener {
    public AppCompatActivity mContext;
    public RoundedFrameLayout mLayout;
    public ItemButtonClickListener mItemButtonClickListener;
    public ImageView mBackUpIcon;
    public ImageView mBackupStatusTag;
    public TextView mBackUpName;
    public TextView mBackUpDescription;
    public TextView mTurnBtn;
    public TextView mManagerBtn;
    public BackUpItemInfo mInfo;
    /**
     * setBackupStatus compares against this value, so a first call with false returns early and
     * leaves the layout's own visibilities in place.
     */
    public volatile boolean mBackupStatus = false;

    public BackupSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        // The cast requires a view inflated with an AppCompatActivity context; any other context
        // throws ClassCastException here.
        mContext = (AppCompatActivity) getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // The layout is inflated without a parent and then added, so the inflated root's own
        // layout params are not applied.
        View itemView = layoutInflater.inflate(R.layout.global_backup_select_item, null, false);
        addView(itemView);
        mLayout = findViewById(R.id.rounded_layout);
        mBackUpIcon = findViewById(R.id.backup_icon);
        mBackupStatusTag = findViewById(R.id.backup_status_tag);
        mBackUpName = findViewById(R.id.backup_name);
        mBackUpDescription = findViewById(R.id.backup_description);
        mTurnBtn = findViewById(R.id.turn_btn);
        mManagerBtn = findViewById(R.id.manager_btn);
        setVisibility(View.VISIBLE);
        mTurnBtn.setOnClickListener(this);
        mManagerBtn.setOnClickListener(this);
        FolmeUtil.setDefaultTouchAnim(mLayout, null, false, true, false);
        FolmeUtil.setDefaultTouchAnim(mTurnBtn, null, false, true, false);
        FolmeUtil.setDefaultTouchAnim(mManagerBtn, null, false, true, false);
    }

    public void setUIData(BackUpItemInfo info) {
        mInfo = info;
        refreshView();
    }

    public void setItemButtonClickListener(ItemButtonClickListener itemButtonClickListener) {
        this.mItemButtonClickListener = itemButtonClickListener;
    }

    public final void refreshView() {
        // Until setUIData supplies info, the icon and texts stay as inflated.
        if (mInfo != null) {
            mBackUpIcon.setImageResource(mInfo.getIcon());
            mBackUpName.setText(mInfo.getName());
            mBackUpDescription.setText(mInfo.getDescription());
        }
    }

    public final void refreshStatus() {
        // When enabled, the status tag and manage button show and the turn-on button hides; when
        // disabled, the reverse, so exactly one of the two buttons is visible.
        if (mBackupStatus) {
            mBackupStatusTag.setVisibility(View.VISIBLE);
            mManagerBtn.setVisibility(View.VISIBLE);
            mTurnBtn.setVisibility(View.GONE);
        } else {
            mBackupStatusTag.setVisibility(View.GONE);
            mManagerBtn.setVisibility(View.GONE);
            mTurnBtn.setVisibility(View.VISIBLE);
        }
    }

    public boolean setBackupStatus(boolean backupStatus) {
        // Returns false and skips the refresh when the status is unchanged; true tells the caller
        // that the views were updated.
        if (mBackupStatus == backupStatus) {
            return false;
        }
        this.mBackupStatus = backupStatus;
        refreshStatus();
        return true;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks on either button are ignored.
        if (mItemButtonClickListener == null) {
            return;
        }
        // One listener handles both buttons, so the click is dispatched by view id; other ids do
        // nothing.
        int viewId = v.getId();
        if (viewId == R.id.manager_btn) {
            mItemButtonClickListener.onManagerBtnClick();
        } else if (viewId == R.id.turn_btn) {
            mItemButtonClickListener.onTurnOnBtnClick();
        }
    }

    public interface ItemButtonClickListener {
        void onTurnOnBtnClick();

        void onManagerBtnClick();
    }
}
