/*
 * Renders a bitmap through the edit SDK onto a GL surface view by queuing edit tasks and running
 * them one at a time. A small state machine controls the queue: PREPARE until the GL surface
 * reports creation, IDLE when ready, and RENDER while the SDK works on a task. Submitted tasks are
 * appended to a queue. schedule posts to the main thread, which pops and executes the head only
 * when IDLE. The SDK's finish callback returns the state to IDLE and schedules again, so tasks run
 * in submission order. bind must come before GL events arrive; GL destruction drops back to
 * PREPARE and clears pending tasks.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.miui.gallery.editor.photo.core.Metadata;
import com.miui.gallery.editor.photo.core.Renderer;

import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL10;

import us.renbenix.androidsdk.PGGLListener;
import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.edit.sdk.core.IPGEditCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

public class Camera360Renderer extends Renderer<PGAbsEffect> {

    private static final String TAG = "Camera360Renderer";

    private PGEditCoreAPI mPGEditCoreAPI;
    private PGGLSurfaceView mPGView;
    /**
     * Only IDLE lets schedule pop a task; the state is PREPARE before the GL context exists and
     * RENDER while a task's SDK callback is pending.
     */
    private State mRenderState = State.PREPARE;

    /**
     * Pending tasks in submission order; the head is popped only by the runnable posted in
     * schedule, so a task waits while GL is not ready or another task renders.
     */
    private ArrayDeque<Camera360Task> mTaskQueue = new ArrayDeque<Camera360Task>();
    /**
     * Main-thread handler: queue popping, task execution and the queue clear on GL destruction all
     * run through it rather than on the GL thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Scratch objects reused by each RENDER task to fit the bitmap into the view: mBounds and
     * mDisplayBounds hold the drawing rect captured in glCreated, and mDisplayRect holds the
     * rounded result passed to the SDK.
     */
    private Matrix mRectHelper = new Matrix();
    private RectF mBitmapRect = new RectF();
    private RectF mBounds = new RectF();
    private Rect mDisplayRect = new Rect();
    private Rect mDisplayBounds = new Rect();

    Camera360Renderer(Context context) {
        super(context);
        mPGEditCoreAPI = new PGEditCoreAPI(context);
    }

    /**
     * Only a PGGLSurfaceView is accepted because the listener is set on it and resume hands it to
     * the SDK; rebinding resets to PREPARE so queued tasks wait for the new surface's glCreated.
     */
    public void bind(View view) {
        if (!(view instanceof PGGLSurfaceView)) {
            throw new IllegalArgumentException("not camera360's view");
        }
        mPGView = (PGGLSurfaceView) view;
        mPGView.setListener(mInitializeListener);
        mRenderState = State.PREPARE;
    }

    /**
     * 将在GL线程执行
     */
    private PGGLListener mInitializeListener = new PGGLListener() {
        @Override
        public void glCreated(GL10 gl10) {
            Log.d(TAG, "glCreated, schedule next task");
            mRenderState = State.IDLE;

            // 初始化时，读取View的显示区域
            mPGView.getDrawingRect(mDisplayBounds);
            mBounds.set(mDisplayBounds);
            // Tasks submitted before GL was ready are still queued; this posts the start of the
            // first one to the main thread.
            schedule();
        }

        @Override
        public void glDestroyed() {
            Log.d(TAG, "glDestroyed");
            // The state goes back to PREPARE first so no queued task starts; the queue itself is
            // cleared later on the main thread.
            mRenderState = State.PREPARE;
            Camera360Renderer.this.destroy();
        }
    };

    public void performResume() {
        mPGEditCoreAPI.onResume(mPGView);
    }

    public void performPause() {
        mPGEditCoreAPI.onPause();
    }

    /**
     * Releases the SDK and drops all pending tasks right away on the caller's thread, whereas
     * glDestroyed posts its clear to the main thread.
     */
    public void performDestroy() {
        mPGEditCoreAPI.onDestroy();
        mTaskQueue.clear();
    }

    @Override
    public Task obtain(Action action, Bitmap src) {
        return new Camera360Task(action, src);
    }

    /**
     * Each post runs at most one task. If the state is IDLE and the queue has work, the head is
     * popped and executed; otherwise the post does nothing, and a later finish callback, submit or
     * glCreated posts again.
     */
    private void schedule() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderState == State.IDLE) {
                    if (mTaskQueue.isEmpty()) {
                        Log.d(TAG, "no pending task, finish");
                    } else {
                        Log.d(TAG, "pick a task, start");
                        Task task = mTaskQueue.pop();
                        task.execute();
                    }
                } else {
                    Log.d(TAG, "renderer is not idle, wait for finish");
                }
            }
        });
    }

    /**
     * Posted so the queue is cleared on the main thread, not on the GL thread that reports
     * destruction.
     */
    private void destroy() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTaskQueue.clear();
            }
        });
    }

    private enum State {
        PREPARE,
        IDLE,
        RENDER
    }

    /**
     * 编辑任务
     */
    private class Camera360Task extends Task {

        public Camera360Task(Action action, Bitmap src) {
            super(action, src);
        }

        @Override
        public Task add(Metadata data, Object value) {
            // Only Renderable metadata becomes an SDK effect. Other metadata and null effects are
            // ignored; DummyFilter always returns null. The task is returned so calls can chain.
            if (data instanceof Renderable) {
                PGAbsEffect effect = ((Renderable) data).instantiate(value);
                if (effect != null) {
                    mEffects.add(effect);
                }
            }
            return this;
        }

        @Override
        protected void onExecute() {
            // 此时已经只会在主线程了
            if (mRenderState == State.PREPARE) {
                Log.w(TAG, "GL is not initialized, skip");
                return;
            }
            if (mRenderState == State.RENDER) {
                Log.w(TAG, "has task running, skip");
                return;
            }
            // Marked RENDER before handing work to the SDK, so schedule cannot start a second
            // render until the callback resets the state to IDLE.
            mRenderState = State.RENDER;
            Log.d(TAG, String.format("executing task: %s", this));

            // Clearing first means only this task's effects, in the order they were added, apply
            // to this render, not those of an earlier task.
            mPGEditCoreAPI.clearEffect();
            for (PGAbsEffect effect : mEffects) {
                mPGEditCoreAPI.addEffect(effect);
            }
            switch (mAction) {
                case RENDER:
                    Log.d(TAG, String.format("render Bitmap: %s, Rect: %s", mSrc, mBounds));

                    // Fits the bitmap inside the view while keeping its aspect ratio. Example: a
                    // 4000x3000 bitmap in 1080x1920 bounds scales by min(0.27, 0.64) = 0.27 to
                    // 1080x810, centred vertically at top 555, giving the rect (0, 555, 1080,
                    // 1365).
                    mBitmapRect.set(0, 0, mSrc.getWidth(), mSrc.getHeight());
                    mRectHelper.setRectToRect(mBitmapRect, mBounds, Matrix.ScaleToFit.CENTER);
                    mRectHelper.mapRect(mBitmapRect);
                    // RectF->Rect 四舍五入
                    mDisplayRect.set(Math.round(mBitmapRect.left), Math.round(mBitmapRect.top),
                            Math.round(mBitmapRect.right), Math.round(mBitmapRect.bottom));
                    mPGEditCoreAPI.render(mSrc, mDisplayRect, mPGCallback);
                    break;
                case PREVIEW:
                    Log.d(TAG, String.format("preview Bitmap: %s", mSrc));
                    mPGEditCoreAPI.preview(mSrc, 0, mPGCallback);
                    break;
            }
        }

        /**
         * When the SDK finishes, the result is parsed into the task, then the state returns to
         * IDLE and schedule picks the next queued task; this is what chains the queue.
         */
        private IPGEditCallback mPGCallback = new IPGEditCallback() {
            @Override
            public void onEditFinish(int errCode, Object jsonObject) {
                Log.d(TAG, String.format("executed task[%s]\n\t\tresult: code:%d, object: %s", Camera360Task.this, errCode, jsonObject));
                parseResult(jsonObject);
                mRenderState = State.IDLE;
                schedule();
            }
        };

        @Override
        protected void onSubmit() {
            // Always queued, even when idle, so execution order matches submission order; in a
            // non-IDLE state the task waits for the next finish callback or glCreated.
            mTaskQueue.addLast(this);
            if (mRenderState == State.IDLE) {
                schedule();
            } else {
                Log.i(TAG, "current state is " + mRenderState + ", waiting");
            }
        }

        @Override
        public String toString() {
            return String.format("Action: %s, Input: %s, Effect: %s", mAction, mSrc, mEffects);
        }
    }

    /**
     * Implemented by metadata that can build an SDK effect from a configured value; returning null
     * means no effect is added.
     */
    interface Renderable {
        PGAbsEffect instantiate(Object value);
    }
}
