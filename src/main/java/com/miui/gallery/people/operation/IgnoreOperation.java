/*
 * Ignores a person or pet face cluster after user confirmation. doOperation posts the confirm
 * dialog to the main thread and returns true at once; on confirm, doIgnoreOperation runs on the
 * people operation pool, may fill in a missing or zero local id from the group id, ignores the
 * face by that id, and on success removes a pinned entry if one exists, posts an update event,
 * refreshes widgets and updates AI search data. When isBack is set, the activity is then finished
 * on the main thread whether or not the ignore succeeded.
 */
package com.miui.gallery.people.operation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupFragment;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.gallerywidget.common.WidgetAlbumType;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.search.PeopleForAiSearchManager;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.featured.utils.FlipAlertDialogManager;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸的忽略操作（图库不表现此图片的数据，即单纯的忽略可以被图库忽略，不需要进入回收站）
 */
public class IgnoreOperation extends BasePeopleOperation {

    public boolean isBack;
    public BaseFragment mFragment;
    public boolean isPet;

    public IgnoreOperation(BaseFragment fragment, String localId, String serverId, String groupId, String ownName, boolean back, boolean isPet) {
        super(fragment.getActivity(), localId, serverId, groupId, ownName);
        mFragment = fragment;
        isBack = back;
        this.isPet = isPet;
    }

    @Override
    public boolean doOperation() {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            // Ignoring touches the database, so it runs off the main thread; tracking is recorded
            // right after submission, not after the result.
            ThreadManager.getPeopleOperationPool().submit(jc -> doIgnoreOperation());
            if (mFragment instanceof PeopleAndGroupFragment) {
                if(isPet){
                    ((PeopleAndGroupFragment) mFragment).trackSettingStatus("忽略此宠物");
                }else{
                    ((PeopleAndGroupFragment) mFragment).trackSettingStatus("忽略此人物");
                }
            }
        };

        // Posting lets doOperation be called from any thread, since the dialog must be built on
        // the main thread.
        ThreadManager.getMainHandler().post(() -> showConfirmDialog(listener));
        return true;
    }

    public final void showConfirmDialog(DialogInterface.OnClickListener listener) {
        // Returns without a dialog when the activity is gone, so the listener and the ignore never
        // run.
        if (mActivityRef == null) {
            return;
        }
        Context context = mActivityRef.get();
        if (context == null) {
            return;
        }
        mAlertDialog = DialogUtil.showConfirmAlertWithCancel(context, listener, null,
                context.getString(R.string.ignore_album),
                Html.fromHtml(context.getString(R.string.ignore_alert_tip_content)),
                context.getString(R.string.ignore_album),
                R.string.cancel);
        if (mAlertDialog != null) {
            FlipAlertDialogManager.INSTANCE.addAlertDialogWindow(mAlertDialog.getWindow());
        }
    }


    public final Void doIgnoreOperation() {
        // localId 为空或为 0 时，先按 groupId 重新查询一遍
        resetLocalId();
        if (safeIgnoreByIds()) {
            afterIgnoreOperation();
        }

        // Runs even when nothing was ignored, e.g. an empty local id with no matching cluster, so
        // the page still closes.
        if (isBack) {
            ThreadManager.getMainHandler().post(() -> FragmentJumpUtil.finish(mActivityRef.get()));
        }
        return null;
    }

    public final void afterIgnoreOperation(){

        final String peopleId = this.mGroupId;
        // 14：宠物分组，12：人物分组
        if (PinnedCollectionsDbUtils.querySingle(peopleId, isPet ? 14 : 12) != null) {
            if (mAlbumName == null) {
                mAlbumName = "";
            }
            PinnedOperationManager.getInstance().deletePinnedOperation(mGroupId, isPet ? 14 : 12, mAlbumName);
        }

        GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(String.valueOf(peopleId), isPet ? IGalleryEventContract.Module.PETS : IGalleryEventContract.Module.PEOPLE);
        // Widget refresh is posted to the work handler instead of running inline on the calling
        // thread.
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MamlWidgetUpdater.refreshCollectionWidgetByAlbum(WidgetAlbumType.PEOPLE, peopleId, "people_ignore");
            }
        });
        PeopleForAiSearchManager.getInstance().setFaceForSearch(isPet, "faceIgnore", mGroupId,this.mAlbumName);

    }


    public final boolean safeIgnoreByIds() {
        ArrayList<Long> ignorePeopleIds = new ArrayList<>();
        // An empty local id leaves the list empty; a non-numeric one throws NumberFormatException.
        if (!TextUtils.isEmpty(mLocalId)) {
            ignorePeopleIds.add(Long.parseLong(mLocalId));
        }
        return FaceDataManager.safeIgnorePeopleByIds(ignorePeopleIds);
    }

    public final void resetLocalId() {
        // Example: local id "0" with group id "abc" queries clusters whose clusterId equals abc
        // and adopts the first row's id; if none match, the local id stays unchanged.
        if ((TextUtils.isEmpty(mLocalId) || TextUtils.equals("0", mLocalId))
                && !TextUtils.isEmpty(mGroupId)) {
            List<FaceClusterInfo> faceClusterInfoList = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("clusterId= \"" + mGroupId + "\"", null, null, null, null);
            if (BaseMiscUtil.isValid(faceClusterInfoList)) {
                mLocalId = String.valueOf(faceClusterInfoList.get(0).getRowId());
            }
        }
    }
}
