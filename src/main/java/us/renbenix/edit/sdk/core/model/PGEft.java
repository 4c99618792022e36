package us.renbenix.edit.sdk.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import us.renbenix.edit.sdk.core.effect.PGAdjustImage;

/**
 * One effect as the engine renders it: its keys, its GPU, preview and CPU commands, its parameters by
 * key and the geometry to apply.
 */
public class PGEft {
    public int eft_id;
    /** The effect's position in its package. */
    public int index;
    public String eft_key;
    public String eft_pkg_key;
    public String gpu_cmd;
    public String preview_cmd;
    public String cpu_cmd;
    public int live_preview;
    public int time_int;
    public PGEftDispInfo eft_disp_info;
    public PGTexturePkg texture_pkg;
    public Map<String, PGParam> eft_param_map = new LinkedHashMap<>();
    public PGAdjustImage pgAdjustImage;

    @Override
    public String toString() {
        return "PGEft{" + eft_key + ", gpu=" + gpu_cmd + ", params=" + eft_param_map.values() + "}";
    }
}
