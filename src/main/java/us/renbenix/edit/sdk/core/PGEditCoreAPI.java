/*
 * Wraps a native image SDK and a GL surface view behind one editing API: callers register effects
 * and an optional adjust, then request a file result (make), an offscreen bitmap pass (preview),
 * an on-screen draw (render) or camera frames (live). Effects sit in a priority queue, and a
 * sorted snapshot of it feeds each request; the list builders fall back to a single normal effect
 * when the snapshot is null. Each request fills an EditTaskBuilder with an input bundle
 * (background color, crop, mirror flags), an output target and a result callback, then executes it
 * on the image SDK or the surface view. Static helpers read the SDK key from manifest meta-data,
 * validate it, and expose effect package loading and installation. GPU vendor and renderer strings
 * decide a global high-performance flag.
 */
package us.renbenix.edit.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGShaderHolder;
import us.renbenix.edit.sdk.core.live.LiveApi;
import us.renbenix.edit.sdk.core.task.EditTaskBuilder;
import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.effect.PGAdjust;
import us.renbenix.edit.sdk.core.effect.PGHSLEffect;
import us.renbenix.edit.sdk.core.effect.PGNormalEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGEftPkg.PG_EFT_TYPE;
import us.renbenix.edit.sdk.core.resource.EffectManager;
import us.renbenix.edit.sdk.core.resource.prefs.SupportPrefs;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * 图片SDK公开的加工api
 * Process api exposed by image sdk.
 * <p>
 * 用法:<br/>
 * 1.init(Context) 初始化SDK,只在启动时调用一次.<br/>
 * 2.addEffect(effect)添加一些效果.<br/>
 * 3.make,preview,render,live实现功能.<br/>
 * 4.onDestroy() 释放资源.<br/>
 * Usages:<br/>
 * 1.init(Context) init the sdk once when app start.<br/>
 * 2.addEffect(effect)  add some effects.<br/>
 * 3.make,preview,render,live implement your function.<br/>
 * 4.onDestroy() release the resource.<br/>
 */
public class PGEditCoreAPI {

    /**
     * Vendor names are matched with equals against the GL vendor string, so matching is exact and
     * case-sensitive; any other vendor falls to the final else branch of both performance checks.
     */
    private static final String GPU_VENDOR_ARM = "ARM";
    private static final String GPU_VENDOR_IT = "Imagination Technologies";
    private static final String GPU_VENDOR_QUALCOMM = "Qualcomm";
    private static final String GPU_VENDOR_HISILICON = "Hisilicon Technologies";


    /**
     * SDK key
     */
    private static String mKey;

    private boolean hasGLSurfaceViewReady = false;

    /**
     * 运行上下文
     * context
     */
    private Context mContext;

    /**
     * 背景颜色
     * Background color
     */
    private int mBackgroundColor = Integer.MAX_VALUE;

    /**
     * 渲染器
     * Renderer
     */
    private PGImageSDK mPGImageSDK;

    /**
     * Set only by onResume; render, live and getRenderBitmap draw through it, so they need
     * onResume to have supplied a non-null view first. The live overloads return early while it is
     * null.
     */
    private PGGLSurfaceView mPGGLSurfaceView;

    /**
     * 特效队列
     * Effect que
     */
    private PriorityBlockingQueue mEffectQueue = new PriorityBlockingQueue(11, new PGEditCoreCompare());

    /**
     * 预览特效
     * Effect for preview
     */
    private Object[] mSortedEffectArray;

    /**
     * 调整信息
     * Adjust info.
     */
    private PGAdjust mAdjust;

    /**
     * 程序精度\
     * Precision.
     */
    int mPrecision = 2;

    /**
     * LiveAPI
     */
    private LiveApi mLiveAPI;

    //*****************************************渲染,预览和制作线程等待*****************************************//
    //*****************************************Rennder, preview,make thread wait*****************************//

    private boolean hasPenddingRenderRequest;
    private boolean hasPenddingLiveRequest;

    private Object mPenddingImage;
    private Bundle mPenddingBundle;
    IPGEditCallback mPenddingCallback;


    /**
     * 初始化SDK.
     * <p>Init sdk.</p>
     */
    public PGEditCoreAPI(Context context) {
        // Kept for onResume's key lookup, make's files directory and startPrefCheck; onDestroy
        // clears it.
        mContext = context;

        // getEffectKey also loads mKey from the manifest when init has not run yet, so the
        // renderer gets whatever the validator returns in either case.
        String key = getEffectKey(context);
        byte[] crypeKey = PGShaderHolder.getShaderFile(context);
        // Precision comes from EditPrefs, which init initializes; it is pushed into each effect
        // whenever the make or render lists are built.
        mPrecision = EditPrefs.getInstance().getPrecision();
        // The renderer holds native resources until onDestroy calls destroySDK; both make
        // overloads return early once it is null.
        mPGImageSDK = new PGImageSDK(context, key, crypeKey);
    }

