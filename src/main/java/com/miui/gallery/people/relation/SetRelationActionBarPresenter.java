/*
 * Presenter for the set-relation sheet. It builds two index-aligned lists on the people operation
 * pool, display names and stored relation values, each holding the default entry, then the system
 * relations, then the user-defined ones. clickConfirmRelation maps the chosen title back to a
 * value, and setRelationFinalResult moves the group into that relation. On success it notifies the
 * listener, posts an update event, flags faces, and for named clusters requests a sync and updates
 * search, then reports tracking. isDisPlayMySelf and getMyselfMessage decide the "myself" entry.
 */
package com.miui.gallery.people.relation;

import android.content.ContentValues;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.base.syncresult.SyncRequest;
import com.miui.gallery.base.syncresult.SyncType;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.people.operation.PickerSetRelationOperation;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.search.PeopleForAiSearchManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SetRelationActionBarPresenter implements SetRelationActionBarContract.Presenter {

    public SetRelationActionBarContract.View mView;

    public SetRelationActionBarPresenter(SetRelationActionBarContract.View view) {
        this.mView = view;
    }
    @Override
    public void getRelationData(SetRelationActionBarContract.OnRelationDataListener listener) {
        ThreadManager.getPeopleOperationPool().submit(new ThreadPool.Job<List<String>>() {
            @Override
            public List<String> run(ThreadPool.JobContext jc) {
                // Both lists stay aligned by position. User-defined names fill both lists, so for
                // them the name and the value are the same string.
                List<String> stringList = new ArrayList<>();
                List<String> stringRelationList = new ArrayList<>();
                stringList.add(mView.getFragmentActivity().getString(R.string.default_set_relation_content));
                stringRelationList.add(mView.getFragmentActivity().getString(R.string.default_set_relation_content));
                List<String> systemRelationNames = PeopleContactInfo.getSystemRelationNameItems();
                List<String> systemRelationValues = PeopleContactInfo.getSystemRelationValueItems();
                stringList.addAll(systemRelationNames);
                stringRelationList.addAll(systemRelationValues);
                ArrayList<String> userDefineNames = PeopleContactInfo.UserDefineRelation.getUserDefineRelations();
                if (BaseMiscUtil.isValid(userDefineNames)) {
                    stringRelationList.addAll(userDefineNames);
                    stringList.addAll(userDefineNames);
                }
                // Stores back the same list read above, which this job does not modify.
                PeopleContactInfo.UserDefineRelation.setUserDefineRelations(userDefineNames);
                return stringList;
            }
        }, new FutureHandler<List<String>>() {
            @Override
            public void onPostExecute(Future<List<String>> future) {
                // A null result means the listener is never called.
                if(future != null && future.get() != null){
                    listener.loadDataSuccess(future.get());
                }
            }
        });

    }

    public void setRelationFinalResult(final String title, String relation, final String groupId, PickerSetRelationOperation.OnRelationSetListener listener){
        // A non-numeric groupId throws NumberFormatException here, on the calling thread, before
        // any job is submitted.
        final long[] mFaceMediaIdArray = new long[]{Long.parseLong(groupId)};
        ThreadManager.getPeopleOperationPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // All follow-up work happens only when the move succeeds. On failure the job only
                // logs.
                if (NormalPeopleFaceMediaSet.moveFaceToRelationGroup(mFaceMediaIdArray, relation, title)) {
                    PeopleContactInfo.Relation relationRes = PeopleContactInfo.getRelation(PeopleContactInfo.getRelationType(relation));
                    String resultRelationName;
                    // A user-defined relation is shown with the title the user chose, and a system
                    // relation uses its canonical name.
                    if (relationRes.equals(PeopleContactInfo.Relation.userDefine)) {
                        resultRelationName = title;
                    } else {
                        resultRelationName = PeopleContactInfo.getRelationName(relationRes);
                    }
                    // The listener receives the relation object with this text already set.
                    relationRes.mCustomRelationText = resultRelationName;

                    if (listener != null) {
                        // Called from inside the pool job, not from a FutureHandler.
                        listener.onDone(relationRes);
                    }
                    GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(String.valueOf(groupId), IGalleryEventContract.Module.PEOPLE);
                    // Sets faceFlag to 1 on this group's rows that still have faceFlag 0.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("faceFlag", Integer.valueOf(1));
                    String selection = "groupId = \"" + groupId + "\" AND faceFlag = 0";
                    SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, contentValues, selection, null);
                    final String clusterFaceName = FaceDataManager.queryClusterFaceNameByLocalId(groupId);
                    // The sync request and the search index update happen only when the cluster
                    // has a name.
                    if (!TextUtils.isEmpty(clusterFaceName)) {
                        // sync by action
                        SyncRequest request = new SyncRequest.Builder()
                                .setSyncType_2(SyncType.POWER_FORCE)
                                .setSyncReason_2(128L)
                                .setManual(true)
                                .build();
                        SyncUtil.requestSync(GalleryApp.sGetAndroidContext(), request);
                        PeopleForAiSearchManager.getInstance().setFaceForSearch(false,
                                "faceRelationType",
                                groupId, resultRelationName);
                    }
                    // Tracking runs even when the cluster name is empty.
                    TrackReportUtil.trackAfterSetPeopleRelation(clusterFaceName, resultRelationName);
                } else{
                    DefaultLogger.e("SetRelationActionBarPresenter","set relation error : ");
                }
                return null;
            }
        });

    }
    @Override
    public void addCustomRelation(String title, String relation, String groupId, PickerSetRelationOperation.OnRelationSetListener listener) {
        // The relation value comes straight from the caller, so no title-to-value lookup happens
        // here.
        setRelationFinalResult(title,relation,groupId,listener);

    }

    @Override
    public void clickConfirmRelation(final String title, final String groupId,final PickerSetRelationOperation.OnRelationSetListener listener) {
        // Rebuilds the same aligned name and value lists as getRelationData so a position maps a
        // title to its value.
        ThreadManager.getPeopleOperationPool().submit(new ThreadPool.Job<String>() {
            @Override
            public String run(ThreadPool.JobContext jc) {
                List<String> newNameItems = new ArrayList<>();
                List<String> newValueItems = new ArrayList<>();
                newNameItems.add(mView.getFragmentActivity().getString(R.string.default_set_relation_content));
                newValueItems.add(mView.getFragmentActivity().getString(R.string.default_set_relation_content));
                List<String> systemRelationNames = PeopleContactInfo.getSystemRelationNameItems();
                List<String> systemRelationValues = PeopleContactInfo.getSystemRelationValueItems();
                newNameItems.addAll(systemRelationNames);
                newValueItems.addAll(systemRelationValues);
                ArrayList<String> userDefineNames = PeopleContactInfo.UserDefineRelation.getUserDefineRelations();
                if (BaseMiscUtil.isValid(userDefineNames)) {
                    newValueItems.addAll(userDefineNames);
                    newNameItems.addAll(userDefineNames);
                }
                String nickNameRelation = "";
                // The first non-empty name equal to title wins. For example, a title found at
                // index 3 takes newValueItems.get(3).
                for(int positon = 0; positon < newNameItems.size();positon++){
                    String mName = newNameItems.get(positon);
                    if(!TextUtils.isEmpty(mName)){
                        if(mName.equals(title)){
                            nickNameRelation = newValueItems.get(positon);
                            break;
                        }
                    }
                }
                String userDefine = PeopleContactInfo.getUserDefineRelation();
                // A value is kept only if it is a system relation value. Otherwise the default
                // title becomes the unknown relation and any other title becomes user-define. For
                // example, a user-defined name finds itself as its value, which is not a system
                // value, so it becomes user-define and setRelationFinalResult then displays the
                // title.
                if(TextUtils.isEmpty(nickNameRelation)  || !PeopleContactInfo.getSystemRelationValueItems().contains(nickNameRelation) ){
                    if(title.equals(mView.getFragmentActivity().getString(R.string.default_set_relation_content))){
                        nickNameRelation = PeopleContactInfo.getUnKnownRelation();
                    } else {
                        nickNameRelation = userDefine;
                    }
                }

                return nickNameRelation ;
            }
        }, new FutureHandler<String>() {
            @Override
            public void onPostExecute(Future<String> future) {
                // A null result means nothing is applied.
                if(future != null && future.get() != null){
                    DefaultLogger.w("SetRelationActionBarPresenter","future.get()=="+future.get());
                    setRelationFinalResult(title, future.get(), groupId,listener);
                }
            }
        });


    }

    @Override
    public boolean isDisPlayMySelf(FaceClusterInfo mMyselfMessage, String mCurrentPeopleName , String mCurrentRelationName) {
        if(mMyselfMessage == null){
            return true;
        }
        String myName = mMyselfMessage.getFaceName();
        String myRelation = mMyselfMessage.getRelationText();
        String[] resources = GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.relation_with_me);
        String myselfRelation = Arrays.stream(resources).collect(Collectors.toList()).get(0);
        if(!TextUtils.isEmpty(mCurrentPeopleName) && !TextUtils.isEmpty(myName) && mCurrentPeopleName.equals(myName)){
            return true;
        }
        if(!TextUtils.isEmpty(myRelation) && !TextUtils.isEmpty(mCurrentRelationName) && myRelation.equals(mCurrentRelationName)){
            return true;
        }
        if(!TextUtils.isEmpty(mCurrentRelationName) && mCurrentRelationName.equals(myselfRelation)){
            return true;
        }
        return false;
    }

    @Override
    public FaceClusterInfo getMyselfMessage() {
         // Runs synchronously. It returns the first cluster whose relationType is the myself type,
         // or null when the query returns null or an empty list.
         List<FaceClusterInfo> mFaceInfoList = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("relationType = " + PeopleContactInfo.Relation.myself.getRelationType(), null, null, null, null);
         return mFaceInfoList == null || mFaceInfoList.isEmpty() ? null : mFaceInfoList.get(0);
    }

}
