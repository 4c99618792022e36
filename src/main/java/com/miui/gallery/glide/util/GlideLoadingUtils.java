/*
 * Loads a bitmap synchronously through Glide on a background thread and returns null when the load
 * fails, is interrupted or times out.
 */
package com.miui.gallery.glide.util;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GlideLoadingUtils {
    public static Bitmap blockingLoad(RequestManager manager, Object url, RequestOptions options) {
        // Throws when called on the main thread, because the get call below blocks.
        Util.assertBackgroundThread();
        Bitmap bitmap = null;
        FutureTarget<Bitmap> target = null;
        try {
            target = manager.asBitmap().load(url).apply(options).submit();
            // Waits with no time limit; failures are printed and leave the result null.
            bitmap = target.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that get cleared, so callers higher up can still see the
            // interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            if (target != null) {
                // Runs on every path, so a request still pending after a failure or timeout is
                // cancelled.
                target.cancel(true);
            }
        }
        return bitmap;
    }

    public static Bitmap blockingLoad(RequestManager manager, Object url) {
        Util.assertBackgroundThread();
        Bitmap bitmap = null;
        FutureTarget<Bitmap> target = null;
        try {
            target = manager.asBitmap().load(url).submit();
            // Waits at most two seconds; a timeout gives null just like a failed load.
            bitmap = target.get(2, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            if (target != null) {
                target.cancel(true);
            }
        }
        return bitmap;
    }
}
