/*
 * Each show builds the rows again from the menu's items as they are then and measures them with no
 * size limit. It hands the strategy the anchor's and the root view's bounds in window coordinates,
 * with zero safe insets, and places the window at the strategy's x and y from the root's top
 * start. The pre-dismiss listener is told only while the window is still showing.
 */
package miuix.appcompat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import miuix.popupwidget.internal.strategy.PopupWindowSpec;
import miuix.popupwidget.internal.strategy.PopupWindowStrategy;

/**
 * Stand-in for the vendor UI SDK's popup menu: a menu (inflated from a menu resource) shown as a list of its
 * visible items in a framework PopupWindow at its anchor, placed by a {@link PopupWindowStrategy}. A click on
 * an item goes to the item listener and closes the menu; any close first tells the pre-dismiss listener.
 */
public class PopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnPreDismissListener {
        void onPreDismiss();
    }

    private final Context mContext;
    private final View mAnchor;
    private final Menu mMenu;
    private final MenuWindow mWindow;
    private PopupWindowStrategy mStrategy = new PopupWindowStrategy();
    private OnMenuItemClickListener mItemClickListener;
    private OnPreDismissListener mPreDismissListener;
    private float mDimAmount;

    public PopupMenu(Context context, View anchor) {
        this(context, anchor, 0);
    }

    public PopupMenu(Context context, View anchor, int styleRes) {
        mContext = context;
        mAnchor = anchor;
        mMenu = new android.widget.PopupMenu(context, anchor).getMenu();
        mWindow = new MenuWindow(context);
    }

    public Menu getMenu() {
        return mMenu;
    }

    public PopupWindow getWindow() {
        return mWindow;
    }

    public void inflate(int menuRes) {
        new android.view.MenuInflater(mContext).inflate(menuRes, mMenu);
    }

    public void setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
    }

    public void setStrategy(PopupWindowStrategy strategy) {
        mStrategy = strategy != null ? strategy : new PopupWindowStrategy();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void setOnPreDismissListener(OnPreDismissListener listener) {
        mPreDismissListener = listener;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public void show() {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackground(new ColorDrawable(Color.WHITE));
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(mContext);
            row.setText(item.getTitle());
            row.setTextColor(item.isEnabled() ? Color.BLACK : Color.GRAY);
            row.setEnabled(item.isEnabled());
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onMenuItemClick(item);
                }
                dismiss();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mWindow.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View root = mAnchor.getRootView();
        PopupWindowSpec spec = new PopupWindowSpec();
        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        spec.mAnchorViewBounds.set(location[0], location[1], location[0] + mAnchor.getWidth(),
                location[1] + mAnchor.getHeight());
        root.getLocationInWindow(location);
        spec.mDecorViewBounds.set(location[0], location[1], location[0] + root.getWidth(),
                location[1] + root.getHeight());
        spec.mSafeInsets.set(new Rect());
        spec.mFinalPopupWidth = list.getMeasuredWidth();
        spec.mFinalPopupHeight = list.getMeasuredHeight();
        spec.layoutDirection = mAnchor.getLayoutDirection();
        mWindow.setWidth(spec.mFinalPopupWidth);
        mWindow.setHeight(spec.mFinalPopupHeight);
        mWindow.showAtLocation(root, Gravity.TOP | Gravity.START, mStrategy.getXInWindow(spec),
                mStrategy.getYInWindow(spec));
    }

    private class MenuWindow extends PopupWindow {
        MenuWindow(Context context) {
            super(context);
            setFocusable(true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public void dismiss() {
            if (isShowing() && mPreDismissListener != null) {
                mPreDismissListener.onPreDismiss();
            }
            super.dismiss();
        }
    }
}
