// Stand-in for the vendor's video transcoder SDK (miui.video.transcoder, no registry serves it): the
// callback of a transcoding job.
package miui.video.transcoder;

public interface EncodeListener {
    void onError();

    void onEncodeFinish();
}
