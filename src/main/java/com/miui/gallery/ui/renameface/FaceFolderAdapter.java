/*
 * Feeds a list of face folders into an AdapterView. updateItems stores the list and triggers a
 * refresh. getView then reuses or inflates a row, caches its child views in a ViewHolder tag, and
 * binds it. Positions pass through header hooks (getHeaderViewTypeCount, bindCustomView,
 * getViewTypeCount) that subclasses can override; here those hooks add no rows. setLayoutInflater
 * must be called before the first getView, because inflation uses mInflater.
 */
package com.miui.gallery.ui.renameface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.model.DisplayFolderItem;
import com.miui.gallery.util.uil.RegionImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

class FaceFolderAdapter extends BaseAdapter {
    private static final String TAG = "FaceFolderAdapter";
    protected Context mContext;
    private ArrayList<DisplayFolderItem> mItems;
    private LayoutInflater mInflater;
    public  static final String FACE_COVER_KEY_POSTFIX = "-face-cover";
    public  static final int TYPE_NORMAL = 0;
    public FaceFolderAdapter(Context context) {
        mContext = context;
    }
    public void updateItems(ArrayList<DisplayFolderItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }
    public void setLayoutInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }
    private View createOrReuseItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.getItemViewType(position);
            // Passing parent with attachToRoot false gives the row the parent's layout params but
            // leaves attaching the row to the list itself.
            convertView = mInflater.inflate(R.layout.face_folder_item, parent, false /* attachToRoot*/);
            // create holder
            ViewHolder holder = new ViewHolder();
            holder.mNameTextView = (TextView) convertView.findViewById(R.id.folder_name);
            holder.mAvartarImageView = (ImageView) convertView.findViewById(R.id.folder_cover);
            holder.mGroupTextView =  (TextView) convertView.findViewById(R.id.group_tip);
            // The holder rides on the view's tag so rawBindView can reach the child views of a
            // recycled row without calling findViewById again.
            convertView.setTag(holder);
        }
        return convertView;
    }
    private void rawBindView(int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final DisplayFolderItem item = mItems.get(position);
        // Tip rows show only the group tip text, while other rows show the avatar and name. Both
        // branches set all three visibilities because a recycled row may still carry the other
        // state.
        if ((item instanceof FaceDisplayFolderItem && ((FaceDisplayFolderItem) item).isTip)) {
            holder.mAvartarImageView.setVisibility(View.GONE);
            holder.mNameTextView.setVisibility(View.GONE);
            holder.mGroupTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mAvartarImageView.setVisibility(View.VISIBLE);
            holder.mNameTextView.setVisibility(View.VISIBLE);
            holder.mGroupTextView.setVisibility(View.GONE);
        }
        holder.mNameTextView.setText(item.name);
        // The thumbnail path is wrapped as a file URI and handed to the loader together with the
        // item's relative face position.
        RegionImageLoader.displayImage(
                ImageDownloader.Scheme.FILE.wrap(item.thumbnailPath),
                holder.mAvartarImageView,
                InputFaceNameFragment.sDisplayImageOptions,
                null,
                ((FaceDisplayFolderItem) item).mFacePosRelative);
    }

    protected void bindView(int position, View convertView) {
        int type = getItemViewType(position);
        if (type == TYPE_NORMAL) {
            // Adapter positions are shifted by the header count to index mItems. With the default
            // count of 0, position 3 reads mItems.get(3).
            rawBindView(position - getHeaderViewTypeCount(), convertView);
        } else {
            bindCustomView(position, convertView);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createOrReuseItemView(position, convertView, parent);
        bindView(position, view);
        return view;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    protected int getHeaderViewTypeCount() {
        return 0;
    }
    protected void bindCustomView(int position, View convertView) {}
    @Override
    public Object getItem(int position) {
        int type = getItemViewType(position);
        // Rows that are not of the normal type have no backing item, so they yield null.
        return type == TYPE_NORMAL ? getRawItem(position - getHeaderViewTypeCount()) : null;
    }
    public Object getRawItem(int position) {
        // Returns null until updateItems supplies a list.
        return mItems == null ? null : mItems.get(position);
    }
    public int getRawItemsCount() {
        return mItems == null ? 0 : mItems.size();
    }
    @Override
    public int getCount() {
        // With BaseAdapter's default of one view type, the count equals the item count, so 5 items
        // give 5 rows. A subclass that returns 2 view types gets 6 rows, one extra for its header.
        return getRawItemsCount() + getViewTypeCount() - 1;
    }

    public static class ViewHolder {
        public TextView mNameTextView;
        public ImageView mAvartarImageView;
        public TextView mGroupTextView;
    }

    protected FaceDisplayFolderItem createGroupTipItem() {
        return new FaceDisplayFolderItem(true);
    }
}
