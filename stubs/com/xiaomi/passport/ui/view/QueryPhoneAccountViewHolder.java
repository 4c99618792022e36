package com.xiaomi.passport.ui.view;

import android.view.View;

/**
 * Stand-in for the account SDK's "looking up the SIMs' accounts" row (outside code that no registry serves): shown
 * while the lookup runs; tapping it skips the lookup.
 */
public class QueryPhoneAccountViewHolder {
    private final View mView;

    public QueryPhoneAccountViewHolder(View view) {
        mView = view;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mView.setOnClickListener(listener == null ? null : listener::onSkipClicked);
    }

    public void setVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void release() {
        mView.setOnClickListener(null);
    }

    public interface OnActionClickListener {
        void onSkipClicked(View view);
    }
}
