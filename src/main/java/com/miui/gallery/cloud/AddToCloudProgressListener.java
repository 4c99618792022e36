/*
 * Reports the result of adding media to a cloud album once the operation finishes. It merges the
 * failure counts and result codes from the preparation and execution stages into one short toast.
 * It opens the target album page when at least one item succeeded, and it records an analytics
 * event with the success count. The activity is held only through a weak reference, so if it has
 * been released the toast and navigation are skipped but the analytics event is still sent. The
 * public toast overloads all pass down to the four-argument one, which chooses the message.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.ui.CloudFolderHandler;
import com.miui.gallery.ui.MediaOperation;
import com.miui.gallery.util.GalleryAnalyticsUtils;

import java.lang.ref.WeakReference;

/**
 * 加入相册进度监听
 */
public class AddToCloudProgressListener implements MediaOperation.ProgressListener {
    private int mPrepareFailCount;
    private int mPrepareFailReasonsCount;
    private int mPrepareResult;
    private WeakReference<GalleryActivity> mActivityRef;
    private CloudFolderHandler.CloudFolderItem mFolderItem;
    private String mTagForAnalytics;

    /**
     * 加入相册进度监听构造器
     * @param prepareFailCount：预处理失败数量
     * @param prepareFailReasonsCount：预处理失败原因数量
     * @param prepareResult：预处理结果码
     * @param activity：加入相册执行类
     * @param folderItem：目标相册数据
     * @param tagForAnalytics：分析
     */
    public AddToCloudProgressListener(int prepareFailCount, int prepareFailReasonsCount, int prepareResult, GalleryActivity activity, CloudFolderHandler.CloudFolderItem folderItem,
                                      String tagForAnalytics) {
        mPrepareFailCount = prepareFailCount;
        mPrepareFailReasonsCount = prepareFailReasonsCount;
        mPrepareResult = prepareResult;
        mActivityRef = new WeakReference<>(activity);
        mFolderItem = folderItem;
        mTagForAnalytics = tagForAnalytics;
    }

    /**
     * Per-item progress is ignored; only the completion callback acts.
     */
    @Override
    public void onProgressUpdate(int index) {
    }

    @Override
    public void onProgressComplete(int executeResult, int executeFailCount, int executeSuccessfullyCount) {
        GalleryActivity galleryActivity = mActivityRef.get();
        // A null activity is passed when the weak reference has been cleared, and the toast
        // overloads then show nothing.
        showAddToCloudToast(galleryActivity != null ? galleryActivity.getAndroidActivity() : null, mPrepareFailCount, mPrepareFailReasonsCount, mPrepareResult, executeFailCount, executeResult);
        // With zero successes the user stays on the current page instead of being sent to an album
        // that received nothing.
        if (executeSuccessfullyCount > 0) {
            openTargetPage();
        }
        GalleryAnalyticsUtils.trackEvent(mTagForAnalytics, executeSuccessfullyCount);
    }

    /**
     * 跳转到目标相册界面
     */
    public void openTargetPage() {
        GalleryActivity activity = mActivityRef.get();
        if (activity != null && mFolderItem != null) {
            // Only a newly created album that is not shared gets opened; the page path ends with
            // the local group id, so localGroupId 12 gives a path ending in "/all/owner/12".
            if (mFolderItem.isNewlyCreate && !mFolderItem.isShareAlbum) {
                Bundle args = new Bundle();
                args.putString("album-page-media-path", "/com.miui.gallery.cloud.provider/all/owner/" + mFolderItem.localGroupId);
                args.putString("media-name", mFolderItem.name);
                args.putBoolean("add-to-cloud-and-create-flag", true);
                activity.getStateManager().startState(CloudAlbumPage.class, args);
            }
        }
    }

    /**
     * 显示加入相册结果提醒
     *
     * @param activity：加入相册执行类
     * @param prepareFailCount：预处理失败数量
     * @param prepareFailReasonsCount：预处理失败原因数量
     * @param prepareResult：预处理结果码
     * @param executeFailCount：执行失败数量
     * @param executeResult：执行结果码
     */
    public static void showAddToCloudToast(Activity activity, int prepareFailCount, int prepareFailReasonsCount, int prepareResult,
                                           int executeFailCount, int executeResult) {
        // The execution stage counts as one failure reason whenever its result code is nonzero and
        // none when it is 0, so executeResult 3 becomes executeFailReasonsCount 1.
        showAddToCloudToast(activity, prepareFailCount, prepareFailReasonsCount, prepareResult, executeFailCount,
                executeResult == 0 ? 0 : 1, executeResult);
    }

    /**
     * 显示加入相册结果提醒
     *
     * @param activity：加入相册执行类
     * @param prepareFailCount：预处理失败数量
     * @param prepareFailReasonsCount：预处理失败原因数量
     * @param prepareResult：预处理结果码
     * @param executeFailCount：执行失败数量
     * @param executeFailReasonsCount：执行失败原因数量
     * @param executeResult：执行结果码
     */
    public static void showAddToCloudToast(Activity activity, int prepareFailCount, int prepareFailReasonsCount, int prepareResult,
                                           int executeFailCount, int executeFailReasonsCount, int executeResult) {
        if (activity != null) {
            int failCount = prepareFailCount + executeFailCount;
            int failReasonsCount = prepareFailReasonsCount + executeFailReasonsCount;
            // A nonzero preparation code takes precedence, and the execution code is used only
            // when preparation returned 0; prepareResult 2 with executeResult 5 gives totalResult
            // 2.
            int totalResult = prepareResult == 0 ? executeResult : prepareResult;
            showAddToCloudToast(activity, failCount, failReasonsCount, totalResult);
        }
    }

    /**
     * 显示加入相册结果提醒
     * @param activity：加入相册执行类
     * @param failCount：失败总数
     * @param failReasonsCount：失败原因数量
     * @param totalResult：结果码
     */
    public static void showAddToCloudToast(Activity activity, int failCount, int failReasonsCount, int totalResult) {
        // This default resource stays in place for any code the switch does not list, such as 7 or
        // a negative value.
        int clauseResId = 2131362505;
        switch (totalResult) {
            case 0:
                clauseResId = 2131362495;
                break;
            case 1:
                clauseResId = 2131362498;
                break;
            case 2:
                clauseResId = 2131362496;
                break;
            case 3:
                clauseResId = 2131362497;
                break;
            case 4:
                clauseResId = 2131362499;
                break;
            case 5:
                clauseResId = 2131362500;
                break;
            case 6:
                clauseResId = 2131362502;
                break;
            case 8:
                clauseResId = 2131362501;
                break;
        }
        // With more than one failure reason, the chosen clause joined to a second string goes into
        // a formatted message together with the fail count. With exactly one reason, the clause
        // alone goes into that format. With zero or fewer reasons, the clause string is shown
        // alone, for example when both stages returned 0.
        String messageText = (failReasonsCount > 1) ?
                activity.getString(2131362503,
                        activity.getString(clauseResId) + activity.getString(2131362504),
                        failCount)
                : ((failReasonsCount == 1) ?
                activity.getString(2131362503, activity.getString(clauseResId), failCount)
                : activity.getString(clauseResId));
        Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
    }
}
