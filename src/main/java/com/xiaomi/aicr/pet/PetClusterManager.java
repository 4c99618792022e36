/*
 * Converts pet clustering results between objects and two transport forms. The first is Gson JSON
 * lists carried in a Bundle, where the "writeBackFlag" int says whether the text is in the Bundle
 * or behind a ParcelFileDescriptor. The descriptor holds an int byte count plus UTF-8 bytes, as
 * writeStringToPfd writes it. The second is a binary layout written field by field with
 * DataOutputStream and read back by deserializePetFeatures in the same order, so a field added on
 * one side must be added at the same position on the other. Errors are printed and swallowed
 * rather than thrown.
 */
package com.xiaomi.aicr.pet;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tetras.pet.model.PetInfo;
import com.tetras.pet.model.Point3f;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PetClusterManager {
    /**
     * One static instance serves both Bundle readers; Gson instances can be shared across threads.
     */
    private static Gson gson = new Gson();

    /**
     * Values of the Bundle's "writeBackFlag" int; the readers act on 1 and 2 only.
     */
    public static final int WRITE_BACK_FLAG_1 = 1; // 内联字符串
    public static final int WRITE_BACK_FLAG_2 = 2; // IPC共享

    /**
     * Neither reader handles 3 or 4, so a Bundle carrying either flag yields an empty list.
     */
    public static final int WRITE_BACK_FLAG_3 = 3;
    public static final int WRITE_BACK_FLAG_4 = 4;

    /**
     * Returns an empty list for a null or empty Bundle, an unknown flag, a missing key or an empty
     * payload. Bundle.getInt gives 0 when "writeBackFlag" is absent, and 0 matches no branch.
     * Malformed JSON is not caught here: Gson's JsonSyntaxException reaches the caller.
     */
    public static List<PetFeature> processDataToFeatures(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return new ArrayList<>();
        }
        List<PetFeature> petFeatures = new ArrayList<>();
        int writeBackFlag = bundle.getInt("writeBackFlag");
        if(writeBackFlag == WRITE_BACK_FLAG_1){
            String jsonString = bundle.getString("petFeaturesJson", "");
            if(!jsonString.isEmpty()){
                // TypeToken keeps the generic element type, which List.class would lose, so Gson
                // builds PetFeature objects rather than maps.
                Type listType = new TypeToken<List<PetFeature>>(){}.getType();
                petFeatures = gson.fromJson(jsonString, listType);
            }
        }else if(writeBackFlag == WRITE_BACK_FLAG_2) {
            if (bundle.containsKey("featurePfd")) {
                // This typed two-argument getParcelable overload exists from API 33, so this
                // branch needs Android 13 or later.
                ParcelFileDescriptor pfd = bundle.getParcelable("featurePfd", ParcelFileDescriptor.class);
                if(pfd != null){
                    // Reading closes the stream built on the descriptor, so the same descriptor
                    // cannot be read a second time.
                    String jsonString = readStringFromPfd(pfd);
                    if(!jsonString.isEmpty()){
                        Type listType = new TypeToken<List<PetFeature>>(){}.getType();
                        petFeatures = gson.fromJson(jsonString, listType);
                    }
                }
            }
        }

        return petFeatures;
    }

    /**
     * Same flow as processDataToFeatures, but for stock update records under the keys
     * "petStockInfoJson" and "stockInfoPfd".
     */
    public static List<PetStockUpdateInfo> processStockDataToFeatures(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return new ArrayList<>();
        }
        List<PetStockUpdateInfo> petStockInfos = new ArrayList<>();
        int writeBackFlag = bundle.getInt("writeBackFlag");
        if(writeBackFlag == WRITE_BACK_FLAG_1){
            String jsonString = bundle.getString("petStockInfoJson", "");
            if(!jsonString.isEmpty()){
                Type listType = new TypeToken<List<PetStockUpdateInfo>>(){}.getType();
                petStockInfos = gson.fromJson(jsonString, listType);
            }
        }else if(writeBackFlag == WRITE_BACK_FLAG_2) {
            if (bundle.containsKey("stockInfoPfd")) {
                ParcelFileDescriptor pfd = bundle.getParcelable("stockInfoPfd", ParcelFileDescriptor.class);
                if(pfd != null){
                    String jsonString = readStringFromPfd(pfd);
                    if(!jsonString.isEmpty()){
                        Type listType = new TypeToken<List<PetStockUpdateInfo>>(){}.getType();
                        petStockInfos = gson.fromJson(jsonString, listType);
                    }
                }
            }
        }

        return petStockInfos;
    }

    /**
     * Writes a 4-byte big-endian count followed by the UTF-8 bytes; for example "ab" becomes 00 00
     * 00 02 61 62. A null or empty string writes nothing at all, so readStringFromPfd then reaches
     * end of stream on its readInt and returns "". The stream is neither flushed nor closed here;
     * the caller owns it.
     */
    public static void writeStringToPfd(String data, DataOutputStream dos) {
        try {
            if(data != null && !data.isEmpty()){
                byte[] jsonBytes = data.getBytes(StandardCharsets.UTF_8);
                dos.writeInt(jsonBytes.length);
                dos.write(jsonBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads one length-prefixed UTF-8 string from the descriptor's current position. It returns ""
     * when the count is zero or negative, or when any read fails. Closing the FileInputStream
     * through try-with-resources also closes the underlying file descriptor.
     */
    public static String readStringFromPfd(ParcelFileDescriptor pfd) {
        String data = "";
        try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
             DataInputStream dis = new DataInputStream(fis)) {

            int dataSize = dis.readInt();
            if (dataSize > 0) {
                byte[] dataBytes = new byte[dataSize];
                // readFully waits for all dataSize bytes and throws EOFException if the stream
                // ends first; the catch turns that into "".
                dis.readFully(dataBytes);
                dis.close();
                fis.close();
                data = new String(dataBytes, StandardCharsets.UTF_8);
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Appends one record: filePath as an int length plus UTF-8 bytes, then groupId, bestFlag and
     * the PetInfo block. No list header is written here. deserializePetFeatures expects an int
     * count before the first record, so a caller must write the count and then call this once per
     * element.
     */
    public static void serializePetFeature(PetFeature petFeature, DataOutputStream dos) {
        try {
            // 序列化filePath
            if (petFeature.filePath != null) {
                byte[] pathBytes = petFeature.filePath.getBytes("UTF-8");
                dos.writeInt(pathBytes.length);
                dos.write(pathBytes);
            } else {
                // Null and empty paths both write length 0, and both read back as a null filePath
                // because deserializePetFeature assigns it only for a positive length.
                dos.writeInt(0);
            }
            
            // 序列化groupId和bestFlag
            dos.writeInt(petFeature.groupId);
            dos.writeInt(petFeature.bestFlag);
            
            // 序列化PetInfo
            serializePetInfo(petFeature.petInfo, dos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The field order here is the wire format and must match deserializePetInfo step for step.
     * Example size: a record with 68 points, a 512-byte feature and an empty reservedParam takes 4
     * id + 32 rects + 4 + 816 points + 8 + 4 + 512 + 20 scores + 2 = 1402 bytes.
     */
    private static void serializePetInfo(PetInfo petInfo, DataOutputStream dos) {
        try {
            // 序列化基础字段
            dos.writeInt(petInfo.id);
            
            // 序列化RectF
            serializeRectF(petInfo.faceRect, dos);
            // A null rect is written as four zeros, so it reads back as an empty RectF rather than
            // null.
            serializeRectF(petInfo.bodyRect, dos);
            
            // 序列化Point3f[]
            if (petInfo.points != null) {
                // The count lets the reader size the array. Null and zero-length arrays both write
                // 0 and both read back as null.
                dos.writeInt(petInfo.points.length);
                for (Point3f point : petInfo.points) {
                    serializePoint3f(point, dos);
                }
            } else {
                dos.writeInt(0);
            }
            
            // 序列化分数字段
            dos.writeFloat(petInfo.bodyScore);
            dos.writeFloat(petInfo.faceScore);
            
            // 序列化特征数据
            if (petInfo.feature != null) {
                dos.writeInt(petInfo.feature.length);
                // Raw bytes are written with no encoding; the reader copies exactly this many
                // bytes back.
                dos.write(petInfo.feature);
            } else {
                dos.writeInt(0);
            }
            
            // 序列化质量评分
            dos.writeFloat(petInfo.qualityScore);
            dos.writeFloat(petInfo.iqaScore);
            dos.writeFloat(petInfo.poseScore);
            dos.writeFloat(petInfo.sizeScore);
            dos.writeFloat(petInfo.occludeScore);
            
            // 序列化reservedParam
            dos.writeUTF(petInfo.reservedParam != null ? petInfo.reservedParam : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads an int record count, then that many records written by serializePetFeature. A count of
     * 0 gives an empty list. A negative count makes the ArrayList constructor throw, which returns
     * null. Any stream error, or any record that fails, also returns null instead of a partial
     * list.
     */
    public static List<PetFeature> deserializePetFeatures(ParcelFileDescriptor pfd) {
        try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
             DataInputStream dis = new DataInputStream(fis)) {
            
            // 读取列表大小
            int listSize = dis.readInt();
            List<PetFeature> petFeatures = new ArrayList<>(listSize);
            
            // 读取每个PetFeature
            for (int i = 0; i < listSize; i++) {
                PetFeature petFeature = deserializePetFeature(dis);
                // After a failed read the stream is out of step with record boundaries, so the
                // rest cannot be parsed and the whole list is dropped.
                if (petFeature == null || petFeature.petInfo == null) {
                    return null;
                }
                petFeatures.add(petFeature);
            }
            
            dis.close();
            fis.close();
            
            return petFeatures;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Mirrors serializePetFeature field for field. A PetInfo failure does not fail this method; it
     * leaves petInfo null, and the caller checks for that.
     */
    private static PetFeature deserializePetFeature(DataInputStream dis) {
        try {
            PetFeature petFeature = new PetFeature();
            
            // 读取filePath
            int pathLen = dis.readInt();
            if (pathLen > 0) {
                byte[] pathBytes = new byte[pathLen];
                dis.readFully(pathBytes);
                petFeature.filePath = new String(pathBytes, "UTF-8");
            }

            // 读取groupId和bestFlag
            petFeature.groupId = dis.readInt();
            petFeature.bestFlag = dis.readInt();
            
            // 读取PetInfo
            petFeature.petInfo = deserializePetInfo(dis);
            
            return petFeature;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads fields in exactly the order serializePetInfo writes them and returns null on any read
     * error. Counts of 0 or less leave points or feature null.
     */
    private static PetInfo deserializePetInfo(DataInputStream dis) {
        try {
            PetInfo petInfo = new PetInfo();
            
            // 读取基础字段
            petInfo.id = dis.readInt();
            
            // 读取RectF
            petInfo.faceRect = deserializeRectF(dis);
            petInfo.bodyRect = deserializeRectF(dis);
            
            // 读取Point3f[]
            int pointsLen = dis.readInt();
            if (pointsLen > 0) {
                petInfo.points = new Point3f[pointsLen];
                for (int i = 0; i < pointsLen; i++) {
                    petInfo.points[i] = deserializePoint3f(dis);
                }
            }
            
            // 读取分数字段
            petInfo.bodyScore = dis.readFloat();
            petInfo.faceScore = dis.readFloat();
            
            // 读取特征数据
            int faceLen = dis.readInt();
            if (faceLen > 0) {
                petInfo.feature = new byte[faceLen];
                dis.readFully(petInfo.feature);
            }
            
            // 读取质量评分
            petInfo.qualityScore = dis.readFloat();
            petInfo.iqaScore = dis.readFloat();
            petInfo.poseScore = dis.readFloat();
            petInfo.sizeScore = dis.readFloat();
            petInfo.occludeScore = dis.readFloat();
            
            // 读取reservedParam
            petInfo.reservedParam = dis.readUTF();
            
            return petInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    // 序列化RectF
    public static void serializeRectF(RectF rectF, DataOutputStream dos) {
        if (rectF == null) {
            rectF = new RectF();
        }
        try {
            dos.writeFloat(rectF.left);
            dos.writeFloat(rectF.top);
            dos.writeFloat(rectF.right);
            dos.writeFloat(rectF.bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 反序列化RectF
    private static RectF deserializeRectF(DataInputStream dis) {
        // Returns null if the stream ends part-way through the four floats.
        try {
            RectF rectF = new RectF();
            rectF.left = dis.readFloat();
            rectF.top = dis.readFloat();
            rectF.right = dis.readFloat();
            rectF.bottom = dis.readFloat();
            return rectF;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    // 序列化Point3f
    private static void serializePoint3f(Point3f point, DataOutputStream dos) {
        try {
            dos.writeFloat(point.x);
            dos.writeFloat(point.y);
            dos.writeFloat(point.z);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 反序列化Point3f
    private static Point3f deserializePoint3f(DataInputStream dis) {
        try {
            float x = dis.readFloat();
            float y = dis.readFloat();
            float z = dis.readFloat();
            return new Point3f(x, y, z);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    // 写入float数组
    private static void writeFloatArray(float[] array, DataOutputStream dos) {
        try {
            dos.writeInt(array.length);
            for (float value : array) {
                dos.writeFloat(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 读取float数组
    private static float[] readFloatArray(DataInputStream dis) {
        // A negative count makes the allocation throw NegativeArraySizeException, which is caught
        // and returns null.
        try {
            int len = dis.readInt();
            float[] array = new float[len];
            for (int i = 0; i < len; i++) {
                array[i] = dis.readFloat();
            }
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    // 写入int数组
    private static void writeIntArray(int[] array, DataOutputStream dos) {
        try {
            dos.writeInt(array.length);
            for (int value : array) {
                dos.writeInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 读取int数组
    private static int[] readIntArray(DataInputStream dis) {
        // A negative count is caught the same way as in readFloatArray and returns null.
        try {
            int len = dis.readInt();
            int[] array = new int[len];
            for (int i = 0; i < len; i++) {
                array[i] = dis.readInt();
            }
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
