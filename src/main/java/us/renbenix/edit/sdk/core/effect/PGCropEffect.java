/*
 * Crop effect that hands a crop rectangle and a maximum output size to the renderer. Both build
 * methods return the same descriptor: Normal preview and GPU commands, package key Crop, and a
 * fresh PGAdjustImage carrying the rectangle and size. Nothing is written to or read from the
 * parameter JSON.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONObject;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.edit.sdk.core.model.PGEft;

public class PGCropEffect extends PGAbsEffect {

    private int mDstMaxWH;
    private PGRect mPGRect;

    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        pgEft.preview_cmd = "Normal";
        pgEft.gpu_cmd = "Normal";
        pgEft.eft_pkg_key = "Crop";

        // The rectangle is passed by reference, so later changes to the same PGRect object show up
        // in descriptors already built.
        PGAdjustImage t = new PGAdjustImage();
        t.setPGRect(mPGRect);
        t.setDstMaxWH(mDstMaxWH);
        pgEft.pgAdjustImage = t;
        return pgEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        pgEft.preview_cmd = "Normal";
        pgEft.gpu_cmd = "Normal";
        pgEft.eft_pkg_key = "Crop";

        PGAdjustImage t = new PGAdjustImage();
        t.setPGRect(mPGRect);
        t.setDstMaxWH(mDstMaxWH);
        pgEft.pgAdjustImage = t;
        return pgEft;
    }

    public int getDstMaxWH() {
        return mDstMaxWH;
    }

    public PGRect getPGRect() {
        return mPGRect;
    }

    @Override
    public void parseParamJson(String jsonStr) {
    }

    /**
     * 设置目标宽高
     * @param dstMaxWH
     */
    public void setDstMaxWH(int dstMaxWH) {
        this.mDstMaxWH = dstMaxWH;
    }

    /**
     * 设置裁剪区域,裁剪比例
     * @param adjustRect
     */
    public void setPGRect(PGRect adjustRect) {
        this.mPGRect = adjustRect;
    }
}
