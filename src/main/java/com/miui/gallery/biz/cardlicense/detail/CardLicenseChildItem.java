/*
 * A MicroThumbGridItem subclass that adds no behaviour of its own and only passes its Context to
 * the parent constructor.
 */
package com.miui.gallery.biz.cardlicense.detail;

import android.content.Context;

import com.miui.gallery.ui.MicroThumbGridItem;

public class CardLicenseChildItem extends MicroThumbGridItem {

    public CardLicenseChildItem(Context context) {
        super(context);
    }

}
