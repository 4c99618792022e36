/*
 * Handles result passing and back navigation for a picker fragment. setFragmentResult stores the
 * code and intent extras in a ResultRecord kept in the fragment's arguments, and stores the intent
 * itself on wrapper fragments. finishFragment pops the back stack when more than one entry exists;
 * with one or none, it sets the activity result only for RESULT_OK and dismisses the modal host.
 * onDestroy delivers the stored record through onFragmentResult to a target fragment referenced in
 * the arguments.
 */
package com.miui.gallery.picker.fragmentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.helper.IModalAction;
import com.miui.gallery.util.logger.DefaultLogger;

public class PickerSupportFragmentDelegate {

    private static final String FRAGMENTATION_ARG_RESULT_RECORD = "fragment_arg_result_record";

    public IPickerSupportFragment mSupportF;
    public Fragment mFragment;

    public PickerSupportFragmentDelegate(IPickerSupportFragment support) {
        // Accepts only Fragment implementations, so mFragment is simply the same object cast.
        if (!(support instanceof Fragment)) {
            throw new RuntimeException("Must extends Fragment");
        }
        mSupportF = support;
        mFragment = (Fragment) support;

    }

    public void setFragmentResult(int resultCode, Intent data) {
        if (mFragment instanceof BaseWrapperPickerFragment) {
            ((BaseWrapperPickerFragment) mFragment).setMIntent(data);
        }
        Bundle args = mFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            // Arguments cannot be set once state is saved; in that case the new bundle is filled
            // but never attached, so the result is not kept on the fragment.
            if (!mFragment.isStateSaved()) {
                mFragment.setArguments(args);
            }
        }
        // The record is created only once; later calls overwrite its code and bundle.
        if (!args.containsKey(FRAGMENTATION_ARG_RESULT_RECORD)) {
            ResultRecord resultRecord = new ResultRecord();
            args.putParcelable(FRAGMENTATION_ARG_RESULT_RECORD, resultRecord);
        }
        fillResultRecord(args.getParcelable(FRAGMENTATION_ARG_RESULT_RECORD), resultCode, data);

    }


    public void fillResultRecord(ResultRecord resultRecord, int resultCode, Intent data) {
        if (null == resultRecord) {
            return;
        }
        resultRecord.resultCode = resultCode;
        // A null intent changes only the code and leaves any earlier bundle in place.
        if (null != data) {
            resultRecord.resultBundle = data.getExtras();
        }
    }

    public void onBackPressed() {
        // Back always finishes with the normal transitions kept.
        finishFragment(false);
    }

    public void finishFragment(boolean removeAnim) {
        Log.d("PickerSupportFragmentDe", "finishFragment: removeAnima" + removeAnim + " " +  this);
        if (null == mFragment) {
            return;
        }

        FragmentActivity current = mFragment.getActivity();
        if (null == current) {
            return;
        }

        //remove anim
        if (removeAnim) {
            // Replacing both transitions with the platform no_transition makes the removal
            // instant.
            mFragment.setEnterTransition(TransitionInflater.from(current.getApplicationContext()).inflateTransition(android.R.transition.no_transition));
            mFragment.setExitTransition(TransitionInflater.from(current.getApplicationContext()).inflateTransition(android.R.transition.no_transition));
        }

        FragmentManager manager = current.getSupportFragmentManager();
        Log.d("PickerSupportFragmentDe", "isStateSaved:" + manager.isStateSaved() + " stackSize:" + manager.getBackStackEntryCount());
        // Pops only when the fragment is added, state is not saved (popping would throw) and
        // another entry would remain; two entries pop back to one. With more than one entry but a
        // pop not allowed, neither branch runs and nothing happens.
        if (mFragment.isAdded() && !manager.isStateSaved() &&  manager.getBackStackEntryCount() > 1) {
            try {
                manager.popBackStackImmediate();
            } catch (Exception e){
                DefaultLogger.e("PickerSupportFragmentDe", e);
            }
        } else if (manager.getBackStackEntryCount() <= 1) {

            // With at most one entry, the result goes to the activity and the modal host is
            // dismissed instead of popping.
            Intent intent = null;
            if (mFragment instanceof BaseWrapperPickerFragment) {
                intent = ((BaseWrapperPickerFragment)mFragment).getMIntent();
            }
            Bundle args = mFragment.getArguments();
            int resultCode = Activity.RESULT_CANCELED;
            if (null != args) {
                ResultRecord resultRecord = args.getParcelable(FRAGMENTATION_ARG_RESULT_RECORD);
                // A record still at its initial code has never been filled and counts as canceled.
                if (null != resultRecord && !resultRecord.isInitCode()) {
                    resultCode = resultRecord.resultCode;
                }
            }
            // Only RESULT_OK is passed on; any other code leaves the activity's result as it was.
            if (resultCode == Activity.RESULT_OK) {
                current.setResult(resultCode, intent);
            }
            // Dismissal happens whatever the result code was.
            if (current instanceof IModalAction) {
                ((IModalAction) current).dismissModal();
            }

        }
    }


    public void onDestroy() {
        // The stored result is delivered when the fragment is destroyed.
        handleResultRecord(mFragment);
    }

    public void handleResultRecord(Fragment target) {
        Log.d("PickerSupportFragmentDe", "handleResultRecord:" + target);
        try {
            Bundle args = target.getArguments();
            if (args == null) {
                return;
            }
            ResultRecord resultRecord = args.getParcelable(FRAGMENTATION_ARG_RESULT_RECORD);
            if (resultRecord == null) {
                return;
            }
            FragmentManager fm = target.getParentFragmentManager();
            // The target comes from the arguments under fragmentation_state_save_result through
            // FragmentManager.getFragment; if nothing is stored there, nothing is delivered. If
            // the referenced fragment is gone, getFragment throws IllegalStateException, which the
            // catch below absorbs so destroy continues.
            IPickerSupportFragment targetFragment = (IPickerSupportFragment) fm.getFragment(target.getArguments(), "fragmentation_state_save_result");
            if (targetFragment == null) {
                return;
            }
            Intent extras = null;
            if (target instanceof BaseWrapperPickerFragment) {
                extras = ((BaseWrapperPickerFragment) target).getMIntent();
            }
            // An empty Intent stands in when no intent was stored, so the receiver never gets
            // null.
            if(extras == null) {
                extras = new Intent();
            }
            targetFragment.onFragmentResult(resultRecord.requestCode, resultRecord.resultCode, extras);
        } catch (IllegalStateException ignored) {

        }
    }
}
