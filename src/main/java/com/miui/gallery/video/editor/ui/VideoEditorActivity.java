/*
 * Turns the intent's uri into a local file path; if that path names an existing file, it shows the
 * layout and adds the editor fragment with the path as its argument, and otherwise it toasts and
 * finishes. resolvePath uses a file uri's path directly and, for a content uri, queries one column
 * at a time.
 */
package com.miui.gallery.video.editor.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.ToastUtils;

import java.io.File;

/**
 * The in-app video editor: opened with {@code ACTION_EDIT} on a video (a file, or a content uri whose row names its
 * file), it hosts {@link VideoEditorFragment} on the video's file. A video without a readable file is refused.
 */
public class VideoEditorActivity extends FragmentActivity {
    private static final String TAG = "VideoEditorActivity";
    private static final String FRAGMENT_TAG = "video_editor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        String path = source == null ? null : resolvePath(source);
        // Both an unresolved path and a path that isn't an existing regular file end the activity
        // before any layout is set.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            Log.w(TAG, "no video file for %s", source);
            ToastUtils.makeText(this, R.string.video_editor_not_support_tips);
            finish();
            return;
        }
        setContentView(R.layout.activity_video_editor);
        // After re-creation, the restored fragment is found by its tag, so a second editor is not
        // added.
        if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            VideoEditorFragment fragment = new VideoEditorFragment();
            Bundle args = new Bundle();
            args.putString(VideoEditorFragment.ARG_PATH, path);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.video_editor_activity_root, fragment, FRAGMENT_TAG).commit();
        }
    }

    private String resolvePath(Uri source) {
        // A file uri's path is used as it is; the file check in onCreate still applies to it.
        if (ContentResolver.SCHEME_FILE.equals(source.getScheme())) {
            return source.getPath();
        }
        // Any scheme other than file or content yields no path.
        if (!ContentResolver.SCHEME_CONTENT.equals(source.getScheme())) {
            return null;
        }
        // The columns are tried in order and the first non-empty value wins; for example, an empty
        // localFile falls through to _data.
        for (String column : new String[] {"localFile", "_data"}) {
            // Each column gets its own query, so a provider that rejects one column can still
            // answer the other; try-with-resources closes each cursor.
            try (Cursor cursor = getContentResolver().query(source, new String[] {column}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.d(TAG, "no %s for %s", column, source);
            }
        }
        return null;
    }
}
