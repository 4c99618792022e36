/*
 * Backs the detail screen of a shared album: it extends the base album detail adapter to draw
 * per-group timeline headers and to drive one large header view at the top of the screen. Group
 * headers come in a baby form or a plain form, chosen by isBabyAlbum(). Each shows a date, an
 * optional location label, the baby's age at that date and the group's child count. The inner
 * HeaderHelper holds the state the large header needs: cover path, birthday parts, album and share
 * identity, and the view itself. setHeader must run first, because most helper calls dereference
 * that view, and initHeaderShareInfo must succeed before updateHeader does anything.
 */
package com.miui.gallery.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.activity.HomeNavigatorActivity;
import com.miui.gallery.adapter.itemmodel.FastScrollerStringCapsuleModel;
import com.miui.gallery.cloud.baby.BabyInfo;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.provider.cache.IMedia;
import com.miui.gallery.provider.cache.IMediaSnapshot;
import com.miui.gallery.share.CloudSharerMediaSet;
import com.miui.gallery.share.CloudUserCacheEntry;
import com.miui.gallery.share.Path;
import com.miui.gallery.share.homebean.HomeInfo;
import com.miui.gallery.share.utils.HomeInfoUtils;
import com.miui.gallery.ui.ShareAlbumBabyDetailGridHeaderItem;
import com.miui.gallery.ui.ShareAlbumDetailGridHeaderItem;
import com.miui.gallery.ui.ShareAlbumDetailHeaderItem;
import com.miui.gallery.ui.pictures.PictureViewMode;
import com.miui.gallery.ui.pictures.cluster.TimelineCluster;
import com.miui.gallery.util.BabyInfoUtils;
import com.miui.gallery.util.ClickUtils;
import com.miui.gallery.util.GalleryDateUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleContentProvider;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import miuix.appcompat.app.DatePickerDialog;
import miuix.appcompat.app.Fragment;
import miuix.pickerwidget.widget.DatePicker;

public class ShareAlbumDetailAdapter extends AlbumDetailAdapter2 {
    /**
     * Created on first use in getCapsuleContent and then reused for every position, so each call
     * overwrites its content.
     */
    public FastScrollerStringCapsuleModel mCapsuleModel;
    public HeaderHelper mHeaderHelper = new HeaderHelper();
    public boolean showHeader = true;
    /**
     * Set only by initHeaderShareInfo once a header view exists, and checked by updateHeader.
     * Being volatile, a write made on one thread is visible to reads on another.
     */
    public volatile boolean isHeaderInfoInitialized = false;
    /**
     * Held weakly, so get() may return null once the screen is gone; code that calls get() has to
     * allow for that.
     */
    public final WeakReference<FragmentActivity> mActivity;
    public final WeakReference<Fragment> mFragment;

    public ShareAlbumDetailAdapter(FragmentActivity activity, Fragment fragment, Lifecycle lifecycle) {
        super(activity, lifecycle);
        mActivity = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    /**
     * The header class built here must match the cast in doBindGroupViewHolder, which uses the
     * same isBabyAlbum() test, so that result must not change while holders are alive.
     */
    @Override
    public BaseViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View groupHeader;
        if (isBabyAlbum()) {
            groupHeader = new ShareAlbumBabyDetailGridHeaderItem(parent.getContext(), null);
        } else {
            groupHeader = new ShareAlbumDetailGridHeaderItem(parent.getContext(), null);
        }
        groupHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(groupHeader);
    }

