/*
 * Builds model objects for the database tests, filled with fixed sample values. Several keys
 * append System.currentTimeMillis(): the eft_key of effects, parameters and texture packages,
 * texture names, and package keys. Objects built in different milliseconds therefore get different
 * keys, while the display-info fixture uses a fixed key. The composite builders reuse the simpler
 * ones, so createEftPkg nests an effect that has both a texture package and one parameter.
 */
package us.renbenix.edit.sdk.core.test;

import java.util.ArrayList;
import java.util.TreeMap;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;

/**
 * 相关单元测试所需要用到的初始化数据
 */
public class TestFixtures {

    /**
     * 创建PGParam对象
     */
    public static PGParam createParam() {
        PGParam param = new PGParam();
        param.def_val = "0";
        // The parameter gets its own timestamp, separate from the effect it is later attached to,
        // so its eft_key need not match that effect's eft_key.
        param.eft_key = "C360_LOMO" + System.currentTimeMillis();
        param.max = "100";
        param.min = "-100";
        param.no_eft_val = "0";
        param.param_key = "Opacity";
        param.param_type = "NoEffectParam";
        param.step = "1";
        param.val = "0";
        return param;
    }

    /**
     * 创建PGTexturePkg对象
     */
    public static PGTexturePkg createTexturePkg() {
        PGTexturePkg texturePkg = new PGTexturePkg();
        // dir "123" is the same value createTexture puts in eft_texture_pkg_dir.
        texturePkg.dir = "123";
        texturePkg.eft_key = "C360_Sky" + System.currentTimeMillis();
        texturePkg.rule = 1;
        return texturePkg;
    }

    /**
     * 创建PGTexture对象
     */
    public static PGTexture createTexture() {
        PGTexture texture = new PGTexture();
        texture.name = "C360_Sky_1" + System.currentTimeMillis();
        texture.eft_texture_pkg_dir = "123";
        texture.index = 1;
        texture.type = 0;
        return texture;
    }

    /**
     * 创建PGEft对象
     */
    public static PGEft createEft() {
        PGEft eft = new PGEft();
        eft.cpu_cmd = "aaa";
        eft.eft_key = "C360_HDR_STORM" + System.currentTimeMillis();
        eft.eft_pkg_key = "C360_HDR";
        eft.gpu_cmd = "HDR_STORM";
        eft.live_preview = 0;
        eft.preview_cmd = "ccc";
        eft.time_int = 1;
        return eft;
    }

    /**
     * 创建PGEft对象以及PGParam对象
     */
    public static PGEft createEftWithParam() {
        PGEft eft = createEft();
        PGParam param = createParam();
        eft.eft_param_map = new TreeMap<String, PGParam>();
        // The map is keyed by param_key, so the single entry is stored under "Opacity".
        eft.eft_param_map.put(param.param_key, param);
        return eft;
    }

    /**
     * 创建PGEft对象以及PGTexturePkg对象
     */
    public static PGEft createEftWithTexture() {
        PGEft eft = createEft();
        eft.texture_pkg = createTexturePkg();
        return eft;
    }

    /**
     * 创建PGEft对象,PGParam对象以及PGTexturePkg对象
     */
    public static PGEft createEftWithTextureAndParam() {
        // Same steps as createEftWithTexture followed by createEftWithParam, on a single effect.
        PGEft eft = createEft();
        eft.texture_pkg = createTexturePkg();
        PGParam param = createParam();
        eft.eft_param_map = new TreeMap<String, PGParam>();
        eft.eft_param_map.put(param.param_key, param);
        return eft;
    }

    /**
     * 创建PGEftPkg对象
     */
    public static PGEftPkg createEftPkg() {
        PGEftPkg eftPkg = new PGEftPkg();
        eftPkg.eft_pkg_key = "C360_HDR_PKG" + System.currentTimeMillis();
        eftPkg.guid = "test";
        eftPkg.type = "Filter";
        eftPkg.pkg_group_key = "Filter";
        eftPkg.ver_int = 0;
        // The nested effect's eft_pkg_key stays "C360_HDR" from createEft and is not set to this
        // package's key.
        PGEft eft = createEftWithTextureAndParam();
        eftPkg.eft_list = new ArrayList<PGEft>();
        eftPkg.eft_list.add(eft);
        return eftPkg;
    }
    
    /**
     * 创建PGEftPkg对象
     */
    public static PGEftPkg createEftPkgCopy() {
        // Builds the same values as createEftPkg; the two results differ only when their
        // timestamps differ.
        PGEftPkg eftPkg = new PGEftPkg();
        eftPkg.eft_pkg_key = "C360_HDR_PKG" + System.currentTimeMillis();
        eftPkg.guid = "test";
        eftPkg.type = "Filter";
        eftPkg.pkg_group_key = "Filter";
        eftPkg.ver_int = 0;
        PGEft eft = createEftWithTextureAndParam();
        eftPkg.eft_list = new ArrayList<PGEft>();
        eftPkg.eft_list.add(eft);
        return eftPkg;
    }
    
    /**
     * 创建PGEftPkgDispInfo对象
     */
    public static PGEftPkgDispInfo createEftPkgDispInfo() {
        PGEftPkgDispInfo eftPkgDispInfo = new PGEftPkgDispInfo();
        eftPkgDispInfo.icon = "123123";
        eftPkgDispInfo.color = "#325231";
        eftPkgDispInfo.eft_pkg_key = "C360_HHH";
        PGLanguageInfo languageInfo = new PGLanguageInfo();
        languageInfo.locale = "zh-rCN";
        languageInfo.name = "aaaaa";
        languageInfo.desc = "bbbbb";
        // Language entries are keyed by locale, which gives two entries: zh-rCN and en-US.
        eftPkgDispInfo.language.put(languageInfo.locale, languageInfo);
        PGLanguageInfo languageInfoEn = new PGLanguageInfo();
        languageInfoEn.locale = "en-US";
        languageInfoEn.name = "ccccc";
        languageInfoEn.desc = "ddddd";
        eftPkgDispInfo.language.put(languageInfoEn.locale, languageInfoEn);
        return eftPkgDispInfo;
    }
}
