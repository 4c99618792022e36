/*
 * Checks EftPkgParser on an effect index. Packages of all types come back in one flat list in file
 * order. A type entry without a type name is skipped. A type without packs makes parseEftPkgs
 * throw JSONException.
 */
package us.renbenix.edit.sdk.core.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.parser.EftPkgParser;

@RunWith(RobolectricTestRunner.class)
public class EftPkgParserTest {

    @Test
    public void packagesOfEveryTypeAreReadFromAnIndexFileInOrder() throws Exception {
        // The index goes through a temp file, so parse gets text that was read from disk as UTF-8.
        File index = File.createTempFile("effect_index", ".json");
        Files.write(index.toPath(), ("{\"types\":["
                + "{\"type\":\"Filter\",\"packs\":[{\"eft_pkg_key\":\"C360_HDR\",\"type\":\"Filter\",\"ver_int\":3,"
                + "\"eft_list\":[{\"eft_key\":\"C360_HDR_STORM\",\"gpu_cmd\":\"HDR_STORM\","
                + "\"eft_param_map\":{\"Opacity\":{\"param_key\":\"Opacity\",\"val\":\"80\"}}}]}]},"
                + "{\"packs\":[{\"eft_pkg_key\":\"skipped\"}]},"
                + "{\"type\":\"Mosaic\",\"packs\":[{\"eft_pkg_key\":\"C360_Mosaic\",\"type\":\"Mosaic\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));

        List<?> pkgs = (List<?>) new EftPkgParser().parse(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));

        // Two packages, not three: the middle entry has no type field, and its pack is left out.
        assertEquals(2, pkgs.size());
        PGEftPkg hdr = (PGEftPkg) pkgs.get(0);
        assertEquals("C360_HDR", hdr.eft_pkg_key);
        assertEquals(3, hdr.ver_int);
        // Effects and their parameter maps come back nested inside the package.
        assertEquals("HDR_STORM", hdr.eft_list.get(0).gpu_cmd);
        assertEquals("80", hdr.eft_list.get(0).eft_param_map.get("Opacity").val);
        assertEquals("C360_Mosaic", ((PGEftPkg) pkgs.get(1)).eft_pkg_key);
    }

    @Test
    public void aTypeWithoutPacksAbortsTheParseWithTheJsonError() {
        // No partial list is returned; the missing packs key comes out of the parser as a
        // JSONException.
        assertThrows(JSONException.class,
                () -> new EftPkgParser().parseEftPkgs("{\"types\":[{\"type\":\"Filter\"}]}"));
    }
}