    @Override
    public void doBindGroupViewHolder(BaseViewHolder holder, int groupPosition, PictureViewMode mode) {
        // The cluster depends on the view mode, so group positions, counts and labels all come
        // from the mode passed in.
        TimelineCluster timelineCluster = mClusterAdapter.getTimelineCluster(mode);
        int count = timelineCluster.getChildCount(groupPosition, 1, 1, true);
        // Year mode shows no location text; month mode shortens it below through
        // simplifiedLocation.
        String groupLabel = PictureViewMode.isYearMode(mode) ? null : timelineCluster.getGroupLabel(groupPosition, mShowTimeLine);
        // The group's date and age come from the create time of the first media item in the group.
        long mills = getMediaItem(timelineCluster.getGroupStartPosition(groupPosition, mShowTimeLine)).getCreateTime();
        String dateLabel;
        if (PictureViewMode.isYearMode(mode)) {
            dateLabel = GalleryDateUtils.formatRelativeOnlyYear(mills);
        } else if (PictureViewMode.isMonthMode(mode)) {
            dateLabel = GalleryDateUtils.formatRelativeMonth(mills);
            groupLabel = simplifiedLocation(groupLabel);
        } else {
            dateLabel = GalleryDateUtils.formatRelativeDate(mills);
        }

        // Both header types get the same data; age is left out in year mode because one age cannot
        // describe a whole year.
        if (isBabyAlbum()) {
            ((ShareAlbumBabyDetailGridHeaderItem) holder.itemView).bindData(
                    dateLabel,
                    groupLabel,
                    PictureViewMode.isYearMode(mode) ? null : mHeaderHelper.getAge(mills),
                    getHeaderHeight(groupPosition),
                    count
            );
        } else {
            ((ShareAlbumDetailGridHeaderItem) holder.itemView).bindData(
                    dateLabel,
                    groupLabel,
                    PictureViewMode.isYearMode(mode) ? null : mHeaderHelper.getAge(mills),
                    getHeaderHeight(groupPosition),
                    count
            );
        }
    }

    /**
     * The order matters. The owner flag is set before setBirthday, which installs the age-editing
     * listener only for owners. The header view is stored before the baby-info, album-name and
     * birthday calls, which all dereference it. An album being shared (isShare true) makes the
     * user a non-owner here.
     */
    public void setHeader(String coverPath, BabyInfo babyInfo, String albumName, String sharerInfoStr, ShareAlbumDetailHeaderItem headerItem, ShareAlbumDetailHeaderItem.onAlbumNameClickListener listener,
                          boolean isVisibility, boolean isShare) {
        mHeaderHelper.setIsOwner(!isShare);
        mHeaderHelper.setCoverPath(coverPath);
        mHeaderHelper.mHeaderItem = headerItem;
        headerItem.setVisibility(isVisibility? View.VISIBLE: View.INVISIBLE);
        setBabyInfoAndThumbnailInfo(babyInfo, sharerInfoStr);
        headerItem.setOnAlbumNameClickListener(listener);
        mHeaderHelper.setAlbumName(albumName);
        mHeaderHelper.setBirthday();
    }

    public void initHeaderShareInfo(Bundle bundle, boolean shouldShowAlbumName, String name, boolean isHome, boolean isShare, Path path, CloudSharerMediaSet cloudSharerMediaSet) {
        // Without a header from setHeader nothing happens, and the initialized flag stays false,
        // so later updateHeader calls log and return.
        if (mHeaderHelper == null || mHeaderHelper.mHeaderItem == null) {
            return;
        }
        isHeaderInfoInitialized = true;
        // With no media set, the ids are stored as empty strings and the header receives no
        // activity, bundle or share views. Only the owner flag, the flags, the path and the name
        // are applied.
        if (cloudSharerMediaSet != null) {
            // The owner flag passed here is the inverse of shouldShowAlbumName, which replaces the
            // value setHeader derived from isShare.
            mHeaderHelper.setAlbumInfo(!shouldShowAlbumName, cloudSharerMediaSet.getAlbumId(), cloudSharerMediaSet.getCreatorId(), name, isHome, path, isShare);
            mHeaderHelper.setActivity(mActivity.get());
            mHeaderHelper.setBundle(bundle);
            mHeaderHelper.initHeaderShareInfo();
        } else {
            mHeaderHelper.setAlbumInfo(!shouldShowAlbumName, "", "", name, isHome, path, isShare);
        }

    }

    public void updateHeader(boolean isHome, boolean isShare) {
        // Updates run only while the activity is reachable and neither finishing nor destroyed.
        if (mActivity != null && mActivity.get() != null && !mActivity.get().isFinishing() && !mActivity.get().isDestroyed()) {
            if (!isHeaderInfoInitialized) {
                DefaultLogger.e("ShareAlbumDetailAdapter", "header info not initialized");
                return;
            }
            mHeaderHelper.updateHeaderShareInfo(isHome, isShare);
        } else {
            DefaultLogger.e("ShareAlbumDetailAdapter", "Activity has been destroyed");
        }
    }

    public void setAlbumId(long id) {
        mHeaderHelper.mBabyAlbumLocalId = id;
    }

