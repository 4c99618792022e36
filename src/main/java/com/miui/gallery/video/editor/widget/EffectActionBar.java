/*
 * A bar that holds an OK button, a cancel button and a content area whose child can be swapped.
 * All three are looked up by id once inflation finishes, so the inflated layout must supply every
 * one of those ids. Callers fill the content with setContentView, register an ActionListener, and
 * call startShowAnimation to reveal the bar. Clicks on the two buttons are forwarded to the
 * listener as done or cancel.
 */
package com.miui.gallery.video.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.miui.gallery.R;

public class EffectActionBar extends LinearLayout implements View.OnClickListener {

    private View mOkButton;
    private View mCancelButton;
    private ViewGroup mContentView;
    private ActionListener mActionListener;
    /**
     * Set by startShowAnimation and reported by isShow; nothing shown here ever sets it back to
     * false.
     */
    private boolean mIsShow = false;

    public EffectActionBar(Context context) {
        super(context);
    }

    public EffectActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isShow() {
        return mIsShow;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If any of these ids is missing from the layout, the setOnClickListener calls below
        // throw.
        mOkButton = findViewById(R.id.video_editor_btn_ok);
        mCancelButton = findViewById(R.id.video_editor_btn_cancel);
        mContentView = (ViewGroup) findViewById(R.id.video_editor_content);
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    public void setContentView(int layoutResId){
        // Inflated with no parent, so the root's own layout params are dropped and the overload
        // below gives it wrap-content on both axes.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId,null));
    }

    public void setContentView(View contentView)
    {
        // Earlier content is always removed first, so passing null simply empties the area.
        mContentView.removeAllViews();
        if (contentView != null){
            mContentView.addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void startShowAnimation() {
        mIsShow = true;
        // The views are made visible before animating because they may have been hidden earlier.
        mContentView.setVisibility(View.VISIBLE);
        mOkButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
        mContentView.clearAnimation();
        mOkButton.clearAnimation();
        mCancelButton.clearAnimation();
        // In left-to-right layouts OK slides in from the right and cancel from the left;
        // right-to-left layouts swap the two, while the content always rises from the bottom.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            mContentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.video_editor_anim_botom_in));
            mOkButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.video_editor_anim_right_in));
            mCancelButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.video_editor_anim_left_in));
        } else {
            mContentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.video_editor_anim_botom_in));
            mOkButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.video_editor_anim_left_in));
            mCancelButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.video_editor_anim_right_in));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before a listener is set are ignored.
        switch (v.getId()) {
            case R.id.video_editor_btn_ok:
                if (mActionListener != null) {
                    mActionListener.onDoneAction();
                }
                break;
            case R.id.video_editor_btn_cancel:
                if (mActionListener != null) {
                    mActionListener.onCancelAction();
                }
                break;
        }
    }

    public interface ActionListener {
        void onDoneAction();

        void onCancelAction();
    }
}
