/*
 * Hands out RxJava schedulers built on the app's thread setup: two wrap ThreadManager executor
 * pools, and one posts onto the work thread's looper. Each scheduler sits in its own holder class,
 * so it is built only when its accessor is first called, and every later call returns that same
 * instance.
 */
package com.miui.gallery.threadpool;

import com.miui.gallery.util.concurrent.ThreadManager;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class GallerySchedulers {

    /**
     * 固定的线程池
     */
    public static Scheduler misc() {
        return MiscHolder.SCHEDULER;
    }

    /**
     * 主线程以外的woker线程，适合做UI不相关的事情
     */
    public static Scheduler work(){
        return WorkHolder.SCHEDULER;
    }

    /**
     * 承载ui创建的线程池
     */
    public static Scheduler uiPool(){
        return UiPoolHolder.SCHEDULER;
    }

    public static final class MiscHolder {
        public static final Scheduler SCHEDULER =
                Schedulers.from(ThreadManager.getMiscPool().asExecutorService());
    }

    public static final class WorkHolder {
        public static final Scheduler SCHEDULER = AndroidSchedulers.from(
                ThreadManager.getWorkThreadLooper());
    }

    public static final class UiPoolHolder {
        public static final Scheduler SCHEDULER =
                Schedulers.from(ThreadManager.getUIPool().asExecutorService());
    }

}
