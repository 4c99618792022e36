// Stand-in for the vendor's video transcoder SDK (miui.video.transcoder, no registry serves it; on the
// device it decodes and re-encodes with the vendor's codecs). It checks its input and reports through
// the EncodeListener as the SDK does; having no encoder here, every job ends in onError.
package miui.video.transcoder;

import java.io.File;
import java.io.IOException;

public class VideoTranscoder {
    private final String mInput;
    private EncodeListener mListener;
    private boolean mCancelled;

    public VideoTranscoder(String input, String output, long startUs, long endUs) {
        mInput = input;
    }

    public VideoTranscoder(String input, String output, String srtPath, String fontPath, FontProp prop) {
        mInput = input;
    }

    public void configure() throws IOException {
        if (mInput == null || !new File(mInput).isFile()) {
            throw new IOException("no input " + mInput);
        }
    }

    public void setEncodeListener(EncodeListener listener) {
        mListener = listener;
    }

    public void doDecodeAndEncode() {
        if (mListener != null && !mCancelled) {
            mListener.onError();
        }
    }

    public void cancelSave() {
        mCancelled = true;
    }

    public float getProgress() {
        return 0f;
    }
}
