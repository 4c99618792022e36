/*
 * The Param travels in the arguments bundle as a Serializable, so it is still there when the
 * fragment is recreated. The completion listener, by contrast, is a plain field that a recreated
 * instance lacks until it is set again. Only the positive button starts work: it builds a new
 * DeletionTask, hands it the listener, shows its progress on the activity and runs it.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.miui.gallery.R;

import miuix.appcompat.app.AlertDialog;

/**
 * The delete confirmation as a dialog fragment (tag {@link #TAG}), so that it outlives a recreation of its page: a
 * confirm moves the media of its {@link DeletionTask.Param} to the trash through a {@link DeletionTask}.
 */
public class DeleteMediaDialogFragment extends DialogFragment {
    public static final String TAG = "DeleteMediaDialogFragment";
    private static final String DELETE_PARAMS = "delete_params";
    private DeletionTask.OnDeletionCompleteListener mListener;

    public static DeleteMediaDialogFragment newInstance(DeletionTask.Param param) {
        DeleteMediaDialogFragment fragment = new DeleteMediaDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(DELETE_PARAMS, param);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDeletionCompleteListener(DeletionTask.OnDeletionCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the fragment has no arguments, so it has to be created
        // through newInstance.
        DeletionTask.Param param = (DeletionTask.Param) requireArguments().getSerializable(DELETE_PARAMS);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.delete_to_trash_tips))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    DeletionTask task = new DeletionTask();
                    task.setOnDeletionCompleteListener(mListener);
                    task.showProgress(requireActivity(), param);
                    // THREAD_POOL_EXECUTOR runs the delete in parallel with other AsyncTasks
                    // instead of queueing it behind them on the serial default executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