    /**
     * 将实时裁剪区域转换为制作用裁剪区域.
     * <p>Convert the live crop rect into a crop rect for make.</p>
     */
    private PGRect changeLiveCropRect2MakeCropRect(int screenOriention) {
        PGRect cropRect;
        if (mLiveAPI != null && mLiveAPI.getCropRect() != null) {
            PGRect liveRect = mLiveAPI.getCropRect();
            switch (screenOriention) {
                case 0:
                case 180:
                    cropRect = liveRect;
                    break;
                case 90:
                case 270:
                    cropRect = new PGRect(liveRect.getY_1(),
                            liveRect.getX_1(),
                            liveRect.getY_2(),
                            liveRect.getX_2());
                    break;
                default:
                    cropRect = new PGRect(0.0f, 0.0f, 1.0f, 1.0f);
                    break;
            }
        } else {
            cropRect = new PGRect(0.0f, 0.0f, 1.0f, 1.0f);
        }
        return cropRect;
    }

    /**
     * 如果尚未检测,在渲染线程检测HSL特效支持.
     * <p>Check HSL effect support on the render thread if not checked yet.</p>
     */
    private void checkHSL(Context context) {
        if (mPGImageSDK != null && !mPGImageSDK.isDestroy()) {
            if (!SupportPrefs.isChecked(context)) {
                mPGImageSDK.renderAction(new InitEffectRenderer(this, context));
            }
        }
    }

    /**
     * 获得制作效果列表
     * <p>Get effects for make.</P>
     */
    public List createSdkMakeEftList() {
        // Builds the effect list for make and preview from the sorted snapshot, not from the queue
        // itself.
        List eftList = new ArrayList();
        // A null snapshot means no effects are registered (never added, cleared, or the last one
        // removed); a single normal effect is used so the task still gets one entry.
        if (null == mSortedEffectArray) {
            PGNormalEffect normalEffect = new PGNormalEffect();
            PGEft dispInfo = normalEffect.buildMakeEft();
            eftList.add(dispInfo);
            SdkLog.i("PGEditCoreApi No effect added use normal effect!");
        } else {
            // Iterates in the order Arrays.sort left the snapshot, so list order is processing
            // order.
            for (Object sortedEffect : mSortedEffectArray) {
                PGAbsEffect effect = (PGAbsEffect) sortedEffect;
                // Precision is written into each effect object before building, so the registered
                // effects themselves are changed, and a new precision is picked up on the next
                // build.
                effect.setPrecision(mPrecision);
                PGEft dispInfo = effect.buildMakeEft();
                eftList.add(dispInfo);
                SdkLog.i("PGEditCoreApi Add effect:" + effect.getEffectKey());
            }
        }
        return eftList;
    }

    /**
     * 获得预览效果
     * <p>Get effects for render.</p>
     */
    public List createSdkRenderEftList() {
        // Same shape as the make list but calls buildRenderEft; both render overloads use it.
        List eftList = new ArrayList();
        if (null == mSortedEffectArray) {
            PGNormalEffect normalEffect = new PGNormalEffect();
            PGEft dispInfo = normalEffect.buildRenderEft();
            eftList.add(dispInfo);
            SdkLog.i("PGEditCoreApi No effect added use normal effect!");
        } else {
            for (Object sortedEffect : mSortedEffectArray) {
                PGAbsEffect effect = (PGAbsEffect) sortedEffect;
                effect.setPrecision(mPrecision);
                PGEft dispInfo = effect.buildRenderEft();
                eftList.add(dispInfo);
                SdkLog.i("PGEditCoreApi Add effect:" + effect.getEffectKey());
            }
        }
        return eftList;
    }


    /**
     * 初始化SDK,由Application调用.
     */
    public static void init(Context context) {
        // Only an Application instance passes; an Activity context throws
        // IllegalArgumentException, so the singletons initialized below only ever receive an
        // Application from this method.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Require application context!");
        }

        // Stored in the static field shared by every instance and by the static key helpers; it
        // stays null when the meta-data entry is missing.
        mKey = getKey(context);

