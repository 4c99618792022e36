package com.xiaomi.camera.imagecodec;

import android.media.Image;

import com.xiaomi.protocol.ICustomCaptureResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor reprocessing engine's task (outside code that no registry serves): the shot's main image
 * and result, the wanted output, and whom to tell of the result and of the input image being free.
 */
public class ReprocessData {
    private final String mImageTag;
    private final List<Image> mMainImage = new ArrayList<>();
    private final ICustomCaptureResult mTotalCaptureResult;
    private final boolean mFrontCamera;
    private final int mOutputWidth;
    private final int mOutputHeight;
    private final int mOutputFormat;
    private final boolean mImageFromPool;
    private final ResultListener mResultListener;
    private final DataStatusCallback mDataStatusCallback;

    public ReprocessData(String imageTag, Image mainImage, ICustomCaptureResult totalCaptureResult,
            boolean frontCamera, int outputWidth, int outputHeight, int outputFormat, boolean imageFromPool,
            ResultListener resultListener, DataStatusCallback dataStatusCallback) {
        mImageTag = imageTag;
        mMainImage.add(mainImage);
        mTotalCaptureResult = totalCaptureResult;
        mFrontCamera = frontCamera;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mOutputFormat = outputFormat;
        mImageFromPool = imageFromPool;
        mResultListener = resultListener;
        mDataStatusCallback = dataStatusCallback;
    }

    public String getImageTag() {
        return mImageTag;
    }

    public List<Image> getMainImage() {
        return mMainImage;
    }

    public void setMainImage(Image image) {
        mMainImage.clear();
        mMainImage.add(image);
    }

    public ICustomCaptureResult getTotalCaptureResult() {
        return mTotalCaptureResult;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getOutputFormat() {
        return mOutputFormat;
    }

    public boolean isImageFromPool() {
        return mImageFromPool;
    }

    public ResultListener getResultListener() {
        return mResultListener;
    }

    public DataStatusCallback getDataStatusCallback() {
        return mDataStatusCallback;
    }

    /** Told of the reprocessed image (held in the pool for the listener) or of the task's failure. */
    public interface ResultListener {
        void onYuvAvailable(Image image, String imageTag, boolean fromPool);

        void onError(String reason, String imageTag);
    }

    /** Told that the caller's input images are no longer needed (the pool holds a copy). */
    public interface DataStatusCallback {
        void onImageClosed(List<Image> images);
    }
}
