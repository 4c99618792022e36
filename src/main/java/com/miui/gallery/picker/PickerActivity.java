package com.miui.gallery.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.picker.helper.IModalAction;
import com.miui.gallery.picker.helper.PickGalleryHelper;
import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.picker.helper.PickViewModelFactory;
import com.miui.gallery.picker.helper.Picker;
import com.miui.gallery.picker.helper.PickerBottomSheetModal;
import com.miui.gallery.picker.wrapper.GalleryPageWrapper;

import java.util.List;

/**
 * The picker: a modal bottom sheet over the calling app that holds the picker's page (the gallery
 * page by default; subclasses open their own page with createFragment). The pick itself, made once
 * from the intent, is the activity's {@link PickViewModel}; closing the sheet ends the activity.
 */
public class PickerActivity extends BaseActivity implements IModalAction {
    /** The columns that a picked media is read with (the picker helper's). */
    public static final String[] PICKABLE_PROJECTION = PickGalleryHelper.PICKABLE_PROJECTION;

    protected PickViewModel mViewModel;
    protected PickerBottomSheetModal mModal;
    private boolean mBottomSheetAnimationInterruptible;
    private int mNavigationBarsBottom = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this,
                new PickViewModelFactory(this, getIntent().getExtras(), this)).get(PickViewModel.class);
        mModal = new PickerBottomSheetModal(this, mViewModel);
        mModal.setShowAndDismissWithAnimation(!mBottomSheetAnimationInterruptible);
        mModal.setOnDismissListener(() -> {
            if (!isFinishing()) {
                finish();
            }
        });
        mModal.setTouchOutsideListener(v -> dismissModal());
        mModal.setFragment(tag -> createFragment(), false);
        mModal.show();
    }

    /**
     * The camera that the home page's camera entry started (request 84) wrote its photo into the caller's uri (the
     * intent's data): that uri is the pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 84 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
            finish();
        }
    }

    /** The page that the sheet opens with. */
    public BaseWrapperPickerFragment createFragment() {
        return new GalleryPageWrapper();
    }

    /** The picker's page that shows now. */
    public BaseWrapperPickerFragment getCurrentPage() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof BaseWrapperPickerFragment ? (BaseWrapperPickerFragment) fragment : null;
    }

    public PickViewModel getViewModel() {
        return mViewModel;
    }

    /** Closes the sheet, which ends the activity. */
    @Override
    public void dismissModal() {
        if (mModal != null && mModal.isShowing() && !mModal.isDismissing()) {
            mModal.dismiss();
        } else if (!isFinishing()) {
            finish();
        }
    }

    /** Whether a touch may stop the sheet's show and dismiss animation: then it has none. */
    public void setBottomSheetAnimationInterruptible(boolean interruptible) {
        mBottomSheetAnimationInterruptible = interruptible;
        if (mModal != null) {
            mModal.setShowAndDismissWithAnimation(!interruptible);
        }
    }

    /** The space kept free below the sheet for the navigation bar; -1 keeps the window's. */
    public void setNavigationBarsBottom(int bottom) {
        mNavigationBarsBottom = bottom;
        if (mModal != null && mModal.getRootView() != null && bottom >= 0) {
            ViewGroup root = (ViewGroup) mModal.getRootView();
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), bottom);
        }
    }

    /** Lets the caller's screen show through around the sheet. */
    public void translucentBehavior() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0f);
    }

    /** The width of the sheet: the window's. */
    public int getModalWidth() {
        return getWindow().getDecorView().getWidth() > 0
                ? getWindow().getDecorView().getWidth()
                : getResources().getDisplayMetrics().widthPixels;
    }

    /** Ends the pick from the page that shows. */
    protected void done(int position) {
        BaseWrapperPickerFragment page = getCurrentPage();
        if (page != null) {
            page.onDone(position);
        }
    }

    /** A pick that is the activity's pick, seen through the {@link Picker} calls. */
    public static class ActivityPicker implements Picker {
        public final PickerActivity mPickerActivity;

        public ActivityPicker(PickerActivity pickerActivity) {
            mPickerActivity = pickerActivity;
        }

        @Override
        public int capacity() {
            return mPickerActivity.mViewModel.getMCapacity();
        }

        @Override
        public int count() {
            return mPickerActivity.mViewModel.count();
        }

        @Override
        public boolean isFull() {
            return mPickerActivity.mViewModel.isFull();
        }

        @Override
        public List<BasePickItem> getResultList() {
            return mPickerActivity.mViewModel.getResultList();
        }

        @Override
        public void resetData(List<BasePickItem> items) {
            mPickerActivity.mViewModel.resetData(items);
        }

        @Override
        public void done(int position) {
            mPickerActivity.done(position);
        }
    }

    /**
     * The pick of a search's results: the search hands in the media it found (resetData) and the
     * pick goes on from there.
     */
    public static class AISearchPicker extends ActivityPicker {
        public AISearchPicker(PickerActivity pickerActivity) {
            super(pickerActivity);
        }
    }

    /**
     * The pick of the video editor's template: one slot per clip, each with its time limit
     * (getLimitList); currentPos is the slot that the next pick fills.
     */
    public static class VideoEditorPicker extends ActivityPicker {

        public VideoEditorPicker(PickerActivity pickerActivity) {
            super(pickerActivity);
        }

        public List<Integer> getLimitList() {
            return mPickerActivity.mViewModel.getMDurationLimitList();
        }

        public int getCurrentPos() {
            return mPickerActivity.mViewModel.getFocusPos();
        }

        public void setCurrentPos(int position) {
            mPickerActivity.mViewModel.setFocusPos(position);
        }
    }
}
