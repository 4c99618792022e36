/*
 * Shows a full-screen tip made of a text message above a looping animated vector drawable,
 * inflated into this LinearLayout. The constructor records the forced display density and the
 * layout's initial tip width, animation height and text size. Each show() rescales those three
 * values by the ratio of base density to forced density, makes the view visible and restarts the
 * drawable. A callback registered in show() starts the drawable again whenever it ends, so it
 * loops until hide() removes the callback, stops it and hides the view. A configuration change
 * only reloads the tip text.
 */
package android.appcompat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.miui.R;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Slog;
import android.util.TypedValue;
import android.view.Display;
import android.view.IWindowManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FlipTipView extends LinearLayout {
    private static final String TAG = "FlipTipView";
    private static final int LETTER_BOX_OUTER_HALF_REGION_WIDTH = 199;
    private static final int LETTER_BOX_OUTER_REGION_WIDTH = 398;
    private final Context mContext;
    private final WindowManager mWm;
    private final LayoutInflater mLayoutInflater;

    private final LinearLayout mTipLayout;
    private final TextView mTextView;
    private final View mTipView;
    private final IWindowManager mWindowManager;
    private final LinearLayout.LayoutParams mTipViewLayoutParams;
    private final LinearLayout.LayoutParams mAnimationViewLayoutParams;

    private final ImageView mAnimationView;
    /**
     * Captured once at construction; each show() compares the current base density against it.
     */
    private final int mInitDensity;
    private final int mInitWidth;
    private final int mAnimationHeight;
    private final float mTextSize;
    private final AnimatedVectorDrawable mSendingDrawable;
    private final Animatable2.AnimationCallback mAnimationCallback;

    public FlipTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(
                Context.WINDOW_SERVICE));
        mLayoutInflater = LayoutInflater.from(context);
        mTipView = mLayoutInflater.inflate(R.layout.continuity_intercept_dialog_layout, this);
        mTipLayout = mTipView.findViewById(R.id.continuity_dialog);
        mTextView = mTipView.findViewById(R.id.start_activity_tip);
        mAnimationView = mTipView.findViewById(R.id.openanimation);
        mTipViewLayoutParams = (LinearLayout.LayoutParams) mTipLayout.getLayoutParams();
        mAnimationViewLayoutParams = (LinearLayout.LayoutParams) mAnimationView.getLayoutParams();
        // Mark for density
        mInitDensity = getForcedDensity(mContext.getUserId());
        // Initial sizes from the inflated layout stay fixed, so repeated show() calls scale from
        // the same values instead of compounding earlier scaling.
        mInitWidth = mTipViewLayoutParams.width;
        mAnimationHeight = mAnimationViewLayoutParams.height;
        mTextSize = mTextView.getTextSize();
        mSendingDrawable = (AnimatedVectorDrawable) mContext.getDrawable(
                R.drawable.openanimation);
        // Restarts the drawable every time it finishes, which makes the animation loop; setVisible
        // with restart set to true resets it before start().
        mAnimationCallback = new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                mSendingDrawable.setVisible(true, true);
                try {
                    mSendingDrawable.forceAnimationOnUI();
                } catch (Exception e) {
                    Slog.e(TAG, "forceAnimationOnUI catch some exception:", e);
                }
                mSendingDrawable.start();
            }
        };
        // Makes the tip background fully opaque.
        mTipLayout.getBackground().setAlpha(255);
        mAnimationView.setImageDrawable(mSendingDrawable);
        updateLocaleText();
        try {
            mSendingDrawable.forceAnimationOnUI();
        } catch (Exception e) {
            Slog.e(TAG, "forceAnimationOnUI catch some exception:", e);
        }
        // Hides the status and navigation bars and keeps the layout stable; in sticky immersive
        // mode the bars reappear only briefly after a swipe.
        final int FULL_SCREEN_FLAG = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        mTipView.setSystemUiVisibility(FULL_SCREEN_FLAG);
    }

    public void show() {
        fixRectWithConfiguration();
        if (mTipView != null) {
            mTipView.setVisibility(View.VISIBLE);
        }
        if (mSendingDrawable != null) {
            // Clearing first means the looping callback is registered exactly once, however many
            // times show() runs.
            mSendingDrawable.clearAnimationCallbacks();
            mSendingDrawable.registerAnimationCallback(mAnimationCallback);
            // A drawable that is already running is stopped and then started again, so the
            // animation begins from its start.
            if (mSendingDrawable.isRunning()) {
                mSendingDrawable.stop();
            } else {
                try {
                    mSendingDrawable.forceAnimationOnUI();
                } catch (Exception e) {
                    Slog.e(TAG, "forceAnimationOnUI catch some exception:", e);
                }
            }
            mSendingDrawable.start();
        }
    }

    public void hide() {
        if (mSendingDrawable != null) {
            // The callback is removed before stop() so that it cannot start the drawable again.
            mSendingDrawable.unregisterAnimationCallback(mAnimationCallback);
            mSendingDrawable.stop();
            mSendingDrawable.setVisible(false, true);
        }
        if (mTipView != null) {
            mTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLocaleText();
    }

    private void fixRectWithConfiguration() {
        int baseDensity = getBaseDensity();
        // Scales by base density over forced density; for example, base 480 and forced 320 give a
        // ratio of 1.5, so an initial width of 200 px becomes 300. The int casts drop any
        // fractional pixels.
        float ratio = (float) baseDensity / mInitDensity;
        mTipViewLayoutParams.width = (int) (mInitWidth * ratio);
        mTipLayout.setLayoutParams(mTipViewLayoutParams);
        mAnimationViewLayoutParams.height = (int) (mAnimationHeight * ratio);
        mAnimationView.setLayoutParams(mAnimationViewLayoutParams);
        // The size is set in pixels because mTextSize came from getTextSize(), which reports
        // pixels.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * ratio);
    }

    private int getForcedDensity(int userId) {
        String density = Settings.Secure.getStringForUser(mContext.getContentResolver(),
                Settings.Secure.DISPLAY_DENSITY_FORCED, userId);
        // When no forced density is stored for the user, the base density is returned, so the
        // scale ratio is 1 as long as the base density stays the same.
        if (TextUtils.isEmpty(density)) {
            return getBaseDensity();
        }
        return Integer.valueOf(density);
    }

    private int getBaseDensity() {
        int baseDensity = 0;
        try {
            baseDensity = mWindowManager.getBaseDisplayDensity(Display.DEFAULT_DISPLAY);
        } catch (RemoteException e) {
            e.printStackTrace();
            // When the window manager call fails, falls back to the densityDpi of the context's
            // current configuration.
            return mContext.getResources().getConfiguration().densityDpi;
        }
        return baseDensity;
    }

    private void updateLocaleText() {
        if(mTipView != null) {
            // Reloads the string resource so that a locale change picks up the new text.
            mTextView.setText(R.string.start_activity_tip);
            mTextView.setMaxLines(4);
            // The line count is known only after layout, so the check is posted; text that runs
            // past three lines gets an end ellipsis, and the view stays capped at four lines.
            mTextView.post(() -> {
                if (mTextView.getLineCount() > 3) {
                    mTextView.setEllipsize(TextUtils.TruncateAt.END);
                }
            });
        }
    }
}
