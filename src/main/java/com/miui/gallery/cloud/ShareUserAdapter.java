/*
 * Shows the share users of an album as rows, with an optional extra "add sharer" cell after the
 * last user. getView looks up each user's info in UserInfoCache to fill in the name and creator
 * mark. It then hands the avatar URL to an IconRequest on the RequestManager, which only loads
 * icons between startCache and quitCache. IconRequest reads the avatar bytes from
 * AvatarCacheService or, on a miss, downloads and stores them, then decodes them at the mask
 * drawable's size and layers them with the effect and mask drawables. The static icon sizes are
 * read from drawables by the first constructor call, and ViewHolder and IconRequest both depend on
 * them.
 */
package com.miui.gallery.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.collect.Lists;
import com.miui.gallery.data.AvatarCacheService;
import com.miui.gallery.ui.AbsImageRequest;
import com.miui.gallery.util.GalleryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import miui.cache.RequestManager;
import miui.net.exception.MiCloudServerException;
import miui.util.ContactPhotoUtils;
import miui.util.ImageUtils;
import miui.util.InputStreamLoader;

import org.apache.http.client.ClientProtocolException;

public class ShareUserAdapter extends BaseAdapter {
    private final String mCreatorId;
    private final LayoutInflater mInflater;
    private final RequestManager<String, Bitmap, Integer> mRequestManager;
    private static int sIconWidth;
    private static int sIconHeight;
    private static int sIconEffectWidth;
    private static int sIconEffectHeight;
    private final List<CloudUserCacheEntry> mShareUsers;
    private final boolean mAddSharer;
    static int SHARE_USER_DEFAULT_ICON = R.drawable.share_user_default_icon;

    public ShareUserAdapter(Context context, boolean addSharer, String creatorId) {
        this.mRequestManager = RequestManager.create(100, null);
        this.mShareUsers = Lists.newArrayList();

        this.mInflater = LayoutInflater.from(context);
        this.mAddSharer = addSharer;
        this.mCreatorId = creatorId;

        // The sizes are static and read only while sIconWidth is still 0, so drawables are
        // measured once per process; an adapter must exist before any ViewHolder or IconRequest
        // reads them.
        if (ShareUserAdapter.sIconWidth == 0) {
            Resources resources = context.getResources();
            Drawable iconMask = resources.getDrawable(R.drawable.share_user_icon_mask);
            sIconWidth = iconMask.getIntrinsicWidth();
            sIconHeight = iconMask.getIntrinsicHeight();

            Drawable effect = resources.getDrawable(R.drawable.share_user_icon_effect);
            sIconEffectWidth = effect.getIntrinsicWidth();
            sIconEffectHeight = effect.getIntrinsicHeight();
        }
    }

    /**
     * The users are copied into the adapter's own list, so later changes to the caller's list
     * don't show until this is called again.
     */
    public void setShareUsers(List<CloudUserCacheEntry> shareUsers) {
        this.mShareUsers.clear();
        this.mShareUsers.addAll(shareUsers);
        notifyDataSetChanged();
    }

    public int getCount() {
        // With three users and mAddSharer set, this returns 4, and position 3 is the add-sharer
        // cell.
        return this.mShareUsers.size() + (this.mAddSharer ? 1 : 0);
    }