    public void setPeopleServerId(String id){
        mHeaderHelper.mBabyAlbumPeopleServerId = id;
    }
    /**
     * For a manual cover, the stored mCoverPath is tried first. bindBackgroundPicByPath returns
     * false only when that path is empty, and only then does the cover fall back to the given
     * media item. Otherwise the media item's path always becomes the cover.
     */
    public void bindCover(IMedia mediaItem, boolean isManualSetCover) {
        if (isManualSetCover) {
            if (!mHeaderHelper.bindBackgroundPicByPath()) {
                DefaultLogger.w("ShareAlbumDetailAdapter", "bind manual set cover fail, use default instead");
                // 设置过封面如果加载不出来就用默认的封面
                mHeaderHelper.setCoverPath(mHeaderHelper.getMediaPath(mediaItem));
                mHeaderHelper.bindBackgroundPicByMedia(mediaItem);
            }
        } else {
            mHeaderHelper.setCoverPath(mHeaderHelper.getMediaPath(mediaItem));
            mHeaderHelper.bindBackgroundPicByMedia(mediaItem);
        }
    }

    public void refreshEmptyHeaderView(Boolean b) {
        mHeaderHelper.refreshEmptyHeaderView(b);
    }

    /**
     * Positions at or beyond the item count give null instead of reaching the base adapter, for
     * example when the fast scroller reports a position past the end. Callers such as
     * getCapsuleContent and restoreCover check for null.
     */
    @Override
    public IMedia getMediaItem(int position) {
        if (position < getItemCount()) {
            return super.getMediaItem(position);
        }
        DefaultLogger.w("ShareAlbumDetailAdapter", "Fast Scroll Out Of Range");
        return null;
    }

    public String getCoverPath() {
        return mHeaderHelper.mCoverPath;
    }

    /**
     * A null item clears the stored cover path. The path bind then sees an empty path and returns
     * without touching the current background.
     */
    public void updateCoverByMedia(IMedia mediaItem) {
        if (mediaItem == null) {
            DefaultLogger.w("ShareAlbumDetailAdapter", "updateCoverByMedia mediaItem is null");
            updateCoverByPath(null);
            return;
        }
        mHeaderHelper.setCoverPath(mHeaderHelper.getMediaPath(mediaItem));
        mHeaderHelper.bindBackgroundPicByMedia(mediaItem);
    }

    public void updateCoverByPath(String coverPath) {
        mHeaderHelper.setCoverPath(coverPath);
        mHeaderHelper.bindBackgroundPicByPath(coverPath);
    }

    /**
     * An empty path is ignored entirely, leaving both the stored path and the background as they
     * were; otherwise the quicker bind variant is used.
     */
    public void rebindCover(String path) {
        if (!TextUtils.isEmpty(path)) {
            DefaultLogger.w("ShareAlbumDetailAdapter", "rebindCover path=" + path);
            mHeaderHelper.setCoverPath(path);
            mHeaderHelper.fastSetBackgroundByPath(path);
        }
    }

    /**
     * Falls back to the first item of the list. For an empty list getMediaItem(0) returns null, so
     * the cover path is cleared and the header background removed.
     */
    public void restoreCover() {
        IMedia mediaItem = getMediaItem(0);

        if (mediaItem != null) {
            mHeaderHelper.setCoverPath(mHeaderHelper.getMediaPath(mediaItem));
            mHeaderHelper.bindBackgroundPicByMedia(mediaItem);
        } else {
            DefaultLogger.w("ShareAlbumDetailAdapter", "restoreCover mediaItem is null");
            mHeaderHelper.setCoverPath(null);
            mHeaderHelper.mHeaderItem.clearBackground();
        }
    }

    /**
     * Passing null for sharer info keeps the stored sharer text. After the birthday label is
     * refreshed, notifyDataSetChanged makes group headers recompute their ages.
     */
    public void resetBabyInfoAndThumbnailInfo(BabyInfo babyInfo){
        setBabyInfoAndThumbnailInfo(babyInfo,null);
        mHeaderHelper.setBirthday();
        notifyDataSetChanged();
    }

    /**
     * A null baby info or an empty sharer string keeps the previous value, but the birthday fields
     * are always re-derived from whatever mBabyInfo now holds.
     */
    public final void setBabyInfoAndThumbnailInfo(BabyInfo babyInfo, String sharerInfoStr) {
        if (babyInfo != null) {
            mHeaderHelper.setBabyInfo(babyInfo);
        }

        if (!TextUtils.isEmpty(sharerInfoStr)) {
            mHeaderHelper.mSharerInfoStr = sharerInfoStr;
        }

        mHeaderHelper.setBirthdayYearMonthDay();
    }

