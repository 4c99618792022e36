/*
 * Holds ResultVideo, a plain holder of three float scores and one int frame index, which ClipImpl
 * hands to its native video-similarity call.
 */
package com.mi.ailab.vision.clippostsdk;

public class Clip {

    public static class ResultVideo {
        public float video_similarity;
        public int begin_frame;
        public float sorted_similarity;
        public float add_search;
        public ResultVideo(float vs, int bf, float ss, float af) {
            video_similarity = vs;
            begin_frame = bf;
            sorted_similarity = ss;
            add_search = af;
        }
    }
}
