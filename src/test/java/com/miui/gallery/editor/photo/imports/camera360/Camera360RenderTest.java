/*
 * Before each test the SDK is initialised and one filter package is written into its effect
 * database: C360_Enhance, whose effect uses AutoLevel at an opacity of 100. After each test the
 * database is closed. The tests then drive RenderTask, the make list of PGEditCoreAPI,
 * AutoRenderer, a draft step and the GL editor view. The input setters and tilt-shift processors
 * run against Engine, which accepts every step and fails only a chosen make. Results come back on
 * the main looper, so runUntil idles it in a loop until a condition holds or ten seconds pass.
 * Pictures are 4 × 4 JPEG files in a temporary folder.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.miui.gallery.DeviceGL;
import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.core.Metadata;
import com.miui.gallery.editor.photo.core.Renderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;
import us.renbenix.edit.sdk.core.effect.tiltshift.PGCircleTiltShiftEffect;
import us.renbenix.edit.sdk.core.effect.tiltshift.PGLineTiltShiftEffect;
import us.renbenix.edit.sdk.core.input.BitmapInput;
import us.renbenix.edit.sdk.core.input.ByteArrayInput;
import us.renbenix.edit.sdk.core.input.FilePathInput;
import us.renbenix.edit.sdk.core.input.ImageInput;
import us.renbenix.edit.sdk.core.input.TextureInput;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.process.TiltShiftCircleProcessor;
import us.renbenix.edit.sdk.core.process.TiltShiftCircleSimpleProcessor;
import us.renbenix.edit.sdk.core.process.TiltShiftLineProcessor;
import us.renbenix.edit.sdk.core.render.EffectRenderer;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table.PkgTableWriter;
import us.renbenix.edit.sdk.core.resource.parser.EftPkgParser;

/**
 * The photo editor's Camera360 jobs through the image SDK's Java path: the auto-enhance filter read from
 * the installed effect database, the make of each picture (RenderTask) and the preview of a bitmap
 * (AutoRenderer), and the editor's GL view, which renders the tasks queued on it once it has its surface. The
 * SDK's renderer is native and not on this machine, so the engine makes no image: the jobs run to their end
 * with nothing written.
 */
@RunWith(DeviceGL.Runner.class)
public class Camera360RenderTest {
    /**
     * Gives each test a fresh folder for its pictures and outputs, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in installAutoEnhance before each test.
     */
    private Application app;

    @SuppressWarnings("unchecked")
    @Before
    public void installAutoEnhance() {
        app = RuntimeEnvironment.getApplication();
        // The SDK is initialised before its package table is written.
        PGEditCoreAPI.init(app);
        // One Filter pack, C360_Enhance, holding one effect, C360_Enhance_Auto, whose gpu command
        // AutoLevel has an Opacity param of 100.
        List<PGEftPkg> pkgs = (List<PGEftPkg>) new EftPkgParser().parse("{\"types\":[{\"type\":\"Filter\",\"packs\":["
                + "{\"eft_pkg_key\":\"C360_Enhance\",\"type\":\"Filter\",\"ver_int\":1,"
                + "\"eft_list\":[{\"eft_key\":\"C360_Enhance_Auto\",\"eft_pkg_key\":\"C360_Enhance\",\"gpu_cmd\":\"AutoLevel\","
                + "\"eft_param_map\":{\"Opacity\":{\"param_key\":\"Opacity\",\"eft_key\":\"C360_Enhance_Auto\","
                + "\"eft_gpu_cmd\":\"AutoLevel\",\"val\":\"100\"}}}]}]}]}");
        // The package is written to the effect database so that the make list can look up
        // C360_Enhance_Auto later.
        new PkgTableWriter(app).insert(pkgs);
    }

    @After
    public void closeDb() {
        // Closed after each test, so the next test's setup writes into a freshly opened database.
        DbManager.getInstance().close();
    }

