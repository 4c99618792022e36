/*
 * Exports a batch of images through the edit SDK, applying one automatic enhance filter at half
 * its maximum opacity to each. Items come one at a time from a snapshot of the given collection.
 * scheduleNext hands the SDK the next source path and the path the Generator picks. The SDK's
 * finish callback posts to the main thread, reports the item, then schedules the next, so at most
 * one item is in flight. start and cancel must run on the main thread, and a cancel takes effect
 * only when the current item finishes.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miui.gallery.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import us.renbenix.edit.sdk.core.IPGEditCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;

/**
 * 批量导出时的渲染～
 * 设计上要求从队列中依次取出数据源，渲染后存入目标地址中～
 */
public class RenderTask {

    private static final String TAG = "RenderTask";

    private Iterator<Uri> mTasks;
    private Uri mCurrent;
    private Callback mCallback;
    private Generator mOutputGenerator;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked only in start and after each item finishes; an item already handed to the SDK still
     * completes and is reported.
     */
    private boolean mCancelled = false;
    private Context mContext;
    private PGEditCoreAPI mCoreApi;

    public RenderTask(Context context, Collection<Uri> tasks, Generator generator) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        if (tasks == null) {
            throw new IllegalArgumentException("tasks can't be null");
        }
        if (generator == null) {
            throw new IllegalArgumentException("generator can't be null");
        }
        mContext = context;
        // Copied so later changes to the caller's collection do not disturb iteration.
        ArrayList<Uri> works = new ArrayList<Uri>(tasks);
        mTasks = works.iterator();
        mCoreApi = new PGEditCoreAPI(context);
        PGFilterEffect effects = new PGFilterEffect();
        effects.setEffectKey("C360_Enhance_Auto");
        // One effect at half the maximum opacity, set once here and shared by every item in the
        // batch.
        effects.setOpacity(effects.getMaxOpacity() / 2);
        mCoreApi.addEffect(effects);

        mOutputGenerator = generator;
    }

    /**
     * 开始处理
     */
    public void start() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("can't run in sub thread.");
        } else {
            // Cancelling before start reports cancellation without rendering anything and releases
            // the core API.
            if (mCancelled) {
                Log.d(TAG, "render cancelled.");
                mCoreApi.onDestroy();
                if (mCallback != null) {
                    mCallback.onTaskCancelled();
                }
            } else if (!scheduleNext()) {
                if (mCallback != null) {
                    mCallback.onTaskFinish();
                }
            }

        }
    }

    /**
     * 主动取消渲染。
     */
    public void cancel() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("can't run in sub thread.");
        } else {
            mCancelled = true;
        }
    }

    /**
     * @return 是否所有任务都完成了。
     */
    public boolean isFinished() {
        // Becomes true as soon as the last item has been handed to the SDK, before its result
        // arrives.
        return !mTasks.hasNext();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private IPGEditCallback mIPGEditCallback = new IPGEditCallback() {
        @Override
        public void onEditFinish(int i, Object o) {
            performItemFinish(o);
        }
    };

    private boolean scheduleNext() {
        boolean success = false;
        if (mTasks.hasNext()) {
            mCurrent = mTasks.next();
            // Only the path part of each Uri is used for both source and destination, so both are
            // expected to be file-path Uris.
            String src = mCurrent.getPath();
            Uri dest = mOutputGenerator.generate(mCurrent);
            String dst = dest.getPath();
            Log.d(TAG, "schedule for %s -> %s", src, dst);
            mCoreApi.make(src, dst, 0, mIPGEditCallback);
            success = true;
        }
        return success;
    }

    /**
     * Called from the SDK callback. The result object's string form is taken as the output file
     * path, and a null result reports a null destination. The rest is posted to the main thread so
     * that mCurrent, mCancelled and the callbacks are read only there.
     */
    private void performItemFinish(final Object object) {
        Log.d(TAG, "render finish: %s", object);
        final Uri uri = object == null ? null : Uri.fromFile(new File(object.toString()));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    // The finished item is always reported, even after a cancel, before deciding
                    // whether to continue.
                    mCallback.onItemFinish(mCurrent, uri);
                }
                if (mCancelled) {
                    Log.d(TAG, "render cancelled.");
                    mCoreApi.onDestroy();
                    if (mCallback != null) {
                        mCallback.onTaskCancelled();
                    }
                } else if (!scheduleNext()) {
                    // After the last item the SDK is released and finish is reported, whatever
                    // each item's result was.
                    mCoreApi.onDestroy();
                    if (mCallback != null) {
                        mCallback.onTaskFinish();
                    }
                }
            }
        });
    }

    /**
     * 决策保存位置
     */
    public interface Generator {
        Uri generate(Uri src);
    }

    /**
     * 渲染相关的回调。
     * XXX 回调是在UI线程中的。
     */
    public interface Callback {
        /**
         * 单个项目渲染完成
         *
         * @param src 资源
         * @param dst 目标
         */
        void onItemFinish(Uri src, Uri dst);

        /**
         * 所有的任务都完成了，但并不代表全都success。。。
         */
        void onTaskFinish();

        /**
         * 任务被取消了。
         */
        void onTaskCancelled();
    }
}
