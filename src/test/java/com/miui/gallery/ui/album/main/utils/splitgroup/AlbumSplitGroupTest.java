/*
 * Scans one photo each into a camera, a cloud-owner and an app folder, queries only albums with
 * photos through the repository, and passes them to the split-group mode that
 * AlbumSplitGroupHelper returns, with sorting on and a null comparator. Each group key is printed
 * with its album names in the map's iteration order, so the single assert checks both which group
 * an album falls in and the order of the groups.
 */
package com.miui.gallery.ui.album.main.utils.splitgroup;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The featured page's album row: the scanned albums split into the album page's groups. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSplitGroupTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theAlbumsSplitIntoSystemUserAndOtherAppsGroupsInPageOrder() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Messenger", "chat.jpg", "2022:02:02 10:00:00");
        DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Trip", "trip.jpg", "2022:05:05 10:00:00");
        AbstractAlbumRepository repository = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        // excludeEmptyAlbum limits the input to albums that hold photos.
        List<Album> albums = repository.queryAlbums(new QueryFlagsBuilder().excludeEmptyAlbum().build())
                .blockingFirst().getResult();

        // The mode returns a Flowable, and blockingFirst takes its first result.
        Map<String, List<Album>> groups = AlbumSplitGroupHelper.getSplitGroupMode()
                .splitGroup(albums, true, null).blockingFirst().getGroups();

        List<String> described = new ArrayList<>();
        // The entry order of the returned map is part of what the assert checks.
        for (Map.Entry<String, List<Album>> group : groups.entrySet()) {
            List<String> names = new ArrayList<>();
            for (Album album : group.getValue()) {
                names.add(album.getAlbumName());
            }
            described.add(group.getKey() + names);
        }
        assertEquals("[group_system[Camera], group_user[Trip], group_third[Messenger]]",
                described.toString());
    }
}
