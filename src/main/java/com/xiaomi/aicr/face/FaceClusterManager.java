/*
 * Chooses a face-cluster backend on first use and forwards each call to it. getApi tries TaiyiFace
 * and then AicrFace and keeps the first whose isSupportFace() returns 1, caching it in mFaceApi.
 * When neither qualifies, nothing is cached, so the next call probes both again, and the
 * forwarding methods return null or 0.
 */
package com.xiaomi.aicr.face;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.xiaomi.facecluster.FaceCluster;

public class FaceClusterManager {

    public final Context mContext;
    public FaceApi mFaceApi = null;

    public FaceClusterManager(Context context){
        mContext = context;
    }

    public FaceCluster.FaceClusterNode[] mergeTwoCluster(final FaceCluster.FaceClusterNode clusterNode1, final FaceCluster.FaceClusterNode clusterNode2){
        FaceApi api = getApi();
        if(api == null) {
            return null;
        } else {
            return api.mergeTwoCluster(clusterNode1, clusterNode2);
        }
    }

    /**
     * 获取相似度
     */
    public float getClusterSimilarity(FaceCluster.FaceClusterNode[] faceClusterNodeArray){
        FaceApi api = getApi();
        if(api == null){
            return 0.f;
        } else {
            return api.getClusterSimilarity(faceClusterNodeArray);
        }
    }

    /**
     * 获取聚类结果
     */
    public FaceCluster.FaceClusterNode getFaceClusterNode(FaceCluster.FaceSubClusterNode[] faceSubClusterNodes){
        FaceApi api = getApi();
        if(api == null) {
            return null;
        } else {
            return api.getFaceClusterNode(faceSubClusterNodes);
        }
    }

    /**
     * Writes the element count first, then Parcel's typed-array encoding, which adds its own count
     * and a marker for each element; deserializeArraySM reads this same layout. Flag 1 is
     * Parcelable.PARCELABLE_WRITE_RETURN_VALUE. A null array, or a null element reached by the
     * logging loop, throws NullPointerException.
     */
    public static <T extends Parcelable> byte[] serializeArray(T[] array) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(array.length);
            for(T tObj : array){
                Log.d("Serialization", "Class name: " + tObj.getClass().getName());
            }
            parcel.writeTypedArray(array, 1);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public final FaceApi getApi(){
        if(mFaceApi != null){
            return mFaceApi;
        }
        FaceApi api = null;
        TaiyiFace taiyiFace = new TaiyiFace(mContext);
        if(taiyiFace.isSupportFace() == 1){
            api = taiyiFace;
        }
        if(api != null) {
            this.mFaceApi = api;
            return api;
        }
        AicrFace aicrFace = new AicrFace(mContext);
        if(aicrFace.isSupportFace() == 1){
            api = aicrFace;
        }
        if(api != null){
            this.mFaceApi = api;
        }
        return api;
    }
}
