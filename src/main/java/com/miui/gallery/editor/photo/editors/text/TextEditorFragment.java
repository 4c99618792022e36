/*
 * Lets the user place and edit text items over the photo preview, then saves the result into the
 * editor draft. A top menu has one tab per TextAppendItemType; picking a tab makes sure a text
 * item exists, enters edit mode, syncs that tab's bottom control with the current item, and swaps
 * the control into the shared bottom container. Each bottom control writes its value straight back
 * into TextEditorView, and text typed in TextEditDialog reaches the item through
 * CustomTextWatcher. mTextStyles is filled from the load callback on attach and, together with the
 * dialog model list, is used to turn an item's typeface and style back into menu positions. Saving
 * clears activation before exporting the view into the draft manager.
 */
package com.miui.gallery.editor.photo.editors.text;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.EditorFragment;
import com.miui.gallery.editor.photo.editors.text.dialog.BaseDialogModel;
import com.miui.gallery.editor.photo.editors.text.dialog.DialogManager;
import com.miui.gallery.editor.photo.editors.text.font.TextStyle;
import com.miui.gallery.editor.photo.editors.text.font.TypeFaceDrawable;
import com.miui.gallery.editor.photo.utils.ViewUtils;
import com.miui.gallery.editor.photo.widget.menu.LinearMenu;
import com.miui.gallery.editor.photo.widget.menu.MenuItem;
import com.miui.gallery.editor.photo.widget.menu.OnItemSelectedListener;
import com.miui.gallery.editor.photo.widget.seekbar.ColorPickSeekBar;
import com.miui.gallery.util.GallerySamplingStatHelper;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TextEditorFragment extends EditorFragment {
    private static final String TAG = TextEditorFragment.class.getSimpleName();

    private ViewGroup mBottomMenu;
    private LinearMenu mTextMenu;

    private TextEditorView mEditorView;
    /**
     * One watcher lives as long as the fragment; onCreateView hands it to each new TextEditDialog
     * so typed text always goes to the current editor view.
     */
    private CustomTextWatcher mTextWatcher = new CustomTextWatcher();
    private List<TextAppendItem> mTextAppendItems;

    /**
     * Shared by the editor frame. The constructor enables CHANGING so size changes inside the
     * frame animate over 150 ms.
     */
    private LayoutTransition mLayoutTransition = new LayoutTransition();

    public TextEditorFragment() {
        super("_text");
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        mLayoutTransition.setDuration(150);
        // Field initializers run before this body whatever their textual position, and
        // mDialogManager has no initializer of its own, so this assignment is the one that stands.
        mDialogManager = new DialogManager();
    }

    private TextEditDialog mTextEditDialog;
    private TextEditorListener mTextEditorListener = new TextEditorListener();
    private ArrayList<TextStyle> mTextStyles = new ArrayList<>();
    private DialogManager mDialogManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The list lives on the fragment instance, so a later attach that finds it already filled
        // does not load again.
        if (mTextStyles.isEmpty()) {
            TextStyle.loadAllTextStyle(activity, new TextStyle.LoadListener() {
                @Override
                public void onLoadSuccess(List<TextStyle> textStyles) {
                    mTextStyles.clear();
                    mTextStyles.addAll(textStyles);
                    // Drops every style whose type is 0. The i-- undoes the shift caused by
                    // removal: with types [0, 0, 1], removing index 0 sets i to -1, the loop
                    // raises it to 0, and the second 0 is still checked.
                    for (int i = 0; i < mTextStyles.size(); i++) {
                        TextStyle cmp = mTextStyles.get(i);
                        if (cmp.getType() == 0) {
                            mTextStyles.remove(i--);
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout menuLayout = (FrameLayout) inflater.inflate(R.layout.text_append_editor, container, false);
        mTextMenu = (LinearMenu) menuLayout.findViewById(R.id.linear_menu);
        mTextMenu.setDividerDrawable(getActivity().getResources().getDrawable(R.drawable.divider));
        mTextMenu.setShowDividers(2);
        int color = getActivity().getResources().getColor(R.color.default_highlight_color);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(color);
        // With SRC_ATOP the highlight color is drawn only over pixels the selected item already
        // has, so the mask tints the icon instead of filling a rectangle.
        drawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mTextMenu.setSelectorMask(drawable);
        initTextMenu();
        // A new dialog is made for each view, but it shares mTextWatcher.
        mTextEditDialog = new TextEditDialog();
        mTextEditDialog.setTextWatch(mTextWatcher);
        return menuLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab listener is attached only after the view exists; onDestroyView detaches it
        // again.
        mTextMenu.setOnItemSelectedListener(mTextMenuSelectedListener);
    }

    @Override
    protected View onCreateEditorView(ViewGroup parent) {
        mEditorView = new TextEditorView(getActivity());
        mEditorView.setTextEditorListener(mTextEditorListener);
        // The editor starts from the draft's current preview, so earlier edits show beneath the
        // text.
        mEditorView.setBitmap(getDraftManager().getPreview());
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(mEditorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setLayoutTransition(mLayoutTransition);
        return frameLayout;
    }

    @Override
    protected View onCreateBottomMenu(ViewGroup parent) {
        // Built once and reused across calls; onDestroyView sets it to null, so the next view
        // cycle builds a new container.
        if (mBottomMenu == null) {
            mBottomMenu = new FrameLayout(getActivity());
            mBottomMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mBottomMenu;
    }

    @Override
    protected void onPreEnter() {
        super.onPreEnter();
        mTextMenu.setEnabled(false);
    }

    @Override
    protected void onPostEnter() {
        super.onPostEnter();
        mTextMenu.setEnabled(true);
    }

    @Override
    protected void onPreExit() {
        super.onPreExit();
        // -1 clears the tab selection. The view is then cleared and given the preview again, so
        // text that was not saved is dropped on exit.
        mTextMenu.setSelectedItem(-1);
        mTextMenu.setEnabled(false);
        mEditorView.clear();
        mEditorView.setBitmap(getDraftManager().getPreview());
    }

    @Override
    protected void onPostExit() {
        super.onPostExit();
        mTextMenu.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases view references. Nulling mTextAppendItems also drops the bottom controls cached
        // inside its items, so they are rebuilt with the next view.
        mTextMenu.setOnItemSelectedListener(null);
        mTextMenu.setEnabled(false);
        mTextMenu = null;
        mTextAppendItems = null;
        mEditorView = null;
        ViewUtils.setEnabled(mBottomMenu, false);
        mBottomMenu = null;
    }

    private void initTextMenu() {
        mTextAppendItems = new ArrayList<>();
        // One item per enum constant, in declaration order, so menu position equals list index: 0
        // style, 1 color, 2 typeface, 3 transparency. The tab listener relies on this match when
        // it calls mTextAppendItems.get(position).
        for (TextAppendItemType type : TextAppendItemType.values()) {
            TextAppendItem item = new TextAppendItem(type);
            mTextAppendItems.add(item);
            mTextMenu.add(item);
        }
    }

    private OnItemSelectedListener mTextMenuSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // An item must exist before its style, color, typeface or transparency can be read
            // below.
            if (mEditorView.getItemSize() == 0) {
                mEditorView.addNewItem();
            }
            // Records a count event named after the tab, for example "COLOR".
            GallerySamplingStatHelper.recordCountEvent(mSampleTag, mTextAppendItems.get(position).mType.name());

            mEditorView.notifyActivation();
            // enter() is called only on the first tab pick; later picks just switch controls.
            if (!isEntered()) {
                enter();
            }
            TextAppendItem textAppendItem = mTextAppendItems.get(position);
            View bottomView = textAppendItem.getBottomView();
            // Cached controls keep their old state, so each one is reset here from the current
            // item before it is shown.
            switch (textAppendItem.mType) {
                case STYLE:
                    ((LinearMenu) bottomView).setSelectedItem(getDialogIndex(mEditorView.getItemDialogModel()));
                    break;
                case COLOR:
                    ((ColorPickSeekBar) bottomView).setProgressScale(mEditorView.getItemColor());
                    break;
                case TYPEFACE:
                    ((LinearMenu) bottomView).setSelectedItem(getTypeFaceIndex(mEditorView.getItemTypeFace()));
                    break;
                case TRANSPARENT:
                    ((SeekBar) bottomView).setProgress((int) (mEditorView.getItemTransparent() * 100));
                    break;

            }
            // The container holds one control at a time; the old one is removed before the new one
            // is added.
            mBottomMenu.removeAllViews();
            mBottomMenu.addView(bottomView);
        }
    };

    @Override
    protected List<String> onCreateStatSample() {
        List<String> stubTextSamplingStat = new ArrayList<>();
        // Three stat strings: the LocalDialog name at the item's dialog index, "typeface_" plus
        // the typeface index, and the color as eight hex digits, e.g. opaque white gives
        // "#FFFFFFFF". The dialog index is used directly as a LocalDialog ordinal.
        int dialogIndex = getDialogIndex(mEditorView.getItemDialogModel());
        stubTextSamplingStat.add(DialogManager.LocalDialog.values()[dialogIndex].name());
        int typefaceIndex = getTypeFaceIndex(mEditorView.getItemTypeFace());
        stubTextSamplingStat.add("typeface_" + typefaceIndex);
        stubTextSamplingStat.add(String.format("#%08X", mEditorView.getItemColor()));
        return stubTextSamplingStat;
    }

    @Override
    protected void onSave() {
        super.onSave();
        doSave();
    }

    private void doSave() {
        // Activation is cleared before export is called.
        mEditorView.clearActivation(true);
        getDraftManager().save(mEditorView.export());
    }

    private class TextEditorListener implements TextEditorView.TextEditorListener {

        @Override
        public void onModify() {
            // An edit made while no tab is selected selects the first tab, the style menu.
            if (mTextMenu.getSelectedItem() < 0) {
                mTextMenu.setSelectedItem(0);
            }
        }

        @Override
        public void onClear() {
            // Removing the last item leaves nothing to edit, so the fragment exits.
            if (mEditorView.getItemSize() == 0) {
                exit();
            }
        }

        @Override
        public void onItemEdit() {
            String text = mEditorView.getItemText();
            String hint = getString(R.string.text_append_hint);
            // When the item still holds the hint text, the overload with true is used; any other
            // text uses the one-argument form.
            if (hint.equals(text)) {
                mTextEditDialog.setWillEditText(text, true);
            } else {
                mTextEditDialog.setWillEditText(text);
            }
            mTextEditDialog.show(getActivity().getFragmentManager(), TextEditDialog.TAG);
        }
    }

    private enum TextAppendItemType {
        STYLE(R.string.text_append_style, R.drawable.text_append_style),
        COLOR(R.string.text_append_color, R.drawable.text_append_color),
        TYPEFACE(R.string.text_append_font, R.drawable.text_append_font),
        TRANSPARENT(R.string.text_append_transparent, R.drawable.text_append_transparent);

        /**
         * String and drawable resource ids for the tab label and icon.
         */
        public final int mName;
        public final int mIcon;

        TextAppendItemType(int name, int icon) {
            mName = name;
            mIcon = icon;
        }
    }

    private class TextAppendItem implements MenuItem {
        private TextAppendItemType mType;
        /**
         * Built on first request and then reused for this item.
         */
        private View bottomView;

        TextAppendItem(TextAppendItemType type) {
            mType = type;
        }

        @Override
        public View onInflate(Context context, ViewGroup viewGroup) {
            View view = LayoutInflater.from(context).inflate(R.layout.menu_label_item, null, false);
            TextView textView = (TextView) view.findViewById(R.id.label);
            textView.setText(mType.mName);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, mType.mIcon, 0, 0);
            return view;

        }

        /**
         * Each control is built once per item and kept, so its listeners are set up only once; the
         * tab listener resyncs its value on each selection.
         */
        View getBottomView() {
            if (bottomView == null) {
                switch (mType) {
                    case STYLE:
                        bottomView = getStyleMenu();
                        break;
                    case COLOR:
                        bottomView = getColorPickSeekBar();
                        break;
                    case TYPEFACE:
                        bottomView = getTypefaceMenu();
                        break;
                    case TRANSPARENT:
                        bottomView = getTransparentSeekBar();
                        break;
                    default:
                        break;
                }
            }
            return bottomView;
        }

    }

    private class CustomTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Sends the whole current text on every change, so the item always matches the dialog
            // field.
            mEditorView.setItemText(s.toString());
            Log.d(TAG, "onTextChanged %s", s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private static class SubMenuItem implements MenuItem {
        private Drawable mDrawable;
        private String mText;

        SubMenuItem(Drawable drawable, String text) {
            mDrawable = drawable;
            mText = text;
        }

        @Override
        public View onInflate(Context context, ViewGroup viewGroup) {
            View view = LayoutInflater.from(context).inflate(R.layout.menu_label_drawable_item, null, false);
            TextView textView = (TextView) view.findViewById(R.id.label);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            imageView.setImageDrawable(mDrawable);
            // Both sub-menus pass null text, so only the image shows for their entries.
            if (TextUtils.isEmpty(mText)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(mText);
            }

            return view;
        }
    }

    private LinearMenu getStyleMenu() {
        LinearMenu linearMenu = new LinearMenu(getActivity());
        for (BaseDialogModel dialogModel : mDialogManager.getDialogModelList()) {
            // readDrawable is called before the small drawable is read for each model.
            dialogModel.readDrawable(getActivity());
            linearMenu.add(new SubMenuItem(dialogModel.getDialogDrawableSmall(), null));
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(getActivity().getResources().getColor(R.color.default_linear_color));
        shapeDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        linearMenu.setSelectorMask(shapeDrawable);
        linearMenu.setSelectedItem(0);
        linearMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The drawable is read again before the model is handed to the editor view.
                mDialogManager.getDialogModelList().get(position).readDrawable(getActivity());
                mEditorView.setItemDialogModel(mDialogManager.getDialogModelList().get(position));
                // Picking a style also resets text color: white for the first style, black for all
                // others, replacing any color set earlier.
                if (position == 0) {
                    mEditorView.setItemTextColor(Color.WHITE);
                } else {
                    mEditorView.setItemTextColor(Color.BLACK);
                }
            }
        });
        return linearMenu;
    }

    private LinearMenu getTypefaceMenu() {
        LinearMenu linearMenu = new LinearMenu(getActivity());
        for (TextStyle textStyle : mTextStyles) {
            // Each entry previews the same example string in that style's typeface, drawn in
            // white.
            TypeFaceDrawable typeFaceDrawable = new TypeFaceDrawable(getString(R.string.text_append_font_example), textStyle.getTypeFace());
            typeFaceDrawable.setColor(Color.WHITE);
            linearMenu.add(new SubMenuItem(typeFaceDrawable, null));
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(getActivity().getResources().getColor(R.color.default_linear_color));
        shapeDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        linearMenu.setSelectorMask(shapeDrawable);
        // Starts at 0; the tab listener sets the real index from the current item before the menu
        // is shown.
        linearMenu.setSelectedItem(0);
        linearMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Menu positions follow mTextStyles order because entries were added by iterating
                // that list.
                mEditorView.setItemTypeface(mTextStyles
                        .get(position).getTypeFace());
            }
        });
        return linearMenu;
    }

    private ColorPickSeekBar getColorPickSeekBar() {
        final ColorPickSeekBar colorPickSeekBar = new ColorPickSeekBar(getActivity());
        int thumbSize = getActivity().getResources().getDimensionPixelSize(R.dimen.custom_seekbar_thumb_size);
        colorPickSeekBar.setThumbHeight(thumbSize);
        colorPickSeekBar.setThumbWidth(thumbSize);
        colorPickSeekBar.setProgressScale(1);
        colorPickSeekBar.setOnSeekBarChangeListener(new com.miui.gallery.editor.photo.widget.seekbar.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(com.miui.gallery.editor.photo.widget.seekbar.SeekBar seekBar, int progress, boolean fromUser) {
                // Both moving and releasing the thumb apply the seek bar's current color to the
                // item.
                changeColor();
            }

            @Override
            public void onStartTrackingTouch(com.miui.gallery.editor.photo.widget.seekbar.SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(com.miui.gallery.editor.photo.widget.seekbar.SeekBar seekBar) {
                changeColor();
            }

            private void changeColor() {
                mEditorView.setItemTextColor(colorPickSeekBar.getCurrentColor());
            }
        });
        return colorPickSeekBar;
    }

    private SeekBar getTransparentSeekBar() {
        SeekBar seekBar = (SeekBar) View.inflate(getActivity(), R.layout.seek_bar_unidirection_single, null);
        seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changeTransparent(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeTransparent(seekBar.getProgress());
            }

            private void changeTransparent(int progress) {
                // Progress is divided by 100, the inverse of the scaling in the tab listener, e.g.
                // 35 becomes 0.35f.
                mEditorView.setItemTransparent(progress / 100.0f);
            }

        });
        return seekBar;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        // mEditorView is null after onDestroyView, so the whole step is skipped then.
        if (mEditorView != null) {
            if (mEditorView.getItemSize() == 0) {
                mEditorView.addNewItem();
            }
            // Replays the selected tab so the fragment enters again and the bottom control is
            // synced and shown.
            if (mTextMenu.getSelectedItem() >= 0) {
                mTextMenuSelectedListener.onItemSelected(mTextMenu.getSelectedItem());
            }
        }
    }

    /**
     * Maps a typeface to its menu position. A style with a null typeface stands for
     * Typeface.DEFAULT; a null argument or no match gives 0, the first entry.
     */
    private int getTypeFaceIndex(Typeface textTypeface) {
        if (textTypeface != null) {
            for (int i = 0; i < mTextStyles.size(); i++) {
                if (mTextStyles.get(i).getTypeFace() == null) {
                    if (Typeface.DEFAULT.equals(textTypeface)) {
                        return i;
                    }
                } else {
                    if (mTextStyles.get(i).getTypeFace().equals(textTypeface)) {
                        return i;
                    }
                }
            }
            return 0;

        }
        return 0;
    }

    /**
     * Finds the model with indexOf, which uses equals; a null model or one not in the list gives
     * 0, the first style.
     */
    private int getDialogIndex(BaseDialogModel dialogModel) {
        int styleIndex = 0;
        if (dialogModel != null) {
            List<BaseDialogModel> dialogModelList = mDialogManager.getDialogModelList();
            styleIndex = dialogModelList.indexOf(dialogModel);
            if (styleIndex == -1) {
                styleIndex = 0;
            }
        }
        return styleIndex;
    }

}
