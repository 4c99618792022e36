/*
 * Describes a view that renders video. It returns itself as an Android View and takes the video
 * size. It reports its surface's creation, change and destruction to one callback, through a
 * holder that gives the Surface and fixes its size. A separate callback delivers a Bitmap with a
 * success flag.
 */
package com.xiaomi.videocomponent.videoview;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;

public interface IRenderView {
    View asView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setRenderCallback(IRenderCallback callback);

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder);
        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);
        void onSurfaceDestroyed(ISurfaceHolder holder);

    }

    interface ISurfaceHolder {
        void setFixSize(int videoWidth, int videoHeight);
        public Surface getSurface();
    }
    interface IGetBitmapCallback {
        void onGet(boolean success, Bitmap bitmap);
    }
}
