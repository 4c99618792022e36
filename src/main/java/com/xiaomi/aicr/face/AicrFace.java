/*
 * Runs face-cluster operations through a remote IFaceService whose binder is fetched once, at
 * construction, from a content provider call. mergeTwoCluster and getClusterSimilarity serialize
 * their nodes with FaceClusterManager.serializeArray, copy the bytes into shared memory created by
 * the service, and pass that region over binder. Merge results come back in another region, which
 * deserializeArraySM reads. Every mapping and region is released in a finally block.
 * getFaceClusterNode makes no IPC call and builds the node locally; without a service, the IPC
 * methods return -1, null or 0.
 */
package com.xiaomi.aicr.face;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.util.Log;

import com.xiaomi.facecluster.FaceCluster;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

public class AicrFace implements FaceApi {

    public static final Uri uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider");
    public final Context mContext;
    public final FaceCluster mFaceCluster = new FaceCluster();
    public IFaceService mService;

    public AicrFace(Context context){
        mContext = context;
        try{
            // The provider returns the binder under the key binder; any failure, or a null bundle,
            // leaves mService null, which the IPC methods check before use.
            Bundle bundle = mContext.getContentResolver().call(uri, "get_face_binder", mContext.getPackageName(), new Bundle());
            if (bundle != null) {
                mService = IFaceService.Stub.asInterface(bundle.getBinder("binder"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's answer, or -1 when there is no service or the call throws;
     * FaceClusterManager picks this backend only when the value is 1.
     */
    public int isSupportFace() {
        if (mService == null) {
            return -1;
        }
        try{
            int res = mService.isSupportFace();
            return res;
        } catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public FaceCluster.FaceClusterNode[] mergeTwoCluster(FaceCluster.FaceClusterNode clusterNode1, FaceCluster.FaceClusterNode clusterNode2) {
        SharedMemory ipcSharedMemory = null;
        SharedMemory resultSharedMemory = null;
        MappedByteBuffer byteBuffer = null;
        if(mService != null){
            // Both nodes go into one array of length 2, written in the count-then-typed-array
            // layout that deserializeArraySM reads back.
            byte[] inputData = FaceClusterManager.serializeArray(new FaceCluster.FaceClusterNode[]{clusterNode1, clusterNode2,});
            try {
                // The region is sized exactly to the serialized bytes; a null region from the
                // service ends the call with null.
                ipcSharedMemory = mService.createSharedMemory("mergeTwoCluster", inputData.length);
                if(ipcSharedMemory == null) return null;
                byteBuffer = (MappedByteBuffer) ipcSharedMemory.mapReadWrite();
                // Writes from position 0 of the fresh mapping, which fills the whole region.
                byteBuffer.put(inputData);
                // The input mapping stays open during this call and is unmapped only in finally,
                // after the reply has been read.
                resultSharedMemory = mService.mergeTwoClusterSM(ipcSharedMemory);
                if(resultSharedMemory != null){
                    FaceCluster.FaceClusterNode[] results = deserializeArraySM(resultSharedMemory,
                            FaceCluster.FaceClusterNode.class, mFaceCluster.FACE_CLUSTER_NODE_CREATOR);
                    return results;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early return for a null region; by this point
                // deserializeArraySM has already copied the result bytes out and unmapped its own
                // mapping.
                if(byteBuffer != null) {
                    SharedMemory.unmap(byteBuffer);
                }
                if(ipcSharedMemory != null){
                    ipcSharedMemory.close();
                }
                if(resultSharedMemory != null){
                    resultSharedMemory.close();
                }
            }
        }
        return null;
    }

    @Override
    public float getClusterSimilarity(FaceCluster.FaceClusterNode[] faceClusterNodeArray) {
        SharedMemory ipcSharedMemory = null;
        if(mService != null){
            ByteBuffer byteBuffer = null;
            byte[] inputData = FaceClusterManager.serializeArray(faceClusterNodeArray);
            try {
                ipcSharedMemory = mService.createSharedMemory("getClusterSimilarity", inputData.length);
                if(ipcSharedMemory == null) return 0.f;
                byteBuffer = (MappedByteBuffer) ipcSharedMemory.mapReadWrite();
                byteBuffer.put(inputData);
                // The finally block runs only after this remote call returns, so the region stays
                // mapped and open while the service reads it.
                return mService.getClusterSimilarity(ipcSharedMemory);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(byteBuffer != null) {
                    SharedMemory.unmap(byteBuffer);
                }
                if(ipcSharedMemory != null){
                    ipcSharedMemory.close();
                }
            }
        }
        return 0.f;
    }

    @Override
    public FaceCluster.FaceClusterNode getFaceClusterNode(FaceCluster.FaceSubClusterNode[] faceSubClusterNodes) {
        try{
            // FaceClusterNode is an inner class, so it is built through the FaceCluster instance
            // held in mFaceCluster; no service is involved.
            return mFaceCluster.new FaceClusterNode(faceSubClusterNodes);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the whole region into a byte array and rebuilds a Parcel from it. The expected layout
     * is an int count, then Parcel's typed-array encoding, which repeats the count and marks each
     * element. For example, two nodes read back as count 2, an array of 2, then readTypedArray
     * filling both slots. If the repeated count differs, readTypedArray throws, and like any other
     * failure this gives null.
     */
    public static <T extends Parcelable> T[] deserializeArraySM(SharedMemory sharedMemory, Class<T> clazz, Parcelable.Creator<T> creator){
        try{
            int sharedMemorySize = sharedMemory.getSize();
            if (sharedMemorySize <= 0) {
                Log.e("AicrFace", "Invalid shared memory size: " + sharedMemorySize);
                return null;
            }
            Log.i("AicrFace", "size: " + sharedMemorySize);
            ByteBuffer buffer = sharedMemory.mapReadWrite();
            Log.i("AicrFace", "buffer size: " + buffer.capacity());
            byte[] data = new byte[sharedMemorySize];
            buffer.get(data);
            // The mapping is released right after the copy, so the Parcel works on the copied
            // array and not on shared memory.
            SharedMemory.unmap(buffer);
            Parcel parcel = Parcel.obtain();
            try{
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                int length = parcel.readInt();
                // A negative count would make Array.newInstance throw, so it is rejected first
                // with null.
                if (length < 0) {
                    Log.e("AicrFace", "Invalid array length: " + length);
                    return null;
                }
                Log.i("AicrFace", "length: " + length);

                // Builds an array of the runtime class clazz, which is what readTypedArray fills
                // element by element.
                T[] array = (T[]) Array.newInstance(clazz, length);
                Log.i("AicrFace", "type :  " + array.getClass().getName());
                parcel.readTypedArray(array, creator);
                for(T tObj : array) {
                    Log.i("AicrFace", "type :  " + tObj);
                }
                return array;
            } finally {
                // Recycled on success and on failure, returning the Parcel to the pool.
                parcel.recycle();
            }
        } catch (Exception e) {
            Log.e("AicrFace", "Failed to deserialize Parcelable array : " + e);
            return null;
        }
    }
}
