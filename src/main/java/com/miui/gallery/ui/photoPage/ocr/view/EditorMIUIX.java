/*
 * Shows the OCR action bar as a floating ActionMode started from the anchor view, rather than as a
 * custom popup. show stores the selected text and starts the mode once; the callback builds the
 * menu items, shows the link item only for link results and sends clicks to the shared doOnX
 * handlers. mActionMode is the only state that tracks visibility: showReal sets it, and both hide
 * and onDestroyActionMode clear it. onGetContentRect supplies the selection rectangle, moved back
 * onto the screen, to place the toolbar.
 */
package com.miui.gallery.ui.photoPage.ocr.view;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.internal.util.AsyncInflateLayoutManager;

/**
 *  基于 Miuix-ui 的编辑器
 */
public class EditorMIUIX extends OCREditor {

    private static final String TAG = "EditorMIUIX";

    /**
     * Non-null exactly while a floating mode is active; isShow depends on this.
     */
    public ActionMode mActionMode;

    public EditorMIUIX(View anchorView, OnEditCallback onEditCallback) {
        super(anchorView, onEditCallback);
        DefaultLogger.d(TAG, "use EditorMIUIX");
    }

    /**
     * 编辑框是否正在显示
     *
     * @return 当编辑框存在时返回 true，其他返回 false
     */
    @Override
    public boolean isShow() {
        return mActionMode != null;
    }

    /**
     * 显示编辑框
     */
    @Override
    public void show(RectF rectF, Pair<Integer, String> result) {
        super.show(rectF, result);
        // 如果当前 ActionMode 已存在，直接return
        if (mActionMode != null) {
            return;
        }

        if (rectF == null) {
            DefaultLogger.i(TAG, "show, rect is null, return.");
            return;
        }

        final int showFlag = result.first;
        mSelectedText = result.second;

        showReal(rectF, showFlag);
    }

    /**
     * 隐藏编辑框
     */
    @Override
    public boolean hide() {
        if (mActionMode != null) {
            // The field is cleared straight away as well, since onDestroyActionMode may run later
            // than this.
            mActionMode.finish();
            mActionMode = null;
            return true;
        }

        return false;
    }

    /**
     * 真正使用MIUIX的接口去展示
     * @param rectF 编辑框要出现的位置
     */
    public final void showReal(RectF rectF, int showFlag) {
        // startActionMode can return null if no mode starts, and isShow then reports false.
        mActionMode = mAnchorView.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                DefaultLogger.i(TAG, "onCreateActionMode");
                // The link item gets its own group and the first order position;
                // onPrepareActionMode later hides it unless the result is a link.
                menu.add(android.R.id.textAssist, android.R.id.textAssist, 1, getString(R.string.ocr_text_link)).setIcon(R.drawable.ic_ocr_link).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, android.R.id.copy, 2, getString(R.string.context_menu_copy)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, android.R.id.selectAll, 3, getString(R.string.select_all)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, R.id.ocr_editor_extract, 4, getString(R.string.ocr_extract)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The share item's order is menu.size() at this point, which is 4 after the four
                // items above.
                menu.add(Menu.NONE, android.R.id.shareText, menu.size(), getString(R.string.share)).setIcon(R.attr.actionBarSendIcon);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                MenuItem menuItem = menu.findItem(android.R.id.textAssist);
                if (menuItem != null) {
                    // 仅链接类型显示链接入口
                    menuItem.setVisible(showFlag == 0);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                AsyncInflateLayoutManager.getInstance().release();
                DefaultLogger.i(TAG, "onActionItemClicked item.id = " + menuItem.getItemId() + ", title = " + menuItem.getTitle());

                switch (menuItem.getItemId()) {
                    case android.R.id.selectAll:
                        doOnSelectAll();
                        break;
                    case android.R.id.copy:
                        doOnCopy();
                        break;
                    case android.R.id.shareText:
                        doOnShare();
                        break;
                    case android.R.id.textAssist:
                        doOnClickLink();
                        break;
                    case R.id.ocr_editor_extract:
                        doOnExtract();
                        break;
                    default:
                        break;
                }
                // Every click, including unknown ids, is reported as handled.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Also runs when the system dismisses the mode, which keeps isShow in step with
                // the real state.
                mActionMode = null;
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // Moves the rectangle right or down just far enough to bring a negative left or
                // top to 0, while keeping its size. For example, left -20 and right 100 become 0
                // and 120.
                float left = 0;
                if (rectF.left < 0) {
                    left = -rectF.left;
                }
                float top = 0;
                if (rectF.top < 0) {
                    top = -rectF.top;
                }
                outRect.set((int) (rectF.left + left), (int) (rectF.top + top), (int) (rectF.right + left), (int) (rectF.bottom + top));
            }
        }, ActionMode.TYPE_FLOATING);
    }

    /**
     * Returns null when there is no anchor or the id is 0, and menu titles then fall back to null.
     */
    public final String getString(int resId) {
        if (mAnchorView == null || resId == 0) {
            return null;
        }

        return mAnchorView.getResources().getString(resId);
    }
}
