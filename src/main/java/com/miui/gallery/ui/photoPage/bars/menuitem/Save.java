/*
 * Saves the current item through its own save method and reports success or failure in an info
 * dialog once the callback returns.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

public class Save extends BaseMenuItemDelegate {

    public static Save instance(IMenuItem item) {
        return new Save(item);
    }

    public Save(IMenuItem item) {
        super(item);
    }

    @Override
    public void doInitFunction() {
        // Adds nothing to the base initialisation; it only delegates to super.
        super.doInitFunction();
    }

    @Override
    public void onClick(BaseDataItem current) {
        if (!isFunctionInit) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // The callback treats a null or empty result string as failure and anything else as
        // success. For example, a result of "" shows the fail message.
        current.save(mContext, result -> {
            int stringRes = TextUtils.isEmpty(result) ? R.string.photo_page_save_uri_image_fail
                    : R.string.photo_page_save_uri_image_success;
            DialogUtil.showInfoDialog(mContext, mContext.getString(stringRes), null);
        });
    }
}