    /**
     * The add-sharer position has no entry, so it yields null.
     */
    public CloudUserCacheEntry getItem(int position) {
        if (position < this.mShareUsers.size()){
            return this.mShareUsers.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            view = this.mInflater.inflate(R.layout.share_user_item_layout, parent, false);
            view.setTag(new ViewHolder(view));
        }
        // A recycled view already carries the ViewHolder set when it was inflated.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (position < this.mShareUsers.size()) {
            CloudUserCacheEntry entry = mShareUsers.get(position);
            UserInfo userInfo = UserInfoCache.getInstance().getValue(entry.mUserId);
            if (userInfo != null) {
                viewHolder.mText.setText(getDisplayName(view.getResources(), userInfo));
                String iconUrl = userInfo.getMiliaoIconUrl150();
                // A user without an avatar URL gets the default icon at once. When the manager
                // isn't started, no request is made and the icon keeps whatever it showed before.
                if (TextUtils.isEmpty(iconUrl)) {
                    viewHolder.mIcon.setImageResource(SHARE_USER_DEFAULT_ICON);
                } else if (this.mRequestManager.isStarted()) {
                    this.mRequestManager.request(new IconRequest(viewHolder.mIcon, iconUrl));
                }
            } else {
                // Without cached user info, the raw user id stands in for the name.
                viewHolder.mText.setText(entry.mUserId);
                viewHolder.mIcon.setImageResource(SHARE_USER_DEFAULT_ICON);
            }
            // The mark is cleared explicitly because a recycled view may still show the creator
            // mark of a previous row.
            if (entry.mUserId.equals(mCreatorId))
                viewHolder.mMark.setImageResource(R.drawable.share_user_creator_mark);
            else
                viewHolder.mMark.setImageDrawable(null);
        } else {
            // Text and mark are cleared so a recycled user row doesn't leak its name into the add
            // cell.
            viewHolder.mText.setText(null);
            viewHolder.mMark.setImageDrawable(null);
            viewHolder.mIcon.setImageResource(R.drawable.share_user_add_sharer);
        }
        return view;
    }

    private String getDisplayName(Resources res, UserInfo user) {
        // When the user id equals the signed-in account name, the localized "myself" string is
        // shown instead of the display name.
        return TextUtils.equals(user.getUserId(), GalleryCloudUtils.getAccountName()) ? res.getString(R.string.share_it_share_user_myself):user.getDisplayName();
    }

    public void startCache() {
        this.mRequestManager.setup(true);
    }

    public void quitCache() {
        this.mRequestManager.quit(null);
    }


    static class ViewHolder {
        private final ImageView mIcon;
        private final ImageView mMark;
        private final TextView mText;

        /**
         * The icon view is sized to the effect drawable, while decoded bitmaps are limited to the
         * smaller mask size.
         */
        public ViewHolder(View view) {
            this.mIcon = (ImageView) view.findViewById(R.id.user_icon);
            ViewGroup.LayoutParams layoutParam = this.mIcon.getLayoutParams();
            layoutParam.width = ShareUserAdapter.sIconEffectWidth;
            layoutParam.height = ShareUserAdapter.sIconEffectHeight;
            this.mMark = ((ImageView) view.findViewById(R.id.user_creator_mark));
            this.mText = ((TextView) view.findViewById(R.id.user_name));
        }
    }

    static class IconRequest extends AbsImageRequest<Bitmap> {
        public IconRequest(ImageView imageView, String iconUrl) {
            super(iconUrl, imageView);
        }

        /**
         * Runs off the UI thread. If the target view is no longer available, nothing is read or
         * downloaded.
         */
        public Bitmap computAsync() {
            ImageView imageView = this.mImageViewRef.get();
            if (imageView == null) {
                return null;
            }
            byte[] imageData = null;
            InputStream inputStream = null;
            AvatarCacheService cacheService = AvatarCacheService.getInstance();
            String cacheKey = getCacheKey();
            // On a cache miss, putImageData both stores the downloaded stream and returns its
            // bytes. The stream is closed in finally even if storing fails.
            imageData = cacheService.getImageData(cacheKey, GalleryUtils.SCREEN_SIZE);
            if (imageData == null) {
                inputStream = requestByteArrayFromNetwork();
                if (inputStream != null)
                    try {
                        imageData = cacheService.putImageData(cacheKey, GalleryUtils.SCREEN_SIZE, inputStream, ShareUserAdapter.sIconWidth, ShareUserAdapter.sIconHeight);
                    } finally {
                        GalleryUtils.closeStream(inputStream);
                    }
            }
            if (null != imageData) {
                // The bytes are decoded at the mask size, then composed with the top effect, mask
                // and bottom effect drawables into the final avatar.
                Bitmap bitmap = ImageUtils.getBitmap(new InputStreamLoader(imageData), ShareUserAdapter.sIconWidth, ShareUserAdapter.sIconHeight);
                return ContactPhotoUtils.createPhoto(imageView.getResources(), bitmap,
                        R.drawable.share_user_icon_effect_top, R.drawable.share_user_icon_mask, R.drawable.share_user_icon_effect_bottom);
            }
            return null;
        }

        /**
         * A null result, from a missing view, a failed download or undecodable data, falls back to
         * the default icon.
         */
        protected void handleResult(ImageView imageView, Bitmap result, boolean finalValue) {
            if (result != null)
                imageView.setImageBitmap(result);
            else
                imageView.setImageResource(ShareUserAdapter.SHARE_USER_DEFAULT_ICON);
        }

        private String getCacheKey() {
            // The key is the request key with a "user_icon" prefix, so key abc is cached as
            // user_iconabc.
            return "user_icon" + getKey();
        }

        private InputStream requestByteArrayFromNetwork() {
            try {
                // The request key is used directly as the URL to fetch.
                return NetworkUtils.httpGetRequest(getKey(), null);
            } catch (ClientProtocolException e) {
                // Every failure is printed and yields null, which handleResult turns into the
                // default icon.
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MiCloudServerException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
