/*
 * Installs parsed effect packages through the table writers and reads them back through the query
 * classes. It checks package, display-info and parameter rows, an update of a texture item, a
 * texture package whose item list is null, and a package update that carries only its key. Every
 * test works on the DbManager singleton, which is closed after each one.
 */
package us.renbenix.edit.sdk.core.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.resource.db.reader.EftPkgQuery;
import us.renbenix.edit.sdk.core.resource.db.reader.EftQuery;
import us.renbenix.edit.sdk.core.resource.db.reader.ParamQuery;
import us.renbenix.edit.sdk.core.resource.db.table.EftTexturePkgTableWriter;
import us.renbenix.edit.sdk.core.resource.db.table.PkgTableWriter;
import us.renbenix.edit.sdk.core.resource.parser.EftPkgParser;

@RunWith(RobolectricTestRunner.class)
public class EffectDbTest {

    @After
    public void closeDb() {
        // The DbManager instance outlives each test method, so it is closed here after every test.
        DbManager.getInstance().close();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void parsedPackagesAreInstalledAndQueriedBackWithTheirDisplayInfo() {
        Context context = RuntimeEnvironment.getApplication();
        // Two Filter packs: C360_HDR with display info, one effect and one parameter, and C360_Sky
        // with an empty effect list. parse returns an untyped result, which is cast to the package
        // list.
        List<PGEftPkg> pkgs = (List<PGEftPkg>) new EftPkgParser().parse("{\"types\":[{\"type\":\"Filter\",\"packs\":["
                + "{\"eft_pkg_key\":\"C360_HDR\",\"type\":\"Filter\",\"pkg_group_key\":\"Filter\",\"guid\":\"g1\",\"ver_int\":3,"
                + "\"eft_pkg_disp_info\":{\"eft_pkg_key\":\"C360_HDR\",\"icon\":\"hdr.png\",\"color\":\"#325231\","
                + "\"language\":{\"en-US\":{\"locale\":\"en-US\",\"name\":\"HDR\",\"desc\":\"High range\"}}},"
                + "\"eft_list\":[{\"eft_key\":\"C360_HDR_STORM\",\"eft_pkg_key\":\"C360_HDR\",\"gpu_cmd\":\"HDR_STORM\","
                + "\"eft_param_map\":{\"Opacity\":{\"param_key\":\"Opacity\",\"eft_key\":\"C360_HDR_STORM\",\"val\":\"80\"}}}]},"
                + "{\"eft_pkg_key\":\"C360_Sky\",\"type\":\"Filter\",\"ver_int\":1,\"eft_list\":[]}]}]}");
        // insert writes the packages together with their display info, effects, parameters and
        // textures, and the queries below read each of these back.
        new PkgTableWriter(context).insert(pkgs);

        ContentValues byKey = new ContentValues();
        // A ContentValues serves as the query filter, holding a column name and the value it has
        // to match.
        byKey.put("eft_pkg_key", "C360_HDR");
        List<PGEftPkg> found = new EftPkgQuery(context).queryList(byKey);
        assertEquals(1, found.size());
        PGEftPkg hdr = found.get(0);
        assertEquals("Filter", hdr.type);
        assertEquals(3, hdr.ver_int);
        // Display info and its per-locale names come back attached to the package row.
        assertEquals("#325231", hdr.eft_pkg_disp_info.color);
        assertEquals("HDR", hdr.eft_pkg_disp_info.language.get("en-US").name);

        // A parameter without its own GPU command takes its effect's key.
        ContentValues byEffect = new ContentValues();
        byEffect.put("eft_key", "C360_HDR_STORM");
        List<PGParam> params = new ParamQuery(context).queryList(byEffect);
        assertEquals(1, params.size());
        assertEquals("80", params.get(0).val);
        // The parameter's command falls back to the effect key "C360_HDR_STORM", not to the
        // effect's gpu_cmd "HDR_STORM".
        assertEquals("C360_HDR_STORM", params.get(0).eft_gpu_cmd);

        ContentValues byType = new ContentValues();
        byType.put("type", "Filter");
        // Both packs match the Filter type, including C360_Sky, which has no effects.
        assertEquals(2, new EftPkgQuery(context).queryList(byType).size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void textureUpdateReachesTheTexturesOfItsPackage() {
        Context context = RuntimeEnvironment.getApplication();
        // Installs one Frame effect whose texture package holds a single item at index 1.
        new PkgTableWriter(context).insert((List<PGEftPkg>) new EftPkgParser().parse("{\"types\":[{\"type\":\"Frame\",\"packs\":["
                + "{\"eft_pkg_key\":\"Frame_Film\",\"type\":\"Frame\",\"eft_list\":[{\"eft_key\":\"Frame_Film_1\",\"eft_pkg_key\":\"Frame_Film\","
                + "\"texture_pkg\":{\"eft_key\":\"Frame_Film_1\",\"dir\":\"Frames/\",\"rule\":0,\"items\":["
                + "{\"eft_texture_pkg_dir\":\"Frames/\",\"index\":1,\"name\":\"film.png\",\"type\":0}]}}]}]}]}"));

        PGTexture film = new PGTexture();
        film.eft_texture_pkg_dir = "Frames/";
        film.name = "film.png";
        film.index = 2;
        // The new item has the same dir and name but index 2. Its type and the package rule are
        // Integer.MAX_VALUE, and only the index is checked afterwards.
        film.type = Integer.MAX_VALUE;
        PGTexturePkg textures = new PGTexturePkg();
        textures.eft_key = "Frame_Film_1";
        textures.dir = "Frames/";
        textures.rule = Integer.MAX_VALUE;
        textures.items.add(film);
        // update finds the texture package by its eft_key. The read-back holds one item with index
        // 2, not the old and new items side by side.
        new EftTexturePkgTableWriter(context).update(textures);

        ContentValues byKey = new ContentValues();
        byKey.put("eft_key", "Frame_Film_1");
        // queryEft returns the effect with its texture package and items attached.
        List<PGTexture> items = new EftQuery(context).queryEft(byKey).texture_pkg.items;
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).index);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aTexturePackageWithoutAnItemListIsInstalledWithNoTextures() {
        Context context = RuntimeEnvironment.getApplication();
        // The texture package's items field is an explicit JSON null. The install is expected to
        // succeed, and the read-back to give an empty list rather than null.
        new PkgTableWriter(context).insert((List<PGEftPkg>) new EftPkgParser().parse("{\"types\":[{\"type\":\"Frame\",\"packs\":["
                + "{\"eft_pkg_key\":\"Frame_Film\",\"type\":\"Frame\",\"eft_list\":[{\"eft_key\":\"Frame_Film_1\",\"eft_pkg_key\":\"Frame_Film\","
                + "\"texture_pkg\":{\"eft_key\":\"Frame_Film_1\",\"dir\":\"Frames/\",\"rule\":0,\"items\":null}}]}]}]}"));

        ContentValues byKey = new ContentValues();
        byKey.put("eft_key", "Frame_Film_1");
        assertTrue(new EftQuery(context).queryEft(byKey).texture_pkg.items.isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void packageUpdateWithOnlyItsKeyLeavesTheNameOfALanguageWithoutText() {
        Context context = RuntimeEnvironment.getApplication();
        // Installs C360_HDR at ver_int 3 with only a de-DE name.
        new PkgTableWriter(context).insert((List<PGEftPkg>) new EftPkgParser().parse("{\"types\":[{\"type\":\"Filter\",\"packs\":["
                + "{\"eft_pkg_key\":\"C360_HDR\",\"type\":\"Filter\",\"ver_int\":3,\"eft_pkg_disp_info\":{\"eft_pkg_key\":\"C360_HDR\","
                + "\"language\":{\"de-DE\":{\"locale\":\"de-DE\",\"name\":\"Kontrast\"}}},\"eft_list\":[]}]}]}"));

        // No package column changes; en-US is named and de-DE carries no text.
        PGEftPkg update = PGEftPkg.fromJson("{\"eft_pkg_key\":\"C360_HDR\",\"ver_int\":2147483647,\"eft_pkg_disp_info\":{"
                + "\"eft_pkg_key\":\"C360_HDR\",\"language\":{\"en-US\":{\"locale\":\"en-US\",\"name\":\"HDR Plus\"},"
                + "\"de-DE\":{\"locale\":\"de-DE\"}}}}");
        new PkgTableWriter(context).update(Collections.singletonList(update));

        ContentValues byKey = new ContentValues();
        byKey.put("eft_pkg_key", "C360_HDR");
        List<PGEftPkg> found = new EftPkgQuery(context).queryList(byKey);
        PGEftPkg hdr = found.get(0);
        assertEquals(3, hdr.ver_int);
        // de-DE keeps "Kontrast" because the update's de-DE entry has no name.
        assertEquals("Kontrast", hdr.eft_pkg_disp_info.language.get("de-DE").name);
    }
}
