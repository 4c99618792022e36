/*
 * Holds the views of one audio choice item and switches them between display states. The
 * constructor looks up the icon, name, progress, download icon and mask views once, and the
 * setters then change their visibility or the item's selected and enabled flags. The need-download
 * state shows only the download icon, while the downloading state shows the progress view and the
 * mask instead.
 */
package com.miui.gallery.video.editor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.video.editor.widget.SingleChoiceRecycleView;

public class AudioViewHolder extends SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter.SingleChoiceViewHolder {

    private TextView mNameTextView;
    private ImageView mIcon;
    private View mProgressView;
    private View mDownloadIcon;
    private View mDisableMask;

    public AudioViewHolder(View itemView) {
        super(itemView);
        mIcon = (ImageView) itemView.findViewById(R.id.icon);
        mNameTextView = (TextView) itemView.findViewById(R.id.name);
        mProgressView = itemView.findViewById(R.id.progressing);
        mDownloadIcon = itemView.findViewById(R.id.video_editor_download_icon);
        mDisableMask = itemView.findViewById(R.id.mask);
    }

    public void setStateNeedDownLoadState() {
        mDownloadIcon.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        mDisableMask.setVisibility(View.GONE);
    }

    public void setStateDownloading() {
        mDownloadIcon.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mDisableMask.setVisibility(View.VISIBLE);
        mDisableMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSelect(boolean isSelected) {
        itemView.setSelected(isSelected);
    }

    /**
     * A zero id counts as no resource, so the current name is left as it is.
     */
    public void setName(int res) {
        if (res != 0)
            mNameTextView.setText(res);
    }

    public void setName(String name) {
        mNameTextView.setText(name);
    }

    /**
     * A zero id counts as no resource, so the current icon stays.
     */
    public void setIcon(int res) {
        if (res != 0)
            mIcon.setImageResource(res);
    }

    public View getIconView() {
        return mIcon;
    }

    /**
     * Only the item view's enabled flag changes; its child views keep their own state.
     */
    public void setClickAble(boolean clickAble) {
        itemView.setEnabled(clickAble);
    }

}
