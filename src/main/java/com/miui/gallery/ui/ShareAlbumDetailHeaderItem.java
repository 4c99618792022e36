/*
 * Header view for a shared album detail screen: it shows a cover image behind the album name, an
 * optional baby age line, and either a row of member avatars or a home name, plus an invite entry.
 * onFinishInflate caches the child views and the avatar request options. The host then passes in
 * the activity, bundle, path, baby info and listeners through setters, and these must be set
 * before any click handler runs. The bind methods load the cover and use mCurrentBgPhotoPath to
 * skip repeat loads. initShareFamilyInfo and updateShareFamilyInfo share mFamilyShareResId to find
 * the avatar row again, and switch the invite container on or off depending on how many members
 * there are.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.cloud.baby.BabyInfo;
import com.miui.gallery.compat.app.ActivityCompat;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.share.CloudUserCacheEntry;
import com.miui.gallery.share.Path;
import com.miui.gallery.share.ShareAlbumInviteActivity;
import com.miui.gallery.share.ShareUserIcon;
import com.miui.gallery.share.UIHelper;
import com.miui.gallery.share.UserInfo;
import com.miui.gallery.share.UserInfoCache;
import com.miui.gallery.util.ClickUtils;
import com.miui.gallery.util.DimensionUtils;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.glide.BindImageHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

public class ShareAlbumDetailHeaderItem extends LinearLayout {
    /**
     * Child views cached in onFinishInflate; they stay null until inflation has finished.
     */
    public ImageView mBackground;
    public TextView mAlbumName;
    public TextView mAgeCurrent;
    public View mAgeContainer;
    public FrameLayout mContainer;
    public LinearLayout albumInfoContainer;
    public FragmentActivity mActivity;
    public Bundle mbundle;
    public Path mPath;
    /**
     * Starts as View.NO_ID, so findViewById finds nothing until initShareFamilyInfo assigns a
     * generated id.
     */
    public int mFamilyShareResId = View.NO_ID;
    public LinearLayout mInviteView;
    /**
     * Path of the cover last bound. bindHeaderBackgroundPic compares against it to skip reloading,
     * and clearBackground resets it.
     */
    public String mCurrentBgPhotoPath;
    public GlideOptions mDefaultRequestOptions;
    /**
     * Pending layout listener. It is kept so that a newer call can remove an older pending
     * listener before adding its own, so only the latest path is bound once layout happens.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mBackgroundLayoutListener = null;
    public BabyInfo mBabyInfo;
    /**
     * Called from the family container click and from invite clicks without a null check, so these
     * listeners must be set before the user can tap.
     */
    public onShareUserClickListener mUserClickListener;
    public onAlbumInviteClickListener mAlbumInviteClickListener;
    /**
     * Pixel start margin read once in onFinishInflate; updateInfoContainerConfig restores it when
     * the activity is not in multi-window mode.
     */
    public int startMargin = 0;

    public interface onAlbumNameClickListener {
        public void onClick();
    }

    public interface onShareUserClickListener {
        public void onClick();
    }

    public interface onAlbumInviteClickListener {
        public void onClick();
    }

    public ShareAlbumDetailHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mBackground = findViewById(R.id.background);
        mAlbumName = findViewById(R.id.album_name);
        mAgeCurrent = findViewById(R.id.age_current);
        mAgeContainer = findViewById(R.id.age_container);
        mContainer = findViewById(R.id.share_info_group_view);
        this.albumInfoContainer = findViewById(R.id.album_info_container);
        startMargin =
                        DimensionUtils.getDimensionPixelSize(
                                R.dimen.share_album_detail_title_margin_start);
        if (mDefaultRequestOptions == null) {
            mDefaultRequestOptions =
                    GlideOptions.microThumbOf()
                            .placeholder(R.drawable.share_user_default_icon)
                            .circleCrop()
                            .autoClone();
        }
    }

    /**
     * Loads the cover only when the path differs or none is bound yet. With current "a" and new
     * "a" nothing happens. With current null and new "a", or current "a" and new null,
     * TextUtils.equals is false, so it loads. The empty-path-and-null-uri check applies only in
     * the laid-out branch.
     */
    public void bindHeaderBackgroundPic(
            String newBgPath, Uri uri, final RequestOptions requestOptions) {
        if (TextUtils.isEmpty(mCurrentBgPhotoPath)
                || !TextUtils.equals(mCurrentBgPhotoPath, newBgPath)) {
            if (BaseGalleryPreferences.Debug.isPrintLog()) {
                DefaultLogger.i(
                        "ShareAlbumDetailHeaderItem",
                        "currentBgPath: " + mCurrentBgPhotoPath + " newBgPath: " + newBgPath);
            }
            // A width of 0 means the view has not been measured yet, so binding waits for the
            // first global layout, when the size is known.
            if (mBackground.getWidth() == 0) {
                if (mBackgroundLayoutListener != null) {
                    mBackground
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(mBackgroundLayoutListener);
                }
                // Not laid out yet: bind once the background has a size
                mBackgroundLayoutListener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                DefaultLogger.i(
                                        "ShareAlbumDetailHeaderItem", "onGlobalLayout");
                                // The listener removes itself first so that later layout passes do
                                // not bind again.
                                mBackground
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                BindImageHelper.bindImage(
                                        newBgPath,
                                        uri,
                                        DownloadType.THUMBNAIL,
                                        mBackground,
                                        requestOptions);
                                // The path is recorded only when the deferred bind runs. Until
                                // then, a repeat call with the same path still passes the check
                                // and replaces the listener.
                                mCurrentBgPhotoPath = newBgPath;
                            }
                        };
                mBackground.getViewTreeObserver().addOnGlobalLayoutListener(mBackgroundLayoutListener);
            } else {
                if (TextUtils.isEmpty(newBgPath) && uri == null) {
                    DefaultLogger.w("ShareAlbumDetailHeaderItem", "bindHeaderBackgroundPicImmediate, empty path, empty uri");
                    return;
                }
                BindImageHelper.bindImage(
                        newBgPath, uri, DownloadType.THUMBNAIL, mBackground, requestOptions);
                mCurrentBgPhotoPath = newBgPath;
                DefaultLogger.d("ShareAlbumDetailFragment", "imgWidth: " + mBackground.getWidth());
            }
        }
    }

    /**
     * Binds at once, without checking the current path and without waiting for layout. Overriding
     * to SIZE_ORIGINAL asks for the source size instead of the view size, so an unmeasured view is
     * no obstacle. An empty path returns even when a uri is given.
     */
    public void fastBindHeaderBackgroundPic(String newBgPath, Uri uri, RequestOptions requestOptions) {
        if (TextUtils.isEmpty(newBgPath)) {
            DefaultLogger.w("ShareAlbumDetailHeaderItem", "fastBindHeaderBackgroundPic, empty path, fail to bind cover");
            return;
        }
        if (BaseGalleryPreferences.Debug.isPrintLog()) {
            DefaultLogger.i(
                    "ShareAlbumDetailHeaderItem",
                    "fastBindHeaderBackgroundPic currentBgPath: "
                            + mCurrentBgPhotoPath
                            + " newBgPath: "
                            + newBgPath);
        }
        BindImageHelper.bindImage(
                newBgPath,
                uri,
                DownloadType.THUMBNAIL,
                mBackground,
                requestOptions.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL));
        mCurrentBgPhotoPath = newBgPath;
    }

    /**
     * After the path is reset, the next bindHeaderBackgroundPic call reloads even if it gets the
     * same path.
     */
    public void clearBackground() {
        mBackground.setImageDrawable(null);
        mCurrentBgPhotoPath = null;
    }

    /**
     * The cast needs album_info_container to sit in a RelativeLayout, or it throws
     * ClassCastException. Multi-window mode uses the dp_20 margin and other modes use startMargin.
     * setLayoutParams is what applies the changed margin.
     */
    public void updateInfoContainerConfig(Activity activity) {
        if (albumInfoContainer != null && activity != null) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) albumInfoContainer.getLayoutParams();
            if (ActivityCompat.isInMultiWindowMode(activity)) {
                params.leftMargin =
                        DimensionUtils.getDimensionPixelSize(R.dimen.dp_20);
            } else {
                params.leftMargin = this.startMargin;
            }
            albumInfoContainer.setLayoutParams(params);
        }
    }

    /**
     * For a family album the home-type label is appended, so "Trip" becomes "Trip | " plus that
     * label. goToManagePage later reads this text back as album_name, suffix included.
     */
    public void setAlbumName(String subAlbumName, boolean familyAlbum) {
        if (familyAlbum) {
            mAlbumName.setText(
                    subAlbumName
                            + " | "
                            + getResources().getString(R.string.share_album_type_home));
        } else {
            mAlbumName.setText(subAlbumName);
        }
    }

    /**
     * true selects the "empty" mask drawable and false the other one. A null Boolean throws when
     * unboxed.
     */
    public void setCoverMask(Boolean hasCover) {
        if (hasCover) {
            mBackground.setForeground(
                    getResources()
                            .getDrawable(R.drawable.share_album_detail_header_empty_mask, null));
        } else {
            mBackground.setForeground(
                    getResources().getDrawable(R.drawable.share_album_detail_header_mask, null));
        }
    }

    /**
     * Dark text and the dark baby icon are used only when the app is not in night mode and
     * isLightTheme is true. Night mode therefore always gives the white variants. Each view is
     * null-checked, so parts missing from the layout are skipped.
     */
    public void setTextColor(Boolean isLightTheme) {
        if (!MiscUtil.isNightMode(GalleryApp.sGetAndroidContext()) && isLightTheme) {
            if (mAlbumName != null) {
                mAlbumName.setTextColor(getResources().getColor(R.color.black_100_transparent));
            }

            // The invite container is looked up lazily and cached, the same way refreshInviteView
            // does it.
            if (mInviteView == null) {
                mInviteView = findViewById(R.id.invite_container);
            }
            if (mInviteView != null) {
                TextView inviteText = mInviteView.findViewById(R.id.invite_text);
                if (inviteText != null) {
                    inviteText.setTextColor(getResources().getColor(R.color.black_45_transparent));
                }
            }

            if (mAgeCurrent != null) {
                mAgeCurrent.setTextColor(getResources().getColor(R.color.black_80_transparent));
            }

            if (mAgeContainer != null) {
                ImageView ageIcon = mAgeContainer.findViewById(R.id.age_current_icon);
                if (ageIcon != null) {
                    ageIcon.setImageDrawable(
                            getResources()
                                    .getDrawable(R.drawable.share_album_detail_header_baby_icon_dark));
                }
            }
            if (mContainer != null) {
                TextView shareHomeNameText = mContainer.findViewById(R.id.share_home_name);
                if (shareHomeNameText != null) {
                    shareHomeNameText.setTextColor(
                            getResources()
                                    .getColor(R.color.black_80_transparent));
                }
            }
        } else {
            if (mAlbumName != null) {
                mAlbumName.setTextColor(getResources().getColor(R.color.white_100_transparent));
            }

            if (mInviteView == null) {
                mInviteView = findViewById(R.id.invite_container);
            }
            if (mInviteView != null) {
                TextView inviteText = mInviteView.findViewById(R.id.invite_text);
                if (inviteText != null) {
                    inviteText.setTextColor(getResources().getColor(R.color.white_45_transparent));
                }
            }

            if (mAgeCurrent != null) {
                mAgeCurrent.setTextColor(getResources().getColor(R.color.white_80_transparent));
            }

            if (mAgeContainer != null) {
                ImageView ageIcon = mAgeContainer.findViewById(R.id.age_current_icon);
                if (ageIcon != null) {
                    ageIcon.setImageDrawable(
                            getResources().getDrawable(R.drawable.share_album_detail_header_baby_icon));
                }
            }
            if (mContainer != null) {
                TextView shareHomeNameText = mContainer.findViewById(R.id.share_home_name);
                if (shareHomeNameText != null) {
                    shareHomeNameText.setTextColor(
                            getResources()
                                    .getColor(R.color.white_80_transparent));
                }
            }
        }
    }

    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public void setBundle(Bundle bundle) {
        mbundle = bundle;
    }

    public void setAgeClickListener(OnClickListener listener) {
        // mAgeContainer comes from onFinishInflate, so calling this earlier throws.
        mAgeContainer.setOnClickListener(listener);
    }

    public void setAge(String age) {
        // The age is put into the placeholder of the formatted string resource.
        mAgeCurrent.setText(
                String.format(getResources().getString(R.string.share_album_baby_age), age));
    }

    public void setPath(Path path) {
        mPath = path;
    }

    public void setBabyInfo(BabyInfo babyInfo) {
        mBabyInfo = babyInfo;
    }

    /**
     * GONE also takes the age row out of layout, so it leaves no empty space.
     */
    public void setAgeVisibitily(boolean visibitily) {
        if (visibitily) {
            mAgeContainer.setVisibility(VISIBLE);
        } else {
            mAgeContainer.setVisibility(GONE);
        }
    }

    public void initShareFamilyInfo(List<CloudUserCacheEntry> values) {
        // Clears whatever mContainer held (home info or an old avatar row) before building the
        // family row.
        mContainer.removeAllViews();
        ViewGroup shareFamilyInfoView =
                (ViewGroup)
                        LayoutInflater.from(this.getContext())
                                .inflate(R.layout.share_album_detail_share_info_family, null);
        // Inflated with no parent, then given a fresh generated id so updateShareFamilyInfo can
        // find this row once it is attached.
        shareFamilyInfoView.setId(mFamilyShareResId = View.generateViewId());
        if (values != null && !values.isEmpty()) {
            generateFamilyShareView(values, shareFamilyInfoView);
        }
        // A container tap opens the manage page in non-home mode and then calls
        // mUserClickListener.
        mContainer.setOnClickListener(
                view -> {
                    goToManagePage(false);
                    mUserClickListener.onClick();
                });
        // The row is attached only for more than one member. For example, 1 member means avatars
        // are built but not shown and the invite container is visible, while 3 members means the
        // row is shown and the invite container is hidden.
        if (values != null && values.size() > 1) {
            mContainer.addView(shareFamilyInfoView);
            refreshInviteView(false);
        } else {
            refreshInviteView(true);
        }
    }

    public void updateShareFamilyInfo(List<CloudUserCacheEntry> cloudUserCacheEntrys) {
        // findViewById searches only attached children, so this returns null when the earlier call
        // had one member or fewer and never attached the row.
        ViewGroup shareFamilyInfoView = this.findViewById(mFamilyShareResId);
        if (shareFamilyInfoView != null) {
            mContainer.removeAllViews();
            // The row is detached from mContainer and emptied so avatars are rebuilt from scratch
            // and not added twice.
            shareFamilyInfoView.removeAllViews();
            if (cloudUserCacheEntrys != null && !cloudUserCacheEntrys.isEmpty()) {
                generateFamilyShareView(cloudUserCacheEntrys, shareFamilyInfoView);
            }
            if (cloudUserCacheEntrys != null && cloudUserCacheEntrys.size() > 1) {
                mContainer.addView(shareFamilyInfoView);
                refreshInviteView(false);
            } else {
                refreshInviteView(true);
            }
        } else {
            // Fallback when no row is attached. For example, after init with 1 member an update
            // with 2 falls through to init, which attaches the row. A null or empty list changes
            // nothing here.
            if (cloudUserCacheEntrys != null && cloudUserCacheEntrys.size() >= 1) {
                initShareFamilyInfo(cloudUserCacheEntrys);
            }
        }
    }

    public void generateFamilyShareView(List<CloudUserCacheEntry> values, ViewGroup shareFamilyInfoView) {
        // Step between icon starts: icon size minus twice the short size plus the gap. For
        // example, 40 − 2×10 + 4 = 24, so icons start at 0, 24, 48 and overlap by 16 px.
        int size =
                getResources().getDimensionPixelOffset(R.dimen.share_album_detail_family_icon_size)
                        - getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.share_album_detail_family_icon_short_size)
                                * 2
                        + getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.share_album_detail_family_icon_gap);
        int index = 0;
        for (CloudUserCacheEntry entry : values) {
            ShareUserIcon userIcon = new ShareUserIcon(this.getContext());
            // A new view has no layout params until it is added, so they are created here. Inside
            // this LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams.
            LayoutParams layoutParams = (LayoutParams) userIcon.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(0, 0);
            }
            layoutParams.height =
                    getResources()
                            .getDimensionPixelSize(R.dimen.share_album_detail_family_icon_size);
            layoutParams.width =
                    getResources()
                            .getDimensionPixelSize(R.dimen.share_album_detail_family_icon_size);
            layoutParams.setMarginStart(index * size);
            userIcon.setLayoutParams(layoutParams);
            userIcon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            // With cached user info, the avatar loads through Glide using the circle-crop options
            // and gets the display name as its description. Without it, the default icon is shown
            // and the raw user id is read out.
            UserInfo info = UserInfoCache.getInstance().getValue(entry.mUserId);
            if (info != null) {
                String iconUrl = info.getMiliaoIconUrl150();
                Glide.with(userIcon)
                        .asBitmap()
                        .load(iconUrl)
                        .apply(mDefaultRequestOptions)
                        .into(userIcon);
                userIcon.setContentDescription(info.getDisplayName());
            } else {
                userIcon.setImageResource(R.drawable.share_user_default_icon);
                userIcon.setContentDescription(entry.mUserId);
            }
            shareFamilyInfoView.addView(userIcon);
            index++;
        }
        // Both callers pass only non-empty lists, so for them the invite icon is added after the
        // last avatar, at the next offset.
        if (values.size() >= 1) {
            ImageView inviteView = new ImageView(this.getContext());
            LayoutParams layoutParams = (LayoutParams) inviteView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(0, 0);
            }
            layoutParams.height =
                    getResources().getDimensionPixelSize(R.dimen.share_album_detail_family_icon_size);
            layoutParams.width =
                    getResources().getDimensionPixelSize(R.dimen.share_album_detail_family_icon_size);
            layoutParams.setMarginStart(index * size);
            inviteView.setLayoutParams(layoutParams);
            inviteView.setImageResource(R.drawable.share_album_detail_invite_icon);
            inviteView.setOnClickListener(
                    view -> {
                        mAlbumInviteClickListener.onClick();
                        Intent i = new Intent();
                        if (mbundle != null && mActivity instanceof HomePageActivity) {
                            i.putExtras(mbundle);
                        } else {
                            i.putExtras(mActivity.getIntent().getExtras());
                        }

                        i.putExtra("share_path", mPath);
                        i.putExtra("first_enter", true);
                        i.setComponent(
                                new ComponentName(
                                        mActivity,
                                        ShareAlbumInviteActivity.class));
                        mActivity.startActivityForResult(i, 73);
                    });
            inviteView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            inviteView.setContentDescription(
                    getResources().getString(R.string.share_album_family_invite_sharer));
            shareFamilyInfoView.addView(inviteView);
        }
    }

    /**
     * The home view is added to whatever mContainer already holds. A container tap opens the
     * manage page in home mode and does not call mUserClickListener. The invite container is
     * hidden.
     */
    public void initShareHomeInfo(String homeName) {
        View shareHomeInfoView =
                LayoutInflater.from(this.getContext())
                        .inflate(R.layout.share_album_detail_share_info_home, null);
        TextView homeNameText = shareHomeInfoView.findViewById(R.id.share_home_name);
        homeNameText.setText(homeName);
        mContainer.addView(shareHomeInfoView);
        mContainer.setOnClickListener(
                view -> {
                    goToManagePage(true);
                });
        refreshInviteView(false);
    }

    public void updateShareHomeInfo(String homeName) {
        // The search covers the whole header, so nothing happens if no home info (and no other
        // share_home_name view) has been added.
        TextView homeNameText = findViewById(R.id.share_home_name);
        if (homeNameText != null) {
            homeNameText.setText(homeName);
        }
    }

    public void initShareInviteView() {
        refreshInviteView(true);
    }

    /**
     * A missing invite container is logged and ignored. The hasOnClickListeners check means the
     * click handler is set only once, however often visibility is refreshed.
     */
    public final void refreshInviteView(Boolean isVisible) {
        if (mInviteView == null) {
            mInviteView = findViewById(R.id.invite_container);
        }
        if (mInviteView == null) {
            DefaultLogger.w("ShareAlbumDetailHeaderItem", "cannot find invite view, invite container null");
            return;
        }
        mInviteView.setVisibility(isVisible ? VISIBLE : GONE);
        if (!mInviteView.hasOnClickListeners()) {
            mInviteView.setOnClickListener(
                    view -> {
                        // Taps that ClickUtils counts as double clicks within 800 ms are dropped.
                        // Otherwise the share dialog opens and then the invite listener runs.
                        if (!ClickUtils.isDoubleClick(800L)) {
                            UIHelper.showShareDialog(mActivity, mbundle, mPath);
                            mAlbumInviteClickListener.onClick();
                        } else {
                            DefaultLogger.i("ShareAlbumDetailHeaderItem", "click invite too fast, ignore");
                        }
                    });
        }
    }

    public final void goToManagePage(boolean isHome) {
        // The extra intent is built only when the activity has an intent; otherwise null is passed
        // on. Extras are chosen by the same HomePageActivity rule as the invite icon.
        Intent intent = null;
        if (mActivity.getIntent() != null) {
            intent = new Intent();
            if (mbundle != null && mActivity instanceof HomePageActivity) {
                intent.putExtras(mbundle);
            } else {
                intent.putExtras(mActivity.getIntent().getExtras());
            }
            if (mBabyInfo != null) {
                // Baby info goes as JSON and the name as shown, with any family suffix from
                // setAlbumName included.
                intent.putExtra("baby_info", mBabyInfo.toJSON());
            }
            if (mAlbumName != null && mAlbumName.getText() != null) {
                intent.putExtra("album_name", mAlbumName.getText().toString());
            }
        }
        // Request code 74 is distinct from the invite activity's 73, so mActivity can tell the two
        // results apart. mActivity must be set, or the getIntent call above throws.
        UIHelper.goToShareAlbumManagePage(
                mActivity, mbundle, mPath, 74, isHome, null, intent, null);
    }

    public void setOnAlbumNameClickListener(onAlbumNameClickListener listener) {
        // Wraps the listener in a view click handler, replacing any earlier one set on the name.
        mAlbumName.setOnClickListener(view -> listener.onClick());
    }

    public void setOnShareUserClickListener(onShareUserClickListener listener) {
        mUserClickListener = listener;
    }

    public void setOnAlbumInviteClickListener(onAlbumInviteClickListener listener) {
        mAlbumInviteClickListener = listener;
    }

    /**
     * Switches the header to the baby album dimensions: header height, name and age text sizes,
     * and the default start margin.
     */
    public void resetLayoutSize() {
        View backgroundView = findViewById(R.id.header_background);
        View infoContainerView = findViewById(R.id.album_info_container);
        if (backgroundView != null) {
            int albumHeaderHeight =
                    ResourceUtils.getDimentionPixelsSize(
                            R.dimen.baby_album_page_header_height);
            backgroundView.getLayoutParams().height = albumHeaderHeight;
        }
        if (mAlbumName != null) {
            // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already turned the
            // dimension into pixels. Passing SP or DP units would scale it a second time.
            mAlbumName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.baby_album_detail_name_size));
        }
        if (mAgeCurrent != null) {
            mAgeCurrent.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.baby_album_detail_age_size));
        }
        mBackground.invalidate();

        // Puts the title margin back to the default start value, undoing the dp_20 margin that
        // updateInfoContainerConfig applies in multi-window mode.
        if (infoContainerView != null) {
            int start =
                    ResourceUtils.getDimentionPixelsSize(
                            R.dimen.share_album_detail_title_margin_start);
            MarginLayoutParams layoutParams =
                    (MarginLayoutParams) infoContainerView.getLayoutParams();
            layoutParams.leftMargin = start;
        }
    }
}
