/*
 * Contract for the set-relation sheet header. The View exposes its Activity so the presenter can
 * load strings. The Presenter loads the option list off the caller's thread and hands it back
 * through OnRelationDataListener, applies a chosen or custom relation, and decides whether the
 * "myself" option applies.
 */
package com.miui.gallery.people.relation;

import android.app.Activity;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.people.operation.PickerSetRelationOperation;

import java.util.List;

public interface SetRelationActionBarContract {
    interface View {
        Activity getFragmentActivity();
    }

    interface Presenter {
        void getRelationData(OnRelationDataListener listener);
        void clickConfirmRelation(String mClickItemTitle, String mGroupId, PickerSetRelationOperation.OnRelationSetListener listener);
        void addCustomRelation(String mClickItemTitle, String userDefineRelation, String groupId, PickerSetRelationOperation.OnRelationSetListener listener);
        FaceClusterInfo getMyselfMessage();
        /**
         * Any null or empty argument just fails that particular comparison; a null mMyselfMessage
         * returns true in the implementation.
         */
        boolean isDisPlayMySelf(FaceClusterInfo mMyselfMessage, String mCurrentPeopleName, String mCurrentRelationName);
    }

    /**
     * Callback for the asynchronous list load. It is called only with a non-null list.
     */
    interface OnRelationDataListener{
        void loadDataSuccess(List<String> data);
    }
}
