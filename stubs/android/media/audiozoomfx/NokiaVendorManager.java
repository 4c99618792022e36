/*
 * Works without any engine behind it: both listener overloads of createAudioObject ignore their
 * listeners and return the plain overload's false, setRecordType and setUserMode only store values
 * that the setAudioZoom and setUserGain log lines print, and the two int setters return -1 while
 * the latency is 0.
 */
package android.media.audiozoomfx;

import android.media.AudioManager;
import android.media.AudioParaManger;
import android.media.MediaRecorder;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the vendor manager of the OZO (Nokia) audio zoom engine, provider 2 of
 * {@link AudioVendorManagerFactory}. The engine is a HAL service of the device, not here: no audio
 * object or effect can be created, so each create call answers false and the settings, which the
 * engine would take, are only logged.
 */
public class NokiaVendorManager implements AudioVendorManager {
    private static final String TAG = "NokiaVendorManager";

    private int mRecordType;
    private boolean mUserMode;

    public NokiaVendorManager() {
        Log.d(TAG, "create NokiaVendorManager (no OZO engine).");
    }

    @Override
    public boolean createAudioObject() {
        Log.w(TAG, "createAudioObject: no OZO audio service");
        return false;
    }

    @Override
    public boolean createAudioObject(AudioParaManger.EventListener evtLisEffect) {
        return createAudioObject();
    }

    @Override
    public boolean createAudioObject(AudioParaManger.EventListener evtLisEffect,
            AudioParaManger.TuneListener evtLisTune) {
        return createAudioObject();
    }

    @Override
    public boolean createAudioEffects(int effectSession) {
        Log.w(TAG, "createAudioEffects(" + effectSession + "): no OZO audio service");
        return false;
    }

    @Override
    public boolean initAudioVendor(int recSampRate, int recChannels, int recBitRate, double userGain,
            double frontStrength, double backStrength, double focusX, double focusY, boolean isPairMic,
            int recMaxDecibels, int[] areas, int recNoise, int wndNs, AudioManager audioManager,
            WeakReference<MediaRecorder> mediaRecorderRef) {
        Log.w(TAG, "initAudioVendor: no OZO audio service");
        return false;
    }

    @Override
    public void setRecordType(int recType) {
        mRecordType = recType;
    }

    @Override
    public void setAudioZoom(int zoomState, boolean shotTypeChanged) {
        Log.d(TAG, "setAudioZoom " + zoomState + " type " + mRecordType + " (dropped)");
    }

    @Override
    public void setAudioZoomLevel(double zoomLevel) {
        Log.d(TAG, "setAudioZoomLevel " + zoomLevel + " (dropped)");
    }

    @Override
    public float getAudioLatency() {
        return 0f;
    }

    @Override
    public void setAudioWindNoise(boolean isWndNs) {
        Log.d(TAG, "setAudioWindNoise " + isWndNs + " (dropped)");
    }

    @Override
    public int setSensorAngleRange(int angle) {
        return -1;
    }

    @Override
    public int setAudioFocus(double focusX, double focusY, double radus, double radusWidth, int stepX,
            int stepY, int maxX, int maxY, int gsValue, int centerdbth) {
        return -1;
    }

    @Override
    public void setUserMode(boolean isUserMode) {
        mUserMode = isUserMode;
    }

    @Override
    public void setUserGain(double gain) {
        Log.d(TAG, "setUserGain " + gain + " user mode " + mUserMode + " (dropped)");
    }

    @Override
    public void prepare() {
        Log.w(TAG, "prepare: no OZO audio service");
    }

    @Override
    public void releaseAudioEffect() {
    }
}
