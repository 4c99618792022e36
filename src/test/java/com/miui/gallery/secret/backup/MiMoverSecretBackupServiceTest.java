/*
 * Sets up a Robolectric database with two scanned photos, moves one of them with AddSecretMethod,
 * then binds MiMoverSecretBackupService through a Messenger and sends it message 100 carrying a
 * token. The reply arrives on a main-looper Handler. It must echo the token, count exactly one
 * item and report the byte length of the file that the moved row points to. setUp and tearDown
 * both reset the database and the entity manager, so rows from one test never reach another.
 */
package com.miui.gallery.secret.backup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.provider.cloudmanager.method.cloud.secret.add.AddSecretMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

/** The phone mover binds the secret backup service and asks what the secret album would move. */
@RunWith(RobolectricTestRunner.class)
public class MiMoverSecretBackupServiceTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mContext = RuntimeEnvironment.getApplication();
        // Registers MediaStoreTestProvider under the MediaStore authority, so MediaStore calls
        // made by the code under test land in it.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void backupInfoCountsTheSecretPhotos() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_S.jpg", "2020:01:02 03:04:05");
        // A second photo that is never moved, so a count of 1 shows that only the moved photo is
        // counted.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_K.jpg", "2020:01:03 03:04:05");
        // The photo's id is read from the _id column of its gallery cloud row, then passed to the
        // move as the only source id.
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // Puts the photo in the test media store as well as in the gallery rows before the move
        // runs.
        MediaStoreTestProvider.addFile(mContext.getContentResolver(), photo);
        Bundle extras = new Bundle();
        extras.putLongArray("extra_src_media_ids", new long[]{id});
        new AddSecretMethod().execute(mContext, GalleryDBHelper.getInstance().getWritableDatabase(),
                MediaManager.getInstance(), UUID.randomUUID().toString(), extras);
        // The expected size is read after the move, from whatever file the localFile column of the
        // row in group -1000 now names.
        long secretLength;
        try (Cursor row = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT localFile FROM cloud WHERE localGroupId = -1000")) {
            // The result of moveToFirst is not checked: if the query finds no row, getString
            // throws and the test errors rather than failing an assertion.
            row.moveToFirst();
            secretLength = new File(row.getString(0)).length();
        }

        MiMoverSecretBackupService service = Robolectric.buildService(MiMoverSecretBackupService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        // A one-element array so the reply handler's lambda can hand the reply back to the test
        // body.
        Bundle[] reply = new Bundle[1];
        Message ask = Message.obtain(null, 100);
        Bundle params = new Bundle();
        params.putString("param_msg_token", "t1");
        ask.obj = params;
        // The reply is delivered to a Handler on the main looper; returning true marks the message
        // as handled.
        ask.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            reply[0] = (Bundle) msg.obj;
            return true;
        }));
        messenger.send(ask);
        // Blocks until the handler has stored a reply, so the assertions below never read a null
        // bundle.
        ViewTestSupport.idleUntil(() -> reply[0] != null);

        assertEquals("t1", reply[0].getString("param_msg_token"));
        assertEquals(1, reply[0].getInt("return_data_count"));
        assertEquals(secretLength, reply[0].getLong("return_data_size"));
    }
}
