/*
 * Client wrapper that obtains the sound-event service binder from a content provider and forwards
 * calls to it, turning failures into fixed fallback values. The binder is requested through
 * ContentResolver.call with method get_sed_binder and the caller's package name, once in the
 * constructor and again by isConnect whenever the cached proxy is null or its binder has died.
 * Every public operation first calls isConnect; when the service is unreachable or throws, the int
 * calls return -1, isSupport returns false and the string calls return an empty string.
 */
package com.xiaomi.aicr.sed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public class SoundUnderstandManager {
    /**
     * Authority of the provider whose call method hands back the service binder in the result
     * bundle under the key binder.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.aicr.provider.SedCapabilityProvider");
    public Context mContext;
    /**
     * Passed as the package argument to the initialization, release and analysis calls.
     */
    public String mPackageName = "";
    public ISedAlgoService mService;

    public SoundUnderstandManager(Context context) {
        this.mContext = context;
        this.mPackageName = this.mContext.getPackageName();
        try {
            // Any exception here is printed and swallowed, leaving mService null so that the first
            // later call retries through isConnect.
            Bundle call = this.mContext.getContentResolver().call(CONTENT_URI, "get_sed_binder", this.mContext.getPackageName(), new Bundle());
            if (call != null) {
                this.mService = ISedAlgoService.Stub.asInterface(call.getBinder("binder"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSupport() {
        if (isConnect()) {
            try {
                // Only a service result of 0 counts as supported; any other value, a failed
                // connection or a remote exception gives false.
                return this.mService.isSupport() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // Re-fetches the service binder from the provider when it is missing or dead.
    public final boolean isConnect() {
        ISedAlgoService iSedAlgoService = this.mService;
        if (iSedAlgoService == null || !iSedAlgoService.asBinder().isBinderAlive()) {
            try {
                Bundle call = this.mContext.getContentResolver().call(CONTENT_URI, "get_sed_binder", this.mContext.getPackageName(), new Bundle());
                // Assigns the new proxy and succeeds only when the bundle exists and asInterface
                // returns non-null; a null bundle leaves the old dead proxy in place, so the next
                // call retries.
                if (!(call == null || (this.mService = ISedAlgoService.Stub.asInterface(call.getBinder("binder"))) == null)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public int getAlgoVersion() {
        if (isConnect()) {
            try {
                return this.mService.getAlgoVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    public int checkStatus() {
        if (isConnect()) {
            try {
                return this.mService.checkStatus();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    public String getSoundTypeCode() {
        if (isConnect()) {
            try {
                return this.mService.getSoundTypeCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public int initAlgoModule(INormalEventListener iNormalEventListener) {
        if (isConnect()) {
            try {
                // The listener is passed through unchanged; null is allowed and is sent as a null
                // binder.
                return this.mService.initSedAlgorithm(this.mPackageName, iNormalEventListener);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    public int release() {
        if (isConnect()) {
            try {
                return this.mService.releaseSedAlgorithm(this.mPackageName);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    public String syncAnalyzeFileContentVideo(ParcelFileDescriptor parcelFileDescriptor, String exParam) {
        // Requires both a live binder and a support result of 0, so each analysis first makes an
        // extra isSupport round trip; an unsupported service or a failing call gives an empty
        // string.
        if (isConnect() && isSupport()) {
            try {
                return this.mService.syncAnalyzeFileContentVideo(parcelFileDescriptor, exParam, this.mPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
