/*
 * Picker screen that hosts the card license page inside a back decor titled with the card license
 * album label. The caller's Bundle reaches the screen through newInstance.
 */
package com.miui.gallery.picker.wrapper;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.miui.gallery.R;
import com.miui.gallery.biz.cardlicense.detail.CardLicenseFragment;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.decor.BackDecor;
import com.miui.gallery.picker.decor.Decor;

public class PickerCardLicenseWrapper extends BaseWrapperPickerFragment {
    /**
     * Passes the Bundle through setArguments rather than a constructor, so Android can restore it
     * when it re-creates the fragment.
     */
    public static PickerCardLicenseWrapper newInstance(Bundle args) {
        PickerCardLicenseWrapper wrapper = new PickerCardLicenseWrapper();
        wrapper.setArguments(args);
        return wrapper;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CardLicenseFragment is created here without arguments of its own.
        startFragment(new CardLicenseFragment(), "CardLicenseFragment", false, true);
    }

    @Override
    public Decor onCreateDecor() {
        return new BackDecor(this);
    }

    @Override
    public void updateMainTitle() {
        mDecor.setPickerTitle(getResources().getString(R.string.card_license_album));
    }

    @Override
    public int getThemeRes() {
        // This theme matches the BackDecor returned by onCreateDecor.
        return R.style.GalleryTheme_Picker_BackDecor;
    }
}