    @Test
    public void renderTaskMakesEachPictureInTurnAndFinishes() throws IOException {
        File a = picture("a.jpg");
        File b = picture("b.jpg");
        File out = folder.newFolder("out");
        // The mapper puts each output in out under e_ plus the source's name: a.jpg goes to
        // out/e_a.jpg.
        RenderTask task = new RenderTask(app, Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)),
                src -> Uri.fromFile(new File(out, "e_" + src.getLastPathSegment())));
        // finished collects one "src->dst" entry per item, plus "cancelled" if the task is
        // cancelled; done is set only by onTaskFinish.
        List<String> finished = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        task.setCallback(new RenderTask.Callback() {
            @Override
            public void onItemFinish(Uri src, Uri dst) {
                finished.add(src.getLastPathSegment() + "->" + dst.getLastPathSegment());
            }

            @Override
            public void onTaskFinish() {
                done.set(true);
            }

            @Override
            public void onTaskCancelled() {
                finished.add("cancelled");
            }
        });

        task.start();
        runUntil(done::get);

        // Both items finish in list order and no cancel is reported.
        assertEquals(Arrays.asList("a.jpg->e_a.jpg", "b.jpg->e_b.jpg"), finished);
        assertTrue(task.isFinished());
        // The native engine can't set the image here: no result is saved and no temp file is left.
        assertFalse(new File(out, "e_a.jpg").exists());
        // The filter keeps only names ending in .jpg, so the count covers temp pictures left in
        // the files folder.
        assertEquals(0, app.getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void cancelBeforeStartReportsCancelledWithoutMaking() throws IOException {
        File a = picture("a.jpg");
        RenderTask task = new RenderTask(app, Arrays.asList(Uri.fromFile(a)), src -> src);
        List<String> events = new ArrayList<>();
        task.setCallback(new RenderTask.Callback() {
            @Override
            public void onItemFinish(Uri src, Uri dst) {
                events.add("item");
            }

            @Override
            public void onTaskFinish() {
                events.add("finish");
            }

            @Override
            public void onTaskCancelled() {
                events.add("cancelled");
            }
        });
        // Cancelled before it starts: the only event, delivered once the main looper is idled, is
        // the cancel.
        task.cancel();
        task.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancelled"), events);
        // A cancelled task does not count as finished.
        assertFalse(task.isFinished());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void makeListTakesTheInstalledFilterAtItsOpacityAndFallsBackToNormal() {
        // A new API object that holds no effects yet.
        PGEditCoreAPI api = new PGEditCoreAPI(app);
        // No effect added: one normal effect, so the make always has an entry.
        List<PGEft> none = api.createSdkMakeEftList();
        assertEquals(1, none.size());
        assertEquals("Normal", none.get(0).gpu_cmd);

        PGFilterEffect filter = new PGFilterEffect();
        filter.setEffectKey("C360_Enhance_Auto");
        // Half the filter's maximum opacity; the make list writes it as "50".
        filter.setOpacity(filter.getMaxOpacity() / 2);
        api.addEffect(filter);
        List<PGEft> list = api.createSdkMakeEftList();
        assertEquals(1, list.size());
        // The key resolves, through the installed package, to its AutoLevel command, and the one
        // entry carries the filter's opacity.
        assertEquals("AutoLevel", list.get(0).gpu_cmd);
        assertEquals("50", list.get(0).eft_param_map.get("Opacity").val);
        // The queue's precision is handed to the effect before it is built.
        assertEquals(api.getPrecision(), filter.getPrecision());

        // Removing the last effect falls back to normal, as clearing does.
        api.removeEffect(filter);
        assertEquals("Normal", ((PGEft) api.createSdkMakeEftList().get(0)).gpu_cmd);
        // Clearing all effects gives the same single normal entry as removing the last one.
        api.clearEffect();
        assertEquals("Normal", ((PGEft) api.createSdkMakeEftList().get(0)).gpu_cmd);
        // Releases the API object made for this test.
        api.onDestroy();
    }

    @Test
    public void anImageTheEngineCouldNotSetFailsEvenWhenTheAdjustSucceeds() throws IOException {
        // The params describe a file-path image turned 90 degrees.
        Bundle params = new Bundle();
        params.putString("image_format", "input_format_file_path");
        params.putInt("orientation", 90);
        // Engine(0) never fails a make, since its count starts at 1; here each input class must
        // return false although Engine's adjustImage returns true.
        Engine engine = new Engine(0);
        assertFalse(new BitmapInput().setInput(engine, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), params));
        assertFalse(new ByteArrayInput().setInput(engine, new byte[2048], params));
        assertFalse(new FilePathInput().setInput(engine, picture("a.jpg").getPath(), params));
        // TextureInput is given null data.
        assertFalse(new TextureInput().setInput(engine, null, params));
    }

    @Test
    public void aTiltShiftWhoseMakeFailsIsNotApplied() {
        // The make entries for a circle tilt shift and a line tilt shift, shared by every pass of
        // the loop.
        PGEft circle = new PGCircleTiltShiftEffect().buildMakeEft();
        PGEft line = new PGLineTiltShiftEffect().buildMakeEft();
        // The blur pass's make fails, then the second pass's.
        for (int failingMake = 1; failingMake <= 2; failingMake++) {
            // A fresh Engine for each call, so its make count starts again at 0: with failingMake
            // 1 the first make fails, with 2 the first succeeds and the second fails.
            assertFalse(new TiltShiftCircleProcessor().applyEffect(new Engine(failingMake), circle));
            assertFalse(new TiltShiftCircleSimpleProcessor().applyEffect(new Engine(failingMake), circle));
            assertFalse(new TiltShiftLineProcessor().applyEffect(new Engine(failingMake), line));
        }
    }

    @Test
    public void autoRendererReportsAnErrorWhenTheEngineMakesNoBitmap() {
        AutoRenderer renderer = new AutoRenderer(app);
        // result[0] takes a bitmap from onDone and result[1] an error code from onError; either
        // callback ends the wait.
        Object[] result = new Object[2];
        AtomicBoolean done = new AtomicBoolean();
        renderer.render(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), new AutoRenderer.Callback() {
            @Override
            public void onDone(Bitmap bitmap) {
                result[0] = bitmap;
                done.set(true);
            }

            @Override
            public void onError(int errorCode, Object object) {
                result[1] = errorCode;
                done.set(true);
            }
        });
        runUntil(done::get);
        // Released only once a callback has come back.
        renderer.release();
        assertNull(result[0]);
        // No bitmap came back, and the error code is nonzero.
        assertTrue((Integer) result[1] != 0);
    }

    @Test
    public void aDraftStepWithTheBlurItemIsSavedWithoutItsEffect() throws IOException {
        DraftManager drafts = new DraftManager(app);
        // The draft starts from a real JPEG file.
        drafts.initialize(Uri.fromFile(picture("a.jpg")));
        // One Camera360Entry holding a blur item with a null value; the step must still be
        // counted.
        drafts.save(new Camera360Entry(app, Arrays.<Metadata>asList(new Camera360Blur((short) 0, 0, 0)),
                Arrays.asList((Object) null)));
        assertEquals(1, drafts.getStepCount());
        // Clears the draft made for this test.
        drafts.clear();
    }

    @Test
    @Config(shadows = {DeviceGL.DeviceEGL.class, DeviceGL.DeviceGLSurfaceView.class},
            instrumentedPackages = "com.google.android.gles_jni")
    public void theEditorViewRendersTheTaskQueuedBeforeItHadItsSurface() {
        // A plain activity hosts the editor's view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = C360Manager.INSTANCE.createEditorView(activity);
        Camera360Renderer renderer = C360Manager.INSTANCE.createRenderer(activity);
        // The renderer is bound and resumed before the task is submitted.
        renderer.bind(view);
        renderer.performResume();
        AtomicBoolean rendered = new AtomicBoolean();
        // Submitted while the view has no surface: it waits until the view's GL is made.
        renderer.obtain(Renderer.Action.RENDER, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888))
                .submit(result -> rendered.set(true));
        // Idling alone can't run the task while the view has no surface.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rendered.get());

        // Attaching the view lets it get its surface through the shadow EGL and GL surface view.
        activity.setContentView(view);
        // The frame that draws the view comes as the clock moves.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        runUntil(rendered::get);
        // Destroys the renderer once the queued task has reported its result.
        renderer.performDestroy();
    }

    /** An engine that sets no image but adjusts, takes every effect and param, and fails its make number failingMake. */
    private static class Engine extends EffectRenderer {
        /**
         * The 1-based number of the make call that returns false; 0 or less never matches.
         */
        private final int failingMake;
        /**
         * Counts the make calls on this engine.
         */
        private int makes;

        Engine(int failingMake) {
            super("", new Bundle(), null, null, null, false, null);
            this.failingMake = failingMake;
        }

        @Override
        public ImageInput getInputSetter() {
            // An input setter that always succeeds, so a processor's steps go on to its makes.
            return (engine, data, params) -> true;
        }

        @Override
        public boolean adjustImage(int index, boolean swapWidthHeight, int orientation, PGRect cropRect,
                                   boolean mirrorX, boolean mirrorY, int maxLength, boolean rawImage) {
            return true;
        }

        @Override
        public boolean setEffect(String effect) {
            return true;
        }

        @Override
        public boolean setEffectParams(String gpuCmd, String param) {
            return true;
        }

        @Override
        public boolean make() {
            // The pre-increment makes the first call number 1: with failingMake 2 the calls return
            // true, false, true, and so on.
            return ++makes != failingMake;
        }
    }

    private File picture(String name) throws IOException {
        // Writes a 4 × 4 bitmap as a JPEG at quality 90 into a new file in the temporary folder.
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The SDK renders on its own thread and reports back through the main looper. */
    private static void runUntil(BooleanSupplier condition) {
        // Allows ten seconds; each pass idles the main looper, then sleeps 5 ms so the SDK's
        // thread can go on.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so running out of time fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
