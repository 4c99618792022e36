/*
 * Starts HomePageActivity with the photo permissions granted, waits until its pager's second page
 * is a FeaturedFragment, and switches to it with the pager's switch view. Data is seeded
 * beforehand into the gallery database, the entity managers and the gallery info database.
 * Sections are found by their view holder's item type in vertical_recycler_view, and items are
 * found inside each section's item_recycler_view with visible-text predicates. Taps are followed
 * by polling the shadow activity for the next started intent. All state, including the static tap
 * debounce clock, is reset before and after each test.
 */
package com.miui.gallery.ui.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.card.Card;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.cache.AlbumCoversManager;
import com.miui.gallery.ui.HomeContentFragment;
import com.miui.gallery.ui.featured.base.BaseChildItemData;
import com.miui.gallery.ui.featured.base.BaseViewHolder;
import com.miui.gallery.ui.featured.data.FeaturedDataStore;
import com.miui.gallery.ui.featured.type.MultiItemType;
import com.miui.gallery.util.ClickUtils;
import com.miui.gallery.util.GalleryIntent;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Predicate;

/**
 * The featured page as the launcher's home pager shows it (its page 1): a section for each kind of data that is
 * there, under the section's title: the system albums that the start's preload pins, the people that the faces in
 * gallery_sub.db were clustered into, the journeys in gallery_info.db and the stories (cards); an album's long-press
 * menu pins and renames it; the button under them opens their order.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedPageTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        // Background work the page started is awaited before the stores are reset under it.
        DataLayerTestSupport.awaitWorkThread();
        reset();
    }

    private static void reset() throws Exception {
        // A tap within 400 ms of the last one is dropped; the clock starts again with each test.
        java.lang.reflect.Field lastClick = ClickUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        DataLayerTestSupport.resetDatabase();
        // The entity managers and the gallery info store are reset as well, because the people,
        // journey and story sections read from them.
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @Test
    public void theStartPinsTheSystemAlbumsAndThePinnedSectionShowsThem() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");

        HomePageActivity activity = startOnFeaturedPage();
        // awaitInSection returns null after its passes run out, so a missing item fails here
        // rather than at the click.
        View camera = awaitInSection(activity, MultiItemType.STICKY, text("Camera"));
        assertNotNull(camera);

        // A tap on the pinned album opens it.
        ((View) camera.getParent()).performClick();
        // The click went to the title's parent cell; the started intent must be the album detail
        // action for Camera.
        Intent next = awaitStarted(activity);
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, next.getAction());
        assertEquals("Camera", next.getStringExtra("album_name"));
    }

    /** The pinned section's title opens the pinned page (through the launcher's navigator). */
    @Test
    public void thePinnedSectionsTitleOpensThePinnedPage() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        HomePageActivity activity = startOnFeaturedPage();
        View camera = awaitInSection(activity, MultiItemType.STICKY, text("Camera"));
        View section = camera;
        // Climbs from the title to the section's root view, the direct child of
        // vertical_recycler_view, where the section's title_layout lives.
        while (((View) section.getParent()).getId() != R.id.vertical_recycler_view) {
            section = (View) section.getParent();
        }
        assertTrue(section.findViewById(R.id.title_layout).performClick());
        assertEquals("com.miui.gallery.pinned.activity.GalleryPinnedActivity",
                awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void theStartGivesThePinnedAlbumsTheirCoversWithoutWaiting() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File newest = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        // A fresh process: nothing has read the caches yet, the covers wait for their first load.
        java.lang.reflect.Field latch = AlbumCoversManager.class.getDeclaredField("initialCountDown");
        latch.setAccessible(true);
        // The manager's latch is swapped for a new CountDownLatch that the test itself never
        // counts down.
        latch.set(AlbumCoversManager.getInstance(), new java.util.concurrent.CountDownLatch(3));

        HomePageActivity activity = startOnFeaturedPage();
        assertNotNull(awaitInSection(activity, MultiItemType.STICKY, text("Camera")));
        BaseChildItemData camera = null;
        // Reads the pinned data straight from FeaturedDataStore and picks the Camera entry by
        // title.
        for (BaseChildItemData item : FeaturedDataStore.INSTANCE.getDataByType(MultiItemType.STICKY, false, null, true, 10)
                .getData()) {
            if ("Camera".equals(item.getTitle())) {
                camera = item;
            }
        }
        assertNotNull(camera);
        // The first image of the entry must be the newer photo's path.
        assertEquals(newest.getPath(), camera.getImages().get(0));
    }

    @Test
    public void thePeopleSectionShowsThePeopleWithFaces() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        addPerson(100, "Anna");
        addPerson(200, "Ben");
        // Three faces give the first cluster two photos and the second cluster one, so the first
        // cluster is listed first.
        DataLayerTestSupport.addFace(1, first, 100);
        DataLayerTestSupport.addFace(2, second, 100);
        DataLayerTestSupport.addFace(3, second, 200);

        HomePageActivity activity = startOnFeaturedPage();
        // The person with the most faces comes first; a tap opens the person's page.
        View anna = awaitInSection(activity, MultiItemType.PEOPLE_AND_PETS, text("Anna"));
        // Finds the item_recycler_view that holds the very view found above; the == check makes
        // sure it is this section's list.
        RecyclerView people = (RecyclerView) ViewTestSupport.find(activity.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ViewTestSupport.find(v, text("Anna")) == anna
                        && v.getId() == R.id.item_recycler_view);
        assertEquals(2, people.getAdapter().getItemCount());
        ((View) anna.getParent()).performClick();
        Intent next = awaitStarted(activity);
        assertEquals("com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupActivity",
                next.getComponent().getClassName());
        // The cluster id is passed to the person's page as a string extra.
        assertEquals("100", next.getStringExtra("album_group_id"));
        assertEquals("Anna", next.getStringExtra("album_name"));
    }

    @Test
    public void theJourneySectionShowsTheJourneysAndATapOpensOne() throws Exception {
        long beach = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230801_100000.jpg", "2023:08:01 10:00:00");
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        JourneyCollections journey = new JourneyCollections();
        journey.setMLocalCollectionId("qingdao");
        journey.setMName("Qingdao");
        // The journey spans 86400000 ms, which is one day.
        journey.setMStartTime(1690884000000L);
        journey.setMEndTime(1690884000000L + 86400000L);
        journey.setMCoverId(String.valueOf(harbour));
        journey.setMLocalStatus(0);
        // The journey and both member rows are inserted with a single call.
        GalleryInfoEntityManager.getInstance().insert(Arrays.<Entity>asList(journey,
                member("qingdao", beach), member("qingdao", harbour)));

        HomePageActivity activity = startOnFeaturedPage();
        View qingdao = awaitInSection(activity, MultiItemType.JOURNEY, text("Qingdao"));
        // A tap opens the journey's page.
        while (!qingdao.isClickable()) {
            qingdao = (View) qingdao.getParent();
        }
        qingdao.performClick();
        Intent next = awaitStarted(activity);
        assertEquals("com.miui.gallery.biz.journey.ui.detail.JourneyDetailActivity", next.getComponent().getClassName());
        assertEquals("qingdao", next.getBundleExtra("journey_collection_bundle").getString("journey_collection_id"));
    }

    @Test
    public void theStorySectionShowsTheStoriesAndATapOpensOne() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        // The photo's sha1 from its cloud row is what links the card and its cover to the scanned
        // photo.
        String sha1 = DataLayerTestSupport.cloudValue(first, "sha1");
        Card card = new Card();
        card.setTitle("Weekend");
        card.setDescription("June 2024");
        card.setCreateTime(System.currentTimeMillis());
        card.setSelectedMediaSha1s(new java.util.ArrayList<>(Collections.singletonList(sha1)), "test");
        card.setCoverMediaFeatureItems(Collections.singletonList(
                new MediaFeatureItem(0, sha1, null, null, null, "image/jpeg", 0)));
        GalleryEntityManager.getInstance().insert(card);

        HomePageActivity activity = startOnFeaturedPage();
        // Stories show under the TIME item type.
        View weekend = awaitInSection(activity, MultiItemType.TIME, text("Weekend"));
        // A tap opens the story's page.
        while (!weekend.isClickable()) {
            weekend = (View) weekend.getParent();
        }
        weekend.performClick();
        assertEquals("com.miui.gallery.biz.story.detail.StoryDetailActivity",
                awaitStarted(activity).getComponent().getClassName());
    }

    /** A photo deleted to the trash: the delete's change reaches the page, whose albums section counts one less. */
    @Test
    public void aDeleteChangesTheAlbumsSectionsCount() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.class,
                android.provider.MediaStore.AUTHORITY);
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        // Adds the second photo's file to the test media store provider before the page starts.
        com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.addFile(resolver, second);
        HomePageActivity activity = startOnFeaturedPage();
        // The text "2" is the Camera album's count in the albums section.
        assertNotNull(awaitInSection(activity, MultiItemType.PHOTO_ALBUM, text("2")));

        long id = Long.parseLong(DataLayerTestSupport.cloudValue(second, "_id"));
        // deleteById returns the deleted ids, and the first must be the photo's id.
        assertEquals(id, com.miui.gallery.provider.CloudUtils.deleteById(RuntimeEnvironment.getApplication(), 1, 24,
                new long[]{id})[0]);
        // The same section must then show the count "1".
        assertNotNull(awaitInSection(activity, MultiItemType.PHOTO_ALBUM, text("1")));
    }

    /** A screen tall enough for the albums section (a menu shows only over an item that is mostly on screen). */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void anAlbumsLongPressMenuPinsAndRenamesIt() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Trip", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        HomePageActivity activity = startOnFeaturedPage();

        // The pin entry is chosen by its string resource; once pinned, the album must show in the
        // STICKY section.
        albumMenu(activity, "Trip", activity.getString(R.string.operation_force_common));
        assertNotNull(awaitInSection(activity, MultiItemType.STICKY, text("Trip")));

        albumMenu(activity, "Trip", activity.getString(R.string.operation_rename));
        // The rename dialog is a DialogFragment in the featured page's child fragment manager
        // under the tag "FeaturedFragment".
        DialogFragment rename = (DialogFragment) activity.getHomeContentFragment().mContentAdapter.getFragment(1)
                .getChildFragmentManager().findFragmentByTag("FeaturedFragment");
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        ((EditText) dialog.findViewById(R.id.album_name)).setText("Holiday");
        // Confirming with the positive button must bring the new name into the albums section.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(awaitInSection(activity, MultiItemType.PHOTO_ALBUM, text("Holiday")));
    }

    /** The button under the sections says what it does and opens the sections' order. */
    @Test
    public void theCustomizeButtonOpensTheSectionsOrder() throws Exception {
        HomePageActivity activity = startOnFeaturedPage();
        TextView customize = activity.getHomeContentFragment().mContentAdapter.getFragment(1).getView()
                .findViewById(R.id.customize);
        // No data is seeded, and the button still shows with its default-locale text.
        assertEquals("Customize", customize.getText().toString());
        customize.performClick();
        idle();
        // The order dialog is added to the activity's fragment manager, not the page's.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CustomOrderDialogFragment"));
    }

    @Test
    public void aSecondHeaderHolderIsNotTheOneShown() throws Exception {
        HomePageActivity activity = startOnFeaturedPage();
        RecyclerView sections = activity.getHomeContentFragment().mContentAdapter.getFragment(1).getView()
                .findViewById(R.id.vertical_recycler_view);
        RecyclerView.ViewHolder shown = null;
        // Polls up to 200 idles until a holder of type TODAY_OF_YEAR is laid out.
        for (int i = 0; i < 200 && shown == null; i++) {
            idle();
            for (int j = 0; j < sections.getChildCount(); j++) {
                RecyclerView.ViewHolder holder = sections.getChildViewHolder(sections.getChildAt(j));
                if (holder instanceof BaseViewHolder && ((BaseViewHolder<?>) holder).itemType() == MultiItemType.TODAY_OF_YEAR) {
                    shown = holder;
                }
            }
        }
        assertNotNull(shown);

        // A second holder of the same type is created directly through the adapter; its view must
        // have no parent, so it is not the view already shown.
        RecyclerView.ViewHolder second = sections.getAdapter().createViewHolder(sections, MultiItemType.TODAY_OF_YEAR.getType());
        assertNull(second.itemView.getParent());
    }

    /** Taps the item of this title in the long-press menu of the album in the albums section. */
    private static void albumMenu(HomePageActivity activity, String album, String item) throws InterruptedException {
        View view = awaitInSection(activity, MultiItemType.PHOTO_ALBUM, text(album));
        assertNotNull(view);
        // Climbs to the nearest long-clickable ancestor that owns the album's menu.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        // The menu is a popup window, awaited until Robolectric has recorded one.
        ViewTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The entry is found by its visible text inside the popup's content view.
        View entry = ViewTestSupport.find(menu.getContentView(), text(item));
        assertNotNull(entry);
        entry.performClick();
        idle();
    }

    private static void addPerson(long clusterId, String name) {
        FaceClusterInfo person = new FaceClusterInfo(clusterId, new FaceCluster.FaceSubClusterNode[]{
                new FaceCluster().new FaceSubClusterNode(1, new float[]{0.5f})});
        person.setFaceName(name);
        person.setLocalFlag(0);
        GalleryEntityManager.getInstance().insert(person);
    }

    private static JourneyMember member(String id, long mediaId) {
        JourneyMember member = new JourneyMember();
        member.setMLocalCollectionId(id);
        member.setMMediaId(mediaId);
        member.setMLocalStatus(1);
        return member;
    }

    private static Predicate<View> text(String text) {
        // Only visible TextViews whose text equals the given string match; contentEquals also
        // accepts styled text.
        return v -> v instanceof TextView && v.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) v).getText());
    }

    /** The launcher, started with the photo permissions, its pager moved to the featured page by its switch. */
    private static HomePageActivity startOnFeaturedPage() throws InterruptedException {
        // Permissions are granted before the activity is built, so its start already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        HomeContentFragment pager = activity.getHomeContentFragment();
        assertNotNull(pager);
        // Up to 100 idles for the adapter to hold a second page that is a FeaturedFragment.
        for (int i = 0; i < 100 && !(pager.mContentAdapter.getItemCount() > 1
                && pager.mContentAdapter.getFragment(1) instanceof FeaturedFragment); i++) {
            idle();
        }
        assertTrue(pager.mContentAdapter.getFragment(1) instanceof FeaturedFragment);
        // The switch's second child selects page 1, and the assert confirms the pager moved.
        pager.mSwitchView.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.mViewPager.getCurrentItem());
        // What the start itself opened (the permission request) is not what a tap opens.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            idle();
        }
        return activity;
    }

    /** The view that matches in the featured page's section of the type, once the section shows it. */
    private static View awaitInSection(HomePageActivity activity, MultiItemType type, Predicate<View> match)
            throws InterruptedException {
        HomeContentFragment pager = activity.getHomeContentFragment();
        RecyclerView sections = pager.mContentAdapter.getFragment(1).getView().findViewById(R.id.vertical_recycler_view);
        View found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            idle();
            for (int j = 0; j < sections.getChildCount() && found == null; j++) {
                RecyclerView.ViewHolder holder = sections.getChildViewHolder(sections.getChildAt(j));
                if (holder instanceof BaseViewHolder && ((BaseViewHolder<?>) holder).itemType() == type) {
                    // The match is searched only inside the section's item_recycler_view, so the
                    // section's title text cannot satisfy it.
                    found = ViewTestSupport.find(holder.itemView.findViewById(R.id.item_recycler_view), match);
                }
            }
        }
        return found;
    }

    /**
     * Polls up to 100 idles for a started intent and fails if none appears.
     */
    private static Intent awaitStarted(HomePageActivity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 50 ms, running every task due in that time, then
        // sleeps 20 ms of real time so background threads can make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
