package android.media.audiorecorder.presenter;

import android.media.audiorecorder.RecorderUtils;
import android.util.Log;

public class RecorderPlatManagerFactory {

    private static final String TAG = "RecorderPlatManagerFactory";

    /**
     * Obtain the corresponding complete processing algorithm solution based on the input parameters.
     *
     * @param plattype used to indicating different platform information (Qcom & MTK & XRING)
     * @return Platform library object.
     *
     */
    public static RecorderPlatManager getPlatManager(int plattype) {
        // AudioRecorderCenter.init calls this only after isVoiceEnhanceSupport returned true, so
        // NONE is not reached from there.
        switch (plattype) {
            case RecorderUtils.NONE:
                Log.d(TAG," initialization error is NONE.");
                // falls back to the Qcom implementation
            case RecorderUtils.Qcom:
                Log.d(TAG," initialization is Qcom.");
                return new QcomRecorderManager();
            case RecorderUtils.MTK:
                Log.d(TAG," initialization is MTK.");
                return new MTKRecorderManager();

            case RecorderUtils.XRING:
                Log.d(TAG," initialization is XRING.");
                return new XRINGRecorderManager();

            default:
                // Any value other than the four platform constants throws instead of returning
                // null.
                throw new IllegalArgumentException("Unsupported plat type: " + plattype);
      }
   }
}