    /**
     * Like setBabyInfoAndThumbnailInfo but also refreshes the header age label; group headers are
     * not rebound here.
     */
    public void setBabyInfo(BabyInfo babyInfo){
        if (babyInfo != null) {
            mHeaderHelper.setBabyInfo(babyInfo);
        }
        mHeaderHelper.setBirthdayYearMonthDay();
        mHeaderHelper.setBirthday();
    }

    public void setAlbumName(String name) {
        mHeaderHelper.setAlbumName(name);
    }

    public void setAlbumName(String name, boolean isHome) {
        mHeaderHelper.setAlbumName(name,isHome);
    }

    /**
     * The height depends only on the album type, so every group gets the same value and
     * groupPosition is not used.
     */
    @Override
    public int getHeaderHeight(int groupPosition) {
        if (isBabyAlbum()) {
            return mContext.getResources().getDimensionPixelOffset(com.miui.gallery.R.dimen.baby_album_time_line_header_height);
        } else {
            return mContext.getResources().getDimensionPixelOffset(com.miui.gallery.R.dimen.share_album_time_line_header_height);
        }
    }

    /**
     * The capsule shows the baby's age at the item's create time. For an out-of-range position it
     * returns the shared model with the text from the previous call.
     */
    @Override
    public FastScrollerCapsuleContentProvider getCapsuleContent(int position) {
        if (mCapsuleModel == null) {
            mCapsuleModel = new FastScrollerStringCapsuleModel();
        }
        IMediaSnapshot media = (IMediaSnapshot) getMediaItem(position);
        if (media != null) {
            long createTime = media.getCreateTime();
            mCapsuleModel.setContent(mHeaderHelper.getAge(createTime));
        }
        return mCapsuleModel;
    }

