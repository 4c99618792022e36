/*
 * Hosts the photo editor for the picture named by the launching intent's data. It finds the
 * picture's file where it can, gives the DraftManager that file or the original uri, and adds the
 * frame fragment on a fresh start. The Delegate built in onCreate is handed to the frame when it
 * attaches; its GL signals follow onResume and onPause, and its draft is cleared in onDestroy. The
 * frame reports save and discard through mExitListener. Save writes a new, uniquely named jpg
 * beside the source, or in the app's pictures folder, and asks the scanner to take it in.
 */
package com.miui.gallery.editor.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.imports.camera360.C360Manager;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The in-app photo editor: opened with {@code ACTION_EDIT} on a picture (a file, or a content uri whose row names
 * its file), it hosts the {@link FrameFragment} with the editors of {@link NaviItem}, keeps the steps in a
 * {@link DraftManager}, and on save writes the edited picture as a new file beside the original and scans it in.
 */
public class PhotoEditor extends Activity {
    private static final String TAG = "PhotoEditor";
    private static final String FRAME_TAG = "frame_fragment";

    private static boolean sEffectsRequested;

    private Delegate mDelegate;
    private Uri mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no data there is nothing to edit; super.onCreate still runs before finish, as an
        // Activity requires.
        mSource = getIntent().getData();
        if (mSource == null) {
            Log.w(TAG, "no picture to edit");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        if (!sEffectsRequested) {
            // The Camera360 filters and adjusts are set up once a process, before the first editor asks for them.
            sEffectsRequested = true;
            C360Manager.INSTANCE.initialize(getApplication());
        }
        mDelegate = new Delegate(this);
        // A row of the gallery names its file, which is read directly.
        String path = resolvePath();
        // The file uri is used only when the path names an existing regular file; otherwise the
        // draft reads the source uri through the resolver.
        mDelegate.mDraftManager.initialize(!TextUtils.isEmpty(path) && new File(path).isFile()
                ? Uri.fromFile(new File(path)) : mSource);
        // The delegate must be set before the frame's editors attach, also when the frame is restored.
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager re-creates the frame itself, so adding one here would
        // make two.
        if (savedInstanceState == null) {
            FrameFragment frame = new FrameFragment();
            // The frame receives the intent's extras as its arguments.
            frame.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, frame, FRAME_TAG).commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // mExitListener is a field set at construction, so it is already in place when the frame
        // attaches.
        if (fragment instanceof FrameFragment) {
            ((FrameFragment) fragment).setDelegate(mDelegate);
            ((FrameFragment) fragment).setEditorExitListener(mExitListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mDelegate is null when onCreate finished early for lack of data.
        if (mDelegate != null) {
            mDelegate.mGLContext.notifyResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDelegate != null) {
            mDelegate.mGLContext.notifyPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) {
            // Runs on every destroy, including one for a configuration change, after which
            // onCreate builds a new delegate.
            mDelegate.mDraftManager.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the frame; the activity handles back itself only when no frame is found.
        Fragment frame = getFragmentManager().findFragmentByTag(FRAME_TAG);
        if (frame instanceof FrameFragment) {
            ((FrameFragment) frame).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /** Writes the draft as a new file beside the source (the app's pictures folder where it has no file). */
    File save() {
        File target = resolveTarget();
        // Null when no writable folder was found.
        if (target == null) {
            return null;
        }
        try {
            // A false export or an exception deletes the partly written target, so a failed save
            // leaves no file behind.
            if (!mDelegate.mDraftManager.export(new FileOutputStream(target))) {
                target.delete();
                return null;
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, e);
            target.delete();
            return null;
        }
        // Hands the new file's path to the scanner so the gallery can take it in.
        ScannerEngine.getInstance().scanFile(this, target.getAbsolutePath(), 13);
        return target;
    }

    private File resolveTarget() {
        String path = resolvePath();
        File folder;
        String title;
        if (!TextUtils.isEmpty(path)) {
            File source = new File(path);
            folder = source.getParentFile();
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            // Example: a.b.jpg gives the title a.b; .hidden keeps its whole name, because its dot
            // is at 0.
            title = dot > 0 ? name.substring(0, dot) : name;
        } else {
            // With no path, the file goes to the app's external pictures folder, which is null
            // when external storage is unavailable.
            folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            title = "IMG";
        }
        if (folder == null || !folder.isDirectory() || !folder.canWrite()) {
            Log.w(TAG, "can't write into %s", folder);
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File target = new File(folder, title + "_" + stamp + ".jpg");
        // When title_yyyyMMdd_HHmmss.jpg exists, _1, _2 and so on are tried until a free name is
        // found.
        for (int i = 1; target.exists(); i++) {
            target = new File(folder, title + "_" + stamp + "_" + i + ".jpg");
        }
        return target;
    }

    private String resolvePath() {
        // A file uri carries its path directly.
        if (ContentResolver.SCHEME_FILE.equals(mSource.getScheme())) {
            return mSource.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(mSource.getScheme())) {
            return null;
        }
        // Tries the localFile column first, then _data; a provider that rejects a column throws,
        // and the next column is then tried.
        for (String column : new String[] {"localFile", "_data"}) {
            try (Cursor cursor = getContentResolver().query(mSource, new String[] {column}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.d(TAG, "no %s for %s", column, mSource);
            }
        }
        return null;
    }

    private void showDiscardDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.main_discard_confirm_message)
                .setPositiveButton(R.string.main_discard_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setNegativeButton(R.string.main_discard_negative_btn, null)
                .show();
    }

    private final OnEditorExitListener mExitListener = new OnEditorExitListener() {
        @Override
        public void onSave() {
            // With no steps there is nothing to write, so the activity finishes without setting a
            // result.
            if (mDelegate.mDraftManager.getStepCount() == 0) {
                finish();
                return;
            }
            File saved = save();
            // After the error toast the editor stays open.
            if (saved == null) {
                ToastUtils.makeText(PhotoEditor.this, R.string.main_save_error_msg);
                return;
            }
            // The caller receives the new file's uri as the result data.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
            finish();
        }

        @Override
        public void onDiscard() {
            // Leaving with changes asks first.
            if (mDelegate.mDraftManager.getStepCount() > 0) {
                // The dialog's positive button cancels and finishes; its negative button only
                // dismisses.
                showDiscardDialog();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    /** What the frame hands to each editor: the GL signals, the sampler and the draft. */
    static class Delegate {
        /**
         * Built with the delegate, so each activity instance has its own GL signals, sampler and
         * draft.
         */
        final GLContext mGLContext = new GLContext();
        final Sampler mSampler = new Sampler();
        final DraftManager mDraftManager;

        Delegate(Activity activity) {
            // The draft manager is bound to this activity.
            mDraftManager = new DraftManager(activity);
        }
    }

    /** The frame's main save and discard. */
    interface OnEditorExitListener {
        void onSave();

        void onDiscard();
    }
}
