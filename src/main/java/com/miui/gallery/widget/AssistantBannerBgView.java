/*
 * Layers the background images of an assistant banner: two color images that cross-fade, and a
 * white image painted with a top-to-bottom gradient mask. Animation completions drive the color
 * swap. Each finished transition that favors one color image raises that image's counter. When a
 * counter reaches 2, that image is left shown at alpha 0.77, the other is hidden, and both
 * counters reset. The second color image starts hidden and transparent, and onFinishInflate
 * attaches the completion listener to the shared animation config.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.PaletteAsyncListener;

import com.miui.gallery.R;
import com.miui.gallery.card.AssistantCard;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;

public class AssistantBannerBgView extends FrameLayout {

    public ImageView mColorBgIv;

    public ImageView mColorBgIv2;

    public ImageView mWhiteBgIv;

    public int mBlurIndex = 0;
    /**
     * Records which color image ended up shown: 1 for the first, 2 for the second, and 0 until a
     * swap completes.
     */
    public int mColorIndex = 0;

    /**
     * Minimum transition duration, set on mAnimConfig in onFinishInflate.
     */
    public int ANIM_DURATION = 500;
    /**
     * These tags name the four AnimStates below, and the completion listener compares finished
     * tags against these strings, so each tag must stay in step with its state.
     */
    public String mColorBgToVisibleTag = "colorBgToVisible";
    public String mColorBgToGoTag = "colorBgToGo";
    public String mColorBg2ToVisibleTag = "colorBg2ToVisible";
    public String mColorBg2ToGoneTag = "colorBg2ToGone";

    public AnimState mColorBgToVisible = new AnimState(mColorBgToVisibleTag);
    public AnimState mColorBgToGone = new AnimState(mColorBgToGoTag);
    public AnimState mColorBg2ToVisible = new AnimState(mColorBg2ToVisibleTag);
    public AnimState mColorBg2ToGone = new AnimState(mColorBg2ToGoneTag);

    public AnimConfig mAnimConfig = new AnimConfig();

    /**
     * Counters of completed transitions for each color image. Two matching completions, such as
     * one image fading in and the other fading out, trigger the swap.
     */
    public int mColorBgVisibleFlag = 0;
    public int mColorBg2VisibleFlag = 0;

    public AssistantBannerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mColorBgIv = findViewById(R.id.color_bg);
        mColorBgIv2 = findViewById(R.id.color_bg_2);
        mWhiteBgIv = findViewById(R.id.white_bg);
        mColorBgIv2.setAlpha(0f);
        mColorBgIv2.setVisibility(GONE);
        // The listener must be attached here, before any transition runs with this config, or
        // completions would not be counted.
        mAnimConfig.setMinDuration(ANIM_DURATION).addListeners(transitionListener);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The gradient runs from color 0, which is fully transparent, at the top to the mask color
        // at the bottom.
        gradientDrawable.setColors(new int[]{0, getResources().getColor(R.color.assistant_mask_bg_color)});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        mWhiteBgIv.setImageDrawable(gradientDrawable);
    }

    public void setBitmap(AssistantCard assistantCard) {

    }

    public void setColor(AssistantCard assistantCard) {

    }

    private void setColorBg(int color) {
        int mixedColor = getResources().getColor(R.color.assistant_mixed_color);
        int mixedR = Color.red(mixedColor);
        int mixedG = Color.green(mixedColor);
        int mixedB = Color.blue(mixedColor);
        int colorR = Color.red(color);
        int colorG = Color.green(color);
        int colorB = Color.blue(color);
        // Always ends with a NullPointerException.
        throw null;
    }

    /**
     * Completes the swap to the first color image and resets both counters, so the next pair of
     * completions starts from zero.
     */
    public final void colorBgToVisible() {
        mColorBgIv2.setVisibility(GONE);
        mColorBgIv.setVisibility(VISIBLE);
        mColorBgIv.setAlpha(0.77f);
        mColorBg2VisibleFlag = 0;
        mColorBgVisibleFlag = 0;
        mColorIndex = 1;
    }

    public final void colorBg2ToVisible() {
        mColorBgIv.setVisibility(GONE);
        mColorBgIv2.setVisibility(VISIBLE);
        mColorBgIv2.setAlpha(0.77f);
        mColorBg2VisibleFlag = 0;
        mColorBgVisibleFlag = 0;
        mColorIndex = 2;
    }

    public TransitionListener transitionListener = new TransitionListener() {
        @Override
        public void onComplete(Object tag) {
            super.onComplete(tag);
            // Both a fade-in of the first image and a fade-out of the second count toward showing
            // the first image. Tags are compared by their string form.
            if (mColorBgToVisibleTag.equals(tag.toString())
                    || mColorBg2ToGoneTag.equals(tag.toString())) {
                mColorBgVisibleFlag++;
            }
            if (mColorBgToGoTag.equals(tag.toString())
                    || mColorBg2ToVisibleTag.equals(tag.toString())) {
                mColorBg2VisibleFlag++;
            }
            // Example: colorBgToVisible completes and the counter goes to 1, then colorBg2ToGone
            // completes and it reaches 2, so the first image is finalized and both counters return
            // to 0.
            if (mColorBgVisibleFlag == 2) {
                colorBgToVisible();
            }
            if (mColorBg2VisibleFlag == 2) {
                colorBg2ToVisible();
            }
        }
    };

    public PaletteAsyncListener paletteAsyncListener = new PaletteAsyncListener() {
        @Override
        public void onGenerated(final Palette palette) {

        }
    };

}
