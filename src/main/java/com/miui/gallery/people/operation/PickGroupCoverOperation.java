/*
 * Sends the user to the cover picker for a people group and applies the chosen cover. doOperation
 * opens the picker only while the activity is alive and returns true; the callback from
 * getPickGroupCoverCallback takes the selection, album local id and picker results from the result
 * intent, replaces the group cover on the misc pool, and reports success with the selected id, or
 * false with an empty string.
 */
package com.miui.gallery.people.operation;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupFragment;
import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.HashSet;
import java.util.List;

/**
 * 修改人物群组封面操作
 */
public class PickGroupCoverOperation extends BasePeopleOperation {

    public final ActivityResultLauncher<Intent> mModifyFaceCoverLauncher;
    public int mFromType;

    public PickGroupCoverOperation(BaseFragment fragment, String localId, String serverId, String groupId, String ownName, ActivityResultLauncher<Intent> launcher, int fromType) {
        super(fragment.getActivity(), localId, serverId, groupId, ownName);
        mModifyFaceCoverLauncher = launcher;
        mFromType = fromType;
    }

    @Override
    public boolean doOperation() {
        if (mActivityRef.get() != null) {
            IntentUtil.gotoGroupPickCoverPage(mActivityRef.get(), mGroupId, mAlbumName, mModifyFaceCoverLauncher, mFromType);
        }
        return true;
    }

    public static ActivityResultCallback<ActivityResult> getPickGroupCoverCallback(PeopleAndGroupFragment.PickCoverCallback pickCoverCallback) {
        return result -> {
            String localIdOfAlbum = "";
            boolean selectFlag = false; // 判断是否选择的有值
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    final HashSet<String> selection = (HashSet<String>) intent.getSerializableExtra("internal_key_updated_selection");
                    localIdOfAlbum = intent.getStringExtra("local_id_of_album");
                    // Picker results supply the server id of the first picked item, passed to the
                    // cover replacement together with the selected id.
                    final List<BasePickItem> results = intent.getParcelableArrayListExtra("internal_simple_picker_result");
                    if (selection != null && !selection.isEmpty()) {
                        selectFlag = true;

                    }

                    if (selectFlag) {
                        // Copied into a final local because the lambda below cannot capture the
                        // reassigned localIdOfAlbum.
                        final String finalLocalIdOfAlbum = localIdOfAlbum;
                        ThreadManager.getMiscPool().asExecutorService().execute(
                                () -> ReplaceAlbumCoverUtils.replacePeopleGroupCover(finalLocalIdOfAlbum, selection.iterator().next(), results.get(0).getServerId()));
                        // The callback fires right away, before the background replacement
                        // finishes.
                        pickCoverCallback.callBack(true, selection.iterator().next());
                        return;
                    }
                }
            }
            // Reached on a non-OK result, null data or an empty selection.
            pickCoverCallback.callBack(false, "");
        };
    }
}
