/*
 * Grants the mishare connectivity package read access to every Uri a send will use, then forwards
 * send and cancel requests to a TapShareConnectivity. Both methods return 0 whatever happens.
 * Without a connectivity object, as with the one-argument constructor, they only grant and log.
 */
package com.miui.mishare.tapshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class TapShareDataHandler {

    public final Context mContext;
    public TapShareConnectivity mTapShareConnectivity;
    public Bundle mTapShareInfo;

    public TapShareDataHandler(Context context) {
        mContext = context;
    }
    public TapShareDataHandler(TapShareConnectivity tapShareConnectivity, Context context, Bundle info) {
        mTapShareConnectivity = tapShareConnectivity;
        mContext = context;
        mTapShareInfo = info;
    }


    /**
     * 告知点碰传取消发送数据
     */
    public int cancelSend(int errorCode, String errorMessage) {
        Log.i("TapShareDataHandler", "cancelSend called!");
        if (mTapShareConnectivity != null) {
            mTapShareConnectivity.cancelSend(errorCode, errorMessage);
        }
        return 0;
    }
    /**
     * 通过uri列表发送数据
     *
     * @param files             点碰传当前需要发送的uri列表
     * @param tapShareSendBean 其他携带信息
     */
    public int sendByUris(List<Uri> files, TapShareSendBean tapShareSendBean) {
        Log.i("TapShareDataHandler", "sendByUris called!");
        if (mContext != null) {
            //对点碰传将要传输的URI，提前进行附加可读权限授予
            try {
                // All grants share one try block, so a failure on one grant stops the remaining
                // grants, yet the send below still goes ahead.
                for (Uri uri : files) {
                    mContext.grantUriPermission("com.miui.mishare.connectivity", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The preview Uri and each preview bean's Uri are passed to the service too, so
                // they get the same read grant as the files.
                if (tapShareSendBean != null) {
                    if (tapShareSendBean.getPreviewUri() != null) {
                        mContext.grantUriPermission("com.miui.mishare.connectivity", tapShareSendBean.getPreviewUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    List<TapSharePreviewBean> previewBeans = tapShareSendBean.getPreviewInfoList();
                    if (previewBeans != null) {
                        for (TapSharePreviewBean bean: previewBeans) {
                            mContext.grantUriPermission("com.miui.mishare.connectivity", bean.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("TapShareDataHandler", "uri grant permission failed!");
            }
        }
        //授权之后再调用connectivity中接口
        if (mTapShareConnectivity != null) {
            mTapShareConnectivity.sendByUris(files, tapShareSendBean);
        }
        return 0;
    }
}
