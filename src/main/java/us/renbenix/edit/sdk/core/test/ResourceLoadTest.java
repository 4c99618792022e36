/*
 * Runs read checks against the effect resources that ResourcePackageTestCase unpacks before each
 * test. Each test method calls a matching check: the effect directory from EffectUtils must exist,
 * reading a nonexistent path must throw IOException, and the extracted index.json must be readable
 * and parse through EftPkgParser into at least one package.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;


import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.EffectUtils;
import us.renbenix.edit.sdk.core.resource.parser.EftPkgParser;

/**
 * 资源包读取测试用例
 */
public class ResourceLoadTest extends ResourcePackageTestCase {

    // 校验特效根目录
    public void checkResourceDir() {
        Context context = getInstrumentation().getTargetContext();
        String filePath = EffectUtils.getEffectDir(context);

        assertNotNull(filePath);

        File temp = new File(filePath);

        assertTrue(temp.exists());
    }

    // 校验文件读取非法文件
    public void checkInvalidPath() {

        try {
            // The bare name 123 is not expected to resolve to a file; the catch returns early, so
            // the assertFalse after the try runs only when no exception is thrown.
            EffectUtils.readFileContent("123");
        } catch (IOException e) {
            e.printStackTrace();

            assertTrue(true);
            return;
        }

        assertFalse(true);
    }

    // 校验index.json文件不为空
    public void checkIndexJsonNotNull() {

        try {
            assertNotNull(EffectUtils.readFileContent(getIndexJsonPath()));
        } catch (IOException e) {
            e.printStackTrace();

            assertFalse(true);
        }
    }

    // 校验index.json文件能够成功解析
    public void checkIndexJsonParses() {
        try {
            String content = EffectUtils.readFileContent(getIndexJsonPath());

            assertNotNull(content);

            EftPkgParser eftPkgParser = new EftPkgParser();

            // An empty list fails the size check below, so the package must contain at least one
            // package entry.
            List<PGEftPkg> pkgs = eftPkgParser.parseEftPkgs(content);

            assertNotNull(pkgs);

            assertTrue(pkgs.size() > 0);
        } catch (IOException e) {
            e.printStackTrace();

            assertFalse(true);
        }
    }

    /**
     * The JUnit 3 runner only calls public methods whose names start with test, so the check
     * methods are reached through these wrappers.
     */
    public void testResourceDir() {
        checkResourceDir();
    }

    public void testInvalidPath() {
        checkInvalidPath();
    }

    public void testIndexJsonNotNull() {
        checkIndexJsonNotNull();
    }

    public void testIndexJsonParses() {
        checkIndexJsonParses();
    }
}
