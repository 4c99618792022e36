/*
 * Declares the operations a vendor audio-zoom backend provides for video recording: creating its
 * audio object, optionally with effect and tuning listeners, and creating effects for an effect
 * session. It also initializes with recording format, gain, focus, area and noise settings, then
 * adjusts zoom, focus, wind noise, gain and mode while recording, reports latency and releases the
 * effect. AudioVendorManagerFactory returns implementations by vendor type.
 */
package android.media.audiozoomfx;

import android.media.AudioManager;
import android.media.AudioParaManger;
import android.media.MediaRecorder;

import java.lang.ref.WeakReference;

public interface AudioVendorManager {
	boolean createAudioObject();
	boolean createAudioObject(AudioParaManger.EventListener evtLisEffect);
	boolean createAudioObject(AudioParaManger.EventListener evtLisEffect, AudioParaManger.TuneListener evtLisTune);
	boolean createAudioEffects(int EffectSession);
	
    /**
     * The recorder comes through a WeakReference, so a backend holding it does not keep the
     * MediaRecorder alive.
     */
    boolean initAudioVendor(int RecSampRate, int RecChannels, int RecBitRate, 
    		double mUserGain, double mFrontStrength, double mBackStrength, double FocusX, double FocusY, boolean isPairMic,
    		int RecMaxDecibels, int[] Areas, int RecNoise,int wndNs, AudioManager audioManager,
    		WeakReference<MediaRecorder> mediaRecorderRef);
    void setRecordType(int recType);
    void setAudioZoom(int ZoomState, boolean shotTypeChanged);
    void setAudioZoomLevel(double zoomLevel);
    float getAudioLatency();
    void setAudioWindNoise(boolean isWndNs);
    int setSensorAngleRange(int angle);
    int setAudioFocus(double FocusX, double FocusY, double Radus, double RadusWidth,
    		int StepX, int StepY, int MaxX, int MaxY, int GsValue, int centerdbth);
    void setUserMode(boolean isUserMode);
	void setUserGain(double gain); 
    void prepare();
    void releaseAudioEffect();

}
