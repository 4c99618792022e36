/*
 * Drives MamlWidgetUpdater's refresh calls against rows added directly to the custom and recommend
 * widget stores. Each check then reads the broadcasts Robolectric recorded for the application.
 * The stores are not reset here, so each test makes its ids unique with a nanosecond stamp; rows
 * from other tests then never match.
 */
package com.miui.gallery.gallerywidget;

import android.content.Intent;
import android.text.format.DateUtils;

import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A change of media or cards refreshes, through one broadcast, the maml widgets that the widget stores say show
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MamlWidgetRefreshTest {

    /**
     * Collects the widgetIds extra of every recorded broadcast with the maml refresh action, in
     * send order. The list builds up over the whole test, so a later call that sends nothing
     * leaves it unchanged.
     */
    private static List<String> refreshedWidgetIds() {
        List<String> ids = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.miui.gallery.maml.refresh".equals(intent.getAction())) {
                ids.add(intent.getStringExtra("widgetIds"));
            }
        }
        return ids;
    }

    @Test
    public void customWidgetsShowingAChangedMediaAreRefreshedUnlessIdleForAMonth() {
        // The nanosecond value stands in as a media id that no other row in the store lists. It
        // also makes both maml ids unique.
        long media = System.nanoTime();
        String recent = "custom-recent-" + media;
        String idle = "custom-idle-" + media;
        CustomWidgetDBManager store = CustomWidgetDBManager.getInstance();
        store.add(new CustomWidgetDBEntity.Builder().setMamlId(recent)
                .setPicIDList(GalleryWidgetUtils.getDataListString(Arrays.asList("5", String.valueOf(media))))
                .setUpdateTime(System.currentTimeMillis()).build());
        store.add(new CustomWidgetDBEntity.Builder().setMamlId(idle)
                .setPicIDList(GalleryWidgetUtils.getDataListString(Arrays.asList(String.valueOf(media))))
                .setUpdateTime(System.currentTimeMillis() - 31 * DateUtils.DAY_IN_MILLIS).build());

        // Both rows list the changed media, but the idle row's update time is 31 days back. Only
        // the recent row is expected in the single broadcast.
        MamlWidgetUpdater.refreshCustomWidgetById(Arrays.asList(media), "test");

        assertEquals(Arrays.asList(recent), refreshedWidgetIds());
    }

    @Test
    public void recommendWidgetShowsACardUntilItIsReset() {
        long card = System.nanoTime();
        String mamlId = "recommend-" + card;
        RecommendWidgetDBManager store = RecommendWidgetDBManager.getInstance();
        assertTrue(store.add(new RecommendWidgetDBEntity.Builder().setMamlId(mamlId)
                .setUsedCardIdList(GalleryWidgetUtils.convertArrayToString(Arrays.asList(3L, card)))
                .setUpdateTime(System.currentTimeMillis()).build()));

        MamlWidgetUpdater.refreshRecommendWidgetByCard("story", card);
        assertEquals(Arrays.asList(mamlId), refreshedWidgetIds());

        // After the reset the row is expected to no longer list the card. The second refresh must
        // then send nothing, so the count stays at the one broadcast from before.
        assertTrue(store.reset(mamlId, System.currentTimeMillis()));
        MamlWidgetUpdater.refreshRecommendWidgetByCard("story", card);
        assertEquals(1, refreshedWidgetIds().size());
    }
}
