/*
 * Holds one text-style item. Its single ImageView shows either preview text drawn in a typeface or
 * an icon loaded by the image loader, and the item also has a download icon and a progress view.
 * setText puts a state list drawable behind the preview: white text normally and a selected color
 * when the view is selected. setSelect switches that color by toggling the item's selected flag.
 * The download methods only flip which of the two indicator views is visible.
 */
package com.miui.gallery.video.editor.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.editors.text.font.TypeFaceDrawable;
import com.miui.gallery.video.editor.ui.TypeFaceImageViewAware;
import com.miui.gallery.video.editor.widget.SingleChoiceRecycleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class TextViewHolder extends SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter.SingleChoiceViewHolder {
    private ImageView mPreviewTextImageView;
    private View mProgressView;
    private View mDownloadIcon;

    public TextViewHolder(View itemView) {
        super(itemView);
        mPreviewTextImageView = itemView.findViewById(R.id.video_editor_text_image);
        mProgressView = itemView.findViewById(R.id.progressing);
        mDownloadIcon = itemView.findViewById(R.id.video_editor_download_icon);
    }

    /**
     * Resolves the string through the preview view's resources, then builds the same drawables as
     * the String overload.
     */
    public void setText(int textRes, Typeface typeFace) {
        setText(mPreviewTextImageView.getContext().getResources().getString(textRes), typeFace);
    }

    /**
     * Two text drawables are built that differ only in color, one for the selected state and one
     * for every other state.
     */
    public void setText(String text, Typeface typeFace) {
        Resources resources = mPreviewTextImageView.getResources();
        final StateListDrawable mImageDrawable;
        mImageDrawable = new StateListDrawable();
        TypeFaceDrawable textDrawable = new TypeFaceDrawable(text, typeFace);
        textDrawable.setTextSize(resources.getDimensionPixelSize(R.dimen.video_editor_text_item_text_size));
        textDrawable.setColor(Color.WHITE);

        TypeFaceDrawable selectedDrawable = new TypeFaceDrawable(text, typeFace);
        selectedDrawable.setTextSize(resources.getDimensionPixelSize(R.dimen.video_editor_text_item_text_size));
        selectedDrawable.setColor(resources.getColor(R.color.video_deitor_selected_color));

        // The selected entry must come first: StateListDrawable uses the first entry that matches,
        // and the empty state set matches every state, so adding it first would hide the selected
        // color.
        mImageDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        mImageDrawable.addState(new int[]{}, textDrawable);
        mPreviewTextImageView.setBackground(mImageDrawable);
    }


    /**
     * Shows the download icon and hides progress; unlike the audio holder, there is no mask to
     * toggle.
     */
    public void setStateNeedDownLoadState() {
        mDownloadIcon.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
    }

    public void setClickAble(boolean clickAble) {
        itemView.setEnabled(clickAble);
    }

    /**
     * Hides the download icon and shows progress; clickability is set separately by the adapter.
     */
    public void setStateDownloading() {
        mDownloadIcon.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * A null uri, or a name that getIdentifier cannot resolve (it returns 0), leaves the preview
     * unchanged. Because type and package are passed as null, uri must be a full resource name
     * such as package:type/entry.
     */
    public void setIcon(final String uri) {

        if (uri != null) {
            int resId = mPreviewTextImageView.getResources().getIdentifier(uri, null, null);
            if (resId != 0) {
                final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                // The drawable id is wrapped in the image loader's drawable scheme; the served loader
                // has no thumbnail or micro-cache loading to turn off.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resId)), new TypeFaceImageViewAware(mPreviewTextImageView), builder.build());
            }

        }

    }

    /**
     * Selecting the item view also marks its child views selected, so the preview's state list
     * drawable switches to the selected color.
     */
    @Override
    public void setSelect(boolean isSelect) {
        itemView.setSelected(isSelect);
    }

}
