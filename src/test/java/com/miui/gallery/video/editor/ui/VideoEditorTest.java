/*
 * Runs the photo page and the video editor activity under Robolectric, drives the editor through
 * its menus and reads back the SDK project the editor keeps. The main test scans in a video,
 * clicks the page's edit action and opens the started intent as the editor. It then visits the
 * trim, filter, text and audio tabs, each ended by a helper that presses done once the editor has
 * left its pending state. Save must then finish the activity with a result that points at a new
 * scanned file beside the source. The second test removes the source folder before save and
 * expects the engine's FILE_IO_FAILED log line while the editor stays open.
 */
package com.miui.gallery.video.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlaza.nexeditorsdk.nexProject;
import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.video.editor.NexVideoEditor;
import com.miui.gallery.video.editor.VideoEditor;
import com.miui.gallery.video.editor.widget.EffectBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The video editor as the photo page opens it: the page's edit of a scanned video starts the in-app editor; a trim,
 * a filter, a start text and the user's own audio chosen in its menus are kept in the SDK project; save exports the project through the
 * SDK's engine into a new video beside the original, scanned in. An export into a folder that can't be written
 * fails in the SDK and is reported as its export fail.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    /**
     * Set by open and shut down in tear-down; it stays null when a test never opens an editor.
     */
    private ActivityController<VideoEditorActivity> mEditor;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (mEditor != null) {
            // The editor is taken through pause, stop and destroy before the work thread is
            // awaited, so anything the shutdown queues there is waited for before the reset.
            mEditor.pause().stop().destroy();
        }
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void thePageEditOpensTheEditorTheChoicesAreKeptAndSaveExportsANewVideo() throws Exception {
        File video = scanVideo("DCIM/Camera", "VID_1.mp4");
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        // The page loads its items on the looper; a count of one means the scanned video is shown
        // and the edit action applies to it.
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        fragment.getView().findViewById(R.id.action_edit).performClick();
        // The click only records a started activity, so its intent is taken from the shadow,
        // checked to name the editor, and launched by open.
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), edit.getComponent().getClassName());

        VideoEditorActivity editor = open(edit);
        // The project is fetched once here; the assertions after all four menus read the edits it
        // then holds.
        nexProject project = project(editor);
        // Trim (the first tab): the bars keep 2 s to 8 s.
        TrimEditMenu trim = (TrimEditMenu) menu(editor, 0);
        SeekBar start = trim.getView().findViewById(R.id.seekbar);
        SeekBar end = trim.getView().findViewById(R.id.seek_bar);
        // Progress on these bars counts milliseconds, so 2000 and 8000 of the 10000 ms video keep
        // the span from 2 s to 8 s.
        start.setProgress(2000);
        end.setProgress(8000);
        // setProgress from code fires no touch callbacks, so stop-tracking is called by hand on
        // the end bar to apply the trim.
        trim.onStopTrackingTouch(end);
        done(editor);
        // Filter: the first static filter after "none".
        tab(editor, 1);
        RecyclerView filters = editor.findViewById(R.id.video_editor_filter);
        // The filter list fills asynchronously and child 0 is the none entry, so the test waits
        // for a second child and picks it.
        ViewTestSupport.idleUntil(() -> filters.getChildCount() > 1);
        filters.getChildAt(1).performClick();
        // Waits until clip 0 in the project has an effect, so the choice has reached the engine
        // before done is pressed.
        ViewTestSupport.idleUntil(() -> project.getClipEffect(0) != null);
        done(editor);
        // Text: the plain style and an opening text typed over the display.
        tab(editor, 2);
        RecyclerView styles = editor.findViewById(R.id.video_editor_text);
        ViewTestSupport.idleUntil(() -> styles.getChildCount() > 1);
        // Picks the style at child 1; the text typed next becomes the project's opening title.
        styles.getChildAt(1).performClick();
        ((EditText) editor.findViewById(R.id.video_editor_text_edit_input_edit_text)).setText("Day one");
        done(editor);
        // Audio: the user's own, from the system's audio picker.
        tab(editor, 3);
        RecyclerView audios = editor.findViewById(R.id.video_editor_audio);
        ViewTestSupport.idleUntil(() -> audios.getChildCount() > 1);
        // The last audio entry opens the system picker; its GET_CONTENT intent is answered through
        // the shadow with a content URI, which becomes the background music path.
        audios.getChildAt(audios.getChildCount() - 1).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/audio/7")));
        done(editor);

        // Trim bounds are read back in milliseconds for clip 0; the ending title stays null
        // because only an opening text was typed.
        assertEquals(2000, project.getTrimStart(0));
        assertEquals(8000, project.getTrimEnd(0));
        assertEquals("disney", project.getClipEffect(0));
        assertEquals("Day one", project.getOpeningTitle());
        assertNull(project.getEndingTitle());
        assertEquals("content://media/audio/7", project.getBackgroundMusicPath());

        editor.findViewById(R.id.save).performClick();
        // The test idles until the activity is finishing and only then reads its result code and
        // data.
        ViewTestSupport.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        // The new file sits in the source's folder and its name starts with the source's base
        // name; finding that name in the gallery's cloud table shows it was scanned in.
        assertEquals(video.getParentFile(), saved.getParentFile());
        assertTrue(saved.getName().startsWith("VID_1_") && saved.getName().endsWith(".mp4"));
        assertEquals(saved.getName(), DataLayerTestSupport.cloudValue(saved, "fileName"));
    }

    @Test
    public void anExportIntoAFolderThatCantBeWrittenIsReportedAsTheSdksExportFail() throws Exception {
        File video = scanVideo("Download", "clip.mp4");
        VideoEditorActivity editor = open(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(video), "video/mp4"));
        tab(editor, 1);
        RecyclerView filters = editor.findViewById(R.id.video_editor_filter);
        ViewTestSupport.idleUntil(() -> filters.getChildCount() > 1);
        filters.getChildAt(1).performClick();
        done(editor);
        // The folder is gone by the time the video is saved.
        assertTrue(video.delete() && video.getParentFile().delete());
        editor.findViewById(R.id.save).performClick();

        // The failure shows only in the engine's log, so the test waits for that exact message
        // under the nexEngine tag.
        ViewTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("nexEngine").stream()
                .anyMatch(item -> item.msg.equals("export fail!=FILE_IO_FAILED")));
        assertFalse(editor.isFinishing());
        // The failed export ends the save, so it can be tried again.
        assertTrue(editor.findViewById(R.id.save).isEnabled());
    }

    /** A video file of 10 s in the shared storage's folder, scanned in. */
    private static File scanVideo(String folder, String name) throws Exception {
        // mkdirs returns false when the folder already exists, so isDirectory accepts a folder
        // that is already there.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, name);
        // A short byte array and a registered 10000 ms duration are what the editor reads for this
        // path; the scan then adds the file to the gallery.
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);
        return file;
    }

    private VideoEditorActivity open(Intent intent) throws Exception {
        mEditor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup();
        VideoEditorActivity editor = mEditor.get();
        // The editor counts as ready once its effect tab bar is in the layout and the first tab's
        // menu fragment exists.
        ViewTestSupport.idleUntil(() -> editor.findViewById(R.id.video_editor_effect_tab) != null
                && menuOrNull(editor, 0) != null);
        return editor;
    }

    private static VideoEditorFragment page(VideoEditorActivity editor) {
        return (VideoEditorFragment) editor.getFragmentManager().findFragmentByTag("video_editor");
    }

    private static nexProject project(VideoEditorActivity editor) {
        // The cast expects the editor's engine to be a NexVideoEditor, whose project holds the
        // applied edits.
        return ((NexVideoEditor) page(editor).getVideoEditor()).getProject();
    }

    private static EditFragment menuOrNull(VideoEditorActivity editor, int index) {
        android.app.Fragment box = page(editor).getChildFragmentManager().findFragmentByTag("effect_box");
        // Menus sit two levels down: the effect box fragment under the editor fragment, and each
        // menu under the box, tagged effectboxfragment plus its tab index; the result is null
        // while the box is not yet added.
        return box == null ? null : (EditFragment) box.getChildFragmentManager().findFragmentByTag("effectboxfragment" + index);
    }

    private static EditFragment menu(VideoEditorActivity editor, int index) {
        EditFragment menu = menuOrNull(editor, index);
        // Fails the test unless the menu exists and has created its view, since callers look up
        // widgets in that view.
        assertTrue(menu != null && menu.getView() != null);
        return menu;
    }

    private static void tab(VideoEditorActivity editor, int index) throws Exception {
        ((EffectBar) editor.findViewById(R.id.video_editor_effect_tab)).getChildAt(index).performClick();
        // Waits until the tab's menu fragment exists and has its view, so lookups in that menu can
        // follow.
        ViewTestSupport.idleUntil(() -> menuOrNull(editor, index) != null && menuOrNull(editor, index).getView() != null);
    }

    /** The menu's done, once its apply has reached the engine: its edit is kept and the tabs come back. */
    private static void done(VideoEditorActivity editor) throws Exception {
        View ok = editor.findViewById(R.id.video_editor_btn_ok);
        // Waits for the ok button to show and the editor to leave STATE_PENDING, and after the
        // click waits for the tab bar to show again, so the next tab can be clicked.
        ViewTestSupport.idleUntil(() -> ok.isShown() && page(editor).getVideoEditor().getState() != VideoEditor.STATE_PENDING);
        ok.performClick();
        ViewTestSupport.idleUntil(() -> editor.findViewById(R.id.video_editor_effect_tab).isShown());
    }
}
