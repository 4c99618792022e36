/*
 * Base for effect renderers: obtain builds a Task for an action and source bitmap, add collects
 * effects, and execute or submit runs it through subclass hooks. Results go to parseResult, which
 * posts them to the main thread, so the callback always runs there whatever thread rendered.
 */
package com.miui.gallery.editor.photo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Renderer<Effect> {

    private static final String TAG = "Renderer";

    private Context mContext;
    private Handler mHandler;

    public Renderer(Context context) {
        mContext = context;
        // Bound to the main looper regardless of which thread constructs the renderer.
        mHandler = new Handler(Looper.getMainLooper());
    }

    protected Context getContext() {
        return mContext;
    }

    public abstract Task obtain(Action action, Bitmap src);

    public abstract class Task {

        protected Action mAction;
        protected Bitmap mSrc;
        protected List<Effect> mEffects = new ArrayList<>();
        protected RenderCallback mCallback;

        public Task(Action action, Bitmap src) {
            mAction = action;
            mSrc = src;
        }

        public abstract Task add(Metadata metadata, Object value);

        public final void execute(RenderCallback callback) {
            mCallback = callback;
            onExecute();
        }

        public final void submit(RenderCallback callback) {
            mCallback = callback;
            onSubmit();
        }

        /**
         * Runs again with whatever callback the last execute or submit stored, possibly null.
         */
        public final void execute() {
            execute(mCallback);
        }

        protected void parseResult(Object result) {
            if (mCallback != null) {
                mHandler.post(new ParseResult(result));
            }
        }

        protected abstract void onSubmit();

        protected abstract void onExecute();

        private class ParseResult implements Runnable {

            private Object mResult;

            public ParseResult(Object mResult) {
                this.mResult = mResult;
            }

            @Override
            public void run() {
                // Reads the callback when the post runs, not when it was posted, so a callback
                // replaced or cleared in between is the one used or skipped.
                RenderCallback callback = mCallback;
                if (callback != null) {
                    callback.onComplete(mResult);
                }
            }
        }

    }

    public interface RenderCallback {
        void onComplete(Object result);
    }

    public enum Action {
        RENDER, PREVIEW
    }
}
