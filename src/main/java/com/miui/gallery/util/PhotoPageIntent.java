/*
 * Collects everything the photo page needs into one Intent: the query that yields its media list,
 * the position to open at, and how the page was entered. The Builder writes each value as an extra
 * under the keys below as soon as its setter is called. build() hands that same Intent to a
 * PhotoPageIntent, which either returns it or starts the page. A page is started from the fragment
 * when there is one, otherwise from the activity, and only when an activity was known at
 * construction does the intent name the page class.
 */
package com.miui.gallery.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.util.photoview.ItemViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent that opens the photo page on a list of media: the query that gives the list (uri, selection, order),
 * the position to open at, and how the page was entered (choice mode, picker limits, the grid item it grows from).
 * Written from its callers: {@code new Builder(fragment or activity, page class).set...().build().gotoPhotoPage()}.
 */
public class PhotoPageIntent {
    /**
     * The same uri is also set as the intent's data, so the page can read it either way.
     */
    public static final String EXTRA_PHOTO_URI = "photo_uri";
    public static final String EXTRA_PHOTO_INIT_POSITION = "photo_init_position";
    /**
     * Shares its key with GalleryIntent, so both classes read and write the same count extra.
     */
    public static final String EXTRA_PHOTO_COUNT = GalleryIntent.EXTRA_PHOTO_COUNT;
    public static final String EXTRA_PHOTO_SELECTION = "photo_selection";
    public static final String EXTRA_PHOTO_SELECTION_ARGS = "photo_selection_args";
    public static final String EXTRA_PHOTO_ORDER_BY = "photo_order_by";
    public static final String EXTRA_ALBUM_ID = "album_id";
    public static final String EXTRA_ALBUM_NAME = "album_name";
    public static final String EXTRA_UNFOLD_BURST = "unfold_burst";
    public static final String EXTRA_NEED_CONFIRM_PASSWORD = "confirm_password";
    public static final String EXTRA_ENTER_TYPE = "photo_enter_type";
    public static final String EXTRA_IN_CHOICE = "photo_in_choice";
    public static final String EXTRA_CHECKED_IDS = "photo_checked_ids";
    public static final String EXTRA_CHECKED_PICK_ITEMS = "photo_checked_pick_items";
    public static final String EXTRA_PICK_LIMIT = "photo_pick_limit";
    public static final String EXTRA_PICKER_TYPE = "photo_picker_type";
    public static final String EXTRA_TIME_LIMIT_LIST = "photo_time_limit_list";
    public static final String EXTRA_CURRENT_POS = "photo_current_pos";
    public static final String EXTRA_TOTAL_DURATION_LIMIT = "photo_total_duration_limit";
    public static final String EXTRA_IN_OUT_ANIM_POSITION = "photo_in_out_anim_position";
    public static final String EXTRA_GROUP_UNIQUE_ID = "photo_group_unique_id";
    public static final String EXTRA_SPECIAL_ITEM_VIEW_INFOS = "photo_special_item_view_infos";
    /**
     * Only ever written together with EXTRA_HAS_TRANSITION set to true.
     */
    public static final String EXTRA_IMAGE_LOAD_PARAMS = "photo_transition_data";
    public static final String EXTRA_HAS_TRANSITION = "has_transition";

    /**
     * Set only by the fragment constructor; when it is not null, gotoPhotoPage ignores mActivity.
     */
    private final Fragment mFragment;
    private final Activity mActivity;
    private final Intent mIntent;

    private PhotoPageIntent(Builder builder) {
        mFragment = builder.mFragment;
        mActivity = builder.mActivity;
        mIntent = builder.mIntent;
    }

    /**
     * The live intent, not a copy: changes made to it also reach gotoPhotoPage.
     */
    public Intent getIntent() {
        return mIntent;
    }

    /** Starts the photo page from the fragment (or the activity) that built the intent. */
    public void gotoPhotoPage() {
        if (mFragment != null) {
            // A fragment that has been detached has no activity, and the call then starts nothing
            // and reports nothing.
            if (mFragment.getActivity() != null) {
                mFragment.startActivity(mIntent);
            }
        } else if (mActivity != null) {
            mActivity.startActivity(mIntent);
        }
    }

    public static class Builder {
        private final Fragment mFragment;
        private final Activity mActivity;
        private final Intent mIntent;
        private View mAdapterView;

        public Builder(Fragment fragment, Class<?> pageClass) {
            mFragment = fragment;
            // The activity is captured now, so a fragment that is not yet attached leaves the
            // intent without a target class.
            mActivity = fragment != null ? fragment.getActivity() : null;
            mIntent = new Intent();
            if (mActivity != null) {
                // An explicit component, so only this page class can receive the intent.
                mIntent.setClass(mActivity, pageClass);
            }
        }

        public Builder(Activity activity, Class<?> pageClass) {
            mFragment = null;
            mActivity = activity;
            mIntent = new Intent();
            if (activity != null) {
                mIntent.setClass(activity, pageClass);
            }
        }

        /** The list view the page opens from; its items give the enter animation. */
        public Builder setAdapterView(View adapterView) {
            mAdapterView = adapterView;
            return this;
        }

