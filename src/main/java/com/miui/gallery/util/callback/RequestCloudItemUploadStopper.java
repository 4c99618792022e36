/*
 * Tracks one upload stopper per cloud item being uploaded, so that the transfer library can poll
 * it and another part of the app can block an upload already in progress. prepare() creates a
 * stopper and registers it in a static map, keyed by the item's id string. Share items and owner
 * items go into separate maps. checkStop() first re-runs the sync-condition check and then reads
 * mCanUpload, which blockUpload() may have set to false. A blocked upload is marked as not
 * retryable and its temporary row state is cleared. release() unregisters the stopper and logs its
 * check statistics.
 */
package com.miui.gallery.util.callback;

import android.content.ContentValues;

import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.cloud.CloudIDStateCache;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.opensdk.file.model.MiCloudTransferStopper;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestCloudItemUploadStopper implements MiCloudTransferStopper {
  /**
   * Both maps are keyed by dbCloud.getId(). Because owner and share stoppers live in separate
   * maps, the same id string can appear in both without clashing.
   */
  public static final ConcurrentHashMap<String, RequestCloudItemUploadStopper> mOwnerCloudStopperMap = new ConcurrentHashMap();
  public static final ConcurrentHashMap<String, RequestCloudItemUploadStopper> mShareCloudStopperMap = new ConcurrentHashMap();
  /**
   * Atomic, so a false written by blockUpload on one thread is visible to checkStop running on
   * another.
   */
  public final AtomicBoolean mCanUpload;
  public final RequestCloudItem requestCloudItem;
  /**
   * Incremented on each checkUploadCondition call and only reported when the stopper is released.
   */
  public int mSyncConditionCheckCount;
  public long mTotalCheckCostTime;

  /**
   * The initial upload permission comes from the cached cloud-ID sync state. getId() must parse as
   * a long, or Long.parseLong throws NumberFormatException.
   */
  public RequestCloudItemUploadStopper(RequestCloudItem requestCloudItem) {
    this.mSyncConditionCheckCount = 0;
    this.mTotalCheckCostTime = 0;
    this.mCanUpload = new AtomicBoolean(false);
    this.requestCloudItem = requestCloudItem;
    CloudIDStateCache instance = CloudIDStateCache.getInstance();
    long parseLong = Long.parseLong(requestCloudItem.dbCloud.getId());
    this.mCanUpload.set(instance.isCloudIDCanSync(instance.getCloudIDState(parseLong, requestCloudItem.dbCloud.isShareItem())));
  }

  /**
   * A null item or null dbCloud is ignored. A second prepare for the same id replaces the earlier
   * stopper.
   */
  public static void prepare(RequestCloudItem requestCloudItem) {
    if (requestCloudItem != null && requestCloudItem.dbCloud != null) {
      if (requestCloudItem.dbCloud.isShareItem()) {
        mShareCloudStopperMap.put(requestCloudItem.dbCloud.getId(), new RequestCloudItemUploadStopper(requestCloudItem));
      } else {
        mOwnerCloudStopperMap.put(requestCloudItem.dbCloud.getId(), new RequestCloudItemUploadStopper(requestCloudItem));
      }
    }
  }

  /**
   * The counters are logged only when a stopper was registered; otherwise the call quietly does
   * nothing.
   */
  public static void release(RequestCloudItem requestCloudItem) {
    if (requestCloudItem != null && requestCloudItem.dbCloud != null) {
      RequestCloudItemUploadStopper remove;
      if (requestCloudItem.dbCloud.isShareItem()) {
        remove = mShareCloudStopperMap.get(requestCloudItem.dbCloud.getId());
        mShareCloudStopperMap.remove(requestCloudItem.dbCloud.getId());
      } else {
        remove = mOwnerCloudStopperMap.get(requestCloudItem.dbCloud.getId());
        mOwnerCloudStopperMap.remove(requestCloudItem.dbCloud.getId());
      }
      if (remove != null) {
        DefaultLogger.d("RequestCloudItemUploadStopper", "release stopper, condition check count[%s], totalCost[%sms]", Integer.valueOf(remove.mSyncConditionCheckCount), Long.valueOf(remove.mTotalCheckCostTime));
      }
    }
  }

  /**
   * Returns null for null input or when prepare was never called for this item.
   */
  public static RequestCloudItemUploadStopper getByRequestCloudItem(RequestCloudItem requestCloudItem) {
    if (requestCloudItem == null || requestCloudItem.dbCloud == null) {
      return null;
    }
    if (requestCloudItem.dbCloud.isShareItem()) {
      return mShareCloudStopperMap.get(requestCloudItem.dbCloud.getId());
    }
    return mOwnerCloudStopperMap.get(requestCloudItem.dbCloud.getId());
  }

  /**
   * The map is chosen by ShareMediaManager.isOtherShareMediaId rather than by isShareItem. The
   * numeric id is turned into its decimal string to match the keys that prepare stored, so 42
   * looks up "42".
   */
  public static void blockUpload(long cloudId) {
    ConcurrentHashMap<String, RequestCloudItemUploadStopper> concurrentHashMap;
    if (ShareMediaManager.isOtherShareMediaId(cloudId)) {
      concurrentHashMap = mShareCloudStopperMap;
    } else {
      concurrentHashMap = mOwnerCloudStopperMap;
    }
    RequestCloudItemUploadStopper requestCloudItemUploadStopper = concurrentHashMap.get(String.valueOf(cloudId));
    if (requestCloudItemUploadStopper != null) {
      requestCloudItemUploadStopper.mCanUpload.set(false);
      DefaultLogger.i("RequestCloudItemUploadStopper", "found stopper for cloudId[%s], mark block upload", Long.valueOf(cloudId));
      return;
    }
    DefaultLogger.d("RequestCloudItemUploadStopper", "not stopper found for cloudId[%s]", Long.valueOf(cloudId));
  }

  /**
   * Returning true stops the transfer and interrupts the calling thread. A failed sync-condition
   * check stops it without touching result or the database. A block through mCanUpload also sets
   * NOT_RETRY_ERROR and resets the row.
   */
  @Override
  public boolean checkStop() {
    if (!checkUploadCondition()) {
      Thread.currentThread().interrupt();
      return true;
    }
    DefaultLogger.d("RequestCloudItemUploadStopper", "checkCanUpload for cloud[%s] return %b", this.requestCloudItem.dbCloud.getId(), Boolean.valueOf(this.mCanUpload.get()));
    if (this.mCanUpload.get()) {
      return false;
    }
    DefaultLogger.e("RequestCloudItemUploadStopper", "CloudItem[%s][%s] abort upload by stopper", this.requestCloudItem.dbCloud.getId(), this.requestCloudItem.dbCloud.getTitle());
    // The result is set before the interrupt and the database reset, so whoever inspects the item
    // after the abort sees it as not to be retried.
    this.requestCloudItem.result = GallerySyncCode.NOT_RETRY_ERROR;
    Thread.currentThread().interrupt();
    clearCloudUploadingTempStatus();
    return true;
  }

  /**
   * Any nonzero code from SyncConditionManager counts as failure. The wall-clock milliseconds
   * spent in each check are added to mTotalCheckCostTime.
   */
  public final boolean checkUploadCondition() {
    this.mSyncConditionCheckCount++;
    long currentTimeMillis = System.currentTimeMillis();
    int check = SyncConditionManager.check(this.requestCloudItem.priority);
    this.mTotalCheckCostTime += System.currentTimeMillis() - currentTimeMillis;
    if (check != 0) {
      DefaultLogger.i("RequestCloudItemUploadStopper", "net work is changed, interrupt this thread, priority=" + this.requestCloudItem.priority + ", item:" + this.requestCloudItem.getIdentity());
      return false;
    }
    return true;
  }

  /**
   * Nulls serverStatus and serverId and sets localFlag to 8, but only on this item's row while its
   * serverStatus is still 'temp' and its localFlag passes the listed filter.
   */
  public final void clearCloudUploadingTempStatus() {
    ContentValues contentValues = new ContentValues();
    contentValues.putNull("serverStatus");
    contentValues.putNull("serverId");
    contentValues.put("localFlag", Integer.valueOf(8));
    Object[] formatArgs = new Object[5];
    formatArgs[0] = "_id";
    formatArgs[1] = this.requestCloudItem.dbCloud.getId();
    formatArgs[2] = "serverStatus";
    formatArgs[3] = "temp";
    formatArgs[4] = "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))";
    // For id "42" the selection reads: _id = 42 AND serverStatus = 'temp' AND (localFlag IS NULL
    // OR ...). The log reports whether at least one row changed.
    int safeUpdate = SafeDBUtil.safeUpdate(StaticContext.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, contentValues, String.format(Locale.US, "%s = %s AND %s = '%s' AND %s", formatArgs), null);
    DefaultLogger.fi("RequestCloudItemUploadStopper", "clearCloudUploadingTempStatus for cloudId[%s] by stopper %b", this.requestCloudItem.dbCloud.getId(), Boolean.valueOf(safeUpdate > 0));
  }
}
