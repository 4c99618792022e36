package us.renbenix.edit.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The textures of an effect: the folder they stand in (relative to the effect folder), the rule that
 * picks one, and the textures.
 */
public class PGTexturePkg {
    public String eft_key;
    public String dir;
    public int rule;
    public List<PGTexture> items = new ArrayList<>();
}
