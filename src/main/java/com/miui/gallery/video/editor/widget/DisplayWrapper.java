/*
 * A frame layout that stacks a VideoView filling the frame under a centred, single-line EditText
 * that starts gone. The public methods hand out the video view and pass text, font, hint,
 * visibility, text watchers and touch handling through to the input.
 */
package com.miui.gallery.video.editor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.miui.gallery.R;

/**
 * The video editor's display: the player of the video being edited and, over it, the input of the text menu's
 * start or end text (hidden until the text menu shows it).
 */
public class DisplayWrapper extends FrameLayout {
    private VideoView mVideoView;
    private EditText mInputText;

    public DisplayWrapper(Context context) {
        this(context, null);
    }

    public DisplayWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added first, so the input, added second, draws on top of the video.
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mInputText = new EditText(context);
        // Given a fixed id so the input can be found with findViewById.
        mInputText.setId(R.id.video_editor_text_edit_input_edit_text);
        mInputText.setGravity(Gravity.CENTER);
        mInputText.setSingleLine(true);
        // Starts gone; only setInputTextVisibility brings it up.
        mInputText.setVisibility(View.GONE);
        addView(mInputText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public void setInputTextContent(String text) {
        mInputText.setText(text);
        // The cursor moves to the end of the new text; after setting "Hello", it sits at 5.
        mInputText.setSelection(mInputText.getText().length());
    }

    public void setInputTextTypeFace(Typeface typeface) {
        mInputText.setTypeface(typeface);
    }

    public void setInputTextHintText(int resId) {
        mInputText.setHint(resId);
    }

    public void setInputTextVisibility(int visibility) {
        mInputText.setVisibility(visibility);
    }

    /**
     * Watchers accumulate: each one added keeps hearing edits until it is removed with
     * removeTextWatcher.
     */
    public void addTextWatcher(TextWatcher watcher) {
        mInputText.addTextChangedListener(watcher);
    }

    public void removeTextWatcher(TextWatcher watcher) {
        mInputText.removeTextChangedListener(watcher);
    }

    public void setInputTextEditTextOnTouchListener(OnTouchListener listener) {
        mInputText.setOnTouchListener(listener);
    }
}
