/*
 * Base class that gives each test a freshly unpacked copy of the bundled test effect package and
 * removes it afterwards. setUp clears the sdkEffect folder under the app's files directory, copies
 * the test/sdkEffect.zip asset into it and unzips it in place. It fails setup unless the folder
 * ends up with at least two entries and exactly one index.json. tearDown deletes the folder
 * recursively, and the path getters return values set during setUp.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.test.InstrumentationTestCase;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import us.renbenix.edit.sdk.core.resource.EffectUtils;
import us.renbenix.edit.sdk.core.utils.AssetUtils;
import us.renbenix.edit.sdk.core.utils.FileUtils2;

/**
 * 资源包测试基类,用于处理一些通用前置条件
 */
public class ResourcePackageTestCase extends InstrumentationTestCase {

    // 资源目录
    private String mResourceDir;

    // zip包路径
    private String mZipPath;

    @Override
    protected void setUp() throws Exception {
        extractResources();
    }

    @Override
    protected void tearDown() throws Exception {
        deleteResources();
    }

    protected void extractResources() throws Exception {

        // super.setUp is called here rather than in setUp, so a subclass overriding setUp must
        // call extractResources to keep the base setup.
        super.setUp();

        // 设置特效资源目录
        Context context = getInstrumentation().getTargetContext();
        // The zip is copied into the same folder it is unpacked into, so the archive itself is one
        // of the listed entries.
        mResourceDir =
                context.getFilesDir().getAbsolutePath() + File.separator + "sdkEffect";

        // 清空目标目录
        FileUtils2.cleanDir(mResourceDir);

        // zip包存放路径
        mZipPath = new File(mResourceDir) + File.separator + "sdkEffect.zip";

        // 复制zip素材包到指定路径
        AssetUtils.copyAsset(context, "test/sdkEffect.zip", new File(mZipPath));

        // 将压缩包解压缩到指定目录
        EffectUtils.unzip(mZipPath, mResourceDir + File.separator);

        // 获取资源前缀路径
        File temp = new File(mResourceDir);

        String[] children = temp.list();

        // File.list returns null when the path is not a directory or cannot be read.
        if (null == children) {
            throw new IOException("Invalid resource package!");
        }

        // 判断解压缩后的资源是否合法
        if (children.length < 2) {
            // The zip stays in the folder, so two entries is the minimum for the archive plus at
            // least one unpacked item.
            throw new IOException("Invalid resource package, missing files!");
        }

        FilenameFilter indexJsonFilter = new IndexJsonFilter();
        children = temp.list(indexJsonFilter);

        // getIndexJsonPath expects index.json directly inside the resource folder, so exactly one
        // top-level match is required.
        if (children.length != 1) {
            throw new IOException("Invalid resource package, index.json error!");
        }
    }

    protected void deleteResources() throws Exception {
        File temp = new File(mResourceDir);

        if (temp.exists()) {
            FileUtils2.deleteRecursive(temp);
        }

        super.tearDown();
    }

    protected String getZipPath() {
        return mZipPath;
    }

    protected String getResourceDir() {
        return mResourceDir;
    }

    /**
     * Built from mResourceDir alone, so the path is meaningful only after extractResources has
     * run.
     */
    protected String getIndexJsonPath() {
        return mResourceDir + File.separator + "index.json";
    }
}
