/*
 * Runs one automatic-enhance effect over a bitmap through the editing SDK and reports back on the
 * main thread. The constructor builds the core and adds the effect once. Each render call starts a
 * preview, and its SDK callback is wrapped, posted to the main looper and split into success or
 * error. release destroys the core that the renderer holds.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import us.renbenix.edit.sdk.core.IPGEditCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;

public class AutoRenderer {
    private PGEditCoreAPI mCore;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AutoRenderer(Context context) {
        mCore = new PGEditCoreAPI(context);
        PGFilterEffect effect = new PGFilterEffect();
        effect.setEffectKey("C360_Enhance_Auto");
        // The enhance runs at half its maximum opacity.
        effect.setOpacity(effect.getMaxOpacity() / 2);
        mCore.addEffect(effect);
    }

    public void render(Bitmap source, Callback callback) {
        mCore.preview(source, 0, new CallbackWrapper(callback));
    }

    public void release() {
        mCore.onDestroy();
    }

    public interface Callback {
        void onDone(Bitmap result);
        void onError(int errorCode, Object object);
    }

    private class CallbackWrapper implements IPGEditCallback {
        private Callback mCallback;

        public CallbackWrapper(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onEditFinish(int code, Object object) {
            mHandler.post(new Notification(code, object, mCallback));
        }
    }

    private class Notification implements Runnable {
        private int mCode;
        private Object mObject;
        private Callback mCallback;

        public Notification(int code, Object object, Callback callback) {
            mCode = code;
            mObject = object;
            mCallback = callback;
        }

        @Override
        public void run() {
            // A Bitmap result counts as success whatever the code is. Any other object, null
            // included, goes to onError with the SDK code.
            if (mObject instanceof Bitmap) {
                mCallback.onDone((Bitmap) mObject);
            } else {
                mCallback.onError(mCode, mObject);
            }
        }
    }
}
