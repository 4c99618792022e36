/*
 * Tests parsing of an extracted resource package. After ResourcePackageTestCase extracts the
 * resources, the text of the index JSON is read into resourceKey, which both tests parse. One test
 * expects EffectUtils.parseUsage to report UpdateType.All. The other parses packages with
 * EftPkgParser and checks that the first package, its display info and its first effect have their
 * key fields set and share the package key.
 */
package us.renbenix.edit.sdk.core.test;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.resource.UpdateType;
import us.renbenix.edit.sdk.core.resource.EffectUtils;
import us.renbenix.edit.sdk.core.resource.parser.EftPkgParser;

public class EftResourceTest extends ResourcePackageTestCase {

    private String resourceKey = "";

    /**
     * Reads the whole index file as text into the field; an IOException propagates and aborts the
     * set-up.
     */
    private void loadResourceKey() throws java.io.IOException {
        String indexJsonPath = getIndexJsonPath();
        resourceKey = EffectUtils.readFileContent(indexJsonPath);
    }

    @Override
    protected void extractResources() throws Exception {
        // The superclass runs first so the extracted files exist before the index file is read.
        super.extractResources();
        loadResourceKey();
    }

    public void testResourceTypeIsAll() throws org.json.JSONException {
        // judge update type
        UpdateType updateType = EffectUtils.parseUsage(resourceKey);
        assertNotNull(updateType);
        assertEquals(updateType, UpdateType.All);
    }

    public void testEftPkgFields() {
        // judge eft pkg fields
        EftPkgParser config = new EftPkgParser();
        // The same index text feeds both parsers, so a package list and the update type come from
        // one file.
        List<PGEftPkg> pkgs = config.parseEftPkgs(resourceKey);
        assertNotNull(pkgs);
        assertTrue(pkgs.size() > 0);
        PGEftPkg eftPkg = pkgs.get(0);
        assertNotNull(eftPkg.eft_pkg_key);
        assertNotNull(eftPkg.guid);
        assertNotNull(eftPkg.type);
        assertNotNull(eftPkg.pkg_group_key);

        assertNotNull(eftPkg.eft_pkg_disp_info);
        PGEftPkgDispInfo pkgDispInfo = eftPkg.eft_pkg_disp_info;
        assertNotNull(pkgDispInfo.eft_pkg_key);
        assertEquals(pkgDispInfo.eft_pkg_key, eftPkg.eft_pkg_key);
        assertNotNull(pkgDispInfo.language);

        assertNotNull(eftPkg.eft_list);
        // An empty eft_list makes get(0) throw IndexOutOfBoundsException, so that case errors
        // rather than failing on an assertion.
        PGEft eft = eftPkg.eft_list.get(0);
        assertNotNull(eft.eft_key);
        assertNotNull(eft.eft_pkg_key);
        assertEquals(eft.eft_pkg_key, eftPkg.eft_pkg_key);
        assertNotNull(eft.gpu_cmd);

    }

    @Override
    protected void deleteResources() throws Exception {
        // release resources
        resourceKey = null;
        // The field is cleared before the superclass removes the extracted files.
        super.deleteResources();
    }
}
