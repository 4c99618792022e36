package us.renbenix.edit.sdk.core.model;

/**
 * One texture image of an effect's texture package: its file name, its index in the package and its type.
 */
public class PGTexture {
    public String eft_texture_pkg_dir;
    public int index;
    public String name;
    public int type;
}
