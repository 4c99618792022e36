/*
 * A frame that switches between menu views with horizontal slide animations.
 * doLeftOrRightInAddView makes the given view current and, when there was a previous menu, slides
 * the new one in and the old one out in the direction chosen by left. The old view is set to GONE
 * when its out-animation ends unless it has become current again by then. The view is only shown
 * and hidden here and is never added to or removed from the frame.
 */
package com.miui.gallery.video.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.miui.gallery.R;

public class EffectMenu extends FrameLayout {

    /**
     * The menu replaced in the latest switch, kept so its animation can be cleared on the next
     * switch.
     */
    private View mTempMenu;
    private View mCurrentMenu;
    private Animation mInAnimation;
    private Animation mOutAnimation;

    public EffectMenu(Context context) {
        super(context);
    }

    public EffectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void doLeftOrRightInAddView(View addView, boolean left) {
        // Clears both views from the previous switch before the fields below are reassigned.
        clearContentViewAnimation();
        mTempMenu = mCurrentMenu;
        if (addView != null) {
            mCurrentMenu = addView;
            mCurrentMenu.setVisibility(View.VISIBLE);
            mCurrentMenu.clearAnimation();
            // The first menu appears without animation because nothing slides out.
            if (mTempMenu != null){
                // The out-animation uses the opposite side: left gives left_in_p for the new view
                // and right_out for the old one.
                int inAnimResId = left ? R.anim.video_editor_anim_left_in_p : R.anim.video_editor_anim_right_in_p;
                mInAnimation = AnimationUtils.loadAnimation(getContext(), inAnimResId);
                mInAnimation.setAnimationListener(new InAnimationListener());
                mInAnimation.setDuration(getResources().getInteger(R.integer.video_editor_anim_duration));
                addView.startAnimation(mInAnimation);
            }else{
                mInAnimation = null;
            }
        }else {
            // Passing null leaves no current menu and only animates the old one out.
            mCurrentMenu = null;
            mInAnimation = null;
        }
        if (mTempMenu != null){
            doRightOrLeftOutRemoveView(mTempMenu, left);
        }else{
            mOutAnimation = null;
        }

    }

    private void doRightOrLeftOutRemoveView(View outRemoveView, boolean left) {
        if (outRemoveView != null) {
            int outAnimResId = left ? R.anim.video_editor_anim_right_out : R.anim.video_editor_anim_left_out;
            mOutAnimation = AnimationUtils.loadAnimation(getContext(), outAnimResId);
            mOutAnimation.setAnimationListener(new OutAnimationListener(outRemoveView));
            mOutAnimation.setDuration(getResources().getInteger(R.integer.video_editor_anim_duration));
            outRemoveView.startAnimation(mOutAnimation);
        }
    }

    private void clearContentViewAnimation()
    {
        if (mTempMenu != null){
            mTempMenu.clearAnimation();
        }
        if (mCurrentMenu != null){
            mCurrentMenu.clearAnimation();
        }
    }

    private class OutAnimationListener implements Animation.AnimationListener {

        private View mView;

        public OutAnimationListener(View view) {
            mView = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Skips hiding when the same view was switched back in before this animation finished.
            if (!mView.equals(mCurrentMenu)) {
                mView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class InAnimationListener implements Animation.AnimationListener {

        public InAnimationListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clears the field only if no newer in-animation has replaced it.
            if (animation.equals(mInAnimation)){
                mInAnimation = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
