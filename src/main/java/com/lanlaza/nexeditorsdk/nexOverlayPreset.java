/*
 * Keeps one set of overlay images for the whole process. The first getOverlayPreset call creates
 * it and starts OverlayLoadTask on the shared thread pool with the application context. Images
 * join the list through registerOverlayImage, and isLoaded turns true only after that task has
 * finished. The list is guarded by the instance's lock, so until isLoaded is true, getIDs and the
 * id lookup see only the images registered so far.
 */
package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lanlaza.kminternal.kinemaster.kmpackage.OverlayLibrary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The overlay images of the app's "overlay" assets, loaded in the background by {@link OverlayLoadTask}. */
public class nexOverlayPreset {
    private static final String TAG = "nexOverlayPreset";
    private static nexOverlayPreset sPreset;

    OverlayLibrary mOverlayLibrary;
    private final List<nexOverlayImage> mImages = new ArrayList<>();
    private AsyncTask mLoadTask;

    private nexOverlayPreset() {
    }

    /** The preset, whose overlays start loading on first use. */
    public static synchronized nexOverlayPreset getOverlayPreset(Context context) {
        if (sPreset == null) {
            sPreset = new nexOverlayPreset();
            // The task is kept so that isLoaded can check its status, and it starts only once
            // because later calls find sPreset already set.
            sPreset.mLoadTask = new OverlayLoadTask(sPreset).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context.getApplicationContext());
        }
        return sPreset;
    }

    /** An image of the overlay whose bitmap is its first resource, decoded from the assets when asked for. */
    nexOverlayImage getOverlayImage(final OverlayLibrary.OverlayInfo info, final int id) {
        // mOverlayLibrary must be set before this call, or this line throws a
        // NullPointerException.
        final Context context = mOverlayLibrary.getContext();
        return new nexOverlayImage(info.id, info.width, info.height, new nexOverlayImage.runTimeMakeBitMap() {
            @Override
            public int getBitmapID() {
                return id;
            }

            @Override
            public Bitmap makeBitmap() {
                // Each call opens and decodes the asset "r0" under the overlay's folder again,
                // since nothing is cached here.
                try (InputStream in = context.getAssets().open(info.path + File.separator + "r0")) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.w(TAG, "overlay " + info.id + " not read", e);
                    // A missing or unreadable asset gives a null bitmap and a warning, not an
                    // exception.
                    return null;
                }
            }

            @Override
            public boolean isAniMate() {
                // For example, a count of 3 marks the image as animated, while a count of 1 does
                // not.
                return info.count > 1;
            }
        });
    }

    synchronized void registerOverlayImage(nexOverlayImage image) {
        mImages.add(image);
    }

    /** Whether the overlays are loaded. */
    public boolean isLoaded() {
        return mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    public synchronized String[] getIDs() {
        String[] ids = new String[mImages.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mImages.get(i).getId();
        }
        return ids;
    }

    /**
     * Scans the images in the order they were registered, so the first one with a matching id
     * wins; an unknown id gives null.
     */
    public synchronized nexOverlayImage getOverlayImage(String id) {
        for (nexOverlayImage image : mImages) {
            if (image.getId().equals(id)) {
                return image;
            }
        }
        return null;
    }
}
