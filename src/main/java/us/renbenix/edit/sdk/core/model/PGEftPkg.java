package us.renbenix.edit.sdk.core.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect package: its key, type and group, its version, its effects and how it is shown. A package
 * is described in JSON under the same names as these fields.
 */
public class PGEftPkg {
    public enum PG_EFT_TYPE {
        Filter, Frame, Lighting, Mosaic, Advance
    }

    public String eft_pkg_key;
    public String type;
    public String pkg_group_key;
    public String guid;
    public int ver_int;
    public List<PGEft> eft_list = new ArrayList<>();
    public PGEftPkgDispInfo eft_pkg_disp_info;

    public static PGEftPkg fromJson(String json) {
        return new Gson().fromJson(json, PGEftPkg.class);
    }
}
