/*
 * Displays a message line above a row of thumbnails loaded from local file paths, and offers
 * itself to a panel bar as an item. onFinishInflate looks up the text and thumbnail container, so
 * bindView can only run after inflation. Each bindView call clears the old thumbnails, inflates
 * one image view per path and passes loading to the shared image loader singleton.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.widget.PanelBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class DiscoveryMessageBar extends LinearLayout implements PanelBar.PanelItem {
    /**
     * Fixed priority that getPriority reports to the panel bar.
     */
    private static final int PANEL_ITEM_PRIORITY = 1;
    private TextView mMessage;
    private LinearLayout mThumbContainer;

    public DiscoveryMessageBar(Context context) {
        super(context);
    }

    public DiscoveryMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryMessageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMessage = (TextView) findViewById(R.id.message);
        mThumbContainer = (LinearLayout) findViewById(R.id.detail_container);
    }

    public void bindView(String message, String[] thumbs, DisplayImageOptions options) {
        // A null message shows as empty text instead of failing.
        mMessage.setText(message == null ? "" : message);
        // Clearing first makes repeated binds replace thumbnails rather than add to them; a null
        // or empty array leaves the row empty.
        mThumbContainer.removeAllViews();
        if (thumbs != null && thumbs.length > 0) {
            for (int i = 0; i < thumbs.length; i++) {
                // Inflating without attaching takes layout params from the container, and adding
                // at index i keeps the array order.
                ImageView iv = (ImageView) (LayoutInflater.from(getContext()).inflate(R.layout.message_thumb_item, mThumbContainer, false));
                ImageViewAware wrapper = new ImageViewAware(iv);
                bindImage(wrapper, thumbs[i], options);
                mThumbContainer.addView(iv, i);
            }
        }

    }

    public void bindImage(ImageViewAware wrapper, String uri, DisplayImageOptions options) {
        // Wraps the plain path in the file scheme so the loader reads it from local storage.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(uri), wrapper, options);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getPriority() {
        return PANEL_ITEM_PRIORITY;
    }
}