        // These singletons back the static package loaders, the install flag and the precision
        // read in the constructor; init is where they are initialized.
        EffectManager.getInstance().init(context);
        EditPrefs.getInstance().init(context);
    }

    /**
     * 设置背景颜色.<br/>
     * <p>Enable background color.<br/>
     *
     * @param bgColor 背景颜色
     * @see PGEditCoreAPI#disableBackgroundColor()
     */
    public void enableBackgroundColor(int bgColor) {
        // Any int is accepted as a color except Integer.MAX_VALUE, which is the disabled value;
        // passing it has the same effect as disableBackgroundColor.
        mBackgroundColor = bgColor;
    }

    /**
     * 关闭背景颜色填充功能.<br/>
     * disable background filled color
     *
     * @see us.renbenix.edit.sdk.core.PGEditCoreAPI#enableBackgroundColor(int)
     */
    public void disableBackgroundColor() {
        // With this value set, every request builder leaves image_background out of its input
        // bundle.
        mBackgroundColor = Integer.MAX_VALUE;
    }

    /**
     * 向SDK添加一个特效<br/>
     * add an effect.
     *
     * @param effect {@link us.renbenix.edit.sdk.core.effect.PGAbsEffect}
     */
    public void addEffect(PGAbsEffect effect) {
        // contains and remove use equals, so re-adding an equal effect replaces the old entry
        // instead of queuing a duplicate, and the effect's current priority decides its new heap
        // position.
        if (mEffectQueue.contains(effect)) {
            mEffectQueue.remove(effect);
        }

        mEffectQueue.offer(effect);

        // toArray returns the heap's internal order, not priority order, so the snapshot is sorted
        // again; Arrays.sort on an Object array uses the elements' own compareTo, not the queue
        // comparator, so with two or more effects PGAbsEffect must be Comparable or a
        // ClassCastException is thrown.
        mSortedEffectArray = mEffectQueue.toArray();
        Arrays.sort(mSortedEffectArray);
    }

    /**
     * 删除一个特效<br/>
     * remove an effect
     */
    public void removeEffect(PGAbsEffect effect) {
        // Removing an effect that is not queued does nothing and leaves the snapshot as it was.
        if (mEffectQueue.contains(effect)) {
            mEffectQueue.remove(effect);

            // When the last effect is removed, the sorted array is set to null, as in clearEffect,
            // so the list builders use the normal-effect fallback.
            if (mEffectQueue.isEmpty()) {
                mSortedEffectArray = null;
            } else {
                mSortedEffectArray = mEffectQueue.toArray();
                Arrays.sort(mSortedEffectArray);
            }
        }
    }

    /**
     * 获得当前加工队列
     * <p>Get current effect queue</p>
     */
    public Queue getCurEffectQueue() {
        // Returns the live queue; changes made through it bypass addEffect and removeEffect and do
        // not refresh the sorted snapshot that requests actually use.
        return mEffectQueue;
    }

    /**
     * 清空加工队列
     * <p>Clear all effects.</p>
     */
    public void clearEffect() {
        // Clearing the snapshot too makes the next make, preview or render fall back to the normal
        // effect, and live receive null.
        mEffectQueue.clear();
        mSortedEffectArray = null;
    }

    /**
     * add adjust
     */
    public void addAdjust(PGAdjust adjust) {
        // Only one adjust is kept; a new call replaces the previous one. Its crop rect and mirror
        // flags are read at request time, so later changes to the same object affect later
        // requests.
        mAdjust = adjust;
    }

    /**
     * remove adjust
     */
    public void removeAdjust() {
        // With no adjust, requests send no crop or mirror entries.
        mAdjust = null;
    }

    /**
     * 释放资源.
     * <p>Release resources.</p>
     */
    public void onDestroy() {
        // The effect queue, adjust and static key are kept; only context, live helper and renderer
        // are dropped, after which make returns immediately.
        mContext = null;

        // Dropping the live helper means the next live call creates a fresh one bound to the
        // surface view current at that time.
        mLiveAPI = null;

        if (mPGImageSDK != null) {
            // destroySDK runs before the reference is cleared so the native side is released while
            // still reachable.
            mPGImageSDK.destroySDK();
        }
        mPGImageSDK = null;
    }

    /**
     * 打印特效顺序
     * <p>Print effect queue</p>
     */
    public void printCurEffectQueue() {
        // Sorts a fresh copy, so logging never touches the snapshot used by requests.
        Object[] effects = mEffectQueue.toArray();
        Arrays.sort(effects);
        for (int i = 0; i < effects.length; i++) {
            SdkLog.i("Index:" + i + ", Effect:" + ((PGAbsEffect) effects[i]).getClass().getSimpleName());
        }
    }

    /**
     * 制作图片,通用接口
     * <p>NormalApi to make a image.</p>
     */
    public void make(Object operator,
                     String tempFileName,
                     int orientation,
                     IPGEditCallback callback) {
        // After onDestroy this returns without running the task, and the callback is never called.
        if (mPGImageSDK == null) {
            return;
        }

        // The result goes to a file in the app's private files directory named by the current time
        // in milliseconds plus .jpg; the result callback receives both this path and the caller's
        // tempFileName.
        String tempFilePath = mContext.getFilesDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        EditTaskBuilder editTaskBuilder = new EditTaskBuilder();
        // EditResultCallback gets this API, the input object, the caller's file name, the caller's
        // callback and the temp path.
        editTaskBuilder.setCallback(new EditResultCallback(this, operator, tempFileName, callback, tempFilePath));

        SdkLog.i("PGEditCoreApi Prepare effect for make");
        // The list is built when make is called, so effects added or removed afterwards do not
        // change this task.
        List<PGEftDispInfo> list = createSdkMakeEftList();

        //输入图片信息.
        Bundle data = new Bundle();
        // The input is labelled as a file path; operator itself is passed through unchanged as the
        // input object.
        data.putString("image_format", "input_format_file_path");
        data.putInt("orientation", orientation);
        // Background color is sent only while enabled.
        if (Integer.MAX_VALUE != mBackgroundColor) {
            data.putInt("image_background", mBackgroundColor);
        }
        // Crop and mirror come from the adjust when one is set; the crop is sent only when
        // non-null and the mirror flags only when mirroring is enabled.
        if (mAdjust != null) {
            PGRect cropRect = mAdjust.getCropRect();
            if (cropRect != null) {
                data.putSerializable("input_adjust_rect", cropRect);
            }
            if (mAdjust.isEnableMirror()) {
                data.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                data.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }


        }
        editTaskBuilder.setInput(operator, data);

        //输出图片信息
        Bundle out = new Bundle();
        // The output bundle repeats the orientation given for the input.
        out.putInt("orientation", orientation);
        editTaskBuilder.setOutput(tempFilePath, out);

        // Runs the task on the image SDK with the prepared effect list; results come back through
        // the callback set above.
        editTaskBuilder.execute(mPGImageSDK, list);
    }


    /**
     * 制作图片,通用接口
     * <p>NormalApi to make a image.</p>
     */
    public void make(Object operator,
                     String tempFileName,
                     int orientation,
                     int maxLength,
                     IPGEditCallback callback) {
        // Same early return after onDestroy as the other make overload.
        if (mPGImageSDK == null) {
            return;
        }

        String tempFilePath = mContext.getFilesDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        EditTaskBuilder editTaskBuilder = new EditTaskBuilder();
        // Differs from the other make overload only in using TempFileEditCallback and sending
        // max_length.
        editTaskBuilder.setCallback(new TempFileEditCallback(this, operator, tempFileName, callback, tempFilePath));

        SdkLog.i("PGEditCoreApi Prepare effect for make");
        List<PGEftDispInfo> list = createSdkMakeEftList();

        //输入图片信息.
        Bundle data = new Bundle();
        data.putString("image_format", "input_format_file_path");
        // maxLength goes into both the input and the output bundle, so both sides receive the same
        // limit.
        data.putInt("max_length", maxLength);
        data.putInt("orientation", orientation);
        if (Integer.MAX_VALUE != mBackgroundColor) {
            data.putInt("image_background", mBackgroundColor);
        }
        if (mAdjust != null) {
            PGRect cropRect = mAdjust.getCropRect();
            if (cropRect != null) {
                data.putSerializable("input_adjust_rect", cropRect);
            }
            if (mAdjust.isEnableMirror()) {
                data.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                data.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }


        }
        editTaskBuilder.setInput(operator, data);

        //输出图片信息
        Bundle out = new Bundle();
        out.putInt("orientation", orientation);
        out.putInt("max_length", maxLength);
        editTaskBuilder.setOutput(tempFilePath, out);

        editTaskBuilder.execute(mPGImageSDK, list);
    }

    /**
     * 预览
     * <p>NormalApi to preview a image.</p>
     */
    public void preview(Bitmap originBmp,
                        int orientation,
                        IPGEditCallback callback) {
        SdkLog.i("PGEditCoreApi Prepare effect for preview");
        // Preview builds the make list (buildMakeEft), not the render list, so its effect chain
        // matches make's.
        List<PGEftDispInfo> list = createSdkMakeEftList();

        EditTaskBuilder editTaskBuilder = new EditTaskBuilder();
        // The wrapper callback receives this API together with the caller's callback.
        editTaskBuilder.setCallback(new PendingResetCallbackG(this, callback));

        Bundle data = new Bundle();
        data.putString("image_format", "input_format_file_path");
        data.putInt("orientation", orientation);
        if (Integer.MAX_VALUE != mBackgroundColor) {
            data.putInt("image_background", mBackgroundColor);
        }
        if (mAdjust != null) {
            PGRect cropRect = mAdjust.getCropRect();
            if (cropRect != null) {
                data.putSerializable("input_adjust_rect", cropRect);
            }
            if (mAdjust.isEnableMirror()) {
                data.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                data.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }


        }
        editTaskBuilder.setInput(originBmp, data);

        //输出图片信息
        Bundle out = new Bundle();
        out.putInt("orientation", orientation);
        // A null bitmap still runs the task, only without width and height in the output bundle.
        if (originBmp != null) {
            out.putInt("width", originBmp.getWidth());
            out.putInt("height", originBmp.getHeight());
        }

        // The output target is a new 1x1 ARGB_8888 bitmap; the source size travels in the width
        // and height entries of the output bundle.
        editTaskBuilder.setOutput(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), out);
        editTaskBuilder.execute(mPGImageSDK, list);
    }

    /**
     * 预览
     * <p>NormalApi to preview a image.</p>
     */
    public void preview(Object operator,
                        int orientation,
                        IPGEditCallback callback) {
        SdkLog.i("PGEditCoreApi Prepare effect for preview");
        // Same list choice as the Bitmap overload: make effects, not render effects.
        List<PGEftDispInfo> list = createSdkMakeEftList();

        EditTaskBuilder editTaskBuilder = new EditTaskBuilder();
        editTaskBuilder.setCallback(new PendingResetCallback(this, callback));

        Bundle data = new Bundle();
        data.putString("image_format", "input_format_file_path");
        data.putInt("orientation", orientation);
        if (Integer.MAX_VALUE != mBackgroundColor) {
            data.putInt("image_background", mBackgroundColor);
        }
        if (mAdjust != null) {
            PGRect cropRect = mAdjust.getCropRect();
            if (cropRect != null) {
                data.putSerializable("input_adjust_rect", cropRect);
            }
            if (mAdjust.isEnableMirror()) {
                data.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                data.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }


        }
        editTaskBuilder.setInput(operator, data);

        //输出图片信息
        Bundle out = new Bundle();
        out.putInt("orientation", orientation);
        // Width and height are known only when operator is a Bitmap; for any other input they are
        // left out of the output bundle.
        if (operator instanceof Bitmap) {
            out.putInt("width", ((Bitmap) operator).getWidth());
            out.putInt("height", ((Bitmap) operator).getHeight());
        }
        // Same 1x1 ARGB_8888 output target as the Bitmap overload.
        editTaskBuilder.setOutput(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), out);
        editTaskBuilder.execute(mPGImageSDK, list);
    }


    /**
     * 实时渲染
     * <p>NormalApi to render a image.Will draw on glsurface view.</P>
     */
    public void render(Bitmap originBmp,
                       int resetTop,
                       int requestWidth,
                       int requestHeight,
                       int surfaceWidth,
                       int surfaceHeight,
                       IPGEditCallback callback) {
        SdkLog.i("PGEditCoreApi Prepare effect for render");
        // Uses the buildRenderEft form of each effect and executes on the surface view instead of
        // the image SDK.
        List<PGEftDispInfo> list = createSdkRenderEftList();

        EditTaskBuilder editTaskBuilder = new EditTaskBuilder();
        editTaskBuilder.setCallback(new PendingResetCallbackH(this, callback));

        Bundle bundle = new Bundle();
        // The requested size is passed as preview_width and preview_height and also sets the size
        // of the draw rectangle below.
        bundle.putInt("preview_width", requestWidth);
        bundle.putInt("preview_height", requestHeight);
        if (Integer.MAX_VALUE != mBackgroundColor) {
            bundle.putInt("image_background", mBackgroundColor);
        }
        // This overload passes the adjust's crop rect as it is and sends no mirror flags.
        if (mAdjust != null) {
            bundle.putSerializable("input_adjust_rect", mAdjust.getCropRect());
        }
        editTaskBuilder.setInput(originBmp, bundle);

        Bundle out = new Bundle();
        // The output bundle sets mirror to 0; mirroring for this overload can only come from the
        // input side.
        out.putInt("mirror", 0);

        Rect drawRect = new Rect();
        // The draw rectangle is centred horizontally and starts at resetTop. Example: surfaceWidth
        // 1080, requestWidth 720, resetTop 100, requestHeight 960 gives left 180, right 900, top
        // 100, bottom 1060; surfaceHeight is not used here.
        drawRect.left = (surfaceWidth - requestWidth) / 2;
        drawRect.top = resetTop;
        drawRect.right = drawRect.left + requestWidth;
        drawRect.bottom = drawRect.top + requestHeight;
        editTaskBuilder.setOutput(drawRect, out);

        // Executes against the view from onResume rather than the image SDK.
        editTaskBuilder.execute(mPGGLSurfaceView, list);
    }

    /**
     * 实时渲染
     * <p>NormalApi to render a image.Will draw on glsurface view.</P>
     */
    public void render(Bitmap originBmp,
                       Rect drawRect,
                       IPGEditCallback callback) {
        SdkLog.i("PGEditCoreApi Prepare effect for render");
        // Same render list as the other overload, built at call time.
        List<PGEftDispInfo> list = createSdkRenderEftList();

        EditTaskBuilder editTaskBuilder = new EditTaskBuilder();
        editTaskBuilder.setCallback(new PendingResetCallbackI(this, callback));

        Bundle bundle = new Bundle();
        // Unlike the sized overload, this one sends crop only when non-null and sends mirror flags
        // when mirroring is enabled.
        if (Integer.MAX_VALUE != mBackgroundColor) {
            bundle.putInt("image_background", mBackgroundColor);
        }
        if (mAdjust != null) {
            PGRect cropRect = mAdjust.getCropRect();
            if (cropRect != null) {
                bundle.putSerializable("input_adjust_rect", cropRect);
            }
            if (mAdjust.isEnableMirror()) {
                bundle.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                bundle.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }


        }
        editTaskBuilder.setInput(originBmp, bundle);

        Bundle out = new Bundle();
        out.putInt("mirror", 0);
        Object[] outputs = {drawRect, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        // The caller's rectangle is used directly as the draw target, with no centring.
        editTaskBuilder.setOutput(drawRect, out);

        // Draws through the surface view supplied by onResume.
        editTaskBuilder.execute(mPGGLSurfaceView, list);
    }

    /**
     * 实时相机预览.
     * <p>Live Preview from a camera surface texture.</p>
     */
    public void live(SurfaceTexture surface,
                     int viewWidth,
                     int viewHeight,
                     int isMirror,
                     int degree,
                     int previewWidth, int previewHeight) {
        // Without a surface view the frame is dropped silently.
        if (mPGGLSurfaceView == null) {
            return;
        }

        // The helper is created once and bound to the surface view current at that moment; it
        // stays until onDestroy clears it.
        if (mLiveAPI == null) {
            mLiveAPI = new LiveApi();
            mLiveAPI.setSurfaceView(mPGGLSurfaceView);
        }

        // Passes the sorted snapshot directly, which is null when no effects are registered,
        // unlike the list builders that substitute a normal effect.
        mLiveAPI.live(surface, viewWidth, viewHeight, isMirror, degree, previewWidth, previewHeight, 0, mSortedEffectArray, mAdjust);
    }


    /**
     * 实时相机预览.
     * <p>Live Preview from camera frame data.</p>
     */
    public void live(byte[] data,
                     int viewWidth,
                     int viewHeight,
                     int isMirror,
                     int degree,
                     int displayOrientation) {
        // Same guard as the SurfaceTexture overload.
        if (mPGGLSurfaceView == null) {
            return;
        }

        if (mLiveAPI == null) {
            mLiveAPI = new LiveApi();
            mLiveAPI.setSurfaceView(mPGGLSurfaceView);
        }

        // Raw frame bytes go to the same helper along with the snapshot and the adjust.
        mLiveAPI.live(data, viewWidth, viewHeight, isMirror, degree, displayOrientation, 0, mSortedEffectArray, mAdjust);
    }

    /**
     * 截取实时滤镜图
     * <p>Get a bitmap form live api.</p>
     */
    public Bitmap getLiveFrame(int shotWidth,
                               int shotHeighth,
                               int saveWidth,
                               int saveHeight,
                               int displayOrientation,
                               int livePreviewWidth,
                               int livePreviewHeight) {
        // Delegates to the live helper, so a live call must already have created it.
        return mLiveAPI.getLiveFrame(shotWidth, shotHeighth, saveWidth, saveHeight, displayOrientation, livePreviewWidth, livePreviewHeight);
    }

    /**
     * 等比例计算绘图区域.矩形.
     * <p>To compute draw region.</p>
     */
    private Rect computeOutputScreenRect(int imageWidth, int imageHeight, int screenWidth, int screenHeight) {
        float wh = (float) imageWidth / imageHeight;

        int realWidth;
        int realHeight;
        if (screenWidth > screenHeight) {
            if ((float) screenWidth / screenHeight > wh) {
                realHeight = screenHeight;
                realWidth = (int) (realHeight * wh);
            } else {
                realWidth = screenWidth;
                realHeight = (int) (realWidth / wh);
            }
        } else {
            if ((float) screenHeight / screenWidth > wh) {
                realWidth = screenWidth;
                realHeight = (int) (realWidth * wh);
            } else {
                realHeight = screenHeight;
                realWidth = (int) (realHeight / wh);
            }
        }


        int x = (screenWidth - realWidth) >> 1;
        int y = (screenHeight - realHeight) >> 1;

        Rect rect = new Rect();
        rect.left = x;
        rect.top = y;
        rect.right = x + realWidth;
        rect.bottom = y + realHeight;

        return rect;
    }

    /**
     * 取绘制区域截图.
     * <p>Get result bitmap.</p>
     */
    public void getRenderBitmap(int displayWidth, int displayHeight, IPGEditCallback callback) {
        // Queues the capture on the view's render thread; RenderBitmapAction receives this API,
        // the caller's callback and the display size. Needs a view from onResume.
        mPGGLSurfaceView.renderAction(new RenderBitmapAction(this, callback, displayWidth, displayHeight));
    }

    public void onPause() {
        // Pause is forwarded only when a view was supplied.
        if (mPGGLSurfaceView != null) {
            mPGGLSurfaceView.onPause();
        }
    }

    /**
     * @param pgglSurfaceView OpenglView for live and render.
     */
    public void onResume(PGGLSurfaceView pgglSurfaceView) {
        // The key is validated again on each resume and handed to the new view before it resumes.
        String key = getEffectKey(mContext);
        // The previous view is replaced even by null; after that the live overloads return early.
        mPGGLSurfaceView = pgglSurfaceView;

        if (mPGGLSurfaceView != null) {
            mPGGLSurfaceView.setKey(key);
            mPGGLSurfaceView.onResume();
        }
    }

    /**
     * 获取精度
     *
     * @return 程序精度\Program accuracy
     */
    public int getPrecision() {
        // Returns the precision read from EditPrefs at construction, which every effect receives
        // before it is built.
        return mPrecision;
    }

    /**
     * check Key.
     */
    public static String getEffectKey(Context context) {
        // Loading lazily lets these static helpers work when init never ran; a failed lookup
        // leaves mKey null, so the manifest is read again on the next call.
        if (mKey == null) {
            mKey = getKey(context);
        }
        // A new validator is created on each call; no validation result is cached here.
        return new EffectKeyValidator().getEffectKeyOrEmpty(mKey, context);
    }

    /**
     * check function key.
     */
    public static List getFunctionList(Context context) {
        if (mKey == null) {
            mKey = getKey(context);
        }
        // Function keys come from the same key and context, loaded the same lazy way.
        return new EffectKeyValidator().getFunctionKeys(mKey, context);
    }

    /**
     * check pixel
     */
    public static int getPixel(Context context) {
        if (mKey == null) {
            mKey = getKey(context);
        }
        // Pixel limit comes from the same key, again validated on each call.
        return new EffectKeyValidator().getPixelLimit(mKey, context);
    }

    /**
     * Reads the EDIT_SDK_KEY string from the application's manifest meta-data.
     */
    private static String getKey(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which is why
            // NullPointerException is caught; both failures fall through to a null return.
            return applicationInfo.metaData.getString("EDIT_SDK_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the static PGEftDispInfo.enableHighPerformance flag, shared by every instance, from the
     * GPU vendor and renderer strings.
     */
    public void checkEnableHighPerformance(String vendor, String renderer) {
        if (GPU_VENDOR_ARM.equals(vendor)) {
            // For ARM the first run of three digits in the renderer is the version: a renderer
            // "GPU-T760" gives 760, at least 400, so the flag is set; no three-digit run gives 0
            // and clears it.
            if (getGPUVersion(renderer, 3) >= 400) {
                PGEftDispInfo.enableHighPerformance = true;
            } else {
                PGEftDispInfo.enableHighPerformance = false;
            }
        } else if (GPU_VENDOR_IT.equals(vendor)) {
            // Imagination Technologies also uses three digits, with 544 as the lowest enabled
            // version.
            if (getGPUVersion(renderer, 3) >= 544) {
                PGEftDispInfo.enableHighPerformance = true;
            } else {
                PGEftDispInfo.enableHighPerformance = false;
            }
        } else if (GPU_VENDOR_QUALCOMM.equals(vendor)) {
            // Qualcomm uses three digits, with 220 as the lowest enabled version.
            if (getGPUVersion(renderer, 3) >= 220) {
                PGEftDispInfo.enableHighPerformance = true;
            } else {
                PGEftDispInfo.enableHighPerformance = false;
            }
        } else if (GPU_VENDOR_HISILICON.equals(vendor)) {
            // Hisilicon uses a two-digit version and a strict comparison: 17 enables, 16 does not.
            if (getGPUVersion(renderer, 2) > 16) {
                PGEftDispInfo.enableHighPerformance = true;
            } else {
                PGEftDispInfo.enableHighPerformance = false;
            }
        } else {
            // Any vendor not listed clears the flag.
            PGEftDispInfo.enableHighPerformance = false;
        }
    }

    /**
     * check enable high performance
     *
     * @return 1 if the GPU is below the vendor's threshold or the vendor is unknown, else 0
     */
    final int needEnableHighPerformance(String vendor, String renderer) {
        // Returns 1 when the version is below the vendor's cutoff or the vendor is not listed,
        // otherwise 0; for ARM 399 gives 1 and 400 gives 0.
        if (GPU_VENDOR_ARM.equals(vendor)) {
            if (getGPUVersion(renderer, 3) < 400) {
                return 1;
            } else {
                return 0;
            }
        } else if (GPU_VENDOR_IT.equals(vendor)) {
            if (getGPUVersion(renderer, 3) < 544) {
                return 1;
            } else {
                return 0;
            }
        } else if (GPU_VENDOR_QUALCOMM.equals(vendor)) {
            // The Qualcomm cutoff used here is 300.
            if (getGPUVersion(renderer, 3) < 300) {
                return 1;
            } else {
                return 0;
            }
        } else if (GPU_VENDOR_HISILICON.equals(vendor)) {
            // For Hisilicon, 16 or less gives 1.
            if (getGPUVersion(renderer, 2) <= 16) {
                return 1;
            } else {
                return 0;
            }
        } else {
            // Unlisted vendors always give 1.
            return 1;
        }
    }

    private static int getGPUVersion(String renderer, int activeBit) {
        int gpuVersion = 0;
        SdkLog.i("get gpu check result render:" + renderer);
        // The pattern is exactly activeBit digits, e.g. \d{3}; find returns the leftmost match, so
        // a renderer containing 1234 yields 123.
        String regex_num = "\\d{" + activeBit + "}";
        Pattern p = Pattern.compile(regex_num);
        Matcher m = p.matcher(renderer);
        // No match leaves the version at 0, which is below every cutoff in both checks.
        if (m.find()) {
            String versionText = m.group();
            SdkLog.i("get gpu check result version:" + versionText);
            try {
                // The match is at most activeBit digits, so it fits in an int; the catch only logs
                // and keeps 0.
                gpuVersion = Integer.valueOf(versionText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return gpuVersion;
    }

    public static List loadAdvancePkgs() {
        // Each type loader asks the EffectManager singleton set up by init for the packages of one
        // effect type.
        return EffectManager.getInstance().getPkgInfosByType(PG_EFT_TYPE.Advance);
    }

    public static List loadLightingPkgs() {
        return EffectManager.getInstance().getPkgInfosByType(PG_EFT_TYPE.Lighting);
    }

    public static List loadFilterPkgs() {
        return EffectManager.getInstance().getPkgInfosByType(PG_EFT_TYPE.Filter);
    }

    public static List loadFramePkgs() {
        return EffectManager.getInstance().getPkgInfosByType(PG_EFT_TYPE.Frame);
    }

    public static List loadEffects(String strCond) {
        // The condition string is passed to EffectManager unchanged.
        return EffectManager.getInstance().getEffectInfosByPkg(strCond);
    }

    public static String[] loadHslColors() {
        // Returns the static array itself, not a copy, so writes by a caller are seen by every
        // later caller.
        return PGHSLEffect.COLORS;
    }

    public static void installEffects(IPGInstallCallback callback) {
        // Installation runs as an async task; the callback is attached before execute so it is in
        // place when the task runs.
        InstallAsyncTask installAsyncTask = new InstallAsyncTask();
        installAsyncTask.setCallback(callback);
        installAsyncTask.execute();
    }

    public static void uninstallEffects(IPGInstallCallback callback) {
        // Uninstall follows the same pattern with its own task class.
        UnInstallAsyncTask installAsyncTask = new UnInstallAsyncTask();
        installAsyncTask.setCallback(callback);
        installAsyncTask.execute();
    }

    public static boolean isEffectInstalled() {
        // Reads the installed flag kept in EditPrefs; setEffectInstalled below writes the same
        // flag.
        return EditPrefs.getInstance().isEffectInstalled();
    }

    public static void setEffectInstalled(boolean installed) {
        EditPrefs.getInstance().setEffectInstalled(installed);
    }

    public double[] getBenchmarkSkinColor(byte[] originBuffer,
                                          int width,
                                          int height,
                                          int face_left,
                                          int face_right,
                                          int face_top,
                                          int face_bottom,
                                          int landscape,
                                          boolean tryCloud) {
        // tryCloud is inverted on the way in: true is passed as 0 and false as 1. Uses the
        // renderer directly, so it must not have been destroyed.
        return mPGImageSDK.getBenchmarkSkinColor(
                originBuffer,
                width,
                height,
                face_left,
                face_right,
                face_top,
                face_bottom,
                landscape,
                tryCloud ? 0 : 1
        );
    }

    public float getSkinAverageBrightness(byte[] originBuffer,
                                          int width,
                                          int height,
                                          int face_left,
                                          int face_right,
                                          int face_top,
                                          int face_bottom,
                                          int landscape,
                                          boolean tryCloud) {
        // Same argument mapping as the skin color call, including the inverted tryCloud value.
        return mPGImageSDK.getSkinAverageBrightness(
                originBuffer,
                width,
                height,
                face_left,
                face_right,
                face_top,
                face_bottom,
                landscape,
                tryCloud ? 0 : 1
        );
    }

    public void startPrefCheck(Context context, ViewGroup viewGroup, EditPerformanceListener listener) {
        // A separate GL view is created only for the capability check, apart from the view given
        // to onResume.
        PGGLSurfaceView pgglSurfaceView = new PGGLSurfaceView(context);
        // The key is validated from the context stored at construction, not from the context
        // argument.
        pgglSurfaceView.setKey(getEffectKey(mContext));
        // The listener wrapper receives this API and the caller's listener.
        pgglSurfaceView.setListener(new GlCapabilityListener(this, listener));

        // A 1x1 pixel layout lets the view create its GL surface while taking almost no room in
        // viewGroup.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
        pgglSurfaceView.setLayoutParams(params);
        viewGroup.addView(pgglSurfaceView);
    }

}
