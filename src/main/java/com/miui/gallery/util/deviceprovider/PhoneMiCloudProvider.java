/*
 * Adapts the platform's cloud classes to the gallery's own interfaces. The coder, manager and log
 * adapters are static, so every provider instance hands out the same three objects, each
 * forwarding straight to the platform call. The KSS upload and download pass through to KssMaster.
 * They rethrow MiCloudServerException as GalleryMiCloudServerException with the same status code,
 * so callers never need the platform exception type.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.Context;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.http.IKscTransferListener;
import cn.sybedor.android.kss.KssMaster;

import com.miui.gallery.cloud.GalleryMiCloudServerException;
import com.miui.gallery.cloud.RequestCloudItem;

import java.io.File;
import java.util.Map;

import javax.crypto.Cipher;

import miui.net.CloudCoder;
import miui.net.CloudManager;
import miui.net.MiCloudHttpClient;
import miui.net.exception.MiCloudServerException;
import miui.util.DropBoxLog;

import org.apache.http.client.HttpClient;

public class PhoneMiCloudProvider implements MiCloudProviderInterface {
    /**
     * Forwards AES cipher creation and request signing unchanged to CloudCoder.
     */
    private static GalleryCloudCoder sCloudCoder = new GalleryCloudCoder() {
        @Override
        public Cipher newAESCipher(String password, int mode) {
            return CloudCoder.newAESCipher(password, mode);
        }

        @Override
        public String generateSignature(String method, String url, Map<String, String> parameters, String serviceToken) {
            return CloudCoder.generateSignature(method, url, parameters, serviceToken);
        }
    };

    /**
     * Exposes the user agent and the two base URLs defined by CloudManager.
     */
    private static GalleryCloudManager sCloudManager = new GalleryCloudManager() {
        @Override
        public String getUserAgent() {
            return CloudManager.getUserAgent();
        }

        @Override
        public String getGalleryBaseUrl() {
            return CloudManager.URL_GALLERY_BASE;
        }

        @Override
        public String getAccountBaseUrl() {
            return  CloudManager.URL_ACOUNT_API_BASE;
        }
    };

    /**
     * Each overload forwards its arguments unchanged to the matching MiCloudDropBoxLog call.
     */
    private static GalleryMiCloudDropBoxLog sMiCloudDropBoxLog = new GalleryMiCloudDropBoxLog() {
        @Override
        public void i(Context context, String processor, String msg) {
            DropBoxLog.MiCloudDropBoxLog.i(context, processor, msg);
        }

        @Override
        public void e(Context context, String processor, String msg) {
            DropBoxLog.MiCloudDropBoxLog.e(context, processor, msg);
        }

        @Override
        public void e(Context context, String processor, String msg, Throwable t) {
            DropBoxLog.MiCloudDropBoxLog.e(context, processor, msg, t);
        }

        @Override
        public void writeLog(Context context, String reason) {
            DropBoxLog.MiCloudDropBoxLog.writeLog(context, reason);
        }
    };

    @Override
    public HttpClient getHttpClient() {
        // Calls MiCloudHttpClient.newInstance on every call rather than keeping a client.
        return MiCloudHttpClient.newInstance();
    }

    @Override
    public GalleryCloudCoder getCloudCoder() {
        return sCloudCoder;
    }

    @Override
    public GalleryCloudManager getCloudManager() {
        return sCloudManager;
    }

    @Override
    public GalleryMiCloudDropBoxLog getMiCloudDropBoxLog() {
        return sMiCloudDropBoxLog;
    }

    @Override
    public void doKssUpload(KssMaster<RequestCloudItem> kssMaster, RequestCloudItem item, File file,
            IKscTransferListener listener) throws KscException, InterruptedException, GalleryMiCloudServerException {
        try {
            // Only MiCloudServerException is translated. KscException and InterruptedException
            // propagate as declared.
            kssMaster.upload(file, item, listener);
        } catch (MiCloudServerException e) {
            // Only the status code is carried over; the message and cause of the original
            // exception are not.
            throw new GalleryMiCloudServerException(e.getStatusCode());
        }
    }

    @Override
    public void doKssDownload(KssMaster<RequestCloudItem> kssMaster, RequestCloudItem item, File target,
            IKscTransferListener listener) throws KscException, InterruptedException, GalleryMiCloudServerException {
        try {
            // Same translation as the upload. The trailing true is passed through as the fourth
            // download argument.
            kssMaster.download(item, target, listener, true);
        } catch (MiCloudServerException e) {
            throw new GalleryMiCloudServerException(e.getStatusCode());
        }
    }
}
