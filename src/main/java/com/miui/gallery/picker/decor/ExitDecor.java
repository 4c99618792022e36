/*
 * Turns the picker's action bar into an edit-style bar whose custom view holds a title, a cancel
 * button and a done button. applyActionBar wires cancel to the fragment's onCancel and done to
 * onDone with RESULT_OK, decides whether done is shown, and observes pick data to refresh the main
 * title and done's enabled state. Titles go only through setPickerTitle to the custom title view.
 * setHideDone takes effect only if called before applyActionBar, because the flag is read there.
 */
package com.miui.gallery.picker.decor;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.miui.gallery.R;
import com.miui.gallery.listener.SingleClickListener;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

import miui.gallery.support.MiuiSdkCompat;

import miuix.appcompat.app.ActionBar;

public class ExitDecor extends CommonDecor {

    public Button mCancelButton;
    public Button mDoneButton;
    public TextView mTitle;
    public boolean isHideDone = false;

    public ExitDecor(BaseWrapperPickerFragment fragment) {
        super(fragment);
    }

    @Override
    public void applyActionBar() {
        super.applyActionBar();
        DefaultLogger.d("Multiple", "applyActionBar");

        // There is no null check: the action bar must exist and its custom view must contain
        // title, button1 and button2 children.
        ActionBar actionBar = mFragment.getActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTabsMode(false);

        // Cancel is button1 and done is button2 in the custom view; both lose their padding before
        // the edit-mode styling is applied.
        View customView = actionBar.getCustomView();
        mTitle = customView.findViewById(android.R.id.title);
        mCancelButton = customView.findViewById(android.R.id.button1);
        mCancelButton.setPadding(0, 0, 0, 0);
        MiuiSdkCompat.setEditActionModeButton(mFragment.getContext(), mCancelButton, 3);
        mCancelButton.setContentDescription(mFragment.getResources().getString(R.string.cancel));
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.onCancel();
            }
        });
        mDoneButton = customView.findViewById(android.R.id.button2);
        mDoneButton.setPadding(0, 0, 0, 0);
        MiuiSdkCompat.setEditActionModeButton(mFragment.getContext(), mDoneButton, 2);
        mDoneButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mFragment.onDone(Activity.RESULT_OK);
            }
        });
        // Done is hidden for single pick mode or single-media picker type
        if (mViewModel.getMPickMode() == 0
                || mViewModel.getMPickerType() == 1) {
            mDoneButton.setVisibility(View.INVISIBLE);
        } else {
            // Otherwise the initial enabled state follows the view model, and the observer below
            // keeps it in step with later changes.
            mDoneButton.setEnabled(mViewModel.isEnable());
        }
        // Checked after the mode test, so hiding applies even in multi-pick mode.
        if (isHideDone) {
            mDoneButton.setVisibility(View.INVISIBLE);
        }
        actionBar.setBackgroundDrawable(mBackgroundDrawable);

        // Each pick-data change refreshes the title and re-evaluates done's enabled state; a
        // hidden done button still receives setEnabled but stays invisible.
        mViewModel.getMPickData().observe(mFragment, new Observer<List<BasePickItem>>() {
            @Override
            public void onChanged(List<BasePickItem> basePickItems) {
                mFragment.updateMainTitle();
                mDoneButton.setEnabled(mViewModel.isEnable());
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        //do nothing, use picker title instead
    }


    @Override
    public void setTitleVisibility(int View) {
        //do nothing, use picker title
    }

    @Override
    public void setPickerTitle(CharSequence title) {
        // mTitle is found in applyActionBar, so that call must come first.
        mTitle.setText(title);
    }

    public void setHideDone(boolean hideDone) {
        isHideDone = hideDone;
    }
}
