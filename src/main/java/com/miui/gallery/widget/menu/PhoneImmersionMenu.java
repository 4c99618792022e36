package com.miui.gallery.widget.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The immersion menu of a phone screen: a popup list of the menu's visible items, dropped from an
 * anchor view (kept inside the fence view when one is set). The listener fills the menu when it is
 * made, brings it up to date before each show, and hears which item was chosen; choosing an item
 * closes the popup.
 */
public class PhoneImmersionMenu extends PopupWindow {
    protected final Context mContext;
    protected final ImmersionMenuListener mListener;
    protected final ImmersionMenu mMenu;
    protected final ListView mListView;
    /** The view that holds the menu's list; subclasses wrap it in their own content. */
    protected View mRootView;
    private final List<ImmersionMenuItem> mShownItems = new ArrayList<>();
    private final ArrayAdapter<CharSequence> mAdapter;
    private ViewGroup mFenceDecor;
    private boolean mHasShadow = true;

    public PhoneImmersionMenu(Context context, ImmersionMenuListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        mMenu = new ImmersionMenu(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        mListView = new ListView(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ImmersionMenuItem item = mShownItems.get(position);
            if (!item.isEnabled()) {
                return;
            }
            if (mListener != null) {
                mListener.onImmersionMenuSelected(mMenu, item);
            }
            dismiss();
        });
        mRootView = mListView;
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mListener != null) {
            mListener.onCreateImmersionMenu(mMenu);
        }
        update(mMenu);
        prepareContentView(context);
    }

    /** Puts the list in the popup; subclasses build their own content around mRootView. */
    public void prepareContentView(Context context) {
        setPopupWindowContentView(mRootView);
    }

    public void setPopupWindowContentView(View view) {
        setContentView(view);
    }

    public ListView getListView() {
        return mListView;
    }

    /** Shows the menu's visible items (enabled ones can be chosen). */
    public void update(ImmersionMenu menu) {
        mShownItems.clear();
        List<CharSequence> titles = new ArrayList<>();
        for (ImmersionMenuItem item : menu.getItems()) {
            if (item.isVisible()) {
                mShownItems.add(item);
                titles.add(item.getTitle());
            }
        }
        mAdapter.clear();
        mAdapter.addAll(titles);
        mAdapter.notifyDataSetChanged();
    }

    /** Sets the height of the list's holder, e.g. after an item was added while it shows. */
    public void resetRootViewHeight(int height) {
        ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            mRootView.setLayoutParams(lp);
        }
    }

    /** The view that the popup is kept inside of. */
    public void setFenceDecor(ViewGroup fenceDecor) {
        mFenceDecor = fenceDecor;
    }

    public void setHasShadow(boolean hasShadow) {
        mHasShadow = hasShadow;
        setElevation(hasShadow ? mContext.getResources().getDisplayMetrics().density * 8 : 0);
    }

    /**
     * Brings the menu up to date and works out where it may show: inside the fence (or the given
     * container), whose bounds go in dirty. False when it has no item to show.
     */
    public boolean prepareShow(View anchor, ViewGroup container, Rect dirty) {
        if (mListener != null) {
            mListener.onPrepareImmersionMenu(mMenu);
        }
        update(mMenu);
        ViewGroup bounds = mFenceDecor != null ? mFenceDecor : container;
        if (bounds != null && dirty != null) {
            bounds.getGlobalVisibleRect(dirty);
            setWidth(Math.min(dirty.width(), Math.max(anchor.getWidth(), dirty.width() / 2)));
        }
        return !mShownItems.isEmpty();
    }

    /** Drops the menu from the anchor, at its end, unless there is nothing to show. */
    public void show(View anchor, ViewGroup container) {
        if (prepareShow(anchor, container, new Rect())) {
            showAsDropDown(anchor, 0, 0, Gravity.END);
        }
    }
}
