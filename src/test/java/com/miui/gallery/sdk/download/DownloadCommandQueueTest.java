/*
 * Builds DownloadCommandQueue directly, using thumbnail commands whose keys come from distinct
 * cloud URIs, and walks put, pollToExecute, cancel and contains through a single queue. With the
 * arguments 2 and 3, batches come out two at a time and at most three commands stay pending, as
 * the assertions show. The second test attaches a listener to the item and checks that a cancel
 * which gives up calls onDownloadCancel with the item's URI.
 */
package com.miui.gallery.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.net.Uri;

import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.listener.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The download executors' queue: a download asked for first jumps the queue, the executor takes the pending ones in
 * batches, a key already running is not queued again, a cancelled one that is kept goes back to the end and one
 * that is given up stays cancelled; the queue holds no more than its size.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCommandQueueTest {
    private final Account mAccount = new Account("10086", "com.xiaomi");

    private DownloadCommand command(int id) {
        // Each id gives its own URI and so its own key, while a second command for the same id
        // shares that key.
        return new DownloadCommand(mAccount, new DownloadItem.Builder()
                .setUri(Uri.parse("content://com.miui.gallery.cloud.provider/gallery_cloud/" + id))
                .setType(DownloadType.THUMBNAIL).build());
    }

    private static List<String> keys(List<DownloadCommand> commands) {
        List<String> keys = new ArrayList<>();
        for (DownloadCommand command : commands) {
            keys.add(command.getKey());
        }
        return keys;
    }

    @Test
    public void theExecutorTakesBatchesTheFirstAskedFirstAndCancelsAsItIsTold() {
        DownloadCommandQueue queue = new DownloadCommandQueue(2, 3, "test", null);
        DownloadCommand one = command(1), two = command(2), three = command(3), four = command(4);

        assertEquals(2, queue.put(Arrays.asList(one, two), false));
        // With the flag true, three goes ahead of one and two.
        assertEquals(1, queue.put(three, true));
        List<DownloadCommand> batch = new ArrayList<>();
        assertEquals(0, queue.pollToExecute(batch));
        // The batch takes two commands from the front: three, then one.
        assertEquals(Arrays.asList(three.getKey(), one.getKey()), keys(batch));

        // A new command for id 3 has the same key as three, which is already running, so nothing
        // is queued.
        assertEquals(0, queue.put(command(3), true));
        // The count of three covers one and three, already taken, plus two, still pending.
        assertEquals(3, queue.getAllCommandCount());

        // With false, one is kept: it goes back to the queue, so contains still finds it.
        assertTrue(queue.cancel(one.getKey(), false));
        assertTrue(queue.contains(one.getKey()));
        assertTrue(queue.cancel(two.getKey(), true));
        assertFalse(queue.contains(two.getKey()));
        assertEquals(DownloadItem.STATUS_CANCEL, two.getItem().getStatus());

        // Put with the flag true, four, 5 and 6 go to the front; the queue then holds three
        // pending, its limit.
        queue.put(Arrays.asList(four, command(5), command(6)), true);
        assertEquals(3, queue.getPengdingSize());
        batch.clear();
        queue.pollToExecute(batch);
        // The batch takes two from the front: four, then 5.
        assertEquals(Arrays.asList(four.getKey(), command(5).getKey()), keys(batch));
    }

    @Test
    public void aCancelThatGivesUpTellsTheListener() {
        List<Uri> cancelled = new ArrayList<>();
        DownloadCommand command = new DownloadCommand(mAccount, new DownloadItem.Builder()
                .setUri(Uri.parse("content://com.miui.gallery.cloud.provider/gallery_cloud/7"))
                .setType(DownloadType.THUMBNAIL).setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadCancel(Uri uri, DownloadType type) {
                        cancelled.add(uri);
                    }
                }).build());
        DownloadCommandQueue queue = new DownloadCommandQueue(2, 3, "test", null);
        queue.put(command, false);

        // Giving up removes the command and fires onDownloadCancel once, with the item's URI.
        assertTrue(queue.cancel(command.getKey(), true));
        assertEquals(Arrays.asList(command.getItem().getUri()), cancelled);
    }
}
