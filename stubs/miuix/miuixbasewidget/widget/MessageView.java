package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;

/**
 * Stand-in for the vendor UI SDK's message view: a horizontal banner with a message (android.R.id.text1) and,
 * when closable, a close button (R.id.close) that hides the banner.
 */
public class MessageView extends LinearLayout {
    private final TextView mMessage;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mMessage = new TextView(context);
        mMessage.setId(android.R.id.text1);
        addView(mMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public CharSequence getMessage() {
        return mMessage.getText();
    }

    /** Adds (or takes away) the close button; a tap on it hides the banner. */
    public void setClosable(boolean closable) {
        View close = findViewById(R.id.close);
        if (close != null) {
            removeView(close);
        }
        if (closable) {
            ImageView button = new ImageView(getContext());
            button.setId(R.id.close);
            button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            button.setOnClickListener(v -> setVisibility(GONE));
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
