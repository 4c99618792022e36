/*
 * Owns the VideoEditor and its DisplayWrapper for the life of the fragment, and hosts the effect
 * box as a child fragment that reaches the editor through getVideoEditor. The editor is created in
 * onCreate and released in onDestroy, while the display is added to the preview and removed again
 * with each view. save checks for edits, picks a free target name, disables the button and
 * exports. The export callback then either re-enables the button on failure or scans the file,
 * sets the result and finishes. The effect box's edit-mode callbacks toggle the save button,
 * taking mSaving into account.
 */
package com.miui.gallery.video.editor.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.video.editor.NexVideoEditor;
import com.miui.gallery.video.editor.VideoEditor;
import com.miui.gallery.video.editor.widget.DisplayWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The video editor page: the display of the video being edited, the effect box (trim, filter, text, audio, more)
 * and the top bar. Save exports the edit as a new video beside the original ({@code <name>_<yyyyMMdd_HHmmss>.mp4}),
 * scans it in and closes with it as the result; cancel closes without saving. While a menu has an edit pending
 * (its done/cancel bar is up) save waits.
 */
public class VideoEditorFragment extends Fragment implements EffectBoxFragment.EffectStateChangedListener {
    private static final String TAG = "VideoEditorFragment";
    /**
     * Argument key of the source path: VideoEditorActivity sets it, and onCreate and resolveTarget
     * read it.
     */
    static final String ARG_PATH = "video_path";
    private static final String EFFECT_BOX_TAG = "effect_box";

    private VideoEditor mVideoEditor;
    private DisplayWrapper mDisplayWrapper;
    private View mSaveButton;
    /**
     * True from the start of an export until its callback; blocks a second export and keeps the
     * button disabled if edit mode ends during an export.
     */
    private boolean mSaving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The editor is made before the child fragments are restored (in super.onCreate): the effect box asks for it.
        String path = getArguments().getString(ARG_PATH);
        // Created once per fragment instance, so the same display is moved into each new view when
        // the view is re-created.
        mDisplayWrapper = new DisplayWrapper(getActivity());
        mVideoEditor = new NexVideoEditor(getActivity(), path, Uri.fromFile(new File(path)), mDisplayWrapper);
        super.onCreate(savedInstanceState);
    }

    public VideoEditor getVideoEditor() {
        return mVideoEditor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_editor, container, false);
        ((ViewGroup) root.findViewById(R.id.preview)).addView(mDisplayWrapper,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSaveButton = root.findViewById(R.id.save);
        mSaveButton.setOnClickListener(v -> save());
        root.findViewById(R.id.cancel).setOnClickListener(v -> getActivity().finish());
        // Skipped when the child fragment manager has already restored an effect box, so no second
        // one is added.
        if (getChildFragmentManager().findFragmentByTag(EFFECT_BOX_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.video_editor_effect_box_container, new EffectBoxFragment(), EFFECT_BOX_TAG)
                    .commit();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) mDisplayWrapper.getParent()).removeView(mDisplayWrapper);
        // The display has just been detached from the old preview, so the next onCreateView can
        // add it to a new parent; a view that still has a parent can't be added again.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The editor is released only here, matching its single creation in onCreate.
        mVideoEditor.release();
    }

    /** Exports the edit; with no edit the page just closes. */
    void save() {
        // A tap while an export is running is ignored.
        if (mSaving) {
            return;
        }
        // With no edit there is nothing to export; the page closes without setting a result.
        if (!mVideoEditor.hasEdit()) {
            getActivity().finish();
            return;
        }
        // The target name is chosen before the export begins, so its existence check runs only
        // once.
        File target = resolveTarget();
        mSaving = true;
        mSaveButton.setEnabled(false);
        ToastUtils.makeText(getActivity(), R.string.video_editor_encode_video);
        mVideoEditor.export(target.getAbsolutePath(), new VideoEditor.OnExportListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onCompleted(String path, boolean success) {
                // Cleared first, even if the activity is gone, so that edit-mode callbacks see the
                // export as finished.
                mSaving = false;
                Activity activity = getActivity();
                // The page may have closed during the export; in that case nothing more is done.
                if (activity == null) {
                    return;
                }
                if (!success) {
                    mSaveButton.setEnabled(true);
                    ToastUtils.makeText(activity, R.string.video_editor_encode_video_error);
                    return;
                }
                ScannerEngine.getInstance().scanFile(activity, path, 13);
                // The result carries a file uri of the exported path.
                activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
                activity.finish();
            }
        });
    }

    private File resolveTarget() {
        File source = new File(getArguments().getString(ARG_PATH));
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // The extension is dropped only when at least one character comes before the dot:
        // "clip.mov" gives "clip", while ".hidden" keeps its whole name.
        String title = dot > 0 ? name.substring(0, dot) : name;
        // Locale.US keeps the digits ASCII whatever the device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File target = new File(source.getParentFile(), title + "_" + stamp + ".mp4");
        // A taken name gets a counter: if clip_<stamp>.mp4 exists, the next try is
        // clip_<stamp>_1.mp4, then _2, and so on.
        for (int i = 1; target.exists(); i++) {
            target = new File(source.getParentFile(), title + "_" + stamp + "_" + i + ".mp4");
        }
        return target;
    }

    @Override
    public void onEffectChanged() {
        Log.d(TAG, "effect changed");
    }

    @Override
    public void onEffectEditTypeChanged(int effectId) {
        // Switching tabs stops playback.
        mVideoEditor.stop();
    }

    @Override
    public void onEnterEditMode() {
        mSaveButton.setEnabled(false);
    }

    @Override
    public void onQuitEditMode() {
        // The button comes back only when no export is still running.
        mSaveButton.setEnabled(!mSaving);
    }
}
