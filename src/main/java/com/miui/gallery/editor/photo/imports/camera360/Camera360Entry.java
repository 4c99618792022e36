/*
 * Applies a saved list of effect entries to a bitmap synchronously. Each entry becomes an SDK
 * effect with its matching parameter, one preview runs, and the calling thread waits for its
 * callback. The core is created per call and destroyed in finally, and onRelease clears the
 * context so later apply calls return null.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.core.Metadata;
import com.miui.gallery.util.Log;

import java.util.List;

import us.renbenix.edit.sdk.core.IPGEditCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

public class Camera360Entry extends DraftManager.Entry {
    private static final String TAG = "Camera360Entry";

    private Context mContext;
    private List<Metadata> mData;
    /**
     * Index-aligned with mData: parameter i belongs to entry i.
     */
    private List<Object> mParams;

    public Camera360Entry(Context context, List<Metadata> data, List<Object> params) {
        mContext = context;
        mData = data;
        mParams = params;
    }

    @Override
    protected Bitmap apply(Bitmap source) {
        if (mContext == null) {
            Log.i(TAG, "Entry is released, abort");
            return null;
        }

        PGEditCoreAPI core = new PGEditCoreAPI(mContext);
        try {

        if (mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                // Every entry must implement Camera360Renderer.Renderable, or the cast throws. A
                // null effect, as from Camera360Blur, is skipped.
                Camera360Renderer.Renderable data = (Camera360Renderer.Renderable) mData.get(i);
                PGAbsEffect effect = data.instantiate(mParams.get(i));
                if (effect != null) {
                    core.addEffect(effect);
                }
            }

            Log.d(TAG, "source: %dx%d", source.getWidth(), source.getHeight());
            final BitmapHolder result = new BitmapHolder();
            // The lock is taken before preview starts. A callback on another thread therefore
            // blocks until wait releases the lock and cannot notify early, while a callback on
            // this thread re-enters the lock and sets mFinished before the loop checks it.
            synchronized (result) {
                core.preview(source, 0, new IPGEditCallback() {
                    @Override
                    public void onEditFinish(int code, Object object) {
                        synchronized (result) {
                            if (object != null) {
                                result.mBitmap = (Bitmap) object;
                                Log.d(TAG, "render finish: %dx%d", result.mBitmap.getWidth(),
                                        result.mBitmap.getHeight());
                            }
                            result.mFinished = true;
                            result.notify();
                        }
                    }
                });
                // Block until the asynchronous preview delivers its result
                boolean isInterrupted = false;
                while (!result.mFinished) {
                    try {
                        result.wait();
                    } catch (InterruptedException e) {
                        Log.w(TAG, e);
                        isInterrupted = true;
                    }
                }
                // An interrupt does not end the wait; the thread's interrupt flag is set again
                // once the result has arrived.
                if (isInterrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            Log.d(TAG, "apply finish.");
            // A null object from the callback leaves mBitmap null, so apply then returns null.
            source = result.mBitmap;
        } else {
            Log.d(TAG, "no effect, return");
        }
        } finally {
            core.onDestroy();
        }

        return source;
    }

    @Override
    protected void onRelease() {
        mContext = null;
    }

    private static class BitmapHolder {
        Bitmap mBitmap;
        boolean mFinished;
    }
}
