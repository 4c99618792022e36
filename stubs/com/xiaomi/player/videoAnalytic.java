// Stand-in for videoAnalytic of the native scene analysis SDK (com.xiaomi.player): the image and video
// scene tagger that the gallery's scene analysis loads from its downloaded algorithm library. The
// tagger is native code that is not to be had here: construct() fails as on a device without the
// library, so AnalyticSceneAlgorithm reports the error and tags nothing. Only the members that the
// gallery calls are here; the nodes carry the tag, its confidence and its region or time span.
package com.xiaomi.player;

public class videoAnalytic {

    /** The features that an init config asks for, as bits of its function_flag. */
    public enum FunctionFlag {
        VIDEO_LABELING(1),
        VIDEO_PERSON_COUNT(1 << 1),
        VIDEO_HEAT_MAP(1 << 2),
        VIDEO_INDOOR_OUTDOOR(1 << 3),
        VIDEO_SHOT_TYPE(1 << 4);

        private final int mValue;

        FunctionFlag(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public final AlbumTag imageTag = new AlbumTag();
    public final VideoTag videoTag = new VideoTag();

    /** The image tagger. */
    public class AlbumTag {
        public class AlbumInitConfig {
            public String model_path;
            public String dsp_path;
            public int function_flag;
        }

        /** One tag of an image, with the region it was found in (fractions of the image). */
        public class AlbumTagNode {
            public int tag;
            public float confidence;
            public float left_top_x;
            public float left_top_y;
            public float right_bottom_x;
            public float right_bottom_y;
        }
    }

    /** The video tagger. */
    public class VideoTag {
        public class InitConfig {
            public int video_slice_min_time;
            public String model_path;
            public String dsp_path;
            public int function_flag;
        }

        /** One tag of a video, with the span (seconds) it was found in. */
        public class TagNode {
            public int tag;
            public float confidence;
            public float start_time;
            public float end_time;
        }
    }

    /** An image's tags (and the faces that the tagger saw, which the gallery does not read). */
    public class FaceAndTagNode {
        public AlbumTag.AlbumTagNode[] tagNode;
    }

    public void construct() {
        throw new UnsupportedOperationException("the native scene analysis library is not available");
    }

    public void init(boolean useDsp, boolean openMultiThread, Object faceConfig,
            AlbumTag.AlbumInitConfig imageConfig, VideoTag.InitConfig videoConfig) {
        throw new UnsupportedOperationException("the native scene analysis library is not available");
    }

    public void destroy() {
    }

    public void destruct() {
    }

    public VideoTag.TagNode[] analyticVideo(String path, boolean useDsp, boolean openMultiThread,
            boolean onlySceneResult, long timeoutSeconds) {
        return null;
    }

    public FaceAndTagNode classifyImage(String path, boolean useDsp, boolean openMultiThread, boolean isMtk) {
        return null;
    }
}
