/*
 * Works out water mask data for photo items on a background pool and reports each result to a UI
 * callback on the main thread. executeAndPreload picks the current page and its two neighbours.
 * executeItem filters out videos, secret items, missing files and usable cached results, then
 * submits parse. parse builds an HdrMessage from the item's description and from the file's XMP,
 * writes the updated description back for cloud items, reads special-type flags, stores the
 * message on the item and posts the callback. One parse can post the callback up to three times,
 * and release drops the callback so later posts deliver nothing.
 */
package com.miui.gallery.ui.photoPage.hdr;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.model.MediaItem;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageItem;
import com.miui.gallery.ui.PhotoPagerHelper;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.specialtype.SpecialTypeMediaUtils;
import com.miui.gallery.util.watermask.WaterMask;
import com.miui.gallery.util.watermask.XmpParseHelper;

import java.io.File;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class HdrTaskManager {
    private static final String TAG = "HDR=TaskManager";

    /**
     * Bound to the main looper so every callback reaches the UI thread, whichever pool thread
     * parse runs on.
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper());;
    public Callback mCallback;

    /**
     * ui 侧回调接口
     */
    public interface Callback {
        /**
         * 某个dataItem 解析完成， 主线程回调
         */
        void onDataItemHdrParseFinish(BaseDataItem dataItem);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 线程池执行中的任务：
     *  1、是否是图，是否为密
     *  2、解析水印信息，回写到 dataItem 和 数据库。
     */
    public final Void parse(BaseDataItem dataItem) {
        // Repeats executeItem's checks because parse is public and can be called directly. A
        // rejected item gets no callback at all.
        if (dataItem == null || dataItem.isVideo() || TextUtils.isEmpty(dataItem.getOriginalPath())
                || dataItem.isSecret()) {
            return null;
        }
        HdrMessage hdrMessage = dataItem.getHdrMessage();
        // A message already on the item is reported right away, then updated in place by the steps
        // below, which report it again.
        if (dataItem.getHdrMessage() != null) {
            onDataItemHdrParseFinish(dataItem);
        } else {
            hdrMessage = new HdrMessage();
        }
        String mediaPath = dataItem.getOriginalPath();
        String description = dataItem.getDescription();
        // 解析Description，原来的数据兼容， 防止请求不到
        if (!TextUtils.isEmpty(description) && description.contains("waterMask")) {
            HdrMessage hdrMessageTemp = HdrUtils.getHdrMessage(description);
            if (hdrMessageTemp != null) {
                hdrMessage = hdrMessageTemp;
            }

            dataItem.setHdrMessage(hdrMessage);
            onDataItemHdrParseFinish(dataItem);
        }
        //解析xmp
        WaterMask waterMask = XmpParseHelper.decodeXmpData(mediaPath);
        int maskHeightInTheory = 0;
        if (waterMask != null) {
            int tempWaterMaskMode = WaterMaskUtils.getWaterMaskMode(waterMask.type);
            // In mode 0 the mask height is the item height minus the mask height and paddingY, for
            // example 4000 - 300 - 50 = 3650; an item height of 0 leaves it at 0. Other modes take
            // the mask height as it is, and without XMP data the value stays 0.
            if (tempWaterMaskMode == 0) {
                if (dataItem.getHeight() > 0){
                    maskHeightInTheory = dataItem.getHeight() - waterMask.height -
                            waterMask.paddingY;
                }
            } else {
                maskHeightInTheory = waterMask.height;
            }
            hdrMessage.setWaterMask(waterMask);
            DefaultLogger.w(TAG, "parse mask path= "+dataItem.getOriginalPath()+ ", height=" + waterMask.height + ", type=" + waterMask.type
                    + ", paddingY=" + waterMask.paddingY+ ", dataItemHeight: "+dataItem.getHeight() +", final height="+maskHeightInTheory);
        }
        hdrMessage.setMaskHeight(maskHeightInTheory);
        String resultDescription = CloudUtils.updateWaterMaskInDescription(description, hdrMessage);
        // 执行数据库回写
        if (dataItem instanceof CloudItem && !TextUtils.isEmpty(resultDescription)) {
            ContentValues values = new ContentValues();
            values.put("description", resultDescription);
            String queryStatement = String.format(Locale.US, "%s = %d", "_id",
                    ((CloudItem) dataItem).getId());
            SafeDBUtil.safeUpdate(StaticContext.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, values, queryStatement, null);
        }

        // Exif model parse for image
        if (dataItem instanceof MediaItem && !dataItem.isSpecialTypeRecognized()) {
            Set<Integer> flags = SpecialTypeMediaUtils.parseFlagsForImage(dataItem.getOriginalPath());
            dataItem.setSpecialTypeFlags(flags);
            if (flags.contains(1001) && TextUtils.isEmpty(dataItem.getExifModel())) {
                dataItem.setExifModel(SpecialTypeMediaUtils.parseModelForImage(dataItem.getOriginalPath()));
            }
        }
        // Stored and reported even when neither source gave any data, so the UI always gets a
        // final result, with mask height 0 in that case.
        dataItem.setHdrMessage(hdrMessage);
        onDataItemHdrParseFinish(dataItem);
        return null;
    }

    /**
     * 主线程回调
     */
    public final void onDataItemHdrParseFinish(BaseDataItem dataItem) {
        // mCallback is read when the posted task runs, not when it is posted, so results that
        // arrive after release() are dropped.
        mMainHandler.post(()->Optional.ofNullable(mCallback).ifPresent((callback)->{
                    if (dataItem != null) {
                        DefaultLogger.w(TAG, "parse path : " + dataItem.getOriginalPath() + ", hdr message: "+
                                dataItem.getHdrMessage() + ", isHDR: "+ dataItem.isHdrPhotoRecognized());
                    }
                    callback.onDataItemHdrParseFinish(dataItem);
                }
        ));
    }

    /**
     * 发起缓存扫描
     */
    public void executeAndPreload(PhotoPagerHelper pageHelper) {
        if (pageHelper == null) {
            return;
        }
        int currentIndex = pageHelper.getCurrentPosition();
        PhotoPageItem currentPageItem = pageHelper.getItem(currentIndex);
        PhotoPageItem preLoadLeftPageItem = pageHelper.getItem(currentIndex - 1);
        PhotoPageItem preLoadRightPageItem = pageHelper.getItem(currentIndex + 1);
        // Left, current and right are submitted in that order. executeItem returns on a null page
        // item, so a neighbour that getItem cannot supply is skipped.
        executeItem(preLoadLeftPageItem);
        executeItem(currentPageItem);
        executeItem(preLoadRightPageItem);
    }

    /**
     * 1、item是否有效：非空， 能得到dataItem
     * 2、是否图片：dataItem非密，图片，文件存在
     * 3、当前是否有缓存：有缓存则不重新解析
     * 4、开始解析
     */
    public void executeItem(PhotoPageItem pageItem) {
        if (pageItem == null) {
            return;
        }
        BaseDataItem dataItem = pageItem.getDataItem();
        if (dataItem == null || dataItem.isVideo() || TextUtils.isEmpty(dataItem.getOriginalPath())
                || dataItem.isSecret()) {
            return;
        }
        File cachedFile = new File(dataItem.getOriginalPath());
        if (!cachedFile.exists()) {
            DefaultLogger.fd(TAG, "start parse file not found!");
            return;
        }
        // A cached message counts as usable only when its mask height is at most 1000. For
        // example, a cached 3650 from a 4000-pixel mode-0 item fails this test and is parsed again
        // on each visit.
        if (dataItem.getHdrMessage() != null && dataItem.getHdrMessage().getMaskHeight() <= 1000) {
            DefaultLogger.fd(TAG, "startParse cache path: "+ dataItem.getOriginalPath() + ", hdr message: "+
                    dataItem.getHdrMessage() + ", isHDR: "+ dataItem.isHdrPhotoRecognized());
            return;
        }
        // The pool argument is unused; parse returns Void only so that it can serve as the task's
        // result.
        ThreadManager.getMiscPool().submit((threadPoolContext) -> parse(dataItem));
    }

    public void release() {
        // Posts already queued still run, but they find no callback.
        this.mCallback = null;
    }
}
