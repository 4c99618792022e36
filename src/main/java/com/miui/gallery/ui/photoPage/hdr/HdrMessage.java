/*
 * Serializable holder for a photo's water mask geometry (padding, size and type) copied from a
 * WaterMask, plus a mask height that callers compute and set separately. toString lists all six
 * values for logging.
 */
package com.miui.gallery.ui.photoPage.hdr;

import com.miui.gallery.util.watermask.WaterMask;

import java.io.Serializable;

public class HdrMessage implements Serializable {

    /**
     * Kept apart from the copied fields: HdrTaskManager computes it and sets it through
     * setMaskHeight.
     */
    private int maskHeight;
    public int paddingX;
    public int paddingY;
    public int width;
    public int height;
    public int type;

    public int getMaskHeight() {
        return maskHeight;
    }

    public void setMaskHeight(int height) {
        this.maskHeight = height;
    }

    public void setWaterMask(WaterMask waterMask) {
        // A null water mask leaves the five copied fields as they were, for example zeros on a new
        // message.
        if (waterMask != null) {
            this.type = waterMask.type;
            this.paddingX = waterMask.paddingX;
            this.paddingY = waterMask.paddingY;
            this.width = waterMask.width;
            this.height = waterMask.height;
        }
    }

    public int getPaddingY() {
        return paddingY;
    }


    @Override
    public String toString() {
        return "HdrMessage{" +
                "maskHeight=" + maskHeight +
                ", paddingX=" + paddingX +
                ", paddingY=" + paddingY +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                '}';
    }
}
