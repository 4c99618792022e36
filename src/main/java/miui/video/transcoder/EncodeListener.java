package miui.video.transcoder;

/**
 * Reports the end of a VideoTranscoder job. VideoTranscoder delivers at most one of the two calls.
 */
public interface EncodeListener {
    void onError();

    void onEncodeFinish();
}
