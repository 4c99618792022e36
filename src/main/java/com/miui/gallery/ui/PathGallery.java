/*
 * Shows a path as a horizontal breadcrumb. A fixed first card names the storage device, followed
 * by one card per folder below the device root, and each card is tagged with the absolute folder
 * path it stands for. setPath splits the part after the device root into display and real-path
 * pairs, rebuilds the card row from them, then sets the first card. A click on any card reports
 * its tag to the single registered listener, and setClickable dims and disables all cards
 * together.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.data.DiskDevice;

import java.io.File;
import java.util.ArrayList;

public class PathGallery extends LinearLayout {
    private OnPathItemClickListener mOnPathItemClickListener;
    private String mPath;
    private int mPathStartIndex = 1;
    private View.OnClickListener pathItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String path = (String) v.getTag();
            assert !TextUtils.isEmpty(path);
            if (PathGallery.this.mOnPathItemClickListener != null) {
                PathGallery.this.mOnPathItemClickListener.onPathItemClick(path);
            }
        }
    };
    private LayoutInflater mInflater = LayoutInflater.from(getContext());
    /**
     * Pairs of (text shown on a card, absolute folder path ending in a separator), cleared and
     * refilled by every parsePathSegments call.
     */
    private ArrayList<Pair<String, String>> mPathSegments = new ArrayList<>();

    public interface OnPathItemClickListener {
        void onPathItemClick(String path);
    }

    public PathGallery(Context context) {
        this(context, null);
    }

    public PathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path, DiskDevice device) {
        // An empty path, or the path already shown, leaves the breadcrumb untouched. device must
        // be non-null, and its path must be a prefix of path, since the relative part is taken by
        // cutting off that many characters.
        if (!TextUtils.isEmpty(path) && !path.equals(this.mPath)) {
            this.mPath = path;
            parsePathSegments(device.getPath(), path.substring(device.getPath().length()));
            addPathSegmentViews();
            initFirstPathView(device.getDescription(), device.getPath());
        }
    }

    public void setPathItemClickListener(OnPathItemClickListener listener) {
        this.mOnPathItemClickListener = listener;
    }

    @Override
    public void setClickable(boolean enable) {
        // Alpha comes from integer resources on a 0..255 scale, divided down to 0..1. super is not
        // called, so only the cards change, not this layout's own clickable flag.
        float alpha = getResources().getInteger(enable ? R.integer.root_card_clickable_alpha : R.integer.root_card_non_clickable_alpha) / 255.0f;
        TextView firstPathTextView = (TextView) findViewById(R.id.first_path_card);
        firstPathTextView.setClickable(enable);
        firstPathTextView.setAlpha(alpha);
        LinearLayout container = (LinearLayout) findViewById(R.id.path_panel_container);
        int pathSegCount = container.getChildCount();
        for (int i = 0; i < pathSegCount; i++) {
            TextView pathSeg = (TextView) container.getChildAt(i);
            if (pathSeg != null) {
                pathSeg.setClickable(enable);
                pathSeg.setAlpha(alpha);
            }
        }
    }

    private void initFirstPathView(String firstPathDisplay, String firstPathReal) {
        TextView firstPathTextView = (TextView) findViewById(R.id.first_path_card);
        firstPathTextView.setText(firstPathDisplay);
        firstPathTextView.setTag(firstPathReal);
        firstPathTextView.setOnClickListener(this.pathItemClickListener);
    }

    /**
     * Splits relativePath on '/' and records each non-empty folder with its full path; empty
     * pieces from leading or doubled separators are skipped. With deviceRoot "/storage/sd/" and
     * relativePath "DCIM/Camera", the loop adds ("DCIM", "/storage/sd/DCIM/") and the tail step
     * adds ("Camera", "/storage/sd/DCIM/Camera/").
     */
    private void parsePathSegments(String deviceRoot, String relativePath) {
        int i = 0;
        this.mPathSegments.clear();
        if (!TextUtils.isEmpty(relativePath)) {
            String formalRoot = deviceRoot;
            if (!formalRoot.endsWith(File.separator)) {
                formalRoot = formalRoot + File.separator;
            }
            while (true) {
                int index = relativePath.indexOf("/", i);
                if (index < 0) {
                    break;
                }
                if (i < index) {
                    String pathDisplay = relativePath.substring(i, index);
                    String pathReal = formalRoot + relativePath.substring(0, index + 1);
                    this.mPathSegments.add(new Pair<>(pathDisplay, pathReal));
                }
                i = index + 1;
            }
            // Text after the last separator is a final folder name with no trailing '/', so a
            // separator is appended to its real path.
            if (i < relativePath.length()) {
                this.mPathSegments.add(Pair.create(relativePath.substring(i), formalRoot + relativePath + File.separator));
            }
        }
    }

    private void addPathSegmentViews() {
        LinearLayout container = (LinearLayout) findViewById(R.id.path_panel_container);
        // Old cards are removed first, so a new path never shows leftover segments.
        container.removeAllViews();
        final HorizontalScrollView pathScrollView = (HorizontalScrollView) findViewById(R.id.path_scroller);
        for (int i = 0; i < this.mPathSegments.size(); i++) {
            Pair<String, String> seg = this.mPathSegments.get(i);
            TextView pathTextView = (TextView) this.mInflater.inflate(R.layout.path_item, null, false);
            pathTextView.setText(seg.first);
            pathTextView.setTag(seg.second);
            pathTextView.setOnClickListener(this.pathItemClickListener);
            container.addView(pathTextView);
        }
        // The scroll is posted to the current thread's looper, so it runs after this call has
        // returned and all new cards have been added.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (pathScrollView != null) {
                    pathScrollView.fullScroll(66);
                }
            }
        });
    }
}
