/*
 * Tests the baby album settings page as a person's page opens it. open calls gotoFillBabyAlbumInfo
 * from a bare page, takes the intent it started, and builds BabyAlbumSettingActivity with it for
 * person "42", named "Mia", with face "f1". finish clicks the page's finish button and polls until
 * the activity finishes, because the album is saved off the main thread. coverFaceOf then reads
 * the face id stored in the new album's extra column. The tests cover the created album and
 * returned id, the nickname dialog, and a picked face replacing "f1" as the cover.
 */
package com.miui.gallery.activity.facebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.FaceManager;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.baby.FindFace2CreateBabyAlbum;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miuix.preference.TextPreference;

/**
 * The baby album settings page opened from a person's album to make a baby album: it shows the baby's name and
 * birthday, the name row asks for a new name, "finish" makes the album and closes the page with its id, and a face
 * picked for the avatar becomes the new album's cover face.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyAlbumSettingPageTest {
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

    private static BabyAlbumSettingActivity open() {
        FragmentActivity personPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The person set gives cluster 5, people id "42", name "Mia", and the count 7 and 0 as
        // they stand. "f1" is the face the page starts with as its avatar.
        FindFace2CreateBabyAlbum.gotoFillBabyAlbumInfo(personPage, new NormalPeopleFaceMediaSet(5, "42", "Mia", 7, 0),
                "f1");
        Intent intent = shadowOf(personPage).getNextStartedActivity();
        return Robolectric.buildActivity(BabyAlbumSettingActivity.class, intent).setup().get();
    }

    private static void finish(BabyAlbumSettingActivity activity) throws InterruptedException {
        activity.findViewById(R.id.finish_fill_baby).performClick();
        // The loop polls at most 100 times, sleeping 50 ms each time, so it waits about 5 s. It
        // gives up without failing, and callers assert isFinishing themselves.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            // Idling after each sleep runs the finish that the save posts back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String coverFaceOf(long albumId) throws Exception {
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase()
                .query("SELECT extra FROM album WHERE _id = " + albumId)) {
            assertTrue(cursor.moveToFirst());
            // The album's extra column holds JSON. Its thumbnail info is itself a JSON string, and
            // the cover's face id is read from its "faceId" key.
            String thumbnailInfo = AlbumDataHelper.parseExtraInfo(cursor.getString(0)).getThumbnailInfo();
            return new JSONObject(thumbnailInfo).getString("faceId");
        }
    }

    @Test
    public void finishMakesTheBabyAlbumOfThePerson() throws Exception {
        BabyAlbumSettingActivity activity = open();
        assertEquals("Mia", activity.mFragment.mBabyNicknamePre.getText().toString());

        finish(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long albumId = shadowOf(activity).getResultIntent().getLongExtra(GalleryIntent.EXTRA_BABY_BABY_ALBUM_LOCAL_ID, -1);
        assertEquals(albumId, FaceManager.queryBabyAlbumByPeopleId("42"));
        // With no face picked, the face passed when opening the page, "f1", becomes the cover.
        assertEquals("f1", coverFaceOf(albumId));
    }

    @Test
    public void theNicknameRowAsksForTheNameAndKeepsIt() {
        BabyAlbumSettingActivity activity = open();
        TextPreference nickname = activity.mFragment.mBabyNicknamePre;
        // The click listener is called directly, without a click on the preference row.
        nickname.getOnPreferenceClickListener().onPreferenceClick(nickname);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.custom_dialog_content);
        assertEquals("Mia", name.getText().toString());
        name.setText("Leo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button writes the edited text back to the row after the main
        // looper runs.
        assertEquals("Leo", nickname.getText().toString());
    }

    @Test
    public void aFacePickedForTheAvatarBecomesTheCover() throws Exception {
        BabyAlbumSettingActivity activity = open();
        activity.findViewById(R.id.change_baby_avatar).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The avatar button starts the face picker by its action. The test answers it below
        // instead of launching it.
        assertEquals(GalleryIntent.ACTION_PICK_FACE, pick.getAction());

        Intent picked = new Intent().putExtra("picked_face_server_id", "f9").putExtra("picked_face_group_id", "7");
        // receiveResult delivers this result to the activity as the answer to the pick intent, so
        // the picked face "f9" replaces "f1" before finish saves the album.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        finish(activity);

        assertEquals("f9", coverFaceOf(FaceManager.queryBabyAlbumByPeopleId("42")));
    }
}
