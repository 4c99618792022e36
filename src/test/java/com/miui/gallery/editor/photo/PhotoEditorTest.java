package com.miui.gallery.editor.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.editor.photo.editors.base.EditorView;
import com.miui.gallery.editor.photo.imports.camera360.C360Manager;
import com.miui.gallery.editor.photo.widget.SimpleRecyclerView;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import us.renbenix.edit.sdk.core.resource.db.DbManager;

/**
 * The photo editor as the photo page opens it: the page's edit starts the in-app editor on the photo (no media
 * editor app takes the edit here); a turn made in the crop editor and saved there, then saved from the editor, is
 * written as a new file beside the photo and scanned into the gallery; a folder that can't be written shows the
 * editor's error and keeps the editor open; a sticker of the shipped package, tapped in the sticker tool, is drawn on
 * the photo and saved into the new file.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    private ActivityController<PhotoEditor> mEditor;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (mEditor != null) {
            // Ends the draft's render thread.
            mEditor.pause().stop().destroy();
        }
        // The effects' one-time install ends, and its database is closed, before the next test.
        ViewTestSupport.idleUntil(C360Manager.INSTANCE::isInitialized);
        DbManager.getInstance().close();
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void thePageEditOpensTheEditorAndATurnIsSavedAsANewPhotoBesideIt() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        fragment.getView().findViewById(R.id.action_edit).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());

        PhotoEditor editor = open(edit);
        tap(editor, "Crop and rotate");
        click(editor, R.id.rotate);
        // The crop editor's own save puts the turn into the draft; the editor's save writes it out.
        click(editor, R.id.save);
        click(editor, R.id.save);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(photo.getParentFile(), saved.getParentFile());
        assertNotEquals(photo, saved);
        assertTrue(saved.getName().startsWith("IMG_1_"));
        assertEquals(saved.getName(), DataLayerTestSupport.cloudValue(saved, "fileName"));
        assertTrue(photo.exists());
    }

    @Test
    public void aFolderThatCantBeWrittenShowsTheErrorAndKeepsTheEditor() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Download", "shared.jpg", "2024:03:01 10:00:00");
        PhotoEditor editor = open(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        tap(editor, "Crop and rotate");
        click(editor, R.id.mirror);
        click(editor, R.id.save);
        // The folder is gone by the time the picture is saved.
        assertTrue(photo.delete() && photo.getParentFile().delete());
        click(editor, R.id.save);

        assertEquals(editor.getString(R.string.main_save_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aToolOpenWhenTheScreenTurnsIsNotLeftShownBesideTheFirstTool() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        open(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        tap(mEditor.get(), "Crop and rotate");
        mEditor.recreate();
        PhotoEditor editor = mEditor.get();
        ViewTestSupport.idleUntil(() -> label(editor, "Crop and rotate") != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // The frame starts again on its first tool, so the crop tool's controls are gone.
        assertNull(find(editor, R.id.rotate));
    }

    @Test
    public void aTextItemIsSavedIntoANewPhoto() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoEditor editor = open(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        // The style tab adds the item with the hint text and enters the text editor.
        tapItem(editor, "Add text", "Style");
        click(editor, R.id.save);
        click(editor, R.id.save);

        assertTrue(editor.isFinishing());
        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(saved.getName(), DataLayerTestSupport.cloudValue(saved, "fileName"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h800dp")
    public void aStickerOfThePackageIsPutOnThePhotoAndSavedIntoANewPhoto() throws Exception {
        // The tab lists the package's categories; a category's tap enters the tool and shows its stickers.
        PhotoEditor editor = openShapes();
        assertNotNull(label(editor, "Signs"));
        SimpleRecyclerView shapes = shownList(editor);
        // The second sticker of "Shapes" is the blue square, put in the middle of the black photo (on a phone's tall
        // screen the photo sits well below the editor's top).
        shapes.getChildAt(1).performClick();
        EditorView canvas = ViewTestSupport.find(editor.getWindow().getDecorView(), v -> v instanceof EditorView);
        ViewTestSupport.idleUntil(() -> isStickerBlue(centre(draw(canvas))));
        click(editor, R.id.save);
        click(editor, R.id.save);

        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(saved.getName(), DataLayerTestSupport.cloudValue(saved, "fileName"));
        assertTrue(isStickerBlue(centre(BitmapFactory.decodeFile(saved.getPath()))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h800dp")
    public void closingTheEditorWhileATappedStickerIsStillDecodingDoesNotCrash() throws Exception {
        shownList(openShapes()).getChildAt(1).performClick();
        mEditor.pause().stop().destroy();
        mEditor = null;

        // The sticker's decode ends after the editor's views are gone.
        ThreadPoolExecutor decoders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ViewTestSupport.idleUntil(() -> decoders.getActiveCount() == 0 && decoders.getQueue().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The editor on a scanned photo, the sticker tool's "Shapes" category open. */
    private PhotoEditor openShapes() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoEditor editor = open(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        tapItem(editor, "Sticker", "Shapes");
        return editor;
    }

    private static SimpleRecyclerView shownList(PhotoEditor editor) {
        return ViewTestSupport.find(editor.getWindow().getDecorView(),
                v -> v instanceof SimpleRecyclerView && v.isShown());
    }

    private static Bitmap draw(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean isStickerBlue(int colour) {
        return Color.blue(colour) > 180 && Color.red(colour) < 100;
    }

    private PhotoEditor open(Intent intent) throws Exception {
        mEditor = Robolectric.buildActivity(PhotoEditor.class, intent).setup();
        PhotoEditor editor = mEditor.get();
        ViewTestSupport.idleUntil(() -> find(editor, R.id.rotate) != null || label(editor, "Crop and rotate") != null);
        return editor;
    }

    private static void tap(PhotoEditor editor, String label) throws Exception {
        label(editor, label).performClick();
        ViewTestSupport.idleUntil(() -> find(editor, R.id.rotate) != null);
    }

    /** Opens the tool of the tab, taps its item of the label, then lets the frame's animation run out. */
    private static void tapItem(PhotoEditor editor, String tab, String item) throws Exception {
        label(editor, tab).performClick();
        ViewTestSupport.idleUntil(() -> label(editor, item) != null);
        ((View) label(editor, item).getParent()).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Clicks the shown view of the id, then lets the frame's animation run out. */
    private static void click(PhotoEditor editor, int id) throws Exception {
        View view = find(editor, id);
        assertNotNull("no shown view " + editor.getResources().getResourceEntryName(id), view);
        view.performClick();
        ViewTestSupport.idleUntil(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private static View find(PhotoEditor editor, int id) {
        return ViewTestSupport.find(editor.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
    }

    private static View label(PhotoEditor editor, String text) {
        return ViewTestSupport.find(editor.getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
