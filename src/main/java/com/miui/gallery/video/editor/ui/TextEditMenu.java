/*
 * A video editor menu where the user picks a text style from a horizontal list and types two
 * separate captions, one shown at the start of the video and one at the end, then writes them into
 * the VideoEditor. The input box of the shared DisplayWrapper is where the typing happens.
 * onCreateView fills that box with the caption being edited, and afterTextChanged copies what the
 * user types into mStartText or mEndText, chosen by mSelectedTextTime. The start and end action
 * buttons switch which caption is edited. Choosing a style updates mSelectedTextStyle and the
 * box's typeface; a style of type 0 hides the box. doApply hands both captions and the style to
 * the editor, and the module callbacks refresh the list.
 */
package com.miui.gallery.video.editor.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.module.GalleryModuleManager;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.video.editor.TextStyle;
import com.miui.gallery.video.editor.VideoEditor;
import com.miui.gallery.video.editor.adapter.TextRecyclerViewAdapter;
import com.miui.gallery.video.editor.widget.DisplayWrapper;
import com.miui.gallery.video.editor.widget.RecycleViewDivider;
import com.miui.gallery.video.editor.widget.SingleChoiceRecycleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextEditMenu extends EditFragment implements View.OnClickListener, TextWatcher {
    /**
     * Position the touch listener selects by itself when the user starts typing before choosing a
     * usable style.
     */
    private static final int firstUseableTextStyleIndex = 1; // 第一个是空效果
    private static final int TEXT_SHOW_TIME_START = 0;
    private static final int TEXT_SHOW_TIME_END = 1;
    /**
     * Stays null until a list item is accepted or the input box is touched; null and type 0 are
     * both treated as having no usable style.
     */
    private TextStyle mSelectedTextStyle;
    /**
     * Changed only in onClick, and it decides which caption field afterTextChanged writes.
     */
    private int mSelectedTextTime = TEXT_SHOW_TIME_START; // 0表示开头显示文字，1表示结尾显示文字
    private String mStartText = ""; // 开头显示的文字
    private String mEndText = ""; // 结尾显示的文字
    private View mActionView;
    private TextView mStartActionButton;
    private TextView mEndActionButton;
    /**
     * The adapter is given this same list, so it is cleared and refilled in place after each
     * asynchronous load and then redrawn with notifyDataSetChanged.
     */
    private ArrayList<TextStyle> mTextStyles = new ArrayList<>();
    private TextRecyclerViewAdapter mAdapter;
    private DisplayWrapper mDisplayWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached wrapper is used later by onDestroyView, doCancel, onClick and the item
        // listener, so those methods expect this method to have run first.
        mDisplayWrapper = mVideoEditor.getDisplayWrapper();
        if (mSelectedTextTime == TEXT_SHOW_TIME_START) {
            mDisplayWrapper.setInputTextContent(mStartText);
        } else {
            mDisplayWrapper.setInputTextContent(mEndText);
        }
        if (mSelectedTextStyle != null) {
            mDisplayWrapper.setInputTextTypeFace(mSelectedTextStyle.getTypeFace());
        }
        // Every edit in the box now reaches afterTextChanged until onDestroyView removes this
        // watcher.
        mDisplayWrapper.addTextWatcher(this);
        // notifyEffectChanged clears this listener, so it acts only on the first touch after each
        // view creation. It returns false so the edit text still handles the touch itself.
        mDisplayWrapper.setInputTextEditTextOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If there is no style yet, or the style is type 0, position 1 is selected so the
                // typed text has a style to show in.
                if (mSelectedTextStyle == null || mSelectedTextStyle.getType() == 0) {
                    if (mAdapter != null) {
                        mAdapter.setSelectedItemPosition(firstUseableTextStyleIndex);
                        // 此时没有选中可用的文字样式，需要设置一下
                        mSelectedTextStyle = mAdapter.getTextStyle(firstUseableTextStyleIndex);
                    }
                }
                if (mSelectedTextTime == TEXT_SHOW_TIME_START) {
                    mDisplayWrapper.setInputTextContent(mStartText);
                } else {
                    mDisplayWrapper.setInputTextContent(mEndText);
                }
                notifyEffectChanged();
                return false;
            }
        });
        // createTextMenuView also makes the input box visible and starts loading styles if the
        // list is empty.
        return createTextMenuView(container.getContext());
    }

    @Override
    public void onDestroyView() {
        mDisplayWrapper.removeTextWatcher(this);
        mDisplayWrapper.setInputTextVisibility(View.GONE);
        mDisplayWrapper.setInputTextEditTextOnTouchListener(null);
        // Clearing the adapter makes the late style-load callbacks and module callbacks skip
        // redrawing a list that is gone.
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public List<String> getCurrentEffect() {
        String effectId;
        // This needs mAdapter and the action buttons to exist, so it is only valid while the view
        // is created.
        int index = mAdapter.getSelectedItemPosition();
        TextStyle textStyle = mAdapter.getTextStyle(index);
        if (textStyle == null) return null;

        // The position comes from which button is selected, not from mSelectedTextTime; onClick
        // keeps the two in step.
        String time = "end";
        if (mStartActionButton.isSelected()) {
            time = "start";
        }
        // A built-in style is identified by its list position, and a style with a font by the last
        // path segment of the font URI. For example, position 3 with the start button selected
        // gives ["3", "start", "start: 3"].
        if (textStyle.getFontUri() == null) {
            effectId = String.valueOf(index);
        } else {
            Uri uri = Uri.parse(textStyle.getFontUri());
            effectId = uri.getLastPathSegment();
        }
        return Arrays.asList(effectId, time, time + ": " + effectId);
    }

    @Override
    public boolean doApply() {
        boolean result = false;
        DisplayWrapper displayWrapper = mVideoEditor.getDisplayWrapper();
        if (displayWrapper != null) {
            // Type 0 always counts as content, because applying it replaces the captions. Any
            // other style counts only if at least one caption is non-empty; for example "Hi" and
            // "" passes. A null style fails and shows the toast.
            boolean isContainText = false;
            if (mSelectedTextStyle != null) {
                if (mSelectedTextStyle.getType() == 0) {
                    isContainText = true;
                } else {
                    if (!TextUtils.isEmpty(mStartText) || !TextUtils.isEmpty(mEndText)) {
                        isContainText = true;
                    }
                }
            }
            if (isContainText) {
                isContainText = true;
                // Both captions are passed even when one is empty, with the same style for both.
                mVideoEditor.setStartText(mStartText, mSelectedTextStyle);
                mVideoEditor.setEndText(mEndText, mSelectedTextStyle);
            }
            if (isContainText) {
                // Playback restarts only after the editor reports that applying has completed;
                // result tells whether the apply was accepted.
                result = mVideoEditor.apply(new VideoEditor.OnCompletedListener() {
                    @Override
                    public void onCompleted() {
                        mVideoEditor.play();
                    }
                });
                if (result) {
                    // After type 0 is applied, both captions are reset, so old text does not come
                    // back when a text style is picked later.
                    if (mSelectedTextStyle.getType() == 0) {
                        mStartText = "";
                        mEndText = "";
                    }
                    mDisplayWrapper.setInputTextVisibility(View.GONE);
                }
            } else {
                ToastUtils.makeText(getActivity(), R.string.video_editor_text_input_empty_tips);
            }
        }
        return result;
    }

    @Override
    public boolean doCancel() {
        // Cancelling only hides the box; the captions and the style stay in the fields and are
        // shown again on the next onCreateView.
        mDisplayWrapper.setInputTextVisibility(View.GONE);
        return true;
    }

    @Override
    public int getEffectId() {
        return R.id.video_editor_text;
    }

    @Override
    public boolean isHaveCustomActionView() {
        return true;
    }

    @Override
    public View getCustomActionView(Context context) {
        // The action view is inflated once and reused when the view is created again. The start
        // button is selected by default, which matches the start value of mSelectedTextTime.
        if (mActionView == null) {
            mActionView = LayoutInflater.from(context).inflate(R.layout.video_editro_text_action_buttons, null);
            mStartActionButton = (TextView) mActionView.findViewById(R.id.video_editor_text_start);
            mEndActionButton = (TextView) mActionView.findViewById(R.id.video_editor_text_end);
            mStartActionButton.setSelected(true); //默认选中开头
            mStartActionButton.setOnClickListener(this);
            mEndActionButton.setOnClickListener(this);
        }
        return mActionView;
    }

    /**
     * A new list view and a new adapter are built on each call, but both share mTextStyles, so
     * styles are loaded only while that list is still empty.
     */
    private View createTextMenuView(Context context) {
        SingleChoiceRecycleView recyclerView = new SingleChoiceRecycleView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new TextRecyclerViewAdapter(context, mTextStyles);
        mAdapter.setmItemSelectChangeListener(new MyTextItemSelectChangeListener());
        recyclerView.addItemDecoration(new RecycleViewDivider(context, 1, 1, context.getResources().getColor(R.color.video_editor_white_20_transparent)));
        recyclerView.setSingleChoiceAdapter(mAdapter);
        recyclerView.setId(R.id.video_editor_text);
        mDisplayWrapper.setInputTextVisibility(View.VISIBLE);
        mDisplayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_hint);
        if (mTextStyles.isEmpty()) {
            TextStyle.loadAllTextStyle(context, new TextStyle.LoadListener() {
                @Override
                public void onLoadSuccess(List<TextStyle> result) {
                    mTextStyles.clear();
                    mTextStyles.addAll(result);
                    // The load may finish after onDestroyView has cleared mAdapter, hence the
                    // check.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return recyclerView;
    }

    @Override
    public void notifyEffectChanged() {
        super.notifyEffectChanged();
        mDisplayWrapper.setInputTextEditTextOnTouchListener(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_editor_text_start) {
            mStartActionButton.setSelected(true);
            mEndActionButton.setSelected(false);
            mSelectedTextTime = TEXT_SHOW_TIME_START;
            mDisplayWrapper.setInputTextContent(mStartText);
            if (mSelectedTextStyle == null || mSelectedTextStyle.getType() == 0) {
                mDisplayWrapper.setInputTextVisibility(View.GONE);
            } else {
                mDisplayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_open_hint);
                mDisplayWrapper.setInputTextVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.video_editor_text_end) {
            mStartActionButton.setSelected(false);
            mEndActionButton.setSelected(true);
            mSelectedTextTime = TEXT_SHOW_TIME_END;
            mDisplayWrapper.setInputTextContent(mEndText);
            if (mSelectedTextStyle == null || mSelectedTextStyle.getType() == 0) {
                mDisplayWrapper.setInputTextVisibility(View.GONE);
                mDisplayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_hint);
            } else {
                mDisplayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_end_hint);
                mDisplayWrapper.setInputTextVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The typed text is stored for the caption being edited. The hint then switches from the
        // generic hint to the one for the start or the end.
        if (mSelectedTextTime == TEXT_SHOW_TIME_START) {
            mStartText = s.toString();
        } else {
            mEndText = s.toString();
        }
        DisplayWrapper displayWrapper = mVideoEditor.getDisplayWrapper();
        if (displayWrapper != null) {
            if (mSelectedTextTime == TEXT_SHOW_TIME_START) {
                displayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_open_hint);
            } else {
                displayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_end_hint);
            }
        }
    }

    @Override
    protected void onModuleLoadSuccess(String moduleId) {
        super.onModuleLoadSuccess(moduleId);
        // This runs only while the view exists. The list is redrawn at once, and the styles are
        // then loaded again, since extra styles may have become usable.
        if ("com.miui.gallery.extra.videoeditor.v1000".equals(moduleId) && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            TextStyle.loadAllTextStyle(getActivity(), new TextStyle.LoadListener() {
                @Override
                public void onLoadSuccess(List<TextStyle> result) {
                    mTextStyles.clear();
                    mTextStyles.addAll(result);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onModuleStartLoad(String moduleId) {
        super.onModuleStartLoad(moduleId);
        // Redraws the items so they reflect that the module has started loading.
        if ("com.miui.gallery.extra.videoeditor.v1000".equals(moduleId) && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onModuleLoadFailed(String moduleId) {
        super.onModuleLoadFailed(moduleId);
        // Redraws the items after the module failed to load.
        if ("com.miui.gallery.extra.videoeditor.v1000".equals(moduleId) && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Returning true accepts the tapped item and returning false rejects it. The noChange flag is
     * not read.
     */
    private class MyTextItemSelectChangeListener implements SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter.ItemSelectChangeListener {
        @Override
        public boolean onItemSelect(SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter adapter, int position, boolean noChange) {
            TextRecyclerViewAdapter textRecyclerViewAdapter = (TextRecyclerViewAdapter) adapter;
            if (mVideoEditor != null) {
                TextStyle textStyle = textRecyclerViewAdapter.getTextStyle(position);
                // An extra style can be used only once the extra video editor module is loaded.
                // Otherwise the download dialog is shown and the selection is rejected.
                if (!textStyle.isExtra() || GalleryModuleManager.getInstance().isModuleLoaded("com.miui.gallery.extra.videoeditor.v1000")) {
                    if (mSelectedTextTime == TEXT_SHOW_TIME_START) {
                        mDisplayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_open_hint);
                        mDisplayWrapper.setInputTextContent(mStartText);
                    } else {
                        mDisplayWrapper.setInputTextHintText(R.string.video_editor_text_edit_input_end_hint);
                        mDisplayWrapper.setInputTextContent(mEndText);
                    }
                    mSelectedTextStyle = textStyle;
                    // Type 0 hides the box; any other type shows the box with that style's
                    // typeface.
                    if (mSelectedTextStyle.getType() == 0) {
                        mDisplayWrapper.setInputTextVisibility(View.GONE);
                    } else {
                        mDisplayWrapper.setInputTextVisibility(View.VISIBLE);
                        mDisplayWrapper.setInputTextTypeFace(mSelectedTextStyle.getTypeFace());
                    }
                    // Playback stops before the change is reported, so the preview does not keep
                    // playing with the old effect.
                    mVideoEditor.stop();
                    notifyEffectChanged();
                    return true;
                } else {
                    showDownLoadConfirmDialog();
                }
            }
            return false;
        }
    }
}
