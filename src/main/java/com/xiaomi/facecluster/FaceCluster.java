/*
 * Defines the Parcelable records that carry face-clustering data through an Android Parcel.
 * FaceNode holds per-file face detections, FaceClusterNode holds clusters made of
 * FaceSubClusterNode centers, EventNode holds video face events, and ClusterOutput bundles all
 * three. FaceParam holds tuning values. Every record is a non-static inner class, so each instance
 * and each per-type CREATOR belongs to an enclosing FaceCluster object. Nested reads go through
 * the outer FACE_*_CREATOR fields. The processing methods at the end return fixed values: null
 * results, zero status and similarity, and a constant version string.
 */
package com.xiaomi.facecluster;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FaceCluster {
    private static String TAG = "FaceCluster";

    private static final int CLASSIFY_IMAGE_SIZE = 720;
    private long faceClusterInst = 0;

    private ArrayList<String> mFileList = new ArrayList<>();

    /**
     * Fields are written and read in one fixed order that differs from the constructor's parameter
     * order: smile and key_face_idx come before age. writeToParcel and the Parcel constructor must
     * change together, or every later field is read from the wrong slot.
     */
    public class FaceNode implements Parcelable{ //Face node information
        public int bVideoImage; //whether or not it is extracted from video 1 video 0 image
        public int cluster_id;
        public String file_id;
        public float[] x1;
        public float[] y1;
        public float[] x2;
        public float[] y2;
        public float[] frame_time; //timestamp of faces extracted from video
        public int[] frame_index; //frame id of faces extracted from video. It is starting from end.
        public float[][] key_point; //5 points for faces
        public float[][] angle; //Euler angle of faces
        public float[] confidence; //confidence of faces
        public int age; //age value of faces
        public int gender; //0:male, 1:female
        public float gender_prob; //prob of gender
        public int[] smile; //smile value of faces
        public int key_face_idx; //index of key face

        /**
         * Arrays are stored by reference, not copied. Positional callers must follow this
         * parameter order, which puts age, smile and key_face_idx before gender and gender_prob.
         */
        public FaceNode(int bVideo, int cluster_id, String file_id, float[] x1, float[] y1, float[] x2, float[] y2, float[] frame_time, int[] frame_index, float[][] key_point, float[][] angle, float[] confidence, int age, int[] smile, int key_face_idx, int gender, float gender_prob) {
            this.bVideoImage = bVideo;
            this.cluster_id = cluster_id;
            this.file_id = file_id;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.frame_time = frame_time;
            this.frame_index = frame_index;
            this.key_point = key_point;
            this.angle = angle;
            this.confidence = confidence;
            this.age = age;
            this.gender = gender;
            this.gender_prob = gender_prob;
            this.smile = smile;
            this.key_face_idx = key_face_idx;
        }
        /**
         * This per-instance Creator rebuilds a node through the Parcel constructor. ClusterOutput
         * reads FaceNode rows through the outer FACE_NODE_CREATOR instead, which does the same
         * thing.
         */
        public final Parcelable.Creator<FaceNode> CREATOR = new Parcelable.Creator<FaceNode>() {
            public FaceNode createFromParcel(Parcel in) {
                return new FaceNode(in);
            }

            public FaceNode[] newArray(int size) {
                return new FaceNode[size];
            }
        };
        /**
         * Reads fields in exactly the order writeToParcel writes them. One-dimensional arrays come
         * back null when they were written as null.
         */
        public FaceNode(Parcel in){
            this.bVideoImage = in.readInt();
            this.cluster_id = in.readInt();
            this.file_id = in.readString();
            this.x1 = in.createFloatArray();
            this.y1 = in.createFloatArray();
            this.x2 = in.createFloatArray();
            this.y2 = in.createFloatArray();
            this.frame_time = in.createFloatArray();
            this.frame_index = in.createIntArray();
            this.smile = in.createIntArray();
            this.key_face_idx = in.readInt();
            this.age = in.readInt();
            this.gender = in.readInt();
            this.gender_prob = in.readFloat();
            // Each two-dimensional array is framed as a row count followed by each row as its own
            // length-prefixed float array. For example, a stream holding 2 and then two arrays
            // yields key_point with 2 rows. A count of 0 leaves key_point null, so an empty
            // non-null array written out comes back as null.
            int n1 = in.readInt();
            if(n1>0){
                this.key_point = new float [n1][];
                for(int i = 0;i < n1; i++)
                    this.key_point[i] = in.createFloatArray();
            }
            // Same framing as key_point. It must come after key_point and before confidence to
            // match the write side.
            int n2 = in.readInt();
            if(n2>0){
                this.angle = new float [n2][];
                for(int i = 0;i < n2; i++)
                    this.angle[i] = in.createFloatArray();
            }
            // confidence is read last, after both two-dimensional blocks, matching the final write
            // in writeToParcel.
            this.confidence = in.createFloatArray();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.bVideoImage);
            out.writeInt(this.cluster_id);
            out.writeString(this.file_id);
            // writeFloatArray and writeIntArray write -1 for a null array. A null one-dimensional
            // field therefore comes back null, and an empty one comes back empty, unlike the
            // two-dimensional fields below.
            out.writeFloatArray(this.x1);
            out.writeFloatArray(this.y1);
            out.writeFloatArray(this.x2);
            out.writeFloatArray(this.y2);
            out.writeFloatArray(this.frame_time);
            out.writeIntArray(this.frame_index);
            out.writeIntArray(this.smile);
            out.writeInt(this.key_face_idx);
            out.writeInt(this.age);
            out.writeInt(this.gender);
            out.writeFloat(this.gender_prob);
            // A null key_point is written as count 0, the same as an empty one, so the reader
            // cannot tell them apart. Each row carries its own length, so rows may differ in size.
            if(this.key_point != null){
                out.writeInt(this.key_point.length);
                for(float [] pt: this.key_point)
                    out.writeFloatArray(pt);
            } else {
                out.writeInt(0);
            }
            // angle uses the same count-then-rows framing as key_point, with the same
            // null-versus-empty behavior.
            if(this.angle != null){
                out.writeInt(this.angle.length);
                for(float [] an: this.angle)
                    out.writeFloatArray(an);
            } else {
                out.writeInt(0);
            }
            out.writeFloatArray(this.confidence);
        }
    }
    /**
     * Serializes only its sub-cluster array, through writeTypedArray. That call writes the array
     * length, then a presence flag and the contents for each element, so null entries survive a
     * round trip.
     */
    public class FaceClusterNode implements Parcelable{ //cluster node information
        public FaceSubClusterNode[] subcluster_list;

        public FaceClusterNode(FaceSubClusterNode[] subcluster_list) {
            this.subcluster_list = subcluster_list;
        }

        public FaceClusterNode(Parcel in){
            // The element Creator must build FaceSubClusterNode, the array's element type. The
            // outer field is used because the element type's own CREATOR is an instance field
            // reachable only through an existing object.
            this.subcluster_list = in.createTypedArray(FACE_SUB_CLUSTER_NODE_CREATOR);
        }

        public final Parcelable.Creator<FaceClusterNode> CREATOR = new Parcelable.Creator<FaceClusterNode>() {
            public FaceClusterNode createFromParcel(Parcel in) {
                return new FaceClusterNode(in);
            }

            public FaceClusterNode[] newArray(int size) {
                return new FaceClusterNode[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeTypedArray(subcluster_list, flags);
        }
    }
    /**
     * Holds one count and one center vector. They are written as an int followed by a float array
     * and read back in that same order.
     */
    public class FaceSubClusterNode implements Parcelable{ //sub cluster node information
        public int cluster_num;
        public float[] cluster_center;

        public FaceSubClusterNode(int cluster_num, float[] cluster_center) {
            this.cluster_num = cluster_num;
            this.cluster_center = cluster_center;
        }

        public FaceSubClusterNode(Parcel in){
            this.cluster_num = in.readInt();
            this.cluster_center = in.createFloatArray();
        }

        public final Parcelable.Creator<FaceSubClusterNode> CREATOR = new Parcelable.Creator<FaceSubClusterNode>() {
            public FaceSubClusterNode createFromParcel(Parcel in) {
                return new FaceSubClusterNode(in);
            }

            public FaceSubClusterNode[] newArray(int size) {
                return new FaceSubClusterNode[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.cluster_num);
            out.writeFloatArray(this.cluster_center);
        }
    }
    /**
     * Event fields are written and read in declaration order. A null file_id or cluster_id_list
     * round-trips as null through readString and createIntArray.
     */
    public class EventNode implements Parcelable{ //event node information, face_to_face or face_to_insert

        public int event_type; //1: face_to_face, 0:face_to_insert
        public int face_type;//if face_to_face, 0: dom-dom; 1:dom-sub; 2:sub-sub; if face_to_insert, 0: insert is dom; 2: insert is sub
        public String file_id;
        public int[] cluster_id_list;
        /**
         * Event times are floats and frame positions are ints. Both sets are kept and serialized
         * after cluster_id_list in start, end, key order.
         */
        public float start_time;
        public float end_time;
        public float key_frame_time;

        public int start_frame_index;
        public int end_frame_index;
        public int key_frame_index;

        public EventNode(int event_type, int face_type, String file_id, int[] cluster_id_list, float start_time, float end_time, float key_frame_time, int start_frame_index, int end_frame_index, int key_frame_index) {
            this.event_type = event_type;
            this.face_type = face_type;
            this.file_id = file_id;
            this.cluster_id_list = cluster_id_list;
            this.start_time = start_time;
            this.end_time = end_time;
            this.key_frame_time = key_frame_time;

            this.start_frame_index = start_frame_index;
            this.end_frame_index = end_frame_index;
            this.key_frame_index = key_frame_index;
        }
        /**
         * Mirrors writeToParcel field for field. Inserting a field on one side only shifts every
         * value read after it.
         */
        public EventNode(Parcel in){
            this.event_type = in.readInt();
            this.face_type = in.readInt();
            this.file_id = in.readString();
            this.cluster_id_list = in.createIntArray();
            this.start_time = in.readFloat();
            this.end_time = in.readFloat();
            this.key_frame_time = in.readFloat();
            this.start_frame_index = in.readInt();
            this.end_frame_index = in.readInt();
            this.key_frame_index = in.readInt();
        }
        public final Parcelable.Creator<EventNode> CREATOR = new Parcelable.Creator<EventNode>() {
            public EventNode createFromParcel(Parcel in) {
                return new EventNode(in);
            }

            public EventNode[] newArray(int size) {
                return new EventNode[size];
            }
        };;

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.event_type);
            out.writeInt(this.face_type);
            out.writeString(this.file_id);
            out.writeIntArray(this.cluster_id_list);
            out.writeFloat(this.start_time);
            out.writeFloat(this.end_time);
            out.writeFloat(this.key_frame_time);
            out.writeInt(this.start_frame_index);
            out.writeInt(this.end_frame_index);
            out.writeInt(this.key_frame_index);
        }
    }

    /**
     * FaceParam is a plain holder and is not Parcelable. Each field starts at the default shown
     * and reaches the clusterer only by being passed to initCluster.
     */
    public class FaceParam{ //Clustering parameters that can be adjusted
        public int face_detect_image_wd = 512; //suggest size of images for face detection. 448 - 640, the bigger, the more accurate.
        public int face_selection_frame_interval = 10; // interval of frames used to select faces for clustering from videos
        public int min_cluster_face_num = 2; // minimum number of faces required for each cluster
        public float min_sequence_interval = 1.0f; // face sequence interval, 1s
        public int child_age_thd = 13; // child face threshold, 13 years old for default
        public String model_path = "/data/data/com.miui.gallery/app_libs"; //path of model files, set it if needed
    }
    /**
     * Bundles clusters in out1, faces grouped into rows of FaceNode in out2, and events grouped
     * into rows of EventNode in out_event. Rows within out2 or out_event may have different
     * lengths.
     */
    public class ClusterOutput implements Parcelable{
        public FaceClusterNode[] out1;
        public FaceNode[][] out2;
        public EventNode[][] out_event;

        public ClusterOutput(FaceClusterNode[] out1, FaceNode[][] out2, EventNode[][] out_event) {
            this.out1 = out1;
            this.out2 = out2;
            this.out_event = out_event;
        }
        public ClusterOutput(Parcel in){
            // out1 goes through createTypedArray, so a null out1 written with -1 comes back null.
            this.out1 = in.createTypedArray(FACE_CLUSTER_NODE_CREATOR);
            // Each jagged array is read as a row count followed by that many typed arrays, and a
            // count of 0 leaves the field null. For example, out2 written with 3 rows is read as 3
            // followed by three createTypedArray calls using FACE_NODE_CREATOR.
            int n1 = in.readInt();
            if(n1 > 0){
                this.out2 = new FaceNode[n1][];
                for(int i = 0; i < n1; i++){
                    this.out2[i] = in.createTypedArray(FACE_NODE_CREATOR);
                }
            }
            int n2 = in.readInt();
            if(n2 > 0){
                this.out_event = new EventNode[n2][];
                for(int i = 0; i < n2; i++){
                    this.out_event[i] = in.createTypedArray(EVENT_NODE_CREATOR);
                }
            }
        }
        public final Parcelable.Creator<ClusterOutput> CREATOR = new Parcelable.Creator<ClusterOutput>() {
            public ClusterOutput createFromParcel(Parcel in) {
                return new ClusterOutput(in);
            }

            public ClusterOutput[] newArray(int size) {
                return new ClusterOutput[size];
            }
        };;

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeTypedArray(out1, flags);
            // A null or empty outer array is written as count 0 and read back as null. A null row
            // inside is written by writeTypedArray as -1 and also comes back null.
            if(this.out2 != null){
                out.writeInt(this.out2.length);
                for(FaceNode[] o: this.out2){
                    out.writeTypedArray(o,flags);
                }
            } else {
                out.writeInt(0);
            }
            if(this.out_event != null){
                out.writeInt(this.out_event.length);
                for(EventNode[] o: this.out_event){
                    out.writeTypedArray(o,flags);
                }
            } else {
                out.writeInt(0);
            }
        }
    }

    /**
     * Outer Creators used by the nested parcel readers. Each calls the matching Parcel
     * constructor, with this FaceCluster object supplying the enclosing instance the inner classes
     * need.
     */
    public final Parcelable.Creator<FaceNode> FACE_NODE_CREATOR = new Parcelable.Creator<FaceNode>() {

        @Override
        public FaceNode createFromParcel(Parcel source) {
            return new FaceNode(source);
        }

        @Override
        public FaceNode[] newArray(int size) {
            return new FaceNode[size];
        }
    };
    public final Parcelable.Creator<FaceClusterNode> FACE_CLUSTER_NODE_CREATOR = new Parcelable.Creator<FaceClusterNode>() {
        @Override
        public FaceClusterNode createFromParcel(Parcel source) {
            return new FaceClusterNode(source);
        }

        @Override
        public FaceClusterNode[] newArray(int size) {
            return new FaceClusterNode[size];
        }
    };
    public final Parcelable.Creator<FaceSubClusterNode> FACE_SUB_CLUSTER_NODE_CREATOR = new Parcelable.Creator<FaceSubClusterNode>() {
        @Override
        public FaceSubClusterNode createFromParcel(Parcel in) {
            return new FaceSubClusterNode(in);
        }

        @Override
        public FaceSubClusterNode[] newArray(int size) {
            return new FaceSubClusterNode[size];
        }
    };
    public final Parcelable.Creator<EventNode> EVENT_NODE_CREATOR = new Parcelable.Creator<EventNode>() {
        public EventNode createFromParcel(Parcel in) {
            return new EventNode(in);
        }

        public EventNode[] newArray(int size) {
            return new EventNode[size];
        }
    };
    /**
     * Creator for a whole ClusterOutput, the entry point for reading a bundled result back from a
     * Parcel.
     */
    public final Parcelable.Creator<ClusterOutput> CLUSTER_OUTPUT_CREATOR = new Parcelable.Creator<ClusterOutput>() {
        public ClusterOutput createFromParcel(Parcel in) {
            return new ClusterOutput(in);
        }

        public ClusterOutput[] newArray(int size) {
            return new ClusterOutput[size];
        }
    };


    public void construct(){}

    public void destruct(){}

    /**
     * Returns 0 for any FaceParam, including null, so the return value carries no information
     * about the settings passed in.
     */
    public int initCluster(FaceParam faceParam){return 0;}

    public void destroyCluster(){}

    /**
     * Returns null, so callers that read out1, out2 or out_event from the result must handle a
     * null result first.
     */
    public ClusterOutput runAllCluster(){
        return null;
    }

    /**
     * Returns null for any input array, including null or empty, the same as runAllCluster.
     */
    public ClusterOutput runIncrementCluster(FaceClusterNode[] faceClusterNode)
    {
        return null;
    }

    /**
     * Returns 0.0f for every input, whatever the number of cluster nodes passed in.
     */
    public float getClusterSimilarity(FaceClusterNode[] faceClusterNode)
    {
        return 0.0f;
    }

    /**
     * Returns 0 and leaves all three arguments unchanged, so merge_node keeps whatever fields the
     * caller gave it.
     */
    public int mergeTwoCluster(FaceClusterNode cluster_A, FaceClusterNode cluster_B, FaceClusterNode merge_node){
        return 0;
    }

    /**
     * Both processImage overloads return null regardless of the bitmap or path, so a caller must
     * treat null as a result with no faces.
     */
    public FaceNode [] processImage(Bitmap bitmap, String path){
        return null;
    }

    public FaceNode [] processImage(String path){
        return null;
    }

    /**
     * Returns a fixed string constant.
     */
    public String getVersion(){
        return "1.0.1";
    }
}
