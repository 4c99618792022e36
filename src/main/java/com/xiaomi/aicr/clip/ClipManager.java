/*
 * Wraps the remote clip service for app code. The binder is fetched from a content provider by
 * calling get_clip_binder with the package name. The forwarding methods first run isConnected,
 * which reuses a live binder or fetches a new one, then pass the call to IClipService. Failures
 * are printed and turned into fallback values: -1 for most int results, -3 for checkStatus and
 * requestPermission, null for the two list queries, and nothing for void calls. sdkApiVersion and
 * the query-by-text flag are refreshed only when a binder is fetched.
 */
package com.xiaomi.aicr.clip;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public class ClipManager {

    public static final Uri uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider");
    public final Context mContext;
    /**
     * Null until a provider call returns a bundle; asInterface also yields null when the bundle
     * has no "binder" entry.
     */
    public IClipService mService;
    /**
     * Defaults to 1 when the provider bundle lacks the key; queryMediaVision_text needs a value
     * above 1.
     */
    public int sdkApiVersion = 1;
    public boolean isSupportQueryMediaVision_text = false;

    public ClipManager(Context context) {
        this.mContext = context;
        // Any exception is swallowed so construction never fails; mService then stays null and the
        // first forwarded call retries through isConnected.
        try {
            Bundle result = mContext.getContentResolver().call(uri,
                    "get_clip_binder",
                    mContext.getPackageName(),
                    new Bundle());
            if (result != null) {
                mService = IClipService.Stub.asInterface(result.getBinder("binder"));
                sdkApiVersion = result.getInt("sdk_api_version", 1);
                isSupportQueryMediaVision_text = result.getBoolean("is_support_query_media_vision_text", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isConnected() {
        // 检查方法调用前 service的状态
        if (mService != null) {
            try {
                IBinder b = mService.asBinder();
                // Both checks must pass; otherwise the code falls through to fetching a fresh
                // binder from the provider.
                if (b.pingBinder() && b.isBinderAlive()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 重新获取 binder,并检查 service的状态
        try {
            Bundle result = mContext.getContentResolver().call(uri,
                    "get_clip_binder",
                    mContext.getPackageName(),
                    new Bundle());
            // A null bundle or an exception leaves the previous fields in place and yields false.
            if (result != null) {
                mService = IClipService.Stub.asInterface(result.getBinder("binder"));
                sdkApiVersion = result.getInt("sdk_api_version", 1);
                isSupportQueryMediaVision_text = result.getBoolean("is_support_query_media_vision_text", false);
                return mService != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // -1: 服务未连接或调用失败
    public int isSupportClip() {
        // 先通过 provider 查询,没有结果时再走 aidl 调用
        try {
            Bundle result = mContext.getContentResolver().call(uri,
                    "is_support_algo",
                    mContext.getPackageName(),
                    new Bundle());
            if (result != null) {
                // -2 marks a missing key, so any value the provider supplies, including -1, is
                // returned as is. For example, a bundle without "is_support" gives -2, and the
                // check falls back to the AIDL call.
                int apiVersion = result.getInt("is_support", -2);
                if (apiVersion != -2) {
                    return apiVersion;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isConnected()) {
            try {
                // Reached only when the provider gives no usable answer; a failure here still ends
                // in -1.
                return mService.isSupport();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int initVisionModel() {
        if (isConnected()) {
            try {
                return mService.initVision();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int initTextModel() {
        if (isConnected()) {
            try {
                return mService.initText();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int extractVisionFeatureByPfd(ParcelFileDescriptor pfd, int width, int height, int rotate, int format, float[] vec) {
        // vec is filled in place from the service's reply, so the caller must allocate it at the
        // size the service writes.
        if (isConnected()) {
            try {
                return mService.extractVisionFeatureByPFD(pfd, width, height, rotate, format, vec);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int extractTextFeature(String searchKey, float[] vec) {
        if (isConnected()) {
            try {
                return mService.extractTextFeature(searchKey, vec);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int releaseVisionModel() {
        if (isConnected()) {
            try {
                return mService.releaseVision();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int releaseTextModel() {
        if (isConnected()) {
            try {
                return mService.releaseText();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int indexVision(List<Bundle> data) {
        if (isConnected()) {
            try {
                return mService.indexVision(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Does nothing when no binder can be obtained, so the caller cannot tell whether the call
     * reached the service.
     */
    public void indexVisionEnd() {
        if (isConnected()) {
            try {
                mService.indexVisionEnd();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Bundle> queryMediaVision(float[] vec, int k) {
        if (isConnected()) {
            try {
                return mService.queryMediaVision(vec, k);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public List<Bundle> queryMediaVision_text(String searchKey, int k) {
        if (isConnected()) {
            try {
                // With sdkApiVersion 1, the default, no transaction is made and null comes back,
                // just as when the service is unreachable.
                if (sdkApiVersion > 1) {
                    return mService.queryMediaVision_text(searchKey, k);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int deleteMediaVision(String key) {
        if (isConnected()) {
            try {
                return mService.deleteMediaVision(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public void deleteAll() {
        if (isConnected()) {
            try {
                mService.deleteAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int checkStatus() {
        if (isConnected()) {
            try {
                return mService.checkStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unlike the other int methods, a failed connection or remote error yields -3 here.
        return -3;
    }

    public int requestPermission() {
        if (isConnected()) {
            try {
                return mService.requestPermission();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -3;
    }

    /**
     * Returns the flag cached at the last binder fetch without contacting the service; it is false
     * if no fetch has returned a bundle.
     */
    public boolean isSupportQueryMediaVision_text() {
        return isSupportQueryMediaVision_text;
    }
}
