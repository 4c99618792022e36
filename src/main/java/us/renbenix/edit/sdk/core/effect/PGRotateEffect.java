/*
 * Keeps an orientation and two mirror flags and hands them to the renderer inside a PGAdjustImage
 * attached to a new PGEft. That effect uses the "Normal" command with package key "Rotate", so the
 * image change comes from the adjust data rather than from a filter. Both build methods produce
 * equal objects. The JSON methods carry no state.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;

public class PGRotateEffect extends PGAbsEffect {

    private int mOrientation;

    private boolean mMirrorX;

    private boolean mMirrorY;

    /**
     * Each call makes a new PGAdjustImage from the current fields, so later setter calls do not
     * alter effects already built.
     */
    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        pgEft.preview_cmd = "Normal";
        pgEft.gpu_cmd = "Normal";
        pgEft.eft_pkg_key = "Rotate";

        PGAdjustImage adjustImage = new PGAdjustImage();
        adjustImage.setOrientation(mOrientation);
        adjustImage.setMirrorX(mMirrorX);
        adjustImage.setMirrorY(mMirrorY);
        pgEft.pgAdjustImage = adjustImage;
        return pgEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    public void parseParamJson(String param) {
    }

    /**
     * Builds the same content as buildMakeEft.
     */
    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        pgEft.preview_cmd = "Normal";
        pgEft.gpu_cmd = "Normal";
        pgEft.eft_pkg_key = "Rotate";

        PGAdjustImage adjustImage = new PGAdjustImage();
        adjustImage.setOrientation(mOrientation);
        adjustImage.setMirrorX(mMirrorX);
        adjustImage.setMirrorY(mMirrorY);
        pgEft.pgAdjustImage = adjustImage;
        return pgEft;
    }

    /**
     * Orientation runs from 0 to 360 in steps of 1; setOrientation stores any int without checking
     * it.
     */
    public int getMinOrientation() {
        return 0;
    }

    public int getMaxOrientation() {
        return 360;
    }

    public int getStepOrientation() {
        return 1;
    }

    public int getDefaultOrientation() {
        return 0;
    }

    public int getNoEffectOrientation() {
        return 0;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public boolean isMirrorX() {
        return mMirrorX;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mMirrorX = mirrorX;
    }

    public boolean isMirrorY() {
        return mMirrorY;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mMirrorY = mirrorY;
    }
}
