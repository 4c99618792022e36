/*
 * Exercises equals on texture and texture package models built by TestFixtures. Two separately
 * created fixtures must compare equal, and changing name, type, index or eft_texture_pkg_dir on
 * one copy must make them unequal. For packages, adding the same texture instance to both keeps
 * them equal, while adding textures that differ only by name does not.
 */
package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;

/**
 * 测试特效底图模型的equals方法
 */
public class PGTextureEqualsTest extends InstrumentationTestCase {

    /**
     * 测试两个texture相等
     */
    public void testTextureEquals() {
        PGTexture texture1 = TestFixtures.createTexture();

        PGTexture texture2 = TestFixtures.createTexture();

        // The two fixtures are distinct objects, so this passes only if equals compares field
        // values rather than identity; the self-comparison below checks reflexivity.
        assertTrue(texture1.equals(texture2));

        assertTrue(texture1.equals(texture1));
    }

    public void testTextureFieldsDiffer() {
        PGTexture texture1 = TestFixtures.createTexture();

        PGTexture texture2 = TestFixtures.createTexture();
        // Each variant changes exactly one field from the fixture, so a failing assertion names
        // the field that equals does not compare.
        texture2.name = "Test";

        assertFalse(texture1.equals(texture2));

        PGTexture texture3 = TestFixtures.createTexture();
        texture3.type = 1;

        assertFalse(texture1.equals(texture3));

        PGTexture texture4 = TestFixtures.createTexture();
        texture4.index = 8;

        assertFalse(texture1.equals(texture4));

        PGTexture texture5 = TestFixtures.createTexture();
        texture5.eft_texture_pkg_dir = "0000000";

        assertFalse(texture1.equals(texture5));
    }

    public void testTexturePkgEquals() {
        PGTexturePkg texturePkg1 = TestFixtures.createTexturePkg();

        PGTexturePkg texturePkg2 = TestFixtures.createTexturePkg();

        PGTexture texture = TestFixtures.createTexture();

        // The same texture instance goes into both item lists, so any difference could only come
        // from the package fields themselves.
        texturePkg1.items.add(texture);
        texturePkg2.items.add(texture);

        assertTrue(texturePkg1.equals(texturePkg2));
    }

    public void testTexturePkgItemsDiffer() {
        PGTexturePkg texturePkg1 = TestFixtures.createTexturePkg();

        PGTexturePkg texturePkg2 = TestFixtures.createTexturePkg();

        PGTexture texture = TestFixtures.createTexture();

        texturePkg1.items.add(texture);

        // This texture differs from the other package's item only in name, so this checks that
        // equals looks inside the items list.
        PGTexture texture2 = TestFixtures.createTexture();
        texture2.name = "Test";

        texturePkg2.items.add(texture2);
        assertFalse(texturePkg1.equals(texturePkg2));
    }
}
