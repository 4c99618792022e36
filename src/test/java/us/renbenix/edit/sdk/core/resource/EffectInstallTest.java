/*
 * Drives EffectManager with small zips built on the fly: a good Frame package, then one whose
 * index has no usage. It also covers a lookup of an unknown effect and a zip base-name case. The
 * manager is a singleton initialised with the Robolectric application, and its database is closed
 * after each test.
 */
package us.renbenix.edit.sdk.core.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.renbenix.edit.sdk.core.exception.PkgFormatException;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.reader.EftPkgQuery;

/**
 * An effect package zip (its index read from the unpacked folder as the install names it) installed
 * through EffectManager: the package, its effect with parameters and its texture are read back, and the
 * texture path that the effect step hands to the engine points at the unpacked file. A package whose
 * index lacks its usage is refused and leaves the installed set as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectInstallTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeDb() {
        DbManager.getInstance().close();
    }

    @Test
    public void zipPackageIsInstalledWithItsEffectsAndTextures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EffectManager manager = EffectManager.getInstance();
        manager.init(app);
        // Index with version 1 and usage All: one Frame pack at ver_int 2, whose effect
        // Frame_Film_1 has an Opacity parameter and one texture under Frames/.
        String index = "{\"version\":1,\"usage\":\"All\",\"types\":[{\"type\":\"Frame\",\"packs\":[{"
                + "\"eft_pkg_key\":\"Frame_Film\",\"type\":\"Frame\",\"ver_int\":2,\"eft_list\":[{"
                + "\"eft_key\":\"Frame_Film_1\",\"eft_pkg_key\":\"Frame_Film\",\"gpu_cmd\":\"Frame_Film\","
                + "\"eft_param_map\":{\"Opacity\":{\"param_key\":\"Opacity\",\"eft_key\":\"Frame_Film_1\",\"val\":\"100\"}},"
                + "\"texture_pkg\":{\"eft_key\":\"Frame_Film_1\",\"dir\":\"Frames/\",\"rule\":0,\"items\":["
                + "{\"eft_texture_pkg_dir\":\"Frames/\",\"index\":1,\"name\":\"film.png\",\"type\":0}]}}]}]}]}";
        // The index entry is named after the zip's base name, Frames. The texture sits at
        // Frames/film.png to match the item's dir and name.
        File zip = zip("Frames.zip", "FramesIndex.json", index, "Frames/film.png", "png");

        assertTrue(manager.batchInstall(Collections.singletonList(zip.getPath())));

        List<PGEftPkg> frames = manager.getPkgsByType(PGEftPkg.PG_EFT_TYPE.Frame);
        assertEquals(1, frames.size());
        assertEquals(2, frames.get(0).ver_int);
        PGEft effect = manager.getEffect("Frame_Film_1");
        assertEquals("Frame_Film", effect.gpu_cmd);
        assertEquals("100", effect.eft_param_map.get("Opacity").val);
        PGTexture texture = effect.texture_pkg.items.get(0);
        assertEquals(1, texture.index);
        // The test expects the relative "Frames/" to be replaced by the unpacked folder, because
        // the joined path has to exist as a file.
        assertTrue(new File(texture.eft_texture_pkg_dir + File.separator + texture.name).isFile());

        // This index has a version and an empty type list but no usage key.
        File bad = zip("Bad.zip", "BadIndex.json", "{\"version\":1,\"types\":[]}", "x.txt", "x");
        try {
            manager.batchInstall(Collections.singletonList(bad.getPath()));
            fail("a package without usage is refused");
        } catch (PkgFormatException expected) {
            // refused before the database is touched
        }
        ContentValues byType = new ContentValues();
        byType.put("type", "Frame");
        assertEquals(1, new EftPkgQuery(app).queryList(byType).size());
    }

    @Test
    public void effectWithoutARowHasNoParameters() {
        EffectManager manager = EffectManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        // An unknown key gives an empty list, not null.
        assertTrue(manager.getParamInfos("No_Such_Effect").isEmpty());
    }

    @Test
    public void zipInAFolderWhoseNameHoldsZipKeepsItsBaseName() {
        // Only the final ".zip" is dropped, and the last separator is kept.
        // "/data/effects.zip.d/Frames.zip" gives "/Frames", so the ".zip" inside the folder name
        // is not taken for the extension.
        assertEquals("/Frames", EffectUtils.getZipBaseName("/data/effects.zip.d/Frames.zip"));
    }

    /**
     * Writes a two-entry zip of UTF-8 text: the index under indexEntry and one file under
     * fileEntry. Closing the stream finishes the archive before the file is returned.
     */
    private File zip(String name, String indexEntry, String index, String fileEntry, String content) throws IOException {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(indexEntry));
            out.write(index.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry(fileEntry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }
}
