package com.xiaomi.aicr.access;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the AI core app's image segment plugin (the model is not on this machine). It
 * answers the library's IImageSegmentService proxy over the same transactions; segmentByFd (5)
 * decodes the image from the descriptor and takes as the subject every pixel whose colour differs
 * from the top-left corner's: it returns the subject cut out to its bounding box, the box
 * {x, y, width, height} and the box's corners as the contour, or an empty result when the image
 * is one colour.
 */
public class ImageSegmentServiceStandIn extends Binder {
    private static final String DESCRIPTOR = "com.xiaomi.aicr.plugin.IImageSegmentService";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: // initAlgorithmCachePath
            case 2: // initPersonModel
            case 3: // initSkyModel
            case 7: // releaseAll
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            case 6: // releaseModel
                data.readInt();
                data.readInt();
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            case 5: {
                ParcelFileDescriptor fd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                if (data.readInt() != 0) {
                    VisionAttribute.CREATOR.createFromParcel(data);
                }
                SegmentResult result = fd == null ? null : segment(BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor()));
                reply.writeNoException();
                if (result == null) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                }
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static SegmentResult segment(Bitmap image) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int background = pixels[0];
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != background) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        SegmentResult result = new SegmentResult();
        result.setBitmaps(new ArrayList<>());
        result.setRects(new ArrayList<>());
        result.setContours(new ArrayList<>());
        if (right < 0) {
            return result;
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        int[] cut = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = pixels[(top + y) * width + left + x];
                cut[y * w + x] = pixel == background ? 0 : pixel;
            }
        }
        result.setBitmaps(Collections.singletonList(Bitmap.createBitmap(cut, w, h, Bitmap.Config.ARGB_8888)));
        result.setRects(Collections.singletonList(new float[]{left, top, w, h}));
        result.setContours(Collections.singletonList(new float[]{left, top, right, top, right, bottom, left, bottom}));
        return result;
    }
}
