/*
 * Drives nexEngine's export from start to end and checks the listener callbacks and states that
 * result. export() is called first and the main looper is idled. The engine's end is then reached
 * by calling NexEditorEventListener's onEncoding or onError directly, or it fails on its own at
 * the file. Recorder, set with setEventHandler, collects the results in order, and the tests
 * compare them with the editor's state and the engine's mState.
 */
package com.lanlaza.nexeditorsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NexEngineExportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Keeps only state changes, progress and done as strings, in arrival order; every other
     * callback is empty, so the assertions compare an exact sequence.
     */
    static class Recorder implements nexEngine.nexEngineListener {
        final List<String> events = new ArrayList<>();

        public void onStateChange(int oldState, int newState) { events.add("state " + oldState + ">" + newState); }
        public void onTimeChange(int currentTime) { }
        public void onSetTimeDone(int currentTime) { }
        public void onSetTimeFail(int err) { }
        public void onSetTimeIgnored() { }
        public void onEncodingDone(boolean iserror, int result) { events.add("done " + iserror + " " + result); }
        public void onPlayEnd() { }
        public void onPlayFail(int err, int iClipID) { }
        public void onPlayStart() { }
        public void onClipInfoDone() { }
        public void onSeekStateChanged(boolean isSeeking) { }
        public void onEncodingProgress(int percent) { events.add("progress " + percent); }
        public void onCheckDirectExport(int result) { }
        public void onProgressThumbnailCaching(int progress, int maxValue) { }
        public void onFastPreviewStartDone(int err, int startTime, int endTime) { }
        public void onFastPreviewStopDone(int err) { }
        public void onFastPreviewTimeDone(int err) { }
    }

    /**
     * Runs what was posted to the Robolectric main looper, so the results of export() and of the
     * events are in place before the assertions read them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportReportsProgressThenDoneFromTheEngineEvents() throws Exception {
        NexEditor editor = new NexEditor();
        // Bound to the same editor; calling its onEncoding and onError below is how the tests
        // deliver the editor's events.
        NexEditorEventListener events = new NexEditorEventListener(editor, null);
        nexEngine engine = new nexEngine(editor);
        Recorder recorder = new Recorder();
        engine.setEventHandler(recorder);
        String path = new File(folder.getRoot(), "export.mp4").getPath();

        engine.export(path, 1280, 720, 6_000_000, Long.MAX_VALUE, 90);
        idle();
        assertEquals(NexEditor.PlayState.RECORD, editor.getState());
        // While the export runs, mState reads 2; after the done callback it reads 1, as the later
        // assertions check.
        assertEquals(2, engine.mState);

        // The first call reports 40 of 100 and gives "progress 40"; the second, whose first
        // argument is 1, gives "progress 100" and then "done false 0".
        events.onEncoding(0, 40, 100, 0);
        events.onEncoding(1, 100, 100, 0);
        idle();

        assertEquals(List.of("progress 40", "progress 100", "done false 0"), recorder.events);
        assertEquals(1, engine.mState);
        assertEquals(NexEditor.PlayState.IDLE, editor.getState());
    }

    @Test
    public void exportIntoAFolderThatCantBeWrittenFailsAndIsReported() {
        NexEditor editor = new NexEditor();
        nexEngine engine = new nexEngine(editor);
        Recorder recorder = new Recorder();
        engine.setEventHandler(recorder);

        // The directory does not exist under /proc, so the export fails at once: no progress is
        // reported, only "done true 14", and the editor goes back to IDLE.
        engine.export("/proc/no-such-dir/export.mp4", 1280, 720, 6_000_000, Long.MAX_VALUE, 0);
        idle();

        assertTrue(ShadowLog.getLogsForTag("nexEngine").stream()
                .anyMatch(item -> item.msg.equals("export fail!=FILE_IO_FAILED")));
        assertEquals(NexEditor.PlayState.IDLE, editor.getState());
        assertEquals(List.of("done true 14"), recorder.events);
        assertEquals(1, engine.mState);
    }

    @Test
    public void anEngineErrorDuringExportEndsItWithTheErrorCode() throws Exception {
        NexEditor editor = new NexEditor();
        NexEditorEventListener events = new NexEditorEventListener(editor, null);
        nexEngine engine = new nexEngine(editor);
        Recorder recorder = new Recorder();
        engine.setEventHandler(recorder);
        // This overload takes one argument more than the one in the other tests.
        engine.export(new File(folder.getRoot(), "e.mp4").getPath(), 640, 360, 1_000_000, Long.MAX_VALUE, 0, 0);
        idle();

        // Error 14 during recording ends the export the same way as the failed file write above:
        // one "done true 14" and the same FILE_IO_FAILED log line.
        events.onError(14, 0);
        idle();

        assertEquals(List.of("done true 14"), recorder.events);
        assertTrue(ShadowLog.getLogsForTag("nexEngine").stream()
                .anyMatch(item -> item.msg.equals("export fail!=FILE_IO_FAILED")));
    }
}
