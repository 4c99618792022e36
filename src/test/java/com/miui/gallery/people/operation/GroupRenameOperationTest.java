/*
 * Inserts a GroupInfo with local id 300 and hosts a BaseFragment in a bare FragmentActivity. It
 * then runs GroupRenameOperation, which shows a PeopleRenameDialogFragment tagged
 * "GroupRenameOperation". The test reads the prefilled name, types a new one and presses the
 * positive button. It checks that the stored row has the new name and still has its server id.
 */
package com.miui.gallery.people.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRenameDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Renaming a people group: the dialog shows the group's name and the name confirmed is stored on that group. */
@RunWith(RobolectricTestRunner.class)
public class GroupRenameOperationTest {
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
    public void theConfirmedNameIsStoredOnTheGroup() {
        GroupInfo group = new GroupInfo();
        group.setMLocalId("300");
        group.setMName("Family");
        // A server id is set so the test can check that renaming leaves it untouched.
        group.setMGroupServerId("group-300");
        GalleryEntityManager.getInstance().insert(group);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment();
        // commitNow attaches the host fragment at once, before the operation uses its fragment
        // manager.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();

        // The local id and old name match the inserted row; the dialog shows the old name and the
        // save targets local id 300.
        new GroupRenameOperation(fragment, "300", "Family", "Shenzhen", "7", null).doOperation();
        // Idle so the dialog fragment's transaction runs and it can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        PeopleRenameDialogFragment dialogFragment = (PeopleRenameDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("GroupRenameOperation");
        assertNotNull(dialogFragment);
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        EditText input = dialog.findViewById(R.id.edit_text);
        assertEquals("Family", input.getText().toString());
        input.setText("Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle again so work posted by the click runs before the row is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The row is read back by the same local id the operation was given.
        GroupInfo stored = GalleryEntityManager.getInstance().query(GroupInfo.class, "localId = ?", new String[]{"300"}).get(0);
        assertEquals("Trip", stored.getMName());
        assertEquals("group-300", stored.getMGroupServerId());
    }
}
