/*
 * Drives JournalHomeActivity with JournalManager's in-memory cache set either empty or to one
 * journal. With no journal, advancing the main looper shows the empty view and the guide dialog,
 * and destroying the home first shows no guide. With a journal, a JournalHomeJsBridge lists it as
 * JSON and starts JournalEditActivity, whose edit field writes a new title back into the cache.
 * Tear-down empties the cache, so a journal from one test does not reach another.
 */
package com.miui.gallery.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.journal.home.JournalHomeJsBridge;
import com.miui.gallery.journal.model.JournalEntity;
import com.miui.gallery.journal.model.PicEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The journal pages: the home with no journal ends its splash on the empty view and the guide; with a journal,
 * its web page's bridge lists it and opens its editor, where a new title is written into the kept journals.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalPagesTest {

    @After
    public void tearDown() {
        JournalManager.INSTANCE.updateCache(new ArrayList<>());
    }

    @Test
    public void withNoJournalTheHomeShowsItsEmptyViewAndTheGuide() {
        JournalManager.INSTANCE.updateCache(new ArrayList<>());
        JournalHomeActivity activity = Robolectric.buildActivity(JournalHomeActivity.class).setup().get();

        // Advances the paused main looper by 1300 ms, so delayed work posted during set-up, such
        // as ending the splash, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));

        assertEquals(View.GONE, activity.findViewById(R.id.rl_home_splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_home_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_home_loading).getVisibility());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof JournalGuideDialog);
        assertTrue(guide.isShowing());
    }

    @Test
    public void closingTheHomeDuringItsSplashShowsNoGuide() {
        JournalManager.INSTANCE.updateCache(new ArrayList<>());
        ActivityController<JournalHomeActivity> home = Robolectric.buildActivity(JournalHomeActivity.class).setup();

        // The home is destroyed before the clock moves, so the delayed work that then runs must
        // not open the guide.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBridgeOpensAJournalsEditorWhereANewTitleIsKept() throws Exception {
        Map<String, List<PicEntity>> groups = new LinkedHashMap<>();
        groups.put("Morning", new ArrayList<>());
        List<JournalEntity> journals = new ArrayList<>();
        // The 7 here matches the toEditJournal(7) call below; the one group, "Morning", has no
        // photos.
        journals.add(new JournalEntity(7, 1, "Seaside", "A walk by the sea", "Qingdao", "36.06,120.38", false,
                "2024-06-10", 1718020800000L, 1718024400000L, groups));
        JournalManager.INSTANCE.updateCache(journals);
        JournalHomeActivity home = Robolectric.buildActivity(JournalHomeActivity.class).setup().get();
        JournalHomeJsBridge bridge = new JournalHomeJsBridge(home);

        assertTrue(bridge.getJournalListStr().contains("\"title\":\"Seaside\""));
        bridge.toEditJournal(7);
        // The intent that toEditJournal started is reused to build the editor, so the editor
        // receives the same extras.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(JournalEditActivity.class.getName(), started.getComponent().getClassName());

        // The editor is built from the started intent, since Robolectric does not launch the next
        // activity itself.
        JournalEditActivity edit = Robolectric.buildActivity(JournalEditActivity.class, started).setup().get();
        RecyclerView list = edit.findViewById(R.id.rv_edit);
        // The list binds its items after layout, so the looper is run until the edit field exists.
        ViewTestSupport.idleUntil(() -> list.findViewById(R.id.et_edit) != null);
        TextView title = list.findViewById(R.id.tv_title);
        assertEquals("Seaside", title.getText().toString());
        // Searches the whole list for a view with the summary id and this text, rather than taking
        // the first view with that id.
        assertNotNull(ViewTestSupport.find(list, v -> v.getId() == R.id.summary
                && "A walk by the sea".equals(((TextView) v).getText().toString())));

        EditText editor = list.findViewById(R.id.et_edit);
        editor.setText("Sea walk");

        // Setting the text alone, with no save step, already changes the cached journal's title.
        assertEquals("Sea walk", JournalManager.INSTANCE.getJournalList().get(0).getTitle());
    }
}
