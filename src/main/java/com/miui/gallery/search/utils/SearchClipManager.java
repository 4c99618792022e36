/*
 * Wraps a lazily chosen CLIP backend behind a process-wide singleton that turns text queries and
 * images or video frames into 1024-float feature vectors and scores them against each other.
 * Callers get the instance from getInstance, then initialize the text or vision model through
 * initClip, which first fixes the backend in ensureInitClipImpl, preferring ClipByAICore and
 * falling back to ClipByTechnology. doTextFeature and doVisionFeature share the instance monitor
 * with the init and release methods, so model loading, extraction and unloading never overlap. A
 * separate ClipImpl post-processor scores frames and picks thresholds. The text model can be
 * unloaded 30 seconds later on a private handler thread unless a new init cancels it.
 */
package com.miui.gallery.search.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.mi.ailab.vision.clippostsdk.Clip;
import com.mi.ailab.vision.clippostsdk.ClipImpl;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.search.MediaVisionFeature;
import com.miui.gallery.search.clip.ClipByAICore;
import com.miui.gallery.search.clip.ClipByTechnology;
import com.miui.gallery.search.clip.ClipInterface;
import com.miui.gallery.util.BaseBitmapUtils;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.LazyValue;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.aicr.clip.ClipManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchClipManager {
    private static final String TAG = "SearchClipManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    public static volatile SearchClipManager INSTANCE;
    /**
     * Held around every extractVisionFeature call in doVisionFeature, one frame or image at a
     * time.
     */
    public final Object mVisionLock = new Object();
    /**
     * Null until ensureInitClipImpl runs, and reset to null by initClip when the chosen backend
     * reports no support, so the next ensure call picks again.
     */
    public volatile ClipInterface mClipImpl;
    public static long mTime = 0L;
    public AtomicBoolean mCanceled = new AtomicBoolean(false);
    public boolean sIsTextFeatureInit = false;
    public boolean sISVisionInit = false;
    public MediaMetadataRetriever mVideoRetriever;
    /**
     * Synchronized list, emptied together with the text model in releaseTextModel.
     */
    public List<MediaVisionFeature> mImageCacheResultList = Collections.synchronizedList(new ArrayList<MediaVisionFeature>());
    // K - 视频的localFile V - 已经算出来的video特征
    public HashMap<String, List<float[]>> mVedioCacheResultList = new HashMap<>();
    /**
     * Reset to 0 whenever the text model is released.
     */
    public int mQueryIndex = 0;
    public boolean mNeedRequery = true;
    /**
     * Runs mReleaseRunnable on the "CLIP" thread started in the constructor, so delayed releases
     * never block the caller's thread.
     */
    public Handler mWorkHandler = null;
    public Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Goes through getInstance rather than this, so the release hits whichever instance the
     * singleton holds; posted by delayReleaseTextModel and removed by cancelDelayRelease.
     */
    public final Runnable mReleaseRunnable = () -> SearchClipManager.getInstance().releaseTextModel();
    public final Object mCallbackLock = new Object();
    public AtomicBoolean mIniting = new AtomicBoolean(false);
    public boolean mIsSupportAICoreClip = false;
    /**
     * Zero at start, so the first isSupportAICoreClip call always runs a real check.
     */
    public long mLastCheckSupportAiClipTime = 0;

    /**
     * Post-processing scorer used by the similarity and best-score methods; LazyValue builds the
     * ClipImpl through onInit, and the methods below reach it with get(null).
     */
    public LazyValue<Void, ClipImpl> mClipPostSDK = new LazyValue<Void, ClipImpl>() {
        @Override
        public ClipImpl onInit(Void var) {
            return new ClipImpl();
        }
    };

    public SearchClipManager() {
        // The thread is started before its looper is read, so the handler built next has a running
        // looper to post to.
        HandlerThread handlerThread = new HandlerThread("CLIP");
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Double-checked locking: the unlocked null test keeps the common path lock-free, and the
     * second test inside the class lock stops two threads from both building an instance.
     */
    public static SearchClipManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SearchClipManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SearchClipManager();
                }
            }
        }
        return INSTANCE;
    }

    // type: 0 = vision, 1 = text
    public boolean initClip(int type) {
        // Same monitor as the synchronized init, extract and release methods, so initTextClip and
        // initVisionClip re-enter it without blocking.
        synchronized (this) {//NOSONAR
            DefaultLogger.w(TAG, "initClip start: " + type);
            // An already-loaded model returns true at once without touching the backend.
            if (type == 0 && sISVisionInit) {
                DefaultLogger.w(TAG, "initClip end, vision has inited");
                return true;
            }
            if (type == 1 && sIsTextFeatureInit) {
                DefaultLogger.w(TAG, "initClip end, text has inited");
                return true;
            }
            ensureInitClipImpl();//NOSONAR
            // Only a backend that reports support gets its model loaded; a type other than 0 or 1
            // still returns true here but loads nothing.
            if (mClipImpl.isSupportClipSearch()) {
                switch (type) {
                    case 1:
                        initTextClip();
                        break;
                    case 0:
                        initVisionClip();
                        break;
                }
                return true;
            }
            DefaultLogger.e(TAG, "Library load error, init break");
            // Clearing the backend makes the next ensureInitClipImpl probe both implementations
            // again instead of keeping an unusable one.
            mClipImpl = null;
            return false;
        }
    }

    /**
     * Double-checked under the ClipInterface class lock, a different monitor from this, so callers
     * that do not hold the instance lock can still fix the backend once.
     */
    public final void ensureInitClipImpl() {//NOSONAR
        if (mClipImpl == null) {
            synchronized (ClipInterface.class) {
                if (mClipImpl != null) {
                    return;
                }
                //默认先使用aicore clip版本
                ClipInterface impl = new ClipByAICore();
                if (!impl.isSupportClipSearch()) {
                    //如果不支持则使用技术线clip版本
                    impl = new ClipByTechnology();
                } else {
                    DefaultLogger.w(TAG, "initClip：use ai core clip");
                }
                mClipImpl = impl;
            }
        }
    }

    /**
     * The answer is cached for five minutes (5 * 60 * 1000 = 300000 ms); within that window the
     * stored flag is returned without probing the backend.
     */
    public boolean isSupportAICoreClip() {
        if (!iSupportAICoreClipTimeOut()) {
            return mIsSupportAICoreClip;
        }
        ensureInitClipImpl();
        // International builds also need text-based media vision queries before the AICore path
        // counts as supported.
        if (BaseBuildUtil.isInternational()) {
            mIsSupportAICoreClip = mClipImpl instanceof ClipByAICore && mClipImpl.isSupportClipSearch() && ((ClipByAICore) mClipImpl).isSupportQueryMediaVisionByText();
        } else {
            mIsSupportAICoreClip = mClipImpl instanceof ClipByAICore && mClipImpl.isSupportClipSearch();
        }
        // Stamped only after a real check, so the cached flag lives for five minutes from this
        // call.
        mLastCheckSupportAiClipTime = System.currentTimeMillis();
        return mIsSupportAICoreClip;
    }

    public final boolean iSupportAICoreClipTimeOut() {
        // True when at least 300000 ms have passed since the last real check; with the initial
        // zero stamp this is true on the first call.
        return System.currentTimeMillis() - mLastCheckSupportAiClipTime >= 5 * 60 * 1000;
    }

    /**
     * Only the AICore backend can query its stored media features; with any other backend this
     * returns null, not an empty list.
     */
    public List<Bundle> queryMediaVision(float[] text, int topN) {
        ensureInitClipImpl();
        if (mClipImpl instanceof ClipByAICore) {
            return ((ClipByAICore) mClipImpl).queryMediaVision(text, topN);
        }
        return null;
    }

    public List<Bundle> queryMediaVisionByText(String text, int topN) {
        ensureInitClipImpl();
        if (mClipImpl instanceof ClipByAICore) {
            return ((ClipByAICore) mClipImpl).queryMediaVisionByText(text, topN);
        }
        return null;
    }

    public boolean isSupportQueryMediaVisionByText() {
        ensureInitClipImpl();
        if (mClipImpl instanceof ClipByAICore) {
            return ((ClipByAICore) mClipImpl).isSupportQueryMediaVisionByText();
        }
        return false;
    }

    /**
     * Does nothing unless the AICore backend is active.
     */
    public void deleteAll() {
        ensureInitClipImpl();
        if (mClipImpl instanceof ClipByAICore) {
            ((ClipByAICore) mClipImpl).deleteAll();
        }
    }

    public void deleteMediaVision(String blobKey) {
        ensureInitClipImpl();
        if (mClipImpl instanceof ClipByAICore) {
            ((ClipByAICore) mClipImpl).deleteMediaVision(blobKey);
        }
    }

    /**
     * With a non-AICore backend a fresh ClipManager on the application context is built on every
     * call.
     */
    public ClipManager getClipManager() {
        ensureInitClipImpl();
        if (mClipImpl instanceof ClipByAICore) {
            return ((ClipByAICore) mClipImpl).getClipManager();
        }
        return new ClipManager(GalleryApp.sGetAndroidContext());
    }

    /**
     * A load status of 0 counts as success; any other value leaves the vision flag false, so
     * initClip(0) will try again next time.
     */
    public final synchronized void initVisionClip() {//NOSONAR
        if (mClipImpl == null) {
            DefaultLogger.e(TAG, "Not init ClipManager");
            return;
        }
        DefaultLogger.d(TAG, "initVisionClip()");
        int onnxInitStatus = mClipImpl.initVision();
        sISVisionInit = (onnxInitStatus == 0);
        DefaultLogger.fd(TAG, "initVision is [%s]", onnxInitStatus);
    }

    /**
     * Returns early if the backend was never chosen, leaving the text flag unchanged.
     */
    public final synchronized void initTextClip() {//NOSONAR
        if (mClipImpl == null) {
            DefaultLogger.e(TAG, "Not init ClipManager");
            return;
        }
        long startTime = System.currentTimeMillis();
        DefaultLogger.d(TAG, "initTextClip(), " + sIsTextFeatureInit);
        // An already-loaded text model is being used again, so any pending delayed release is
        // removed to keep it from unloading mid-use.
        if (sIsTextFeatureInit) {
            cancelDelayRelease();
            return;
        }
        int onnxInitStatus = mClipImpl.initText();
        sIsTextFeatureInit = (onnxInitStatus == 0);
        DefaultLogger.fd(TAG, "initText is [%s], init cost [%s]", onnxInitStatus, System.currentTimeMillis() - startTime);
    }

    /**
     * Tries initClip(1) up to twice before giving up; on success the status comes from
     * extractTextFeature, otherwise the flag is 1 with an empty vector.
     */
    public synchronized MediaVisionFeatureResultInfo doTextFeature(String query) {//NOSONAR
        MediaVisionFeatureResultInfo result = new MediaVisionFeatureResultInfo(-1);
        DefaultLogger.w(TAG, "doTextFeature sIsTextFeatureInit: " + sIsTextFeatureInit);
        if (!sIsTextFeatureInit || mClipImpl == null) {
            DefaultLogger.w(TAG, "start init Text Feature, sIsTextFeatureInit: " + sIsTextFeatureInit);
            initClip(1);
        }
        if (!sIsTextFeatureInit || mClipImpl == null) {
            DefaultLogger.w(TAG, "retry, start init Text Feature, sIsTextFeatureInit: " + sIsTextFeatureInit);
            initClip(1);
        }
        if (sIsTextFeatureInit && mClipImpl != null) {
            long startTextFeature = System.currentTimeMillis();
            DefaultLogger.d(TAG, "start init Text Feature");
            // The backend writes the embedding into this caller-owned buffer, fixed at 1024
            // floats.
            float[] output = new float[1024];
            int status = mClipImpl.extractTextFeature(query, output);
            DefaultLogger.fd(TAG, "extractTextFeature [%s]", Arrays.toString(output));
            DefaultLogger.d(TAG, "extract Text features cost: %d", System.currentTimeMillis() - startTextFeature);
            result.setFlag(status);
            // Text results are stored under index -1, the same slot used for single-image and
            // failure results.
            result.setOutPut(-1, output);
        } else {
            DefaultLogger.w(TAG, "set FLAG_ERROR : sIsTextFeatureInit = " + sIsTextFeatureInit);
            result.setFlag(1);
            result.setOutPut(-1, new float[]{});
        }
        return result;
    }

    // type 2 = video, otherwise image
    public synchronized MediaVisionFeatureResultInfo doVisionFeature(String imagePath, int type) {//NOSONAR
        MediaVisionFeatureResultInfo result = new MediaVisionFeatureResultInfo(type);
        if (sISVisionInit && imagePath != null && mClipImpl != null) {
            long startTime = System.currentTimeMillis();
            long startImageInit = System.currentTimeMillis();
            // Only type 2 takes the video path; every other type is treated as a still image.
            if (type == 2) {
                try {
                    DefaultLogger.d(TAG, "start calc video : " + imagePath);
                    mVideoRetriever = new MediaMetadataRetriever();
                    mVideoRetriever.setDataSource(imagePath);
                    String duration_s = mVideoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration string makes parseLong throw NumberFormatException, which
                    // the catch below turns into flag 1.
                    long duration = Long.parseLong(duration_s);
                    DefaultLogger.d(TAG, "video setDataSource costTime : " + (System.currentTimeMillis() - startImageInit));
                    if (duration > 0) {
                        // Samples one frame per second of the first minute: i steps 0, 1000, 2000
                        // ms while below the duration and at most 60000, so a 2500 ms clip gives 3
                        // frames and anything longer than a minute gives 61.
                        for (int i = 0; i < duration && i <= 60 * 1000; i += 1000) {
                            startImageInit = System.currentTimeMillis();
                            //关键帧读取代码
                            long time = System.currentTimeMillis();
                            MediaMetadataRetriever.BitmapParams params = new MediaMetadataRetriever.BitmapParams();
                            params.setPreferredConfig(Bitmap.Config.RGB_565);
                            // getFrameAtTime takes microseconds, hence i * 1000L;
                            // OPTION_CLOSEST_SYNC returns the nearest key frame, and RGB_565
                            // halves the bitmap memory.
                            Bitmap bmp = mVideoRetriever.getFrameAtTime(i * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, params);
                            DefaultLogger.d(TAG, "video frame:" + i + ", getFrame cost: " + (System.currentTimeMillis() - time));
                            //bmp -> array[RGB]
                            time = System.currentTimeMillis();
                            float[] videoBias = new float[1024];
                            int hand;
                            if (bmp != null) {
                                byte[] bits = SearchClipManager.getRGBFromBMP(bmp);
                                DefaultLogger.d(TAG, "video frame:" + i + ", getRGBFromBMP cost: " + (System.currentTimeMillis() - time));
                                time = System.currentTimeMillis();
                                synchronized (mVisionLock) {
                                    // Arguments are the packed RGB bytes, width, height, 3
                                    // channels and a row stride equal to the width in pixels,
                                    // matching the layout getRGBFromBMP produces.
                                    hand = mClipImpl.extractVisionFeature(bits, bmp.getWidth(), bmp.getHeight(), 3, bmp.getWidth(), videoBias);
                                    DefaultLogger.d(TAG, "BitmapUtils add output result is " + hand + ",extractVisionFeature cost:" + (System.currentTimeMillis() - time));
                                    BaseBitmapUtils.recycleSilently(bmp);
                                }
                            } else {
                                // A frame that cannot be read stores status 1 with an all-zero
                                // vector for that second instead of ending the loop.
                                hand = 1;
                                DefaultLogger.fd(TAG, "bmp is null");
                            }
                            result.setFlag(hand);
                            // Each frame's vector is keyed by its millisecond offset, and setFlag
                            // receives each frame's status in turn.
                            result.setOutPut(i, videoBias);
                            DefaultLogger.d(TAG, "video frame:" + i + ", classify cost: " + (System.currentTimeMillis() - startImageInit));
                        }
                    } else {
                        DefaultLogger.fd(TAG, "video file duration error, file: " + imagePath);
                        result.setFlag(1);
                        result.setOutPut(-1, new float[]{});
                    }
                    DefaultLogger.fd(TAG, "video file total classify cost: " + (System.currentTimeMillis() - startTime));
                } catch (Exception e) {
                    DefaultLogger.d(TAG, "videoFrameExtraction error " + e.getMessage());
                    result.setFlag(1);
                    result.setOutPut(-1, new float[]{});
                } finally {
                    // Runs on success and on exception, so the native retriever is released even
                    // when parsing or frame reads fail.
                    releaseRetriever();
                }
            } else {
                Bitmap bmp;
                int status;
                // Filled by the backend; if the image is rejected or decoding fails it stays all
                // zeros but is still stored under index -1 with flag 1.
                float[] cureFeed = new float[1024];
                if (!isValidImage(imagePath)) {
                    status = 1;
                    DefaultLogger.fd(TAG, "file isValidImage false");
                } else {
                    try {
                        DefaultLogger.d(TAG, "start calc image : " + imagePath);
                        bmp = SearchClipManager.decodeSampledBitmap(imagePath);
                        DefaultLogger.d(TAG, "image decodeFile cost: " + (System.currentTimeMillis() - startImageInit));
                        startImageInit = System.currentTimeMillis();
                        if (bmp != null) {
                            byte[] bits = SearchClipManager.getRGBFromBMP(bmp);
                            DefaultLogger.d(TAG, "image getRGBFromBMP cost: " + (System.currentTimeMillis() - startImageInit));
                            startImageInit = System.currentTimeMillis();
                            synchronized (mVisionLock) {

                                status = mClipImpl.extractVisionFeature(bits, bmp.getWidth(), bmp.getHeight(), 3, bmp.getWidth(), cureFeed);
                                DefaultLogger.d(TAG, "BitmapUtils add output result is " + status + ",extractVisionFeature cost:" + (System.currentTimeMillis() - startImageInit));
                                BaseBitmapUtils.recycleSilently(bmp);
                            }
                        } else {
                            status = 1;
                            DefaultLogger.fd(TAG, "bmp is null");
                        }
                    } catch (Exception e) {
                        // Any decode or extraction exception is reduced to status 1; the bitmap is
                        // not recycled on this path.
                        status = 1;
                    }
                }
                result.setFlag(status);
                result.setOutPut(-1, cureFeed);
                DefaultLogger.d(TAG, "image total classify cost: " + (System.currentTimeMillis() - startTime));
            }
        } else {
            result.setFlag(1);
            result.setOutPut(-1, new float[]{});
        }
        return result;
    }

    /**
     * Releases the retriever without clearing the field, so release() may later call close() on
     * the same object; both calls are wrapped in try/catch.
     */
    public final void releaseRetriever() {
        try {
            if (mVideoRetriever != null) {
                mVideoRetriever.release();
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, e);
        }
    }

    /**
     * Cosine similarity: dot product over the product of both norms. Example: text [1, 0] and
     * image [1, 1] give 1 / (1 * 1.414) ≈ 0.707. The loop follows textBias's length, so a shorter
     * imgBias throws and 0 is returned; an all-zero vector divides 0 by 0 and yields NaN without
     * throwing.
     */
    public static float doSimilarity(float[] textBias, float[] imgBias) {
        float ret = 0f;
        try {
            float score = 0;
            float targetMo = 0;
            float sourceMo = 0;
            for (int i = 0; i < textBias.length; i++) {
                score += textBias[i] * imgBias[i];
                targetMo += textBias[i] * textBias[i];
                sourceMo += imgBias[i] * imgBias[i];
            }
            ret = (float) (score / (Math.sqrt((double) targetMo) * Math.sqrt((double) sourceMo)));
        } catch (Exception e) {
            DefaultLogger.e(TAG, e);
        }
        return ret;
    }

    /**
     * Null inputs return a zeroed result without touching the post-processor; otherwise the SDK
     * fills the result object in place.
     */
    public Clip.ResultVideo getVideoSimilarityAndBeginFrame(float[] textFeature, List<float[]> videoFramesFeatures) {//NOSONAR
        Clip.ResultVideo resultVideo = new Clip.ResultVideo(0.0f, 0, 0.0f, 0.0f);
        if (textFeature == null || videoFramesFeatures == null) {
            return new Clip.ResultVideo(0.0f, 0, 0.0f, 0.0f);
        } else {
            mClipPostSDK.get(null).getVideoSimilarityAndBeginFrame(videoFramesFeatures, textFeature, resultVideo);
            return resultVideo;
        }
    }

    /**
     * Needs a chosen backend even though the threshold comes from the post-processor; with none it
     * returns -1 at once.
     */
    public float getBestScore(List<Float> allScores) {
        float ret = -1;
        synchronized (this) {//NOSONAR
            if (mClipImpl == null) {
                DefaultLogger.e(TAG, "Not init ClipManager");
                return ret;
            }
            int size = allScores.size();
            float[] source = new float[size];
            // Unboxes the scores into a primitive array for the SDK; a null element would fail
            // here with a NullPointerException.
            for (int i = 0; i < allScores.size(); i++) {
                source[i] = allScores.get(i);
            }
            ret = mClipPostSDK.get(null).getBestScore(source);
            DefaultLogger.i(TAG, "getBestScore, threshold = " + ret + " sourceSize: " + size + " scoreis:" + allScores.toString());
            return ret;
        }
    }

    /**
     * Same guard and conversion as getBestScore, with the frame count passed through to the SDK
     * for video scoring.
     */
    public float getBestVideoScore(List<Float> allScoreWithBiase, int frameImagesCount) {
        float ret = -1f;
        synchronized (this) {//NOSONAR
            if (mClipImpl == null) {
                DefaultLogger.e(TAG, "Not init ClipManager");
                return ret;
            }
            float[] source = new float[allScoreWithBiase.size()];
            for (int i = 0; i < allScoreWithBiase.size(); i++) {
                source[i] = allScoreWithBiase.get(i);
            }
            ret = mClipPostSDK.get(null).getBestVideoScore(source, frameImagesCount);
            return ret;
        }
    }

    /**
     * Unloads only the vision model and the retriever; the text model is left alone and has its
     * own release path.
     */
    public void release() {
        releaseVisionModel();
        if (mVideoRetriever != null) {
            try {
                mVideoRetriever.close();
            } catch (Exception e) {
                DefaultLogger.w(TAG, e);
            }
            mVideoRetriever = null;
        }
    }

    /**
     * Clears the vision flag, so the next vision use has to run initClip(0) again.
     */
    public synchronized void releaseVisionModel() {//NOSONAR
        if (mClipImpl == null) {
            DefaultLogger.e(TAG, "no need release clip");
            return;
        }
        DefaultLogger.fd(TAG, "release Vision Model()");
        mClipImpl.releaseVision();
        sISVisionInit = false;
    }

    synchronized public void releaseTextModel() {
        if (mClipImpl == null) {
            DefaultLogger.e(TAG, "no need release clip");
            return;
        }
        DefaultLogger.fd(TAG, "release Text Model()");
        mClipImpl.releaseText();
        sIsTextFeatureInit = false;
        // The image cache and query index are reset with the text model, so no results outlive the
        // model that scored them.
        mImageCacheResultList.clear();
        mQueryIndex = 0;
        // Entering and leaving the callback lock makes this release wait for any thread that holds
        // it before returning.
        synchronized (mCallbackLock) {
            // only waits until the callback lock is free
        }
    }

    public boolean getVisionInitStatus() {
        return sISVisionInit;
    }

    /**
     * Unloads the text model 30000 ms later on the "CLIP" thread unless cancelDelayRelease or a
     * repeated initTextClip removes it first.
     */
    public void delayReleaseTextModel() {
        DefaultLogger.d(TAG, "delayReleaseTextModel");
        mWorkHandler.postDelayed(mReleaseRunnable, 30000L);
    }

    /**
     * Reads only the header; a side longer than 10000 pixels is rejected. A file whose bounds
     * cannot be read leaves outWidth at -1 and passes here, failing later when decoding returns
     * null.
     */
    public boolean isValidImage(String imagePath) {
        try {
            if (TextUtils.isEmpty(imagePath)) {
                return false;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            int inSampleSize = 1;
            opts.inSampleSize = inSampleSize;
            opts.inJustDecodeBounds = false;
            int bmpWidth = opts.outWidth;
            int bmpHeight = opts.outHeight;
            if (bmpWidth > 10000 || bmpHeight > 10000) {
                return false;
            }
            return true;
        } catch (Exception e) {
            DefaultLogger.i(TAG, "isValidImage error " + e.getMessage());
            return false;
        }
    }

    /**
     * Decodes in RGB_565 and scales so the longer side is at most 1080, keeping the aspect ratio;
     * returns null for headers over 10000 pixels, failed decodes or OutOfMemoryError.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int bmpWidth = opts.outWidth;
        int bmpHeight = opts.outHeight;
        if (bmpWidth > 10000 || bmpHeight > 10000) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                return null;
            }
            // Example: 4000x3000 gives ratio 1.333, so height (int)(1080 / 1.333) = 810 and width
            // 1080; a 3000x4000 portrait gives width 810, height 1080.
            if (bitmap.getWidth() > 1080 || bitmap.getHeight() > 1080) {
                float outRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                int scWidth;
                int scHeight;
                if (outRatio > 1) {
                    //w>h
                    scHeight = (int) (1080 / outRatio);
                    scWidth = 1080;
                } else {
                    scWidth = (int) (1080 * outRatio);
                    scHeight = 1080;
                }
                Bitmap scaleBmp = Bitmap.createScaledBitmap(bitmap, scWidth, scHeight, true);
                // The full-size bitmap is recycled once the scaled copy exists, so only one large
                // bitmap is returned to the caller.
                bitmap.recycle();
                return scaleBmp;
            } else {
                return bitmap;
            }

        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    public void cancelDelayRelease() {
        DefaultLogger.d(TAG, "cancel stop self runnable since a new task comes.");
        mWorkHandler.removeCallbacks(mReleaseRunnable);
    }

    /**
     * Only waits for whoever holds the callback lock; nothing else is cancelled or changed here.
     */
    public void cancelIncrementalSearchTask() {
        DefaultLogger.d(TAG, "cancelIncrementalSearchTask !!!!!!!!!!!");
        synchronized (mCallbackLock) {
            // only waits until the callback lock is free
        }
    }

    /**
     * Packs the pixels row by row into 3 bytes each, red, green, blue, dropping alpha. A 1080x810
     * bitmap gives 874800 pixels and 2624400 bytes.
     */
    public static byte[] getRGBFromBMP(Bitmap bitmap) {
        byte[] bytes;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int size = width * height;
        int[] mIntArray = new int[size];
        bitmap.getPixels(mIntArray, 0, width, 0, 0, width, height);
        bytes = new byte[size * 3];
        // i walks the pixels while j advances by 3 through the output, so pixel i lands at bytes
        // 3i to 3i + 2.
        for (int i = 0, j = 0; i < size; i++, j = j + 3) {
            int color = mIntArray[i];
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            bytes[j] = (byte) red;
            bytes[j + 1] = (byte) green;
            bytes[j + 2] = (byte) blue;
        }
        return bytes;
    }
}
