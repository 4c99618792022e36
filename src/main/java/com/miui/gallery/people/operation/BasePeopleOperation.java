/*
 * Base for people and group actions: subclasses implement doOperation, and operate runs it
 * synchronously, reports the boolean to the optional listener, then requests a face sync only when
 * it is true. Subclasses share the weakly held activity plus the local, server and group ids and
 * the album name set by the constructor.
 */
package com.miui.gallery.people.operation;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.SyncUtil;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AlertDialog;

public abstract class BasePeopleOperation {
    public WeakReference<FragmentActivity> mActivityRef; // 注意： 此变量不为空

    public String mAlbumName;
    public String mLocalId; // 注意： 可能为null
    public String mServerId; // 注意： 可能为null
    public String mGroupId;

    public IOperationListener mListener;
    public AlertDialog mAlertDialog;

    public BasePeopleOperation(FragmentActivity activity, String localId, String serverId, String groupId, String albumName) {
        // Held weakly, so get() may return null once the activity is gone; subclasses check it
        // before use.
        mActivityRef = new WeakReference<>(activity);
        mLocalId = localId;
        mServerId = serverId;
        mGroupId = groupId;
        mAlbumName = albumName;
    }

    public void setListener(IOperationListener listener) {
        mListener = listener;
    }

    public void operate() {
        boolean success = doOperation();
        //通知结果
        if (mListener != null) {
            if (success) {
                mListener.onSuccess();
            } else {
                mListener.onCancel();
            }
        }
        //如果成功进行了人脸相关操作，则通知下人脸相关的服务
        if (success) {
            SyncUtil.requestSyncFace(GalleryApp.sGetAndroidContext());
        }
    }

    //如果操作成功，返回true；失败或取消，返回false
    public abstract boolean doOperation();

}
