/*
 * Opens the face merge page for the current face set, passing a NormalPeopleFaceMediaSet built
 * from the ids as an intent extra. When a launcher is supplied the page returns a result, which
 * getMergePeopleCallback turns into finishing the fragment on RESULT_OK and then notifying the
 * callback listener.
 */
package com.miui.gallery.people.operation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.renameface.PeopleFaceMergeActivity;
import com.miui.gallery.util.CallbackListener;
import com.miui.gallery.util.IntentUtil;

import java.lang.ref.WeakReference;

/**
 * 人脸的合并操作
 */
public class MergeOperation extends BasePeopleOperation {
    public NormalPeopleFaceMediaSet mFaceSet;
    
    public ActivityResultLauncher<Intent> mFaceMergeLauncher;

    public MergeOperation(BaseFragment fragment, String localId, String serverId, String groupId, String ownName,
                          int currentFaceSetType, ActivityResultLauncher<Intent> launcher) {
        super(fragment.getActivity(), localId, serverId, groupId, ownName);
        // The group id becomes the original face id, -1 when empty; the local id must be a numeric
        // string here, since it is parsed without an empty check.
        long orgFaceId = TextUtils.isEmpty(groupId) ? -1 : Long.parseLong(groupId);
        mFaceSet = new NormalPeopleFaceMediaSet(Long.parseLong(mLocalId), mServerId, mAlbumName, orgFaceId, currentFaceSetType);
        mFaceMergeLauncher = launcher;

    }

    public static ActivityResultCallback<ActivityResult> getMergePeopleCallback(WeakReference<BaseFragment> weakFragment, CallbackListener callbackListener) {
        return result -> {
            // The listener is called for every result, including cancel, after the fragment is
            // finished on success.
            if (result.getResultCode() == Activity.RESULT_OK && weakFragment.get() != null) {
                weakFragment.get().finish();
            }
            if (callbackListener != null) {
                callbackListener.callback();
            }
        };
    }

    @Override
    public boolean doOperation() {
        Intent intent = new Intent(mActivityRef.get(), PeopleFaceMergeActivity.class);
        intent.putExtra("merge_action_from_album", mFaceSet);
        if (mFaceMergeLauncher != null) {
            mFaceMergeLauncher.launch(intent);
        } else {
            IntentUtil.peopleFaceMergePage(mActivityRef.get(), intent);
        }
        return true;
    }
}
