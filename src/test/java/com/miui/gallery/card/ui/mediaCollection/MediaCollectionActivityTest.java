/*
 * Opens the media collection page the way its caller does, through a static weak reference to the
 * helper that supplies the collection. Each test resets the database, builds a collection bean
 * from scanned photos, stores the helper and starts the activity. It then idles until the fragment
 * shows the name and one tile per medium.
 */
package com.miui.gallery.card.ui.mediaCollection;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRenameDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The media collection page, opened as its caller opens it: the caller hands the page its helper (the collection's
 * data), then starts MediaCollectionActivity. The page shows the collection's name and a tile per medium.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCollectionActivityTest {

    /**
     * Starts each test on an empty database so that scanned photos get predictable rows.
     */
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The helper slot is static, so it is cleared here; otherwise a later test would find this
        // test's helper.
        MediaCollectionFragmentHelperImp.mHelper = null;
        DataLayerTestSupport.resetDatabase();
    }

    /** The caller's helper: the collection made of the given photos' rows. */
    private static class RowsHelper implements IMediaCollectionFragmentHelper {
        /**
         * The collection returned by getData; the page reads its name and media from it.
         */
        private final MediaCollectionBean mBean;

        RowsHelper(MediaCollectionBean bean) {
            mBean = bean;
        }

        /**
         * The rename, delete, relationship, menu and setting hooks do nothing, because this test
         * only checks what is shown.
         */
        @Override
        public void setRenamemListener(PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener) {
        }

        @Override
        public void setDeleteMediaIds(long[] mediaIds) {
        }

        @Override
        public void setRelationShip(MutableLiveData<String> relationShip) {
        }

        @Override
        public void initMenuItem(Menu item) {
        }

        @Override
        public void initSetting(BaseFragment fragment) {
        }

        @Override
        public MutableLiveData<Boolean> getIsFaceMode() {
            // Returns a new LiveData holding false on each call, so the page never sees face mode.
            return new MutableLiveData<>(false);
        }

        @Override
        public int getMenuResId() {
            return R.menu.face_page_action_menu;
        }

        @Override
        public MediaCollectionBean getData() {
            return mBean;
        }
    }

    @Test
    public void showsTheCollectionsNameAndItsTiles() throws Exception {
        MediaCollectionBean bean = new MediaCollectionBean();
        bean.name = "Trip";
        bean.albumType = "GROUP";
        bean.mediaList = new ArrayList<>();
        bean.sliderDatas = new ArrayList<>();
        // Two photos, one per day, each scanned into the database so that it has a real row id.
        for (String day : new String[]{"10", "11"}) {
            File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_202406" + day + "_090000.jpg",
                    "2024:06:" + day + " 09:00:00");
            MediaCollectionInfo info = new MediaCollectionInfo();
            // The media id is the _id of the scanned photo's row, which ties the tile to that row.
            info.mediaId = DataLayerTestSupport.cloudValue(photo, "_id");
            info.localFile = photo.getPath();
            info.mediaType = "image/jpeg";
            bean.mediaList.add(info);
        }
        // Kept in a local variable so the helper stays strongly reachable while the weak reference
        // is in use, up to the final assertion.
        RowsHelper helper = new RowsHelper(bean);
        MediaCollectionFragmentHelperImp.mHelper = new WeakReference<>(helper);

        // setup() runs create, start and resume, so the fragment is attached before the polling
        // begins.
        MediaCollectionActivity activity = Robolectric.buildActivity(MediaCollectionActivity.class).setup().get();
        MediaCollectionFragment[] page = new MediaCollectionFragment[1];
        // Loading is asynchronous. The loop searches the fragments again on each poll, because the
        // page may not have been added yet.
        ViewTestSupport.idleUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MediaCollectionFragment) {
                    page[0] = (MediaCollectionFragment) fragment;
                }
            }
            // Ready only when both tiles are bound and the title shows the bean's name.
            return page[0] != null && page[0].mTileAdapter != null && page[0].mTileAdapter.getItemCount() == 2
                    && "Trip".contentEquals(page[0].dataBinding.titleName.getText());
        });
        // Tile index 1 maps to the second medium's local file, so the bind order follows
        // mediaList.
        assertEquals(bean.mediaList.get(1).localFile, page[0].viewModel.getBindImagePath(1));
        assertEquals(2, page[0].dataBinding.grid.getAdapter().getItemCount());
        // The view model holds the very helper instance placed in the static slot, not a copy of
        // its data.
        assertEquals(helper, page[0].viewModel.getHelper());
    }
}