    /**
     * Hiding uses INVISIBLE, so the header keeps its space in the layout; nothing happens before
     * setHeader has supplied the view.
     */
    public void setHeaderVisibility(boolean isVisibility){
        if(mHeaderHelper.mHeaderItem != null){
            DefaultLogger.w("ShareAlbumDetailAdapter","setHeaderVisibility:" + isVisibility);
            mHeaderHelper.mHeaderItem.setVisibility(isVisibility ? View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * A non-static inner class, so it reads the adapter's mContext, mActivity and mFragment
     * directly. The adapter creates one instance at construction and routes all header work
     * through it.
     */
    public class HeaderHelper{
        public String TAG = "HeaderHelper";
        public String mCoverPath;
        public BabyInfo mBabyInfo;
        public String mAlbumName;
        public ShareAlbumDetailHeaderItem mHeaderItem;
        public String mSharerInfoStr;
        public long mBabyAlbumLocalId;
        public String mBabyAlbumPeopleServerId;
        public boolean mIsOwner;
        /**
         * Birthday parts, with the month 1-based. A day of 0 means no known birthday and makes
         * getAge return an empty string.
         */
        public int mBirthdayYear;
        public int mBirthdayMonth;
        public int mBirthdayDay;
        //share home用
        public String mAlbumId;
        public String mCreatorId;
        /**
         * Read by setAlbumName(String) to pick how the name is shown, and by initHeaderShareInfo
         * to choose the home branch.
         */
        public boolean mIsHome;
        public boolean mIsShare;

        /**
         * The picker reports a zero-based month, so it is stored plus one: choosing March gives
         * month 2, stored as 3. The header age is then recomputed for the present moment, the
         * combined birthday is written into mBabyInfo, which must be non-null here, and the save
         * job runs on the misc pool with the local album id.
         */
        public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mBirthdayYear = year;
                mBirthdayMonth = month + 1;
                mBirthdayDay = dayOfMonth;
                String age = getAge(System.currentTimeMillis());
                mHeaderItem.setAge(age);
                mBabyInfo.mBirthday = BabyInfoUtils.Companion.combine2Birthday(mBirthdayYear, mBirthdayMonth, mBirthdayDay);
                ThreadManager.getMiscPool().submit(new BabyInfoUtils.Companion.SaveBabyInfoJob(null, mBabyInfo, null, Long.valueOf(mBabyAlbumLocalId), null));
            }
        };

        /**
         * mIsHome is assigned before setAlbumName so the name is displayed under the new flag;
         * mHeaderItem must already be set.
         */
        public final void setAlbumInfo(boolean isOwner, String albumId, String creatorId, String albumName, Boolean isHome, Path path, Boolean isShare) {
            this.mIsOwner = isOwner;
            this.mIsHome = isHome;
            this.mIsShare = isShare;
            mCreatorId = creatorId;
            mAlbumId = albumId;
            mAlbumName = albumName;
            mHeaderItem.setPath(path);
            setAlbumName(albumName);
        }

        public void setIsOwner(boolean isOwner) {
            mIsOwner = isOwner;
        }

        public final void setAlbumName(String name) {
            mHeaderItem.setAlbumName(name, mIsHome);
        }

        public final void setAlbumName(String name, boolean isHome) {
            mIsHome = isHome;
            mHeaderItem.setAlbumName(name, isHome);
        }

        /**
         * The same flag drives both the cover mask and the text colour, so they always change
         * together.
         */
        public final void refreshEmptyHeaderView(Boolean b) {
            mHeaderItem.setCoverMask(b);
            mHeaderItem.setTextColor(b);
        }


        public final void setBabyInfo(BabyInfo babyInfo) {
            mBabyInfo = babyInfo;
            mHeaderItem.setBabyInfo(babyInfo);
        }

        /**
         * The path is mirrored as "share_album_cover_path", into the fragment's arguments under
         * HomeNavigatorActivity and into the activity intent otherwise. If the activity, or in the
         * navigator case the fragment, is gone, the method returns early and mCoverPath is not
         * updated. Missing fragment arguments only skip the mirroring.
         */
        public final void setCoverPath(String coverPath) {
            if (mActivity == null) {
                return;
            }
            if (mActivity.get() == null) {
                return;
            }
            if (mActivity.get() instanceof HomeNavigatorActivity) {
                if (mFragment == null) {
                    return;
                }
                if (mFragment.get() == null) {
                    return;
                }
                if (mFragment.get().getArguments() != null) {
                    mFragment.get().getArguments().putString("share_album_cover_path", coverPath);
                }
            } else {
                mActivity.get().getIntent().putExtra("share_album_cover_path", coverPath);
            }
            mCoverPath = coverPath;
        }

        public final void setActivity(FragmentActivity fragmentActivity) {
            mHeaderItem.setActivity(fragmentActivity);
        }

        public final void setBundle(Bundle bundle) {
            mHeaderItem.setBundle(bundle);
        }

        /**
         * The ownerId used for the home lookup is the whole album id for owners or ids without
         * "-", and otherwise the second "-" segment; for example "a-b" gives "b" for a non-owner.
         * The home name is shown only when the lookup finds something. Otherwise the share branch
         * loads sharer entries, and a plain album shows the invite view.
         */
        public final void initHeaderShareInfo() {
            if (mIsHome) {
                String[] split = mAlbumId.split("-");
                String ownerId = (mIsOwner || split.length <= 1) ? mAlbumId : split[1];
                HomeInfo albumHomeInfo = HomeInfoUtils.Companion.getAlbumHomeInfo(mContext, ownerId);
                if (albumHomeInfo != null) {
                    mHeaderItem.initShareHomeInfo(albumHomeInfo.getHomeName());
                }
            } else if (mIsShare) {
                List<CloudUserCacheEntry> albumSharerInfo = HomeInfoUtils.Companion.getAlbumSharerInfo(mIsOwner, mAlbumId);
                mHeaderItem.initShareFamilyInfo(albumSharerInfo);
            } else {
                mHeaderItem.initShareInviteView();
            }
        }

        /**
         * Unlike initHeaderShareInfo, this uses the passed flags rather than the stored ones and
         * does not store them. A failed home lookup falls back to showing the stored album name in
         * non-home form, and when neither flag is set nothing changes.
         */
        public final void updateHeaderShareInfo(Boolean isHome, Boolean isShare) {
            if (isHome) {
                String[] split = mAlbumId.split("-");
                String ownerId = (mIsOwner || split.length <= 1) ? mAlbumId : split[1];
                HomeInfo albumHomeInfo = HomeInfoUtils.Companion.getAlbumHomeInfo(mContext, ownerId);
                if (albumHomeInfo != null) {
                    mHeaderItem.updateShareHomeInfo(albumHomeInfo.getHomeName());
                } else {
                    mHeaderItem.setAlbumName(mAlbumName, false);
                }
            } else if (isShare) {
                List<CloudUserCacheEntry> albumSharerInfo = HomeInfoUtils.Companion.getAlbumSharerInfo(mIsOwner, mAlbumId);
                mHeaderItem.updateShareFamilyInfo(albumSharerInfo);
            }
        }


        /**
         * If the split yields null, the previous birthday parts stay in place.
         */
        public final void setBirthdayYearMonthDay() {
            int[] yearMonthDay = BabyInfo.splitBirthDay(mBabyInfo);
            if (yearMonthDay != null) {
                mBirthdayYear = yearMonthDay[0];
                mBirthdayMonth = yearMonthDay[1];
                mBirthdayDay = yearMonthDay[2];
            }
        }

        /**
         * An empty age hides the age view before the text is set; nothing here makes it visible
         * again. Only owners get the click listener, so other viewers cannot edit the age.
         */
        public final void setBirthday() {
            String age = getAge(System.currentTimeMillis());
            if (TextUtils.isEmpty(age)) {
                mHeaderItem.setAgeVisibitily(false);
            }
            mHeaderItem.setAge(age);
            if (mIsOwner) {
                //家人只能查看，只有owner能改年龄
                mHeaderItem.setAgeClickListener(v -> {
                    if (!ClickUtils.isDoubleClick()) {
                        int bYear;
                        int bMonth;
                        int bDay;
                        // An invalid or unset birthday opens the picker at today's date instead.
                        if (!BabyInfoUtils.Companion.isValidDate(mBirthdayYear, mBirthdayMonth, mBirthdayDay)) {
                            int[] today = BabyInfoUtils.Companion.getCurrentYearMonthDay(System.currentTimeMillis());
                            bYear = today[0];
                            bMonth = today[1];
                            bDay = today[2];
                        } else {
                            bYear = mBirthdayYear;
                            bMonth = mBirthdayMonth;
                            bDay = mBirthdayDay;
                        }
                        // The stored 1-based month is turned back into the picker's zero-based
                        // month, lunar mode is turned off, and the maximum date is now, so a
                        // future birthday cannot be picked.
                        DatePickerDialog dateDialog = new DatePickerDialog(mContext, mDateSetListener, bYear, bMonth - 1, bDay);
                        dateDialog.setLunarMode(false);
                        dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        dateDialog.show();
                    } else {
                        DefaultLogger.i(TAG, "click age too fast, ignore");
                    }
                });
            }
        }

        /**
         * Text is produced only for zh-CN or any English locale; all other locales get "".
         * BabyInfo.getAge yields years, months and days from the birthday to mills, and a negative
         * year count (a time before birth) also gives "". In both languages the zero/non-zero
         * pattern of the three parts chooses the wording.
         */
        public final String getAge(long mills) {
            // Uses the first locale of the application's current configuration, not the
            // activity's.
            Locale locale = GalleryApp.sGetAndroidContext().getResources().getConfiguration().getLocales().get(0);
            String country = locale.getCountry();
            String language = locale.getLanguage();
            if (("zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(country)) || "en".equalsIgnoreCase(language)) {
                if (mBirthdayDay == 0) {
                    return "";
                }
                int[] age = BabyInfo.getAge(mills, mBirthdayYear, mBirthdayMonth, mBirthdayDay);
                if (age[0] < 0) {
                    return "";
                }
                int year = age[0];
                int month = age[1];
                int day = age[2];
                // Days-only ages count the birth day as day one: 4 elapsed days gives 5, shown as
                // "第5天" or "5 days".
                int dayOfMonth = day + 1;
                if ("zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(country)) {
                    if (year != 0 && month != 0 && day != 0) {
                        return year + "岁" + month + "个月" + day + "天";
                    } else if (year != 0 && month != 0 && day == 0) {
                        return year + "岁" + month + "个月";
                    } else if (year != 0 && month == 0 && day == 0) {
                        // A whole number of years with no months or days is worded as that
                        // birthday.
                        return year + "岁生日";
                    } else if (year == 0 && month == 0 && day != 0) {
                        return "第" + dayOfMonth + "天";
                    } else if (year == 0 && month != 0 && day == 0) {
                        return month + "个月";
                    } else if (year != 0 && month == 0 && day != 0) {
                        return year + "岁零" + day + "天";
                    } else if (year == 0 && month != 0 && day != 0) {
                        return month + "个月" + day + "天";
                    } else if (year == 0 && month == 0 && day == 0) {
                        return "出生第一天";
                    }
                } else {
                    Resources resources = GalleryApp.sGetAndroidContext().getResources();
                    // The English parts come from plural resources, so the form follows each
                    // count.
                    String yearOrigin = resources.getQuantityString(com.miui.gallery.R.plurals.age_year, year, year);
                    String dayOfMonthOrigin = resources.getQuantityString(com.miui.gallery.R.plurals.age_day, day, day);
                    String monthOrigin = resources.getQuantityString(com.miui.gallery.R.plurals.age_month, month, month);
                    if ((year != 0 && month != 0 && day != 0)) {
                        return yearOrigin + " " + monthOrigin + " " + dayOfMonthOrigin;
                    } else if (year != 0 && month != 0 && day == 0) {
                        return yearOrigin + " " + monthOrigin;
                    } else if (year != 0 && month == 0 && day == 0) {
                        return yearOrigin;
                    } else if (year == 0 && month == 0 && day != 0) {
                        return day == 0 ? dayOfMonth + " day" : dayOfMonth + " days";
                    } else if (year == 0 && month != 0 && day == 0) {
                        return monthOrigin;
                    } else if (year != 0 && month == 0 && day != 0) {
                        return yearOrigin + " " + dayOfMonthOrigin;
                    } else if (year == 0 && month != 0 && day != 0) {
                        return monthOrigin + " " + dayOfMonthOrigin;
                    } else if (year == 0 && month == 0 && day == 0) {
                        return " first day";
                    }
                }
                return null;
            }
            return "";
        }

        /**
         * Always uses Glide's big-photo options; a null uri means only the path is loaded.
         */
        public final void setBackgroundByPathOrUri(String path, Uri uri) {
            DefaultLogger.d(TAG, "setBackgroundByPathOrUri " + path + "," + uri);
            mHeaderHelper.mHeaderItem.bindHeaderBackgroundPic(path, uri, GlideOptions.bigPhotoOf());
        }

        /**
         * An empty path is logged and skipped; the guard covers calls made before setHeader has
         * supplied a view.
         */
        public final void fastSetBackgroundByPath(String path) {
            if (TextUtils.isEmpty(path)) {
                DefaultLogger.w(TAG, "fastSetBackgroundByPathOrUri, empty path, fail to bind cover");
                return;
            }
            DefaultLogger.d(TAG, "fastSetBackgroundByPath " + path);
            if (mHeaderHelper != null && mHeaderHelper.mHeaderItem != null) {
                mHeaderHelper.mHeaderItem.fastBindHeaderBackgroundPic(path, null, GlideOptions.bigPhotoOf());
            }
        }

        /**
         * A failure while building the download uri or binding is logged and swallowed, so the old
         * background remains.
         */
        public final void bindBackgroundPicByMedia(IMedia mediaItem) {
            if (mediaItem == null) {
                DefaultLogger.w(TAG, "empty media, fail to bind cover");
                return;
            }
            try {
                setBackgroundByPathOrUri(getMediaPath(mediaItem), BaseMediaAdapter.getDownloadUri(mediaItem.getId()));
            } catch (Exception e) {
                DefaultLogger.e(TAG, "bindBackgroundPicByMedia " + e.getMessage());
            }
        }

        /**
         * Prefers the original file path, then the thumbnail, then the micro thumbnail, which is
         * returned as is even if it is empty too.
         */
        public String getMediaPath(IMedia mediaItem) {
            if (mediaItem == null) {
                DefaultLogger.w(TAG, "empty media, fail to bind cover");
                return null;
            }
            String microThumb = mediaItem.getMicroThumb();
            String originPath = mediaItem.getFilePath();
            String thumbnailPath = mediaItem.getThumbnail();
            String path = TextUtils.isEmpty(originPath) ? (TextUtils.isEmpty(thumbnailPath) ? microThumb : thumbnailPath) : originPath;
            return path;
        }

        public final Boolean bindBackgroundPicByPath() {
            return bindBackgroundPicByPath(mCoverPath);
        }

        /**
         * Returns false only for a null or empty path; true means the bind was requested, not that
         * the image loaded.
         */
        public final Boolean bindBackgroundPicByPath(String coverPath) {
            if (TextUtils.isEmpty(coverPath)) {
                DefaultLogger.w(TAG, "empty path, fail to bind cover");
                return false;
            }
            setBackgroundByPathOrUri(coverPath,null);
            return true;

        }
    }
}
