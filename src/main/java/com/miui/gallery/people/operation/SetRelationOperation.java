/*
 * Lets the user pick a relation for one people group through a dialog, then applies it off the UI
 * thread. doOperation only opens the dialog and returns; the selection callback submits a
 * background job that moves the group into the chosen relation group. On success the job reports
 * the relation to the listener, posts a collection-update event and sets faceFlag on that group's
 * face rows. setCurrentRelationName must be called before doOperation for the dialog to receive
 * the current name.
 */
package com.miui.gallery.people.operation;

import android.content.ContentValues;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRelationSetDialogFragment;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

public class SetRelationOperation extends BasePeopleOperation {

    /**
     * onDone is called only when the move succeeds, and it runs on the misc pool thread that ran
     * the job, not the UI thread.
     */
    public interface OnRelationSetListener {
        void onDone(PeopleContactInfo.Relation relation);
    }

    /**
     * Passed to the dialog as the current relation; it stays empty until setCurrentRelationName is
     * called.
     */
    public String currentRelationName = "";
    public OnRelationSetListener mListener;

    public SetRelationOperation(BaseFragment fragment, String groupId, String name,
                                String recommendId, String from, OnRelationSetListener listener) {
        super(fragment.getActivity(), groupId, name, recommendId, from);
        mListener = listener;
    }

    public void setCurrentRelationName(String name) {
        currentRelationName = name;
    }

    @Override
    public boolean doOperation() {
        String title = mActivityRef.get().getString(R.string.set_relation);
        String currentRelationName = this.currentRelationName;
        boolean hasSelf = PeopleContactInfo.hasSelf();
        // mGroupId must parse as a long, otherwise Long.parseLong throws NumberFormatException
        // before the dialog opens.
        final long[] groupIds = {Long.parseLong(mGroupId)};
        PeopleRelationSetDialogFragment.RelationSelectedListener listener = new PeopleRelationSetDialogFragment.RelationSelectedListener() {
            @Override
            public void onRelationSelected(String relationType, String name) {
                ThreadManager.getMiscPool().submit(new ThreadPool.Job<Void>() {
                    @Override
                    public Void run(ThreadPool.JobContext jc) {
                        if (NormalPeopleFaceMediaSet.moveFaceToRelationGroup(groupIds, relationType, name)) {
                            // set relation success
                            PeopleContactInfo.Relation r = PeopleContactInfo.getRelation(PeopleContactInfo.getRelationType(relationType));
                            // A user-defined relation keeps the typed name, so a custom "Coach"
                            // gives the text "Coach"; built-in relations use their standard name.
                            r.mCustomRelationText = r.equals(PeopleContactInfo.Relation.userDefine) ? name : PeopleContactInfo.getRelationName(r);
                            if (mListener != null) {
                                mListener.onDone(r);
                            }
                            GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(String.valueOf(mGroupId), IGalleryEventContract.Module.PEOPLE);
                            ContentValues values = new ContentValues();
                            values.put("faceFlag", 1);
                            // Only this group's rows whose faceFlag is still 0 are changed, so
                            // repeating the operation leaves rows already at 1 untouched.
                            String where = "groupId = \"" + mGroupId + "\" AND faceFlag = 0";
                            SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, values, where, null);
                        } else {
                            DefaultLogger.e("SetRelationOperation", "set relation error : ");
                        }
                        return null;
                    }
                });
            }
        };
        PeopleRelationSetDialogFragment.createRelationSetDialog(mActivityRef.get(), title, currentRelationName, 1, hasSelf ? 1 : 0, listener);
        // Returns false whatever the user picks, because the real work finishes later in the
        // background job.
        return false;
    }
}
