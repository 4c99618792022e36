/*
 * Builds effect packages as zip files in the plugin/effect folder under EditorGlobal.f(), reloads
 * the effect library and checks which packages and ids it took. The load listener's calls are
 * recorded in order. A manifest is made of key: value lines with id, type, item and requires. The
 * third test also writes template_*.txt JSON files, resolves them through nexTemplateManager and
 * applies one to a project of two clips. The listener and the template path are set through static
 * methods, so tearDown clears both for the next test.
 */
package com.lanlaza.nexeditorsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanlaza.kminternal.kinemaster.config.EditorGlobal;
import com.lanlaza.kminternal.kinemaster.kmpackage.EffectPackageManager;
import com.lanlaza.kminternal.kinemaster.kmpackage.UserField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Effect packages (zips with a manifest) are loaded from the SDK's folders into the effect library, and
 * a template names effects of it that it sets on a project's clips.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectPackageTest {
    /**
     * One effect with a text user field (label Title, two lines, a de translation) and one
     * transition: two ids from a single package.
     */
    private static final String EFFECTS_XML = "<effects>"
            + "<effect id=\"com.pkg.fade\"><userfield type=\"text\" id=\"title\" label=\"Title\" maxlines=\"2\">"
            + "<string locale=\"de\" value=\"Titel\"/></userfield></effect>"
            + "<transition id=\"com.pkg.wipe\"/></effects>";

    private Context context;
    /**
     * Listener calls in order: "priority done", then packageId#count for each package, then
     * "done".
     */
    private final List<String> loaded = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        nexApplicationConfig.init(context);
        nexApplicationConfig.setEffectLoadListener(new nexApplicationConfig.LoadListener() {
            public void onEffectPriorityLoadComplete() {
                loaded.add("priority done");
            }

            public void onEffectLoadComplete() {
                loaded.add("done");
            }

            public void onEffectLoad(String packageId, int count) {
                loaded.add(packageId + "#" + count);
            }
        });
    }

    @After
    public void tearDown() {
        nexApplicationConfig.setEffectLoadListener(null);
        nexTemplateManager.setExternalTemplateResourcePath(null);
    }

    /**
     * Arguments alternate entry name and entry text; an odd count reads past the end of the array.
     */
    private static void zip(File file, String... namesAndTexts) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    private File effectFolder() {
        return new File(EditorGlobal.f(), "plugin/effect");
    }

    @Test
    public void zipPackageIsLoadedWithItsEffectsAndUserFields() throws IOException {
        zip(new File(effectFolder(), "fade.zip"),
                "manifest.txt", "id: com.pkg\ntype: effect\nitem: effects.xml\n", "effects.xml", EFFECTS_XML);

        nexEffectLibrary library = nexEffectLibrary.getEffectLibrary(context);
        // Cleared right before reload so only that reload's events are compared.
        loaded.clear();
        library.reload();

        assertArrayEquals(new String[]{"com.pkg.fade", "com.pkg.wipe"}, library.getEffectIds());
        assertEquals(java.util.Arrays.asList("priority done", "com.pkg#1", "done"), loaded);
        List<UserField> fields = library.getEffect("com.pkg.fade").getUserFields();
        assertEquals(1, fields.size());
        // The key joins the field's type and id: text and title give "text:title".
        assertEquals("text:title", fields.get(0).getKey());
        assertEquals(2, fields.get(0).getMaxLines());
        // The label attribute comes back, not the de string, in the test's locale.
        assertEquals("Title", fields.get(0).getLabel(context));
    }

    @Test
    public void badManifestWrongTypeAndMissingItemOrDependencyAreRefused() throws IOException {
        // Refused in turn: a line without a colon, a manifest with no id, type overlay, an item
        // file not in the zip, and a required file that is absent.
        zip(new File(effectFolder(), "a_bad_line.zip"), "manifest.txt", "id com.bad\n");
        zip(new File(effectFolder(), "b_no_id.zip"), "manifest.txt", "type: effect\n");
        zip(new File(effectFolder(), "c_overlay.zip"), "manifest.txt", "id: com.overlay\ntype: overlay\n");
        zip(new File(effectFolder(), "d_missing_item.zip"), "manifest.txt", "id: com.item\ntype: effect\nitem: gone.xml\n");
        zip(new File(effectFolder(), "e_missing_dep.zip"), "manifest.txt", "id: com.dep\ntype: effect\nrequires: base.bin\n");
        zip(new File(effectFolder(), "f_good.zip"), "manifest.txt", "id: com.good\ntype: transition\n");

        nexEffectLibrary library = nexEffectLibrary.getEffectLibrary(context);
        loaded.clear();
        library.reload();

        // Only com.good loads, so it alone appears between the two completion calls.
        assertEquals(java.util.Arrays.asList("priority done", "com.good#1", "done"), loaded);
    }

    @Test
    public void templateAppliesItsEffectsToTheProjectAndNamesMissingOnes() throws IOException {
        zip(new File(effectFolder(), "fade.zip"),
                "manifest.txt", "id: com.pkg\ntype: effect\nitem: effects.xml\n", "effects.xml", EFFECTS_XML);
        nexEffectLibrary.getEffectLibrary(context).reload();
        // Templates are read from the template folder under EditorGlobal.f(); the assertions show
        // the name is the file name between template_ and .txt.
        File templates = new File(EditorGlobal.f(), "template");
        templates.mkdirs();
        write(new File(templates, "template_fade.txt"),
                "{\"clips\":[{\"effect\":\"com.pkg.fade\",\"transition\":\"com.pkg.wipe\",\"duration\":2000}]}");
        write(new File(templates, "template_spin.txt"), "{\"clips\":[{\"effect\":\"com.other.spin\"}]}");

        nexTemplateManager manager = nexTemplateManager.getTemplateManager(context, context);
        manager.resolveTemplate(true);

        // spin names an effect that is not loaded: it is checked but not valid
        assertArrayEquals(new String[]{"fade"}, manager.getValidTemplateNames());
        // Stays null if no entry is named spin, and the assertion below then throws.
        nexTemplateManager.TemplateEntry spin = null;
        for (nexTemplateManager.TemplateEntry entry : manager.getTemplateEntries()) {
            if (entry.name().equals("spin")) {
                spin = entry;
            }
        }
        assertArrayEquals(new String[]{"com.other.spin"}, spin.getMissEffects());

        nexProject project = new nexProject();
        project.add(new nexClip("/a.mp4"));
        project.add(new nexClip("/b.mp4"));
        // The template's single clip entry fills two clips: clip 0 gets the wipe transition and
        // the 2000 display duration, and clip 1 gets the fade as its clip effect and no
        // transition.
        assertTrue(manager.applyTemplateToProject(project, "fade"));
        assertEquals("com.pkg.fade", project.getClipEffect(1));
        assertEquals("com.pkg.wipe", project.getTransitionEffect(0));
        assertNull(project.getTransitionEffect(1));
        assertEquals(2000, project.getDisplayDuration(0));
        // spin names an effect that is not in the library, so it is refused; an empty project
        // cannot take fade either.
        assertFalse(manager.applyTemplateToProject(project, "spin"));
        assertFalse(manager.applyTemplateToProject(new nexProject(), "fade"));
    }

    /**
     * Creates or overwrites the file with the UTF-8 bytes of text.
     */
    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
