package com.miui.gallery.ui.homewidget.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miui.gallery.R;
import com.miui.gallery.cloudcontrol.strategies.OneDriveBannerStrategy.Data.BannerData;
import com.miui.gallery.ui.homewidget.BannerUIModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which of the cloud-configured OneDrive banners answers the backup's state: with fewer than four configured, the
 * two turn-on banners ("1", "2") stand for each other; with four or more, only the banner of the state's own action
 * does; none when nothing matches.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveBannerDataProviderTest {
    @Test
    public void theConfiguredBannerOfTheStateWinsAndTheTurnOnBannersStandForEachOtherWhenFew() {
        OneDriveBannerDataProvider provider = new OneDriveBannerDataProvider();
        List<BannerData> few = Arrays.asList(null, banner("2"), banner("4"));
        BannerUIModel turnOn = provider.exchangeUiData(few, "1");
        assertEquals("2", turnOn.getAction());
        assertEquals("title 2", turnOn.getTitle());
        assertEquals(R.drawable.onedrive_icon, turnOn.getIcon());
        assertEquals(R.drawable.storage_full_icon, provider.exchangeUiData(few, "4").getIcon());
        assertNull(provider.exchangeUiData(few, "3"));

        List<BannerData> all = new ArrayList<>(Arrays.asList(banner("2"), banner("3"), banner("4"), banner("1")));
        BannerUIModel exact = provider.exchangeUiData(all, "1");
        assertEquals("1", exact.getAction());
        assertEquals(R.drawable.storage_near_full_icon, exact.getIcon());
        all.remove(3);
        all.add(banner("0"));
        assertNull(provider.exchangeUiData(all, "1"));
    }

    private static BannerData banner(String action) {
        BannerData data = new BannerData();
        data.action = action;
        data.title = "title " + action;
        data.text = "text " + action;
        data.leftBtn = "later";
        data.rightBtn = "open";
        return data;
    }
}
