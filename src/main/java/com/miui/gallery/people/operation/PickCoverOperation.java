/*
 * Sends the user to the cover picker for a person or pet album and handles the picked result.
 * doOperation only starts the picker when the activity is still alive and always returns true;
 * getPickCoverCallback reads the selection from the result intent, replaces the cover on the
 * people operation pool and reports the chosen item, or reports false with an empty string
 * otherwise.
 */
package com.miui.gallery.people.operation;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupFragment;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.HashSet;

/**
 * 修改人脸封面操作
 */
public class PickCoverOperation extends BasePeopleOperation {

    public ActivityResultLauncher<Intent> mModifyFaceCoverLauncher;
    public int mFromType;
    public boolean isPet;

    public PickCoverOperation(BaseFragment fragment, String localId, String serverId, String groupId, String ownName, boolean isPet, ActivityResultLauncher<Intent> launcher, int fromType) {
        super(fragment.getActivity(), localId, serverId, groupId, ownName);
        mModifyFaceCoverLauncher = launcher;
        mFromType = fromType;
        this.isPet = isPet;
    }

    @Override
    public boolean doOperation() {
        if (mActivityRef.get() != null) {
            IntentUtil.gotoPeoplePickCoverPage(mActivityRef.get(), mAlbumName, mGroupId, isPet, mModifyFaceCoverLauncher, mFromType);
        }
        return true;
    }

    public static ActivityResultCallback<ActivityResult> getPickCoverCallback(PeopleAndGroupFragment.PickCoverCallback pickCoverCallback) {
        return result -> {
            String localIdOfAlbum;
            boolean selectFlag = false; // 判断是否选择的有值
            // Any non-OK result, missing data or empty selection falls through to the failure
            // callback at the end.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    final HashSet<String> selection = (HashSet<String>) intent.getSerializableExtra("internal_key_updated_selection");
                    localIdOfAlbum = intent.getStringExtra("local_id_of_album");
                    if (selection != null && !selection.isEmpty()) {
                        selectFlag = true;

                    }

                    if (selectFlag) {
                        // The cover is replaced in the background while the callback fires
                        // immediately with the first element the selection set's iterator yields;
                        // HashSet has no order, so with several entries which one is used is
                        // unspecified.
                        ThreadManager.getPeopleOperationPool().asExecutorService().execute(
                                () -> ReplaceAlbumCoverUtils.replacePeopleFaceCover(localIdOfAlbum, selection.iterator().next()));
                        pickCoverCallback.callBack(true, selection.iterator().next());
                        return;
                    }
                }
            }
            pickCoverCallback.callBack(false, "");
        };
    }
}
