/*
 * Decides whether a paste into a text field is intercepted and turns it into a URI insert or a
 * confirmed drop. clipboardPaste returns false unless a system property enables the feature, no
 * item has text or HTML, at least one has a URI, the window supports drops and the package
 * qualifies. Intercepted pastes either insert the first URI directly, or store the clip and window
 * root and show a confirmation dialog whose RemoteCallback answer reaches onResult, which delivers
 * a synthetic drop. mViewRootImpl and mClipData carry state from the paste to its result.
 */
package android.widget;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallback;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewRootImplStub;
import android.view.inputmethod.EditorInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextViewOnReceiveContentListenerStubImpl implements TextViewOnReceiveContentListenerStub, RemoteCallback.OnResultListener {
    private static final String TAG = "TextViewOnReceiveContentListenerStubImpl";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    /**
     * Packages whose pastes may become drops and for which isCurrentAppSupportImeCommitContent
     * reports true.
     */
    private static final List<String> IME_WHITE_LIST = new ArrayList();
    private static final String EXTRA_CLIPBOARD_RESULT_CANCEEL = "clipboard_cancel";

    private static final String EXTRA_CLIPBOARD_RESULT_OK = "clipboard_ok";

    private static final String EXTRA_CLIPBOARD = "clipboard";

    /**
     * Cached property value; it is read again only while the cache is empty, and "0" disables
     * interception.
     */
    private String mSuperClipboardSystemProperty;

    private static final String TYPE_IMAGE = "image/*";

    /**
     * Window root saved between clipboardPaste and onResult; each declining path after it is set
     * clears it again.
     */
    private ViewRootImpl mViewRootImpl;

    private ClipData mClipData;
    static {
        IME_WHITE_LIST.add("com.tencent.mobileqq");
        IME_WHITE_LIST.add(PACKAGE_WECHAT);
    }
    @Override
    public boolean clipboardPaste(ClipData clip, Context context, Editable editable, View view) {
        //是否支持超级剪切板功能
        if (TextUtils.isEmpty(mSuperClipboardSystemProperty)) {
            mSuperClipboardSystemProperty = SystemProperties.get("persist.sys.support_super_clipboard", "0");
        }
        if ("0".equals(mSuperClipboardSystemProperty)) {
            Log.d(TAG, "Device not support super Clipboard function");
            return false;
        }
        // Each item counts under the first of text, URI or HTML it has, so an item with both text
        // and a URI counts as text; any text or HTML item makes the paste return false.
        boolean isImageType = false;
        boolean isTextType = false;
        boolean isHtmlType = false;
        //统计剪切板数据类型
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            if (item.getText() != null) {
                isTextType = true;
            } else if (item.getUri() != null) {
                isImageType = true;
            } else if (item.getHtmlText() != null){
                isHtmlType = true;
            }
        }
        if (isHtmlType || isTextType) {
            return false;
        }
        //支持dragDrop
        if (isImageType) {
            Log.d(TAG, "Uri type start dragDrop, first ClipData:" + clip.getItemAt(0));
            mViewRootImpl = view.getViewRootImpl();
            boolean viewRootImpl = ViewRootImplStub.getInstance().isSupportDragAndDrop(mViewRootImpl);
            Log.d(TAG, "isSupportDragAndDrop:" + viewRootImpl);
            //微信支持dragDrop
            if (PACKAGE_WECHAT.equals(context.getPackageName()) &&
                    clip.getDescription().hasMimeType(TYPE_IMAGE)
                    && clip.getItemAt(0) != null && viewRootImpl) {
                // In this branch the dialog is skipped: outside a search field the first URI is
                // inserted as text at the selection and true is returned, otherwise false.
                mViewRootImpl = null;
                // 微信搜索框不触发dragDrop
                if (isSearchViewAndDrop(view)) {
                    Log.d(TAG, "Wechat trigger dragDrop");
                    replaceSelection((Editable) editable, clip.getItemAt(0).getUri().toString());
                    return true;
                }
                return false;
            }
            // Any other case needs drop support and a whitelisted package.
            if (!viewRootImpl || !IME_WHITE_LIST.contains(context.getPackageName())) {
                mViewRootImpl = null;
                return false;
            }
            // The whitelisted PACKAGE_WECHAT package can reach here without an image MIME type;
            // its search fields still decline.
            if (PACKAGE_WECHAT.equals(context.getPackageName()) && !isSearchViewAndDrop(view)) {
                mViewRootImpl = null;
                return false;
            }
            Log.d(TAG, "Starting alertDialog");
            //启动剪切板提示
            mClipData = clip;
            Bundle bundle = new Bundle();
            //剪切板回调
            RemoteCallback remoteCallback = new RemoteCallback(this);
            bundle.putParcelable(EXTRA_CLIPBOARD, remoteCallback);
            ClipboardAlertDialogStub.getInstance().createClipboardAlertDialog(view, clip.getDescription(), bundle);
            ClipboardAlertDialogStub.getInstance()
                    .setClipboardAlertDialog(true);
            return true;
        }

        return false;
    }
    // 微信的搜索框较为特殊，需要单独判断
    public boolean isSearchViewAndDrop(View view) {
        // Returns false when the drop must be skipped. Only the action bits are compared, so flags
        // combined with the search action still skip the drop. Views that are not EditText
        // always allow it.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            int imeOptions = editText.getImeOptions(); // 获取键盘的ActionId
            if ((imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                Log.d(TAG, "wechat searchView, not dragDrop");
                return false;
            } else {
                Log.d(TAG, "wechat searchView, but imeOptions:" + imeOptions + ", so drag");
                return true;
            }
        }
        return true;
    }
    /**
     * Replaces the selected range with the text, clamping negative offsets to 0: a selection of
     * -1..-1 inserts at 0, and a reversed 5..2 replaces characters 2 to 4. The selection collapses
     * to its end first.
     */
    private static void replaceSelection(Editable text, CharSequence clip) {
        int selectionStart = Selection.getSelectionStart(text);
        int selectionEnd = Selection.getSelectionEnd(text);
        int min = Math.max(0, Math.min(selectionStart, selectionEnd));
        int max = Math.max(0, Math.max(selectionStart, selectionEnd));

        /* clean text selection */
        Selection.setSelection(text, max);

        /* replacing */
        text.replace(min, max, clip);
    }
    /**
     * A cancel only drops the saved root. Otherwise the drag views registered for that root are
     * ordered by area and each shown one gets an ACTION_DROP at its centre, stopping at the first
     * that handles it; exceptions from lookup or dispatch are logged and the root cleared.
     */
    @Override
    public void onResult(Bundle result) {
        ClipboardAlertDialogStub.getInstance()
                .setClipboardAlertDialog(false);
        if (result.getBoolean(EXTRA_CLIPBOARD_RESULT_CANCEEL)) {
            Log.d(TAG, "RemoteCallback onResult cancel");
            mViewRootImpl = null;
            return;
        }
        try {
            int id = -1;
            int[] outLocation = new int[2];

            List<WeakReference<View>> dragViews = ViewRootImplStub.getInstance()
                    .getViewRootImplMap().get(mViewRootImpl);
            mViewRootImpl = null;

            getDragViews(dragViews);

            for (WeakReference<View> WeakDragView : dragViews) {
                View dragView = WeakDragView.get();
                if (dragView == null || !dragView.isShown()) {
                    continue;
                }
                dragView.getLocationInWindow(outLocation);
                final DragEvent event = DragEvent.obtain(
                        DragEvent.ACTION_DROP,
                        dragView.getWidth() / 2f,
                        dragView.getHeight() / 2f,
                        0, 0,
                        dragView.getDisplay().getDisplayId(),
                        0, null, mClipData.getDescription(), mClipData,
                        null, null, false);
                boolean handled = dragView.callDragEventHandlerForSystem(event);
                if (handled) {
                    id = 1;
                    break;
                }
            }
            if (id < 0) {
                return;
            }
            Log.d(TAG, "Complete dragDrop");
        } catch (Exception e) {
            mViewRootImpl = null;
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sorts the list in place by ascending area, so the smallest live view gets the drop first,
     * e.g. 100x50 before 200x200.
     */
    public void getDragViews(List<WeakReference<View>> dragViews) {
        dragViews.sort((refView1, refView2) -> {
            View view1 = refView1.get();
            View view2 = refView2.get();
            // Cleared references sort after all live views.
            if (view1 == null || view2 == null) {
                return view1 == view2 ? 0 : (view1 == null ? 1 : -1);
            } else {
                return Integer.compare(view1.getWidth() * view1.getHeight(), view2.getWidth() * view2.getHeight());
            }
        });
    }
    /**
     * True for whitelisted packages.
     */
    @Override
    public boolean isCurrentAppSupportImeCommitContent(View view) {
        return IME_WHITE_LIST.contains(view.getContext().getPackageName());
    }
}
