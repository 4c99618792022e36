/*
 * Calls LocalSceneSource.queryBySearchInput directly with a list of hand-built scene tag nodes. A
 * word can match one scene's name and another scene's description, and the test expects a
 * suggestion for each, in list order.
 */
package com.miui.gallery.search.core.source.local;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.card.scenario.SceneName;
import com.miui.gallery.card.scenario.SceneTagNode;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.search.core.suggestion.Suggestion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Searching the scene tags by a typed word. */
@RunWith(RobolectricTestRunner.class)
public class LocalSceneSourceTest {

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

    /**
     * Builds a node whose five name fields all hold the same name, with one description and one
     * photo id. The long id is cast to int because the node's photo set holds Integers.
     */
    private static SceneTagNode scene(int tagId, String name, String description, long photo) {
        return new SceneTagNode(tagId, "/test/" + tagId, 1, new SceneName(name, name, name, name, name), null, null,
                new HashSet<>(Collections.singletonList(description)),
                new HashSet<>(Collections.singletonList((int) photo)), true, true, 0f);
    }

    @Test
    public void everySceneMatchingTheWordGivesItsPhotos() throws Exception {
        long first = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        long second = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_2.jpg", "2024:05:02 10:00:00");
        // The source is built directly with the Robolectric application as its context.
        LocalSceneSource source = new LocalSceneSource(RuntimeEnvironment.getApplication());

        // "Beach" is the first scene's name and the second scene's description, so both scenes
        // match. Each suggestion carries its single photo id as a string.
        List<Suggestion> result = source.queryBySearchInput("Beach", null,
                Arrays.asList(scene(1, "Beach", "Sand", first), scene(2, "Seaside", "Beach", second)));

        assertEquals(2, result.size());
        assertEquals(String.valueOf(first), result.get(0).getSuggestionMediaIds());
        assertEquals(String.valueOf(second), result.get(1).getSuggestionMediaIds());
    }
}
