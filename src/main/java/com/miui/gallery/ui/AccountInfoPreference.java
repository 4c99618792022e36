/*
 * Preference row that shows an external account's user name, account name and avatar in a custom
 * layout. The account info and click listener are fixed at construction. onBindViewHolder looks up
 * the views on each bind, forwards row clicks to the listener, fills in the text, and loads the
 * icon URL through Glide with shared options.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.R;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.glide.load.model.GalleryModel;
import com.miui.gallery.sync.google.model.ExternalAccountInfo;
import com.miui.gallery.util.glide.GlideRequestManagerHelper;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.RoundedImageView;

public class AccountInfoPreference extends Preference {
    public TextView mUserName;
    public TextView mAccountName;
    public RoundedImageView mIcon;
    public View.OnClickListener mListener;

    public ExternalAccountInfo mInfo;
    /**
     * Shared options: a micro thumbnail with the default person icon as both placeholder and error
     * image; lock() stops later changes to this shared instance.
     */
    public static RequestOptions sRequestOptions = GlideOptions.microThumbOf()
            .placeholder(R.drawable.people_default_icon)
            .error(R.drawable.people_default_icon)
            .lock();

    public AccountInfoPreference(Context context, ExternalAccountInfo info, View.OnClickListener listener) {
        super(context);
        mListener = listener;
        mInfo = info;
        setLayoutResource(R.layout.account_info_for_backup_setting);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mAccountName = (TextView) view.findViewById(R.id.account_name);
        mIcon = (RoundedImageView) view.findViewById(R.id.icon);
        // With a null listener the row ignores clicks instead of failing.
        view.itemView.setOnClickListener((v) -> { if (null != mListener) { mListener.onClick(v); }});
        if (null != mInfo) {
            mUserName.setText(mInfo.getUserName());
            mAccountName.setText(mInfo.getAccountName());
            // Without an icon URL nothing is loaded, and the icon keeps whatever the layout or an
            // earlier bind left in it.
            if (TextUtils.isEmpty(mInfo.getIconUrl())) {
                DefaultLogger.d("AccountInfoPreference", "account IconUrl is null.");
                return;
            }
            // safeGet may return null, in which case the avatar load is skipped and the text set
            // above still shows.
            RequestManager requestManager = GlideRequestManagerHelper.safeGet(view.itemView);
            if (requestManager != null) {
                requestManager.asBitmap().load(GalleryModel.of(mInfo.getIconUrl()))
                        .apply(sRequestOptions)
                        .into(mIcon);
            }
        }
    }
}
