package com.miui.gallery.ui.photoPage.bars.data;

import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.provider.processing.ProcessingMediaHelper;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The photo page's data for its bars. This is the smallest version that the picking photo page needs: the
 * data that the page's view model keeps across a recreation ({@link ViewModelData}).
 */
public class DataProvider implements IDataProvider {
    private static final long SECRET_ALBUM_ID = -1000L;
    private final FieldData mFieldData = new FieldData();
    private final ViewModelData mViewModelData = new ViewModelData();
    private final Runnable mOnContentChanged;

    public DataProvider() {
        this(null);
    }

    /** The page's reload runs on {@link #onContentChanged()}. */
    public DataProvider(Runnable onContentChanged) {
        mOnContentChanged = onContentChanged;
        mFieldData.mCurrent.mViewModelData = mViewModelData;
    }

    @Override
    public FieldData getFieldData() {
        return mFieldData;
    }

    @Override
    public ViewModelData getViewModelData() {
        return mViewModelData;
    }

    @Override
    public boolean shouldBlockDeleteProcessingMedia(BaseDataItem item) {
        return item != null && item.getOriginalPath() != null
                && ProcessingMediaHelper.getInstance().shouldBlockProcessingMedia(item.getOriginalPath());
    }

    @Override
    public void onContentChanged() {
        if (mOnContentChanged != null) {
            mOnContentChanged.run();
        }
    }

    /** The page's fields that its menu items read: the item shown and whether the page was opened over the lock screen. */
    public static class FieldData {
        public final Current mCurrent = new Current();
        public boolean isStartWhenLocked;
        /** The item shown as the menu's pre-load reads it: its id, mime type, album, favourite and share state. */
        public long mId;
        public String mimeType;
        public long mAlbumId;
        public boolean isFavorite;
        public boolean isShareIsMine;
        public boolean isFromTrash;
        /** 3 for an item of the gallery's own rows (the cloud table), 0 for another app's. */
        public int mFromMicroType;
        public EnterTypeUtils.EnterType mEnterType;
        public android.os.Bundle mArguments = new android.os.Bundle();
        public long mOperationMask;
        public boolean isStartWhenLockedAndSecret;
        /** The page picks items (choice mode), or previews the items that another page picked. */
        public boolean isInChoiceMode;
        public boolean isPreviewMode;
        /** How the page was opened: to pick an item, from the people page's suggestions, from the camera. */
        public boolean isFromPick;
        public boolean isFromRecommendFacePage;
        public boolean isFromCamera;
        /** The private album asks for its password again when the page comes back (not after the video player). */
        public boolean isNeedConfirmPassWord = true;
        /** The page's video has its view and player; the 8K capture's menu item answers to the listener. */
        public boolean isVideoCreated;
        public android.view.MenuItem.OnMenuItemClickListener mScreenShotListener;

        public void setIsVideoCreated(boolean videoCreated) {
            isVideoCreated = videoCreated;
        }

        public void setScreenShotListener(android.view.MenuItem.OnMenuItemClickListener listener) {
            mScreenShotListener = listener;
        }

        /** The private album holds the item (its album id is the secret album's). */
        public boolean isSecretAlbum() {
            return mAlbumId == SECRET_ALBUM_ID;
        }
    }

    /** The item shown, the data set it is in and its position there. */
    public static class Current {
        private BaseDataSet mDataSet;
        private BaseDataItem mDataItem;
        private int mPosition = -1;
        private boolean mInMultiWindowMode;
        /** The page is slid away (a share's slide-down). */
        public boolean isSlipped;
        private ViewModelData mViewModelData;

        /** The photos with a face region, by time, that the page's view model keeps (null until loaded). */
        public ArrayList<FaceRoiPhotoItem> getFaceRoiPhotoItems() {
            return mViewModelData != null ? mViewModelData.getFaceRoiPhotoItems() : null;
        }

        public void set(BaseDataSet dataSet, BaseDataItem dataItem, int position) {
            mDataSet = dataSet;
            mDataItem = dataItem;
            mPosition = position;
        }

        public BaseDataSet getDataSet() {
            return mDataSet;
        }

        public BaseDataItem getDataItem() {
            return mDataItem;
        }

        public int getPosition() {
            return mPosition;
        }

        /** The page's activity is in multi-window mode (the page sets it as it starts and as the mode changes). */
        public boolean isInMultiWindowMode() {
            return mInMultiWindowMode;
        }

        public void setInMultiWindowMode(boolean inMultiWindowMode) {
            mInMultiWindowMode = inMultiWindowMode;
        }
    }

    /**
     * What the photo page keeps in its view model: the picked items with the slot that each fills (-1 when
     * the picker has no slots), in the order they were picked, and the time limit of each slot.
     */
    public static class ViewModelData {
        private LinkedHashMap<BasePickItem, Integer> mSelectedMap = new LinkedHashMap<>();
        private ArrayList<Integer> mTimeLimitList = new ArrayList<>();
        private final List<Consumer<Configuration>> mConfigurationObservers = new CopyOnWriteArrayList<>();
        private BaseDataItem mCurrentDataItem;
        private ArrayList<FaceRoiPhotoItem> mFaceRoiPhotoItems;

        /** The photos with a face region (FaceRoiPhotoManager's query, oldest first). */
        public ArrayList<FaceRoiPhotoItem> getFaceRoiPhotoItems() {
            return mFaceRoiPhotoItems;
        }

        public void setFaceRoiPhotoItems(ArrayList<FaceRoiPhotoItem> faceRoiPhotoItems) {
            mFaceRoiPhotoItems = faceRoiPhotoItems;
        }

        /** The item shown, as last updated (e.g. once its gain map marks it as XDR). */
        public void setCurrentDataItem(BaseDataItem dataItem) {
            mCurrentDataItem = dataItem;
        }

        /**
         * The observer hears each configuration change of the page ({@link #dispatchConfigurationChanged}) until the
         * fragment is destroyed.
         */
        public void addConfigurationObserver(GalleryActivity context, Fragment fragment, Consumer<Configuration> observer) {
            mConfigurationObservers.add(observer);
            if (fragment != null) {
                fragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner owner) {
                        mConfigurationObservers.remove(observer);
                    }
                });
            }
        }

        public void dispatchConfigurationChanged(Configuration config) {
            for (Consumer<Configuration> observer : mConfigurationObservers) {
                observer.accept(config);
            }
        }

        /** Keeps a copy, so that later changes of the caller's map do not reach it. */
        public void setSelectedMap(Map<BasePickItem, Integer> selectedMap) {
            mSelectedMap = new LinkedHashMap<>(selectedMap);
        }

        public LinkedHashMap<BasePickItem, Integer> getmSelectedMap() {
            return mSelectedMap;
        }

        public ArrayList<Integer> getTimeLimitList() {
            return mTimeLimitList;
        }

        public void setTimeLimitList(ArrayList<Integer> timeLimitList) {
            mTimeLimitList = timeLimitList;
        }
    }
}