        public Builder setUri(Uri uri) {
            mIntent.setData(uri);
            // A null uri stores a null string under the extra and clears the intent's data.
            mIntent.putExtra(EXTRA_PHOTO_URI, uri != null ? uri.toString() : null);
            return this;
        }

        public Builder setSelection(String selection) {
            mIntent.putExtra(EXTRA_PHOTO_SELECTION, selection);
            return this;
        }

        public Builder setSelectionArgs(String[] selectionArgs) {
            mIntent.putExtra(EXTRA_PHOTO_SELECTION_ARGS, selectionArgs);
            return this;
        }

        public Builder setOrderBy(String orderBy) {
            mIntent.putExtra(EXTRA_PHOTO_ORDER_BY, orderBy);
            return this;
        }

        public Builder setAlbumId(long albumId) {
            mIntent.putExtra(EXTRA_ALBUM_ID, albumId);
            return this;
        }

        public Builder setAlbumName(String albumName) {
            mIntent.putExtra(EXTRA_ALBUM_NAME, albumName);
            return this;
        }

        public Builder setUnfoldBurst(boolean unfoldBurst) {
            mIntent.putExtra(EXTRA_UNFOLD_BURST, unfoldBurst);
            return this;
        }

        public Builder setInitPosition(int position) {
            mIntent.putExtra(EXTRA_PHOTO_INIT_POSITION, position);
            return this;
        }

        public Builder setCount(int count) {
            mIntent.putExtra(EXTRA_PHOTO_COUNT, count);
            return this;
        }

        public Builder setImageLoadParams(ImageLoadParams params) {
            // Null params leave both extras unset, so the page sees no transition data and no
            // transition flag.
            if (params != null) {
                mIntent.putExtra(EXTRA_IMAGE_LOAD_PARAMS, params);
                mIntent.putExtra(EXTRA_HAS_TRANSITION, true);
            }
            return this;
        }

        public Builder setNeedConfirmPassword(boolean needConfirmPassword) {
            mIntent.putExtra(EXTRA_NEED_CONFIRM_PASSWORD, needConfirmPassword);
            return this;
        }

        public Builder setEnterType(EnterTypeUtils.EnterType enterType) {
            // The enum's name is stored so that the page can turn it back with valueOf; a null
            // enter type stores null.
            mIntent.putExtra(EXTRA_ENTER_TYPE, enterType != null ? enterType.name() : null);
            return this;
        }

        public Builder setIsInChoice(boolean inChoice) {
            mIntent.putExtra(EXTRA_IN_CHOICE, inChoice);
            return this;
        }

        public Builder setCheckedItemIdsWhenMultipleChoice(List<Long> checkedIds) {
            // A null list leaves the extra unset; [5, 9] is stored as the long array {5, 9}, and a
            // null element would fail when it is unboxed.
            if (checkedIds != null) {
                long[] ids = new long[checkedIds.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = checkedIds.get(i);
                }
                mIntent.putExtra(EXTRA_CHECKED_IDS, ids);
            }
            return this;
        }

        public Builder setLimitForPicker(int limit) {
            mIntent.putExtra(EXTRA_PICK_LIMIT, limit);
            return this;
        }

        public Builder setCheckedItemsWhenPicker(List<? extends Parcelable> items) {
            if (items != null) {
                // Copied into an ArrayList because the intent stores only that type; a null list
                // leaves the extra unset.
                mIntent.putParcelableArrayListExtra(EXTRA_CHECKED_PICK_ITEMS, new ArrayList<Parcelable>(items));
            }
            return this;
        }

        public Builder setPickerType(int pickerType) {
            mIntent.putExtra(EXTRA_PICKER_TYPE, pickerType);
            return this;
        }

        public Builder setTimeLimitList(ArrayList<Integer> timeLimitList) {
            mIntent.putIntegerArrayListExtra(EXTRA_TIME_LIMIT_LIST, timeLimitList);
            return this;
        }

        public Builder setCurrentPos(int currentPos) {
            mIntent.putExtra(EXTRA_CURRENT_POS, currentPos);
            return this;
        }

        public Builder setTotalDurationLimit(long totalDurationLimit) {
            mIntent.putExtra(EXTRA_TOTAL_DURATION_LIMIT, totalDurationLimit);
            return this;
        }

        public Builder setInOutAnimPosition(int position) {
            mIntent.putExtra(EXTRA_IN_OUT_ANIM_POSITION, position);
            return this;
        }

        public Builder setGroupUniqueId(long groupUniqueId) {
            mIntent.putExtra(EXTRA_GROUP_UNIQUE_ID, groupUniqueId);
            return this;
        }

        public Builder setSpecialItemViewInfos(List<ItemViewInfo> infos) {
            if (infos != null) {
                // As with the picker items, a null list leaves the extra unset and the items are
                // copied into an ArrayList.
                mIntent.putParcelableArrayListExtra(EXTRA_SPECIAL_ITEM_VIEW_INFOS, new ArrayList<>(infos));
            }
            return this;
        }

        public PhotoPageIntent build() {
            // Passes on the builder's own Intent, so setters called after build() still change the
            // built intent.
            return new PhotoPageIntent(this);
        }
    }
}
