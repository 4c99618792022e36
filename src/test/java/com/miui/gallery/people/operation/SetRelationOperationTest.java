/*
 * Stores two people, one already marked as myself, then runs SetRelationOperation on the other
 * from a fragment hosted in a bare FragmentActivity. The operation shows a
 * PeopleRelationSetDialogFragment. The test checks that its list lacks the owner choice, clicks
 * the entry at position 3, waits for the callback, and reads the relation type back from the
 * person's FaceClusterInfo row.
 */
package com.miui.gallery.people.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRelationSetDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Setting a person's relation: the dialog offers the relations (no "myself" once someone is the owner), and the one
 * chosen is stored on the person's cluster and told to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRelationOperationTest {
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

    private static void addPerson(long clusterId, String name, int relationType) {
        // The relation type is written by a separate update after the insert, keyed by clusterId.
        FaceClusterInfo person = DataLayerTestSupport.person(clusterId, name);
        GalleryEntityManager.getInstance().insert(person);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("relationType", relationType);
        GalleryEntityManager.getInstance().update(FaceClusterInfo.class, values, "clusterId = ?",
                new String[]{String.valueOf(clusterId)});
    }

    @Test
    public void theChosenRelationIsStoredOnThePerson() throws Exception {
        // Marking Me as myself is what makes the dialog leave that choice out.
        addPerson(100, "Me", PeopleContactInfo.Relation.myself.getRelationType());
        addPerson(200, "Anna", PeopleContactInfo.Relation.unknown.getRelationType());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        // done::set is the callback; the idle loop below polls until it has been called.
        AtomicReference<PeopleContactInfo.Relation> done = new AtomicReference<>();

        // The operation takes the person as its base does: local id, server id, group (cluster) id, name.
        new SetRelationOperation(fragment, "2", null, "200", "Anna", done::set).doOperation();
        // Idle so the dialog fragment is added and can be found by its TAG.
        shadowOf(Looper.getMainLooper()).idle();
        PeopleRelationSetDialogFragment dialogFragment = (PeopleRelationSetDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag(PeopleRelationSetDialogFragment.TAG);
        assertNotNull(dialogFragment);
        ListView choices = ((AlertDialog) dialogFragment.getDialog()).getListView();
        // The owner is set already: the choices start with "Child".
        assertEquals(6, choices.getCount());
        assertEquals("Child", choices.getItemAtPosition(0));
        // Position 3 is the fourth entry, which the assertions below expect to be friend.
        choices.performItemClick(choices, 3, 3);

        ViewTestSupport.idleUntil(() -> done.get() != null);
        assertEquals(PeopleContactInfo.Relation.friend, done.get());
        // Read back from the entity database to show the choice was stored, not only reported to
        // the callback.
        FaceClusterInfo anna = GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = 200", null).get(0);
        assertEquals(PeopleContactInfo.Relation.friend.getRelationType(), anna.getRelationType());
    }
}
