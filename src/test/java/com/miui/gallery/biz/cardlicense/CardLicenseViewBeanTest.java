package com.miui.gallery.biz.cardlicense;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.R;
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The name that the card licence page shows for a kind: a system kind (is_system 1) shows the
 * title of its kind, a kind that the user made shows the name it was given even when that name is
 * a system kind's, and a system row whose name no kind knows shows the stored name.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLicenseViewBeanTest {

    private static CardLicenseViewBean bean(String name, int isSystem) {
        return new CardLicenseViewBean(1L, name, isSystem, null, 0, new ArrayList<>());
    }

    @Test
    public void systemKindsShowTheirTitleAndOtherKindsTheirStoredName() {
        String idCard = RuntimeEnvironment.getApplication().getString(R.string.id_card);
        String bankCard = RuntimeEnvironment.getApplication().getString(R.string.bank_card);

        assertEquals(idCard, bean("id_card", 1).getDisplayName());
        assertEquals(bankCard, bean("bank_card", 1).getDisplayName());
        assertEquals("id_card", bean("id_card", 0).getDisplayName());
        assertEquals("membership", bean("membership", 1).getDisplayName());
    }
}
