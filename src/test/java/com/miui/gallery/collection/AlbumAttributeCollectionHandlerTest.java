/*
 * Seeds a Card that holds two media sha1s, and a recommend widget entity whose used card list
 * holds that card's id. It then calls AlbumAttributeCollectionHandler.checkJob with one of the
 * card's sha1s. The work thread looper is idled so the queued work runs before the checks. The
 * test expects the widget entity's title to be cleared and a refresh broadcast to name the
 * widget's maml id.
 */
package com.miui.gallery.collection;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miui.gallery.card.Card;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.concurrent.ThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A hide of an album that a story card refers to: the recommend widgets forget what they showed and are
 * refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumAttributeCollectionHandlerTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void hidingAnAlbumOfAStoryResetsAndRefreshesTheRecommendWidgets() {
        Card card = new Card();
        card.setTitle("Weekend");
        card.setCreateTime(System.currentTimeMillis());
        card.setAllMediaSha1s(new ArrayList<>(Arrays.asList("a1", "a2")));
        // The returned card id builds both the maml id and the widget's used card list, which
        // links the widget to this card.
        long cardId = GalleryEntityManager.getInstance().insert(card);
        String mamlId = "recommend-" + cardId;
        RecommendWidgetDBManager store = RecommendWidgetDBManager.getInstance();
        assertTrue(store.add(new RecommendWidgetDBEntity.Builder().setMamlId(mamlId).setTitle("Weekend")
                .setUsedCardIdList(GalleryWidgetUtils.convertArrayToString(Collections.singletonList(cardId)))
                .setUpdateTime(System.currentTimeMillis()).build()));

        // "a2" is one of the card's two sha1s, so the hidden media touches the card that the
        // widget used.
        AlbumAttributeCollectionHandler.checkJob(Collections.singletonList(7L), new HashSet<>(Collections.singletonList("a2")), true);
        // Idling runs whatever checkJob posted to the work thread; without it the assertions would
        // run before the reset.
        shadowOf(ThreadManager.getWorkThreadLooper()).idle();

        assertNull(store.findWidgetEntityByMamlId(mamlId).getTitle());
        List<String> refreshed = new ArrayList<>();
        // Collects the widgetIds extra of every refresh broadcast; one of them must equal this
        // widget's maml id.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.miui.gallery.maml.refresh".equals(intent.getAction())) {
                refreshed.add(intent.getStringExtra("widgetIds"));
            }
        }
        assertTrue(refreshed.contains(mamlId));
    }
}
