/*
 * Wires one picker grid cell to its adapter row. Clicks on the cell's checkable view go through
 * the stored position to the shared check listener. For picker type 1 it also watches the view
 * model's current duration limit and shows or hides a mask over items that do not meet it. Holders
 * are cached on the cell view by tag in bindView, so recycled views are re-pointed at a new
 * position instead of rebuilt, and setPosition re-registers the observer so the mask is checked
 * again for the new row.
 */
package com.miui.gallery.picker.helper;

import android.database.Cursor;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.miui.gallery.R;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.adapter.IBaseRecyclerAdapter;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.LinearMotorHelper;
import com.miui.gallery.util.ScalableTouchDelegate;

public class PickerItemHolder implements View.OnClickListener, Observer<Long> {

    public IBaseRecyclerAdapter<Cursor> mAdapter;
    public PickerItemCheckedListener mCheckListener;
    /**
     * Adapter position of the row this cell currently shows; onClick and onChanged both read the
     * cursor through it, so it must be updated whenever the view is rebound.
     */
    public int mPosition;
    public PickViewModel mViewModel;
    public LifecycleOwner mOwner;
    /**
     * Stays null when the adapter offers no mask view, and then every duration-limit path returns
     * early.
     */
    public View mMaskView;

    public PickerItemHolder(View itemView,
                            IBaseRecyclerAdapter<Cursor> adapter,
                            PickerItemCheckedListener listener,
                            PickViewModel viewModel,
                            int position,
                            LifecycleOwner owner) {
        mAdapter = adapter;
        mCheckListener = listener;
        mViewModel = viewModel;
        mPosition = position;
        mOwner = owner;
        if (adapter instanceof CheckableAdapter) {
            CheckableAdapter checkableAdapter = (CheckableAdapter) adapter;
            View checkable = checkableAdapter.getCheckableView(itemView);
            if (checkable != null) {
                checkable.setOnClickListener(this);
                // Enlarges the checkable view's touch area by a factor of 1.8 around its bounds,
                // so taps near the small check mark on the cell still toggle it.
                ScalableTouchDelegate touchDelegate = new ScalableTouchDelegate(1.8f, itemView, checkable);
                itemView.setTouchDelegate(touchDelegate);
                itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                        super.onInitializeAccessibilityEvent(host, event);
                        // An accessibility-focus event clears the enlarged touch area so it does
                        // not route touches to the check mark while the cell has accessibility
                        // focus; any other event type puts the delegate back.
                        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                            itemView.setTouchDelegate(null);
                        } else {
                            itemView.setTouchDelegate(touchDelegate);
                        }
                    }
                });
            }
            mMaskView = checkableAdapter.getBackgroundMask(itemView);
            if (mMaskView == null) {
                return;
            }
            // The observer is added only when a mask exists and the picker is type 1; the same
            // checks guard setPosition and onChanged.
            if (mViewModel.getMPickerType() == 1) {
                viewModel.getMCurrentItemDurationLimit().observe(owner, this);
            }
        }
    }

    public void setPosition(int position) {
        mPosition = position;
        if (mMaskView == null) {
            return;
        }
        if (mViewModel.getMPickerType() == 1) {
            // Removing and re-adding the same observer makes LiveData deliver its current value
            // again to the re-added observer while the owner is active, so onChanged re-evaluates
            // the mask for the new row.
            mViewModel.getMCurrentItemDurationLimit().removeObserver(this);
            mViewModel.getMCurrentItemDurationLimit().observe(mOwner, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mCheckListener != null) {
            // A null cursor for the stored position ends the click silently, with no haptic
            // feedback and no toggle.
            Cursor item = mAdapter.getItem(mPosition);
            if (item == null) {
                return;
            }
            LinearMotorHelper.performHapticFeedback(v, LinearMotorHelper.HAPTIC_TAP_LIGHT);
            mCheckListener.onItemChecked(item, v);
        }
    }

    public static void bindView(int position,
                                View view,
                                IBaseRecyclerAdapter<Cursor> adapter,
                                PickerItemCheckedListener listener,
                                PickViewModel viewModel,
                                LifecycleOwner owner) {
        // The holder is kept as a tag on the cell view, so a recycled view reuses its holder and
        // only its position changes.
        PickerItemHolder holder = (PickerItemHolder) view.getTag(R.id.tag_picker_item_holder);
        if (holder == null) {
            view.setTag(R.id.tag_picker_item_holder,
                    new PickerItemHolder(view, adapter, listener, viewModel, position, owner));
        } else {
            holder.setPosition(position);
        }
        if (view instanceof MicroThumbGridItem) {
            MicroThumbGridItem item = (MicroThumbGridItem) view;
            // Hides the favorite and type indicators and their children from accessibility
            // services so screen readers skip them inside the cell.
            if (item.getFavoriteIndicator() != null) {
                item.getFavoriteIndicator().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (item.getTypeIndicator() != null) {
                item.getTypeIndicator().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    @Override
    public void onChanged(Long value) {
        if (mMaskView == null) {
            return;
        }
        if (mViewModel.getMPickerType() == 1) {
            long duration = CursorUtils.getDuration(mAdapter.getItem(mPosition));
            boolean isImage = BaseFileMimeUtil.isImageFromMimeType(
                    CursorUtils.getMimeType(mAdapter.getItem(mPosition)));
            // Images always pass, and videos pass when duration times 1000 is at least the limit.
            // For example, duration 5 with limit 3000 gives 5000 >= 3000 and hides the mask. A
            // limit of Long.MAX_VALUE masks every item, images included.
            if (value != Long.MAX_VALUE && (isImage || duration * 1000 >= value)) {
                mMaskView.setVisibility(View.GONE);
            } else {
                mMaskView.setBackgroundResource(R.drawable.video_editor_mask);
                mMaskView.setVisibility(View.VISIBLE);
            }
        }
    }
}
