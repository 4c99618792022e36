/*
 * Holds process-wide settings: the application context, the maximum bitmap size (also returned as
 * the maximum texture size), a network flag, and a lazily created transcode handler. init stores
 * these and starts native library setup.
 */
package com.miui.gallery.glide.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class GlideCustomConfig {
    public static Context sContext;
    /**
     * The default holds only until init replaces it with the caller's size.
     */
    public static volatile Integer sMaxBitmapSize = 4194304;
    public static boolean mCanConnectNetwork = false;

    public static Context getAndroidContext() {
        return sContext;
    }

    public static Integer getMaxBitmapSize() {
        return sMaxBitmapSize;
    }

    public static int getMaxTextureSize() {
        return getMaxBitmapSize();
    }

    public static void init(Context context, int maxSize, String path) {
        // Rejects any context that is not an Application before any field is changed or the
        // libraries are prepared.
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be application context");
        }
        DefaultLogger.i("GalleryffmpegManager", "init, maxsize is : " + maxSize);
        sContext = context;
        sMaxBitmapSize = maxSize;
        GalleryffmpegManager.getInstance().init(context, path);
    }

    public static void setCanConnectNetwork(boolean canConnectNetwork) {
        mCanConnectNetwork = canConnectNetwork;
    }

    /**
     * The thread is started on the first getTranscodeHandler call, and every later call reuses the
     * same handler.
     */
    public static LazyValue<Void, Handler> sTranscodeHandler = new LazyValue<Void, Handler>() {
        @Override
        public Handler onInit(Void param) {
            HandlerThread handlerThread = new HandlerThread("media-transcode1");
            handlerThread.start();
            return new Handler(handlerThread.getLooper());
        }
    };

    public static Handler getTranscodeHandler() {
        return sTranscodeHandler.get(null);
    }



}
