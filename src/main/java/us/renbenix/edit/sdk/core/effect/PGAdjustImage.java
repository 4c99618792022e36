/*
 * Carries the geometric adjustments for one image as plain fields with getters and setters: a
 * mirror flag for each axis, an orientation value, a crop rectangle and a maximum destination
 * width/height. The crop effect fills only the rectangle and size, so the mirror flags stay false
 * and orientation stays 0.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.androidsdk.PGRect;

public class PGAdjustImage {

    private boolean mirrorX;
    private boolean mirrorY;
    private int orientation;
    private PGRect rect;
    private int dstMaxWH;

    public int getDstMaxWH() {
        return dstMaxWH;
    }

    public int getOrientation() {
        return orientation;
    }

    public PGRect getPGRect() {
        return this.rect;
    }

    public boolean isMirrorX() {
        return this.mirrorX;
    }

    public boolean isMirrorY() {
        return this.mirrorY;
    }

    public void setDstMaxWH(int w) {
        this.dstMaxWH = w;
    }

    public void setMirrorX(boolean isMirror) {
        this.mirrorX = isMirror;
    }

    public void setMirrorY(boolean isMirror) {
        this.mirrorY = isMirror;
    }

    public void setOrientation(int degree) {
        this.orientation = degree;
    }

    public void setPGRect(PGRect rect) {
        this.rect = rect;
    }


}
