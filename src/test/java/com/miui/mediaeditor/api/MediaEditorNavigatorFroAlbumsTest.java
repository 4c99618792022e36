/*
 * Builds MediaInfo items from a MatrixCursor shaped like the story album projection, passes them
 * to MediaEditorNavigatorFroAlbums.mapToClipData, and reads back the ClipData. Only the id, sha1,
 * local file and mime type columns are filled; the rest stay null.
 */
package com.miui.mediaeditor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.database.MatrixCursor;

import com.miui.gallery.biz.story.StoryAlbumAdapter;
import com.miui.gallery.biz.story.data.MediaInfo;
import com.miui.gallery.card.model.BaseMedia;
import com.miui.gallery.provider.GalleryOpenProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A story handed to the media editor: its photos as content uris of the open provider, at most 30 of them. */
@RunWith(RobolectricTestRunner.class)
public class MediaEditorNavigatorFroAlbumsTest {

    private static List<BaseMedia> photos(int count) {
        MatrixCursor cursor = new MatrixCursor(StoryAlbumAdapter.PROJECTION);
        // Numbering starts at 1, so item i has id i and file IMG_i.jpg, and the 30th item has id
        // 30.
        for (int i = 1; i <= count; i++) {
            Object[] row = new Object[StoryAlbumAdapter.PROJECTION.length];
            row[StoryAlbumAdapter.COLUMN_ID] = (long) i;
            row[StoryAlbumAdapter.COLUMN_SHA1] = "sha1-" + i;
            row[StoryAlbumAdapter.COLUMN_LOCAL_FILE] = "/storage/emulated/0/DCIM/Camera/IMG_" + i + ".jpg";
            row[StoryAlbumAdapter.COLUMN_MIME_TYPE] = "image/jpeg";
            cursor.addRow(row);
        }
        List<BaseMedia> medias = new ArrayList<>();
        // Each MediaInfo is built from the cursor at its current row.
        while (cursor.moveToNext()) {
            medias.add(new MediaInfo(cursor));
        }
        return medias;
    }

    @Test
    public void theEditorGetsAtMostThirtyPhotosAsContentUris() {
        // 45 photos go in; only the first 30 are expected out, in order.
        ClipData clip = MediaEditorNavigatorFroAlbums.INSTANCE.mapToClipData(photos(45), "image/*");
        assertEquals(30, clip.getItemCount());
        assertEquals("image/*", clip.getDescription().getMimeType(0));
        assertEquals(GalleryOpenProvider.translateToContent("/storage/emulated/0/DCIM/Camera/IMG_1.jpg"),
                clip.getItemAt(0).getUri());
        // The last kept item's intent carries media id 30 in vlog_item_media_id. A missing extra
        // would show up as the default -1.
        assertEquals(30L, clip.getItemAt(29).getIntent().getLongExtra("vlog_item_media_id", -1));
        // An empty list yields null rather than an empty ClipData.
        assertNull(MediaEditorNavigatorFroAlbums.INSTANCE.mapToClipData(Collections.emptyList(), "image/*"));
    }
}
