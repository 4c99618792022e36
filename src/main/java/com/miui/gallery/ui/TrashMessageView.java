/*
 * A MessageView variant that sizes its title text from its own dimension and replaces the close
 * button with a non-clickable right arrow. setClosable first removes whatever view has the close
 * id, then adds the arrow under that same id when closable is true. In global builds no arrow is
 * added.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.util.BuildUtil;

import miuix.miuixbasewidget.widget.MessageView;

public class TrashMessageView extends MessageView {

    public TrashMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize();
    }

    @Override
    public void setClosable(boolean closable) {
        // The arrow reuses the close id, so repeated calls find and remove the previous arrow
        // instead of stacking icons.
        View view = findViewById(R.id.close);
        if (view != null) {
            removeView(view);
        }
        if (closable) {
            addArrowIcon();
        }
    }

    public final void addArrowIcon() {
        if (BuildUtil.isGlobal()) {
            return;
        }
        ImageView imageView = new ImageView(getContext());
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_message_view_text_margin_right));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_middle_guide_light, getContext().getTheme()));
        imageView.setId(R.id.close);
        addView(imageView, layoutParams);
        // Left non-clickable, so the arrow does not consume taps; they reach the message view.
        imageView.setClickable(false);
    }

    public final void setTextSize() {
        TextView title = findViewById(android.R.id.text1);
        // The pixel size is applied with the PX unit so it is not scaled again.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.trash_header_text_size));
    }


}
