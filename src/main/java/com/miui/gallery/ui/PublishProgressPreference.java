/*
 * A preference row that shows a progress icon and a publish or unpublish message while progress is
 * switched on. setProgress stores both flags and calls notifyChanged so the row is bound again,
 * and onBindView applies the flags to the views.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;

public class PublishProgressPreference extends Preference {
    private boolean mProgressOn = false;
    private boolean mOpenPublic = false;

    public PublishProgressPreference(Context context) {
        super(context);
        // The layout must contain the views background_progress and set_as_wallpager_message,
        // which onBindView looks up.
        setLayoutResource(R.layout.set_as_wallpaper_preference);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        View progressIcon = view.findViewById(R.id.background_progress);
        progressIcon.setVisibility(mProgressOn ? View.VISIBLE : View.GONE);
        // When progress is off, the message text keeps whatever the layout gives it.
        if (mProgressOn) {
            TextView publishText = (TextView) view.findViewById(R.id.set_as_wallpager_message);
            publishText.setText(mOpenPublic ? R.string.publish : R.string.unpublish);
        }
    }

    public void setProgress(boolean progressOn, boolean openPublic) {
        mProgressOn = progressOn;
        mOpenPublic = openPublic;
        notifyChanged();
    }
}
