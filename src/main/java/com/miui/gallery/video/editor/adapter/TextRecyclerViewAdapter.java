/*
 * Supplies the list of text styles to a single-choice recycler view, one item per TextStyle.
 * getItemViewType picks a download layout when a style is extra and the extra module is not
 * loaded. onBindView then draws either a typeface preview or an icon, and sets the download or
 * downloading state by asking the module manager. Selecting a style goes through its index in the
 * list and falls back to the first item. The list is used as passed in, so a null list gives zero
 * items.
 */
package com.miui.gallery.video.editor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.module.GalleryModuleManager;
import com.miui.gallery.video.editor.TextStyle;
import com.miui.gallery.video.editor.widget.SingleChoiceRecycleView;

import java.util.List;

public class TextRecyclerViewAdapter extends SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter<TextViewHolder> {
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_DOWNLOAD = 1;

    private LayoutInflater mLayoutInflater;
    private List<TextStyle> mTextStyles;

    public TextRecyclerViewAdapter(Context context, List<TextStyle> textStyles) {
        mLayoutInflater = LayoutInflater.from(context);
        mTextStyles = textStyles;
    }

    /**
     * Returns null for a null list or a position past the end.
     */
    public TextStyle getTextStyle(int pos) {
        return mTextStyles != null && pos < mTextStyles.size() ? mTextStyles.get(pos) : null;
    }

    /**
     * indexOf gives -1 when the style is absent, so -1 and 0 both select position 0; for example,
     * index 3 selects item 3.
     */
    public void setSelected(TextStyle textStyle) {
        int i = mTextStyles.indexOf(textStyle);
        if (i > 0 && i < mTextStyles.size()) {
            setSelectedItemPosition(i);
        } else {
            setSelectedItemPosition(0);
        }
    }

    @Override
    public TextViewHolder onCreateSingleChoiceViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The view type comes from getItemViewType, so extra styles that are not loaded get the
        // layout that holds the download and progress views.
        if (viewType == VIEW_TYPE_NORMAL) {
            itemView = mLayoutInflater.inflate(R.layout.video_editor_text_item, parent, false);
        } else {
            itemView = mLayoutInflater.inflate(R.layout.video_editor_text_download_item, parent, false);
        }
        return new TextViewHolder(itemView);
    }

    @Override
    public void onBindView(TextViewHolder holder, int position) {
        TextStyle textStyle = mTextStyles.get(position);
        String iconUri = textStyle.getIconUriNormal();
        // With no icon URI the item shows text drawn in the style's typeface. Type 0 shows the
        // "none" label, and any other type shows a sample preview string.
        if (TextUtils.isEmpty(iconUri)) {
            if (textStyle.getType() == 0) {
                holder.setText(R.string.video_editor_text_none, textStyle.getTypeFace());
            } else {
                holder.setText(R.string.video_editor_text_preview_text, textStyle.getTypeFace());
            }
        } else {
            holder.setIcon(textStyle.getIconUriNormal());
        }

        // Download state applies only to extra styles whose module is not loaded. While the module
        // is loading, the item shows progress and is disabled; otherwise it offers a download and
        // stays clickable. Other styles are simply made clickable.
        if (textStyle.isExtra() && !GalleryModuleManager.getInstance().isModuleLoaded("com.miui.gallery.extra.videoeditor.v1000")) {
            if (GalleryModuleManager.getInstance().isModuleLoading("com.miui.gallery.extra.videoeditor.v1000")) {
                holder.setStateDownloading();
                holder.setClickAble(false);
            } else {
                holder.setStateNeedDownLoadState();
                holder.setClickAble(true);
            }
        } else {
            holder.setClickAble(true);
        }
    }


    @Override
    public int getItemViewType(int position) {
        TextStyle textStyle = mTextStyles.get(position);
        return (textStyle.isExtra()
                && !GalleryModuleManager.getInstance().isModuleLoaded("com.miui.gallery.extra.videoeditor.v1000"))
                ? VIEW_TYPE_DOWNLOAD : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mTextStyles != null ? mTextStyles.size() : 0;
    }

}
