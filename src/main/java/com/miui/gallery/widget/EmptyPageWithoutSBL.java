/*
 * Shows an empty-state page inflated from a layout: an icon, either a single title or a big title
 * with a description, an optional action button and a top divider line. init reads XML attributes,
 * inflates the child views and fills them through the public setters, while apply does the same
 * from an EmptyConfig built in code. updateConfiguration runs at the end of init and on every
 * configuration change, and sets title and button visibility and the button's bottom margin by
 * orientation. onMeasure can optionally grow the view over its parent's padding.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.miui.gallery.R;

public class EmptyPageWithoutSBL extends RelativeLayout {
    /**
     * Kept so init can read the current Configuration for the first orientation pass.
     */
    public Context mContext;
    public TextView mBigTitle;
    public TextView mTitle;
    public TextView mDescription;
    public ImageView mIcon;
    public Button mActionButton;
    public View mTopDividerLine;

    /**
     * Set from an XML attribute in init; when true, onMeasure adds the parent's padding to the
     * measured size.
     */
    public boolean isIgnoreParentPadding;

    public EmptyPageWithoutSBL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyPageWithoutSBL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateConfiguration(newConfig);
    }

    /**
     * Returns early while the child views are unset, which happens in edit mode because init stops
     * before inflating. In landscape the title shows only when screenHeightDp is at least 600 (a
     * 400dp-tall landscape screen hides it), and an INVISIBLE button turns GONE so it stops
     * reserving space. In portrait a title with text is shown again, and a GONE button turns
     * INVISIBLE so its space is kept.
     */
    public final void updateConfiguration(Configuration configuration) {
        if (mIcon == null) {
            return;
        }
        ViewGroup.MarginLayoutParams actionButtonParams = (ViewGroup.MarginLayoutParams) mActionButton.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitle.setVisibility(configuration.screenHeightDp >= 600 ? View.VISIBLE : View.GONE);
            if (mActionButton.getVisibility() == View.INVISIBLE) {
                mActionButton.setVisibility(View.GONE);
            }
            actionButtonParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.empty_page_landscape_margin_bottom);
        } else {
            if (!TextUtils.isEmpty(mTitle.getText())) {
                mTitle.setVisibility(View.VISIBLE);
            }
            if (mActionButton.getVisibility() == View.GONE) {
                mActionButton.setVisibility(View.INVISIBLE);
            }
            actionButtonParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.empty_page_margin_bottom);
        }
        // Setting the params back makes the button pick up the changed bottom margin and request a
        // new layout.
        mActionButton.setLayoutParams(actionButtonParams);
    }

    public final void init(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        Drawable icon;
        CharSequence title;
        CharSequence description;
        Drawable actionButtonBackground;
        CharSequence actionButtonTitle;
        boolean showActionButton;
        boolean showTopDividerLine;
        // Attribute values are read by styleable index into locals, and the TypedArray is recycled
        // in finally before any views exist, so the values are applied only after inflation.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyPage);
        try {
            icon = typedArray.getDrawable(3);
            title = typedArray.getText(4);
            description = typedArray.getText(2);
            actionButtonBackground = typedArray.getDrawable(0);
            actionButtonTitle = typedArray.getText(1);
            showActionButton = typedArray.getBoolean(6, true);
            showTopDividerLine = typedArray.getBoolean(7, false);
            isIgnoreParentPadding = typedArray.getBoolean(5, false);
        } finally {
            typedArray.recycle();
        }

        // Inflates the children into this layout itself; every lookup below depends on these ids
        // existing in that layout.
        View.inflate(getContext(), R.layout.empty_page_with_mamlview_without_sbl, this);
        mIcon = findViewById(R.id.icon);
        mTitle = findViewById(R.id.title);
        mBigTitle = findViewById(R.id.big_title);
        mDescription = findViewById(R.id.description);
        mBigTitle.setLetterSpacing(0.025F);
        mDescription.setLetterSpacing(0.025F);
        mActionButton = findViewById(R.id.action_button);
        mTopDividerLine = findViewById(R.id.top_divider_line);

        mIcon.setVisibility(View.VISIBLE);
        if (icon != null) {
            setIcon(icon);
        }
        // A description selects two-line mode, where the XML title goes to the big title; without
        // one, single-line mode shows the title alone and the description stays hidden.
        if (description != null) {
            setSingleLineTextMode(false);
            setDescription(description);
            if (title != null) {
                setBigTitle(title);
            }
        } else {
            setSingleLineTextMode(true);
            if (title != null) {
                setTitle(title);
            }
        }
        if (actionButtonBackground != null) {
            setActionButtonBackground(actionButtonBackground);
        }
        if (actionButtonTitle != null) {
            setActionButtonText(actionButtonTitle);
        }
        setActionButtonVisible(showActionButton);
        setTopDividerLineVisible(showTopDividerLine);
        // Runs the orientation rules once for the current configuration, so they may override the
        // visibilities just set, for example hiding the title on a short landscape screen or
        // turning a GONE button INVISIBLE in portrait.
        updateConfiguration(mContext.getResources().getConfiguration());
    }

    /**
     * Switches between the two text layouts, the small title alone or the big title plus
     * description; it only toggles visibility and leaves the texts untouched.
     */
    private void setSingleLineTextMode(boolean isSingleLine) {
        if (isSingleLine) {
            mTitle.setVisibility(View.VISIBLE);
            mBigTitle.setVisibility(View.GONE);
            mDescription.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.GONE);
            mBigTitle.setVisibility(View.VISIBLE);
            mDescription.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When enabled and the parent is a ViewGroup, both measure specs grow by the parent's
        // padding and are forced to EXACTLY. Example: a parent with 16px left and 16px right
        // padding and a width spec of 360px measures this view at exactly 392px wide.
        if (isIgnoreParentPadding && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            int paddingH = parent.getPaddingLeft() + parent.getPaddingRight();
            int sizeW = paddingH + MeasureSpec.getSize(widthMeasureSpec);
            int paddingV = parent.getPaddingTop() + parent.getPaddingBottom();
            int sizeH = paddingV + MeasureSpec.getSize(heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeW, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeH, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnActionButtonClickListener(OnClickListener listener) {
        mActionButton.setOnClickListener(listener);
    }

    public void setIcon(@DrawableRes int id) {
        mIcon.setImageResource(id);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitle(@StringRes int strId) {
        mTitle.setText(strId);
    }

    public void setBigTitle(CharSequence title) {
        mBigTitle.setText(title);
    }

    public void setBigTitle(@StringRes int strId) {
        mBigTitle.setText(strId);
    }

    public void setDescription(CharSequence description) {
        mDescription.setText(description);
    }

    public void setDescription(@StringRes int strId) {
        mDescription.setText(strId);
    }

    public void setActionButtonText(CharSequence actionButtonText) {
        mActionButton.setText(actionButtonText);
    }

    public void setActionButtonText(@StringRes int strId) {
        mActionButton.setText(strId);
    }

    public void setActionButtonBackground(@DrawableRes int id) {
        mActionButton.setBackgroundResource(id);
    }

    public void setActionButtonBackground(Drawable drawable) {
        mActionButton.setBackground(drawable);
    }

    /**
     * Hiding uses GONE, but a later portrait configuration pass turns a GONE button into
     * INVISIBLE.
     */
    public void setActionButtonVisible(boolean visible) {
        mActionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding uses INVISIBLE, so the divider still takes its space.
     */
    public void setTopDividerLineVisible(boolean visible) {
        mTopDividerLine.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setActionButtonClickable(boolean clickable) {
        mActionButton.setClickable(clickable);
    }

    /**
     * Copies an EmptyConfig onto the views; for each part the first set source wins, and zero ids,
     * null or empty texts and null drawables leave the current value alone.
     */
    public void apply(EmptyConfig emptyConfig) {
        if (emptyConfig.mIconDrawable != null) {
            this.setIcon(emptyConfig.mIconDrawable);
        } else if (emptyConfig.mIconResId != 0) {
            this.setIcon(emptyConfig.mIconResId);
        }

        // The text mode follows only the description: a res id beats text, and with neither the
        // page falls back to single-line mode.
        if (emptyConfig.mDescriptionTextResId != 0) {
            this.setSingleLineTextMode(false);
            this.setDescription(emptyConfig.mDescriptionTextResId);
        } else if (emptyConfig.mDescriptionText != null) {
            this.setSingleLineTextMode(false);
            this.setDescription(emptyConfig.mDescriptionText);
        } else {
            this.setSingleLineTextMode(true);
        }

        // Only one title is written, in the order big title text, big title id, title text, title
        // id; a config holding both a big title and a title sets just the big title.
        if (!TextUtils.isEmpty(emptyConfig.mBigTitle)) {
            this.setBigTitle(emptyConfig.mBigTitle);
        } else if (emptyConfig.mBigTitleResId != 0) {
            this.setBigTitle(emptyConfig.mBigTitleResId);
        } else if (!TextUtils.isEmpty(emptyConfig.mTitle)) {
            this.setTitle(emptyConfig.mTitle);
        } else if (emptyConfig.mTitleResId != 0) {
            this.setTitle(emptyConfig.mTitleResId);
        }

        if (emptyConfig.mActionButtonBackgroundDrawable != null) {
            this.setActionButtonBackground(emptyConfig.mActionButtonBackgroundDrawable);
        }
        if (!TextUtils.isEmpty(emptyConfig.mActionButtonTitle)) {
            this.setActionButtonText(emptyConfig.mActionButtonTitle);
        }

        // Unlike the other fields, both visibility flags always apply, so a config whose flags are
        // left false hides the button and the divider.
        this.setActionButtonVisible(emptyConfig.isShowActionButton);
        this.setTopDividerLineVisible(emptyConfig.isShowTopDividerLine);

        // Listener and clickable state are set only for a visible button with a listener;
        // otherwise the button keeps whatever it had.
        if (emptyConfig.isShowActionButton) {
            if (emptyConfig.mActionButtonClickListener != null) {
                this.setOnActionButtonClickListener(emptyConfig.mActionButtonClickListener);
                this.setActionButtonClickable(emptyConfig.isActionButtonClickable);
            }
        }

        if (emptyConfig.mId != 0) {
            this.setId(emptyConfig.mId);
        }
    }

    /**
     * Plain holder read by apply; the setters return the same instance so calls can be chained.
     */
    public static class EmptyConfig {
        public int mTitleResId;
        public int mBigTitleResId;
        public CharSequence mBigTitle;
        public CharSequence mTitle;
        public int mIconResId;
        public int mDescriptionTextResId;
        public CharSequence mDescriptionText;
        public Drawable mIconDrawable;
        public int mBackgroundId;
        public boolean isShowActionButton;
        public boolean isActionButtonClickable;
        public boolean isShowTopDividerLine;
        public View.OnClickListener mActionButtonClickListener;
        public int mId;
        public CharSequence mActionButtonTitle;
        public Drawable mActionButtonBackgroundDrawable;

        public EmptyConfig setTitle(int title) {
            this.mTitleResId = title;
            return this;
        }

        public EmptyConfig setIcon(int icon) {
            this.mIconResId = icon;
            return this;
        }

        /**
         * Same effect as setActionButtonVisible(false).
         */
        public EmptyConfig disableActionButton() {
            this.isShowActionButton = false;
            return this;
        }

        public EmptyConfig setActionButtonVisible(boolean isShow) {
            this.isShowActionButton = isShow;
            return this;
        }

        public EmptyConfig setBackground(int background) {
            this.mBackgroundId = background;
            return this;
        }
    }
}
