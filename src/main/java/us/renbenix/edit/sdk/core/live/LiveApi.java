package us.renbenix.edit.sdk.core.live;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.edit.sdk.core.callback.EditCallback;
import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.effect.PGAdjust;
import us.renbenix.edit.sdk.core.effect.PGNormalEffect;
import us.renbenix.edit.sdk.core.task.EditTaskBuilder;

/**
 * Live camera preview through the SDK's GL view: each frame (a camera texture or a YUV420SP buffer)
 * is set as input, run through the render commands of the current effects and drawn to the view; the
 * last drawn frame is kept for getLiveFrame.
 */
public class LiveApi {
    private PGGLSurfaceView mSurfaceView;
    private PGRect mCropRect;
    private volatile Bitmap mLastFrame;

    public void setSurfaceView(PGGLSurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    /** The crop rect of the adjust that the last frame was drawn with, or null. */
    public PGRect getCropRect() {
        return mCropRect;
    }

    public void live(SurfaceTexture surface, int viewWidth, int viewHeight, int isMirror, int degree,
                     int previewWidth, int previewHeight, int textureId, Object[] effects, PGAdjust adjust) {
        Bundle in = inputParams(degree, adjust);
        in.putInt("texture_id", textureId);
        in.putInt("preview_width", previewWidth);
        in.putInt("preview_height", previewHeight);
        draw(surface, in, viewWidth, viewHeight, isMirror, effects);
    }

    public void live(byte[] data, int viewWidth, int viewHeight, int isMirror, int degree,
                     int displayOrientation, int unused, Object[] effects, PGAdjust adjust) {
        Bundle in = inputParams(displayOrientation, adjust);
        in.putString("image_format", "input_format_bytes_yuv420sp");
        // A camera frame comes in its sensor orientation: turned by degree, its sides swap.
        boolean swap = degree % 180 != 0;
        in.putInt("preview_width", swap ? viewHeight : viewWidth);
        in.putInt("preview_height", swap ? viewWidth : viewHeight);
        draw(data, in, viewWidth, viewHeight, isMirror, effects);
    }

    /**
     * The last drawn frame scaled to the save size; null before a frame was drawn. The shot and preview
     * sizes are those of the live view that the frame came from.
     */
    public Bitmap getLiveFrame(int shotWidth, int shotHeight, int saveWidth, int saveHeight,
                               int displayOrientation, int livePreviewWidth, int livePreviewHeight) {
        Bitmap frame = mLastFrame;
        if (frame == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(frame, saveWidth, saveHeight, true);
    }

    private Bundle inputParams(int orientation, PGAdjust adjust) {
        Bundle in = new Bundle();
        in.putInt("orientation", orientation);
        mCropRect = adjust != null ? adjust.getCropRect() : null;
        if (mCropRect != null) {
            in.putSerializable("input_adjust_rect", mCropRect);
        }
        return in;
    }

    private void draw(Object input, Bundle in, int viewWidth, int viewHeight, int isMirror, Object[] effects) {
        List list = new ArrayList();
        if (effects == null) {
            list.add(new PGNormalEffect().buildRenderEft());
        } else {
            for (Object effect : effects) {
                list.add(((PGAbsEffect) effect).buildRenderEft());
            }
        }
        Bundle out = new Bundle();
        out.putInt("mirror", isMirror);
        EditTaskBuilder builder = new EditTaskBuilder();
        builder.setInput(input, in);
        // Drawn to the view and read back, so that getLiveFrame has the last frame.
        builder.setOutput(new Object[]{new Rect(0, 0, viewWidth, viewHeight)}, out);
        builder.setCallback(new EditCallback() {
            @Override
            public void onComplete(int result, Object msg) {
                if (msg instanceof Bitmap) {
                    mLastFrame = (Bitmap) msg;
                }
            }
        });
        builder.execute(mSurfaceView, list);
    }
}
