/*
 * Shows an authorization overlay with an icon, a title and one button. Pressing the button removes
 * the overlay and starts an activity on display 0. That activity is a copy of the stored intent
 * aimed at ExternalPhotoPageActivity when CTA checking is on and the intent carries data, and
 * otherwise a main-action intent. newInstance writes the intent and the flag into plain fields,
 * not into the arguments bundle.
 */
package com.miui.gallery.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.activity.ExternalPhotoPageActivity;
import com.miui.gallery.util.logger.DefaultLogger;

public class PermissionOverlayFragment extends Fragment {
    public Intent param;
    public boolean isCheckCta;

    public ImageView ivIcon;
    public TextView tvTitle;
    public Button btnPrimary;

    public static PermissionOverlayFragment newInstance(Intent intent, boolean checkCTA) {
        PermissionOverlayFragment permissionOverlayFragment = new PermissionOverlayFragment();
        permissionOverlayFragment.setIntent(intent);
        permissionOverlayFragment.setCheckCta(checkCTA);
        return permissionOverlayFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_overlay, container, false);
        // When the display reports a cutout, the view is shifted by the cutout's left safe inset
        // and padded from dimension resources; without a cutout, the layout's own margins and
        // padding stay.
        if (getActivity() != null && getActivity().getDisplay() != null && getActivity().getDisplay().getCutout() != null) {
            DisplayCutout cutout = getActivity().getDisplay().getCutout();
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margin.leftMargin = cutout.getSafeInsetLeft();
            view.setLayoutParams(margin);
            view.setPadding(getResources().getDimensionPixelOffset(R.dimen.permission_overlay_padding_left),
                    getResources().getDimensionPixelOffset(R.dimen.permission_overlay_padding),
                    getResources().getDimensionPixelOffset(R.dimen.permission_overlay_padding),
                    getResources().getDimensionPixelOffset(R.dimen.permission_overlay_padding));
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ivIcon = view.findViewById(R.id.iv_icon);
        tvTitle = view.findViewById(R.id.tv_text_title);
        btnPrimary = view.findViewById(R.id.btn_primary);

        ivIcon.setImageResource(R.drawable.ic_rotate_phone);
        tvTitle.setText(R.string.rotating_phone_get_authorization);
        btnPrimary.setText(R.string.rear_screen_cta_authorization_agree_button);

        btnPrimary.setOnClickListener(v -> getCtaAuth());
    }

    public final void getCtaAuth() {
        DefaultLogger.d("PermissionOverlayFragment", "RearScreen ready to launch ExternalPhotoPageActivity");
        // Removal is committed as a scheduled transaction, so the fragment is still attached for
        // the requireActivity calls below.
        removeSelf();

        Intent launchIntent;
        // The copy keeps the original action, data and extras while redirecting the component.
        if (isCheckCta && param.getData() != null) {
            launchIntent = new Intent(param);
            launchIntent.setClass(requireActivity(), ExternalPhotoPageActivity.class);
        } else {
            launchIntent = new Intent(Intent.ACTION_MAIN);
        }

        // Limits resolution to this app's own package, and CLEAR_TOP finishes any activities above
        // an existing instance of the target.
        launchIntent.setPackage(requireActivity().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Launch display id 0 is the platform's default display.
        startActivity(launchIntent, ActivityOptions.makeBasic().setLaunchDisplayId(0).toBundle());
    }

    private void setIntent(Intent intent) {
        param = intent;
    }

    public final void setCheckCta(boolean isCheckCta) {
        this.isCheckCta = isCheckCta;
    }

    private void removeSelf() {
        // Does nothing when the fragment is not attached; commitAllowingStateLoss lets the removal
        // go through even after state has been saved.
        if (!isAdded() || getParentFragmentManager() == null) {
            return;
        }
        getParentFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }
}
