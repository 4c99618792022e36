/*
 * A card-shaped button whose click action depends on the label it shows: the empty-state text
 * opens the camera, the closed-feature text opens gallery settings, and any other text does
 * nothing. Child views are looked up once inflation finishes, and the text and image setters only
 * act after that and while the card is visible. A Folme touch effect tints the card when pressed.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.miui.gallery.R;
import com.miui.gallery.util.IntentUtil;

import miuix.animation.Folme;

public class TakePicButton extends CardView {
    public ImageView mButtonImg;
    public TextView mButtonTxt;
    public final String TAG;
    public Context mContext;
    public TakePicButton mButton;
    public ButtonState status;
    public ButtonState preStatus;

    public TakePicButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakePicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TAG = "TakePicButton";
        mContext = context;
        mButton = this;
        status = preStatus = ButtonState.SHOW;
        // The button's action depends on which label it currently shows
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is checked against the localized resource strings on every click, so
                // it has to match one exactly.
                if (mButtonTxt.getText().equals(getContext().getString(R.string.empty_tip_btn))) {
                    IntentUtil.startCameraActivity(getContext());
                } else if (mButtonTxt.getText().equals(getContext().getString(R.string.today_of_year_function_closed_btn_tip))) {
                    IntentUtil.enterGallerySetting(getContext());
                }
            }
        });
        // A scale of 1 keeps the size fixed on press, so only the tint changes, built from four
        // dimen floats: alpha, then r, g, b.
        Folme.useAt(this).touch()
                .setScale(1)
                .setTint(getResources().getFloat(R.dimen.take_pic_button_touch_alpha),
                        getResources().getFloat(R.dimen.take_pic_button_touch_r),
                        getResources().getFloat(R.dimen.take_pic_button_touch_g),
                        getResources().getFloat(R.dimen.take_pic_button_touch_b))
                .handleTouchOf(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so until this runs both fields are null and the
        // setters do nothing.
        mButtonImg = findViewById(R.id.button_img);
        mButtonTxt = findViewById(R.id.button_text);
    }

    public void setButtonText(String btnText) {
        // Text set while the card is hidden is dropped rather than saved for later, and that also
        // changes what a click does.
        if (mButtonTxt != null && mButton.getVisibility() == VISIBLE) {
            mButtonTxt.setText(btnText);
        }
    }

    public void setButtonImgVisible(boolean isImgB) {
        if (mButtonImg != null && mButton.getVisibility() == VISIBLE) {
            mButtonImg.setVisibility(isImgB ? VISIBLE : GONE);
        }
    }

    public enum ButtonState {
        SHOW,
        HIDE,
        ANIMATING_SHOW,
        ANIMATING_HIDE,
    }
}
