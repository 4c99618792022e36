/*
 * Lists cloud folder entries. Row 0 shows a cover image built on the spot from its item's image
 * job. Every later row shows the folder name, a count subtitle and a thumbnail loaded through a
 * request manager that all instances share. The static provider is created once with a default
 * bitmap, each constructor calls setup(true) on it, and quitCache() quits it for every adapter at
 * once. setLayoutInflater must be called before the first getView, because getView inflates new
 * rows through that inflater.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.util.CropUtil;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

import java.util.ArrayList;

import miui.cache.RequestManager;

class MyAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares it; created with the argument 20 and the decoded
     * default drawable.
     */
    private static final RequestManager<String, Bitmap, Integer> sDrawableProvider;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<CloudFolderHandler.CloudFolderItem> mItems;

    static {
        sDrawableProvider = RequestManager.create(20, GalleryUtils.safeDecodeResource(GalleryAppImpl.sGetAndroidContext().getResources(), R.drawable.miui_gallery_default));
    }

    public MyAdapter(Context context, ArrayList<CloudFolderHandler.CloudFolderItem> items) {
        this.mContext = context;
        this.mItems = items;
        sDrawableProvider.setup(true);
    }

    public void setLayoutInflater(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Because getViewTypeCount reports two types, a recycled view always matches this
        // position's type, so only a freshly created view needs the choice between the two
        // layouts.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                v = this.mInflater.inflate(R.layout.cloud_folder_item_layout, null);
            } else {
                v = this.mInflater.inflate(R.layout.cloud_folder_cover_item_layout, null);
            }
        }
        // Folder rows go through an asynchronous request. The cover row in the else branch runs
        // its image job directly on this thread with a null job context and shows the result
        // uncropped.
        if (getItemViewType(position) == 0) {
            CloudFolderHandler.CloudFolderItem item = this.mItems.get(position);
            // The plural form is picked by item.count and then filled with the same count. The
            // description is appended with no separator, so a format of "%d photos", count 3 and
            // description " Shared" give "3 photos Shared".
            String countFormat = this.mContext.getResources().getQuantityString(R.plurals.cloud_album_count, item.count);
            String subTitleString = String.format(countFormat, Integer.valueOf(item.count));
            subTitleString = subTitleString + item.description;
            ((TextView) v.findViewById(R.id.img_title)).setText(item.name);
            ((TextView) v.findViewById(R.id.description_title)).setText(subTitleString);
            ImageView iv = (ImageView) v.findViewById(R.id.img_view);
            String key = item.coverImagePath;
            ImageRequest request = new ImageRequest(key, iv, item.imageJob);
            // When the provider is not started, this method sets no thumbnail at all.
            if (sDrawableProvider.isStarted()) {
                sDrawableProvider.request(request);
            }
        } else {
            ((ImageView) v.findViewById(R.id.img_view)).setImageBitmap(this.mItems.get(position).imageJob.run(null));
        }
        Log.i("MyAdapter", "add_to_cover: position: " + position);
        return v;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public Object getItem(int position) {
        return this.mItems.get(position);
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    // The first row uses the cover layout, all others the folder layout.
    @Override
    public int getItemViewType(int position) {
        return position > 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Quits the static provider, which every adapter instance shares, not only this one's
     * requests.
     */
    public static void quitCache() {
        sDrawableProvider.quit(null);
    }

    /**
     * Carries one folder's image job to the provider; the key is the cover image path, and the
     * view to fill is handed to the base request.
     */
    private static class ImageRequest extends AbsImageRequest<Bitmap> {
        private ThreadPool.Job<Bitmap> mImageJob;

        public ImageRequest(String key, ImageView iv, ThreadPool.Job<Bitmap> imageJob) {
            super(key, iv);
            this.mImageJob = imageJob;
        }

        @Override
        public Bitmap computAsync() {
            Bitmap bitmap = null;
            if (this.mImageJob != null) {
                bitmap = this.mImageJob.run(ThreadPool.JOB_CONTEXT_STUB);
                if (bitmap != null) {
                    int size = GalleryUtils.getTargetSize(2);
                    bitmap = CropUtil.cropImage(bitmap, size, size);
                }
            }
            return bitmap;
        }

        @Override
        protected void handleResult(ImageView iv, Bitmap value, boolean finalValue) {
            iv.setImageBitmap(value);
        }
    }
}
