/*
 * Drives SearchActivity under Robolectric from the home page's icon through queries, results,
 * choice-mode actions, history and the external query provider. Each test scans photos into the
 * gallery database and usually calls installAiCore, which installs a package and registers
 * FakeAiCoreIndex, whose search matches the query against file paths. Tests start the activity
 * with a "query" extra through start(). They then poll with ViewTestSupport.idleUntil until the
 * adapters or views show the expected state. tap, mediaResults and actionMenu work the result grid
 * and the choice-mode menu, and history reads the saved search titles, newest first. setUp and
 * tearDown reset the database, the entity manager, the history table and the AI-core check time,
 * so no test depends on another's state.
 */
package com.miui.gallery.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.AlbumDetailActivity;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.navigationpage.NavigationFragment;
import com.miui.gallery.search.resultpage.SearchResultMediaView;
import com.miui.gallery.search.suggestionpage.SearchResultMultiChoiceHelper;
import com.miui.gallery.search.suggestionpage.SuggestionFragment;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.featured.view.AiProgressTipView;
import com.miui.gallery.ui.photoPage.bars.TopBarCloudSpaceUtil;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The search page as the home's search icon opens it: a date finds its day's photos (the result
 * banner), a query that finds nothing shows the page's empty state, a result of the AI-core index
 * opens the photo page over the results, a search that was opened stays in the history until
 * it is cleared, and the page tells how far the AI core's analysis is.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * The authority FakeAiCoreIndex is registered under in installAiCore.
     */
    private static final String AI_CORE = "com.xiaomi.aicr.provider.NLSCapabilityProvider";

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        // Both media read permissions are granted before any activity is built, on every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        // A null selection deletes every history row, so history assertions start from an empty
        // table.
        RuntimeEnvironment.getApplication().getContentResolver().delete(SearchContract.History.URI, null, null);
        recheckAiCore();
    }

    @After
    public void tearDown() throws Exception {
        // Waiting for the work thread first lets queued work finish before the tables are cleared
        // underneath it.
        DataLayerTestSupport.awaitWorkThread();
        RuntimeEnvironment.getApplication().getContentResolver().delete(SearchContract.History.URI, null, null);
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        recheckAiCore();
    }

    /** The AI-core support is kept for five minutes: each test asks afresh. */
    private static void recheckAiCore() throws Exception {
        // The private field is reached by reflection and set on the singleton INSTANCE. A zero
        // time makes the last check look as old as possible, so the next support query is made
        // afresh.
        Field last = AiCoreSupportHelper.class.getDeclaredField("mLastCheckSupportAiClipTime");
        last.setAccessible(true);
        last.setLong(AiCoreSupportHelper.INSTANCE, 0L);
    }

    @Test
    public void theHomeSearchIconOpensTheSearchPage() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View icon = null;
        // Polls at most 40 rounds of idling the main looper and sleeping 20 ms, about 800 ms of
        // sleeping in all, until the search icon has been inflated.
        for (int i = 0; i < 40 && icon == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            icon = home.findViewById(R.id.iv_search);
            Thread.sleep(20);
        }
        assertNotNull(icon);
        View clickable = icon;
        // Climbs from the icon to the nearest ancestor that has a click listener, and clicks that
        // view.
        while (!clickable.hasOnClickListeners()) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        // Under Robolectric the click only records the started intent, so the search page is then
        // built from that recorded intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no query the navigation page is shown and the suggestion page is hidden.
        assertEquals(View.VISIBLE, search.getNavigationFragment().getView().getVisibility());
        assertEquals(View.GONE, search.getSuggestionFragment().getView().getVisibility());
    }

    @Test
    public void aDateFindsItsPhotosAndANonMatchingQueryShowsTheEmptyState() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2023.jpg", "2023:05:01 10:00:00");
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_2024.jpg", "2024:05:01 10:00:00");
        // A year query: only the first of the two scanned photos is from 2023, and the first
        // adapter item must be the result banner.
        SearchActivity activity = start("2023年");
        SuggestionFragment result = activity.getSuggestionFragment();
        ViewTestSupport.idleUntil(() -> result.getAdapter() != null && result.getAdapter().getItemCount() > 0);
        Suggestion banner = result.getAdapter().getAllData().get(0);
        assertEquals(SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER, banner.getSectionType());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // A query that matches no photo; the wait ends only once the adapter is empty and the
        // empty view is visible.
        activity.getSearchInput().setText("qqqqzzzz");
        activity.runQuery();
        ViewTestSupport.idleUntil(() -> result.getAdapter().getItemCount() == 0
                && activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTapOnTheDayBannerOpensTheAlbumPageOfItsPhotos() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2023.jpg", "2023:05:01 10:00:00");
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_2024.jpg", "2024:05:01 10:00:00");
        SearchActivity activity = start("2023年");
        // A one-element array lets the lambda store the view it finds for use after the wait.
        View[] title = new View[1];
        // The banner's title is recognised as a shown title view whose text equals the query.
        ViewTestSupport.idleUntil(() -> (title[0] = ViewTestSupport.find(activity.getWindow().getDecorView(),
                v -> v.getId() == R.id.title && v.isShown() && "2023年".contentEquals(((TextView) v).getText())))
                != null);
        View banner = title[0];
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        banner.performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        // The class is checked through queryIntentActivities, which resolves the intent as the
        // package manager would, rather than by reading a component from it.
        assertEquals(AlbumDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(album, 0).get(0).activityInfo.name);

        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, album).setup().get();
        RecyclerView[] grid = new RecyclerView[1];
        ViewTestSupport.idleUntil(() -> (grid[0] = page.findViewById(R.id.grid)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0);
        // The day's header and its one photo.
        assertEquals(2, grid[0].getAdapter().getItemCount());
    }

    @Test
    public void anAiCoreResultOpensThePhotoPageAndTheSearchIsKeptInTheHistory() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2024:05:01 10:00:00");
        // The gallery row's _id, which the AI-core result, the photo page's selection args and its
        // load key must all carry.
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // Installed before the activity starts, so the search page already finds the AI core when
        // it queries.
        installAiCore();
        SearchActivity activity = start("Trip");
        SuggestionFragment result = activity.getSuggestionFragment();
        RecyclerView list = activity.findViewById(R.id.photo_list);
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(list, v -> v instanceof SearchResultMediaView) != null);
        SearchResultMediaView media = ViewTestSupport.find(list, v -> v instanceof SearchResultMediaView);
        // The cell's suggestion carries exactly this one id as its media ids.
        assertEquals(String.valueOf(id), media.getSuggestion().getSuggestionMediaIds());

        // A plain tap (hold false), which opens the photo page rather than starting the choice
        // mode.
        tap(list, media, false);
        Intent photoPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalPhotoPageActivity.class.getName(), photoPage.getComponent().getClassName());
        assertEquals(String.valueOf(id), photoPage.getStringArrayExtra(PhotoPageIntent.EXTRA_PHOTO_SELECTION_ARGS)[0]);
        ImageLoadParams params = photoPage.getParcelableExtra(PhotoPageIntent.EXTRA_IMAGE_LOAD_PARAMS);
        assertEquals(id, params.getKey());

        // The search is kept: the navigation page shows it once the query is emptied.
        ViewTestSupport.idleUntil(() -> history().contains("Trip"));
        // Emptying the input and running the query brings back the navigation page, where the
        // history section lives.
        activity.getSearchInput().setText("");
        activity.runQuery();
        NavigationFragment navigation = activity.getNavigationFragment();
        ViewTestSupport.idleUntil(() -> navigation.getAdapter().getAllData().stream().anyMatch(s ->
                s.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_HISTORY));
        // Beyond the section being in the adapter, a shown TextView in the list must contain the
        // saved title.
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(activity.findViewById(R.id.list), v ->
                v instanceof TextView && ((TextView) v).getText().toString().contains("Trip")) != null);

        // Clearing it empties the history and takes the section off the page.
        navigation.getViewModel().onClickClearHistory();
        // The wait covers both sides: the provider's history rows and the navigation adapter's
        // history section.
        ViewTestSupport.idleUntil(() -> history().isEmpty() && navigation.getAdapter().getAllData().stream().noneMatch(s ->
                s.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_HISTORY));
    }

    /** While the AI core analyses the photos (40% done), the navigation page ends with the analysis tip. */
    @Test
    public void theNavigationPageShowsTheAnalysisTipWhileTheAiCoreAnalyses() throws Exception {
        // Network access is allowed before the page opens in this test.
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        installAiCore();
        // An empty query opens on the navigation page, where the tip is looked for.
        SearchActivity activity = start("");
        AiProgressTipView[] tip = new AiProgressTipView[1];
        ViewTestSupport.idleUntil(() -> (tip[0] = ViewTestSupport.find(activity.findViewById(R.id.list),
                v -> v instanceof AiProgressTipView)) != null && tip[0].isShown() && tip[0].mText.length() > 0);
        // The 40 comes from FakeAiCoreIndex answering get_progress with progress 40.
        assertEquals("Analysing photos: 40%", tip[0].mText.getText().toString());
    }

    @Test
    public void anotherAppAsksTheSearchProviderAndGetsTheSameLocalResults() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2024:05:01 10:00:00");
        installAiCore();
        // The query parameter is a JSON object whose body is the search text; the limit is passed
        // as a separate parameter.
        Uri uri = SearchContract.ExternalQuery.URI.buildUpon()
                .appendQueryParameter(SearchContract.ExternalQuery.PARAM_QUERY,
                        "{\"body\":\"Trip\",\"client\":\"com.example\",\"query_id\":\"q1\",\"session_id\":\"s1\"}")
                .appendQueryParameter(SearchContract.ExternalQuery.PARAM_LIMIT, "10")
                .build();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            String json = cursor.getString(0);
            // The first column of the first row is a JSON string, and it must contain the photo's
            // row id.
            assertTrue(json, json.contains(DataLayerTestSupport.cloudValue(photo, "_id")));
            // appendPath encodes the whole file path as one segment, so the expected uri holds the
            // path with its slashes escaped.
            Uri file = Uri.parse("content://com.miui.gallery.search").buildUpon().appendPath(photo.getPath()).build();
            assertTrue(json, json.contains(file.toString()));
            // The result's file opens through the provider.
            try (android.os.ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver()
                    .openFileDescriptor(file, "r")) {
                // Opening the uri read-only gives a descriptor whose size equals the photo file's
                // length.
                assertEquals(photo.length(), fd.getStatSize());
            }
        }
    }

    @Test
    public void aRepeatedSearchIsKeptOnceAndNewestFirst() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting Beach, Trip, Beach leaves the two titles [Beach, Trip]: the repeated title is
        // kept once, and its latest insert puts it first.
        for (String title : new String[]{"Beach", "Trip", "Beach"}) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            resolver.insert(SearchContract.History.URI, values);
        }
        assertEquals(java.util.Arrays.asList("Beach", "Trip"), history());
        // The selection matches the Beach title, so only Trip is left.
        resolver.delete(SearchContract.History.URI, "(title= ?)", new String[]{"Beach"});
        assertEquals(java.util.Collections.singletonList("Trip"), history());
        assertFalse(history().contains("Beach"));
    }

    @Test
    public void aLongPressedResultStartsTheChoiceModeAndDeleteRunsOnTheCheckedResults() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2024:05:01 10:00:00");
        File second = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_2.jpg", "2024:05:02 10:00:00");
        // The media store authority is served by MediaStoreTestProvider for this test.
        Robolectric.setupContentProvider(com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.class,
                android.provider.MediaStore.AUTHORITY);
        // The trash takes a file through the media store, as on a device.
        for (File file : new File[]{first, second}) {
            // Both photos are entered into that provider, so the deletion of either one can go
            // through it.
            com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.addFile(
                    RuntimeEnvironment.getApplication().getContentResolver(), file);
        }
        installAiCore();
        SearchActivity activity = start("Trip");
        SuggestionFragment result = activity.getSuggestionFragment();
        RecyclerView list = activity.findViewById(R.id.photo_list);
        // Waits until exactly two result cells are laid out, in the grid's order.
        List<SearchResultMediaView> media = mediaResults(list, 2);

        // A held press starts the choice mode and checks only the pressed cell.
        tap(list, media.get(0), true);
        SearchResultMultiChoiceHelper helper = result.getMultiChoiceHelper();
        assertTrue(helper.isInActionMode());
        assertTrue(media.get(0).isChecked());
        assertFalse(media.get(1).isChecked());
        // A tap in the choice mode checks or unchecks; it opens no photo.
        tap(list, media.get(1), false);
        assertTrue(media.get(1).isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(list, media.get(1), false);
        assertFalse(media.get(1).isChecked());
        // Neither tap in the choice mode started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The confirmed deletion runs on the checked result and ends the choice mode.
        boolean firstChecked = DataLayerTestSupport.cloudValue(first, "_id")
                .equals(media.get(0).getSuggestion().getSuggestionMediaIds());

        // The delete item is run straight through the action mode's menu, taken from the helper by
        // reflection.
        assertTrue(actionMenu(helper).performIdentifierAction(R.id.delete, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the delete confirmation; its positive button confirms it.
        miuix.appcompat.app.AlertDialog confirm = (miuix.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(() -> !helper.isInActionMode());
        // The unchecked file is still there and the checked one is gone.
        assertTrue((firstChecked ? second : first).exists());
        assertFalse((firstChecked ? first : second).exists());
    }

    @Test
    public void sendSharesTheCheckedResultAtItsPlaceAmongAllResults() throws Exception {
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2024:05:01 10:00:00");
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_2.jpg", "2024:05:02 10:00:00");
        installAiCore();
        SearchActivity activity = start("Trip");
        RecyclerView list = activity.findViewById(R.id.photo_list);
        List<SearchResultMediaView> media = mediaResults(list, 2);

        // A long press on the second cell checks only that result.
        tap(list, media.get(1), true);
        assertTrue(actionMenu(activity.getSuggestionFragment().getMultiChoiceHelper())
                .performIdentifierAction(R.id.action_send, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries both results. The start position 1 is the index of the checked
        // result among them: the second of two cells.
        assertEquals(2, chooser.getParcelableArrayListExtra("com.miui.gallery.ADDITIONAL_CONTENT").size());
        assertEquals(1, chooser.getIntExtra("com.miui.gallery.CURSOR_START_POS", -1));
    }

    @Test
    public void addToAlbumCopiesTheCheckedResultsIntoThePickedAlbum() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        // Scanned into a folder named Beach, so the album picker lists a Beach entry to pick.
        File beach = DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Beach", "beach.jpg", "2022:05:05 10:00:00");
        installAiCore();
        // The query matches only the Camera photo's path in FakeAiCoreIndex, so exactly one result
        // is expected.
        SearchActivity activity = start("Camera");
        SuggestionFragment result = activity.getSuggestionFragment();
        RecyclerView list = activity.findViewById(R.id.photo_list);
        SearchResultMediaView media = mediaResults(list, 1).get(0);

        tap(list, media, true);
        SearchResultMultiChoiceHelper helper = result.getMultiChoiceHelper();
        assertTrue(actionMenu(helper).performIdentifierAction(R.id.add_to_album, 0));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        android.widget.ListAdapter albums = picker.getListView().getAdapter();
        int pick = -1;
        // Keeps the index of the last item titled Beach; it stays -1 when there is none, which the
        // assertion then rejects.
        for (int i = 0; i < albums.getCount(); i++) {
            if ("Beach".contentEquals((CharSequence) albums.getItem(i))) {
                pick = i;
            }
        }
        assertTrue(pick >= 0);
        shadowOf(picker).clickOnItem(pick);
        // The copy is expected in the Beach folder under the same file name. The original must
        // also still exist, so the photo is copied rather than moved.
        File copy = new File(beach.getParentFile(), photo.getName());
        ViewTestSupport.idleUntil(() -> copy.isFile() && !helper.isInActionMode());
        assertTrue(photo.isFile());
    }

    @Test
    public void aBurstIsOneResultAndOpensThePhotoPageFoldedInTheResultsOrder() throws Exception {
        // Three files with burst names a second apart, plus one other photo. The grid shows two
        // cells: the three burst photos fold into one.
        for (int i = 1; i <= 3; i++) {
            DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1_BURST" + i + ".jpg", "2024:05:01 10:00:0" + i);
        }
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_2.jpg", "2024:05:02 10:00:00");
        installAiCore();
        SearchActivity activity = start("Trip");
        RecyclerView list = activity.findViewById(R.id.photo_list);
        List<SearchResultMediaView> media = mediaResults(list, 2);
        // Either cell may hold the burst, so its index is found rather than assumed.
        int burst = ((MediaItemSuggestion) media.get(0).getSuggestion()).isBurst() ? 0 : 1;
        assertTrue(((MediaItemSuggestion) media.get(burst).getSuggestion()).isBurst());

        tap(list, media.get(burst), false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class, intent).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0 && fragment.getCurrentItem() != null);
        // The photo page has the two results, and its current item groups all three burst photos.
        assertEquals(2, fragment.getCount());
        assertEquals(3, fragment.getCurrentItem().getBurstGroup().size());
        // The page is left without its purchase receiver registered once the test ends.
        TopBarCloudSpaceUtil.getInstance().unRegisterPurchaseReceiver(page);
    }

    /** The result page's media cells once {@code count} are shown, in the grid's order. */
    private static List<SearchResultMediaView> mediaResults(RecyclerView list, int count) throws Exception {
        List<SearchResultMediaView> media = new ArrayList<>();
        ViewTestSupport.idleUntil(() -> {
            // The list is rebuilt on every poll, so cells seen in earlier rounds are not counted
            // twice.
            media.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof SearchResultMediaView) {
                    media.add((SearchResultMediaView) list.getChildAt(i));
                }
            }
            // Only children laid out at that moment count. The wait ends when exactly count cells
            // are present.
            return media.size() == count;
        });
        return media;
    }

    /** A finger on the cell: a tap, or a press held past the long-press time. */
    private static void tap(RecyclerView list, View cell, boolean hold) {
        // The cell's left and top are relative to the list, so the centre computed here is in the
        // coordinates the list's touch events use.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // Holding one second of main-looper time between down and up makes the press a long
            // press.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        long up = android.os.SystemClock.uptimeMillis();
        // The up event reuses the down time, so both events belong to one gesture; idling
        // afterwards runs the click or long-press handlers.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The choice mode's menu (send, produce, add to album, delete). */
    private static android.view.Menu actionMenu(SearchResultMultiChoiceHelper helper) throws Exception {
        // The helper's private mActionMode is read by reflection, so the choice mode has to be
        // started first.
        Field mode = SearchResultMultiChoiceHelper.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        return ((android.view.ActionMode) mode.get(helper)).getMenu();
    }

    private static List<String> history() {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                SearchContract.History.URI, new String[]{"title"}, null, null, "timestamp DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    private static SearchActivity start(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // The search text travels in the "query" extra. setup drives the activity to resumed, and
        // the idle runs the work it posted.
        intent.putExtra("query", query);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The AI service app with its search index: it finds the photos whose path holds the query. */
    private static void installAiCore() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        // The package is installed under the package name the gallery looks for the AI core by.
        info.packageName = "com.xiaomi.aicr";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.xiaomi.aicr";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Calls and queries to the AI core's authority now reach FakeAiCoreIndex.
        Robolectric.setupContentProvider(FakeAiCoreIndex.class, AI_CORE);
    }

    /** The AI-core index: supported and migrated, 40% of the photos analysed; a search finds the gallery's files
     * whose path holds it. */
    public static class FakeAiCoreIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // is_support answers with both migration flags true and Status 0, and get_progress
            // with 40. Any other method gets an empty bundle.
            if ("is_support".equals(method)) {
                result.putBoolean("is_support_migrate", true);
                result.putBoolean("is_migrated", true);
                result.putInt("Status", 0);
            } else if ("get_progress".equals(method)) {
                result.putInt("progress", 40);
            }
            return result;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row per matching gallery file, each with frame 0, appScore 0.9 and recall 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{"filepath", "frame", "appScore", "recall"});
            try (Cursor media = getContext().getContentResolver().query(
                    com.miui.gallery.provider.GalleryContract.Cloud.CLOUD_URI, new String[]{"localFile"},
                    "localFile LIKE ?", new String[]{"%" + selection + "%"}, null)) {
                while (media != null && media.moveToNext()) {
                    cursor.addRow(new Object[]{media.getString(0), 0L, 0.9, 0L});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining provider methods do nothing; the tests only use call and query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
