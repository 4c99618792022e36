/*
 * Builds JSON usage events for camera recording and for plain recording, and hands them to
 * MiuiXlog. The camera report turns vendor, noise-reduction and record-type codes into labels. It
 * adds the karaoke state, which needs the camera loopback audio parameter and then a system
 * property. It also adds the camera gain read from the audio parameters. The recorder report
 * labels sample rate, channel mask, encoding and status. Both reports share one MiuiXlog sender,
 * and a failed send is only logged.
 */
package android.media;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

public class MQSUtils {
    private static final String AUDIO_CAMERA_GAIN = "audio_camera_gain";
    private static final String AUDIO_CAMERA_GAIN_SUPPORT = "audio_camera_gain_support";
    private static final String AUDIO_CAMERA_LOOPBACK_SUPPORT = "audio_camera_loopback_support";
    private static final String AUDIO_KARAOK_ENABLE = "vendor.audio.karaoke.enable";
    private static final String TAG = "AudioParaManger.MQSUtils";
    /**
     * One sender, created with each MQSUtils, is shared by both report methods.
     */
    private MiuiXlog mMiuiXlog = new MiuiXlog();
    private AudioManager mAudioManager;

    public MQSUtils(Context context) {
        // Only the camera report queries this manager; the recorder report never touches it.
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean isAudioKaraokeSupport() {
        String isCameraLoopbackSupport = this.mAudioManager.getParameters(AUDIO_CAMERA_LOOPBACK_SUPPORT);
        // getParameters answers in key=value form, so only the exact true pair counts as support.
        // Any other reply, including an empty one, means unsupported.
        if ("audio_camera_loopback_support=true".equals(isCameraLoopbackSupport)) {
            Log.d(TAG, "isCameraLoopbackSupport:" + isCameraLoopbackSupport);
            return true;
        }
        Log.d(TAG, "isAudioKaraokeSupport is not support");
        return false;
    }

    private String isAudioKaraokeOpen() {
        // The property is read only when loopback is supported; otherwise the field is "false".
        // Any property value other than "true", such as an unset one, also gives "false".
        if (isAudioKaraokeSupport()) {
            String isKaraokeOpen = SystemProperties.get(AUDIO_KARAOK_ENABLE);
            Log.d(TAG, "isAudioKaraokeOpen :" + isKaraokeOpen);
            if ("true".equals(isKaraokeOpen)) {
                Log.d(TAG, "isAudioKaraokeOpen is open");
                return isKaraokeOpen;
            }
            Log.d(TAG, "isAudioKaraokeOpen is false");
            return "false";
        }
        return "false";
    }

    private boolean isCameraGainSupport() {
        String isGainSupport = this.mAudioManager.getParameters(AUDIO_CAMERA_GAIN_SUPPORT);
        if ("audio_camera_gain_support=true".equals(isGainSupport)) {
            Log.d(TAG, "isCameraGainSupport is support");
            return true;
        }
        Log.d(TAG, "isCameraGainSupport is not support");
        return false;
    }

    private String getCameraGain() {
        String CameraGain = this.mAudioManager.getParameters(AUDIO_CAMERA_GAIN);
        // A reply that does not contain the key, such as an empty one, is returned unchanged. For
        // example, "audio_camera_gain=12" yields "12".
        if (CameraGain.contains(AUDIO_CAMERA_GAIN)) {
            // keep only the value after "key="
            CameraGain = CameraGain.substring(CameraGain.indexOf("=") + 1);
            Log.d(TAG, "getCameraGain = " + CameraGain);
        }
        return CameraGain;
    }

    public void reportCameraRecordDailyUse(int vendor, int wnd_ns, int recType) {
        String recType_str;
        Log.d(TAG, "reportCameraRecordDailyUse start");
        String vendor_str = "";
        String intel_wnd = "";
        // All three codes must be known. An unknown vendor, noise-reduction flag or record type is
        // logged, and the method returns before any parameter query or send.
        switch (vendor) {
            case 1:
                vendor_str = "forte";
                break;
            case 2:
                vendor_str = "nokia";
                break;
            case 3:
                vendor_str = "mi";
                break;
            case 4:
                vendor_str = "lvacfs";
                break;
            default:
                Log.d(TAG, "the vendor is " + vendor);
                return;
        }
        switch (wnd_ns) {
            case 0:
                intel_wnd = "close";
                break;
            case 1:
                intel_wnd = "open";
                break;
            default:
                Log.d(TAG, "the wnd_ns is " + wnd_ns);
                return;
        }
        // The record-type label goes into the cam_record_3d_stereo field whatever its value. For
        // example, recType 2 puts "audio_zoom" there.
        switch (recType) {
            case 0:
                recType_str = "front_fixed_focus";
                break;
            case 1:
                recType_str = "standard";
                break;
            case 2:
                recType_str = "audio_zoom";
                break;
            case 3:
                recType_str = "3d_stereo";
                break;
            default:
                Log.d(TAG, "the recType is " + recType);
                return;
        }
        // Karaoke state and gain are queried now, at report time. Example: vendor 3, wnd_ns 1 and
        // recType 2 give "mi", "open" and "audio_zoom".
        String mAppInfo = String.format("{\"name\":\"camera_record\",\"audio_event\":{\"camera_record_vendor\":\"%s\",\"cam_intelligent_noise_reduction\":\"%s\",\"cam_record_3d_stereo\":\"%s\",\"cam_audio_karaoke\":\"%s\",\"camera_record_gain\":\"%s\"},\"dgt\":\"null\",\"audio_ext\":\"null\" }", vendor_str, intel_wnd, recType_str, isAudioKaraokeOpen(), getCameraGain());
        Log.d(TAG, "reportCameraRecordDailyUse:" + mAppInfo);
        // Catching Throwable also covers linkage errors from the sender, so a failed send is only
        // logged.
        try {
            this.mMiuiXlog.miuiXlogSend(mAppInfo);
        } catch (Throwable e) {
            Log.e(TAG, "can not use miuiXlogSend!!!");
        }
    }

    public void reportRecorderDailyUse(int sampleRateInHz, int channelConfig, int audioFormat, boolean status) {
        String channelConfig_str;
        String format_str;
        Log.d(TAG, "reportCameraRecordDailyUse start");
        String sampleRate_str = String.valueOf(sampleRateInHz);
        String status_str = String.valueOf(status);
        // Unlike the camera report, unknown codes here do not stop the report. They become
        // CHANNEL_OTHER or ENCODING_OTHER and are still sent. 4 and 12 are AudioFormat's mono and
        // stereo output masks.
        switch (channelConfig) {
            case 4:
                channelConfig_str = "CHANNEL_OUT_MONO";
                break;
            case 12:
                channelConfig_str = "CHANNEL_OUT_STEREO";
                break;
            default:
                channelConfig_str = "CHANNEL_OTHER";
                Log.d(TAG, "the channelConfig is " + channelConfig);
                break;
        }
        // 2, 4, 21 and 22 are the AudioFormat encoding constants named by the labels. For example,
        // 22 reports ENCODING_PCM_32BIT.
        switch (audioFormat) {
            case 2:
                format_str = "ENCODING_PCM_16BIT";
                break;
            case 4:
                format_str = "ENCODING_PCM_FLOAT";
                break;
            case 21:
                format_str = "ENCODING_PCM_24BIT_PACKED";
                break;
            case 22:
                format_str = "ENCODING_PCM_32BIT";
                break;
            default:
                format_str = "ENCODING_OTHER";
                Log.d(TAG, "the audioFormat is " + audioFormat);
                break;
        }
        // Sample rate and status are sent as plain text. For example, 48000 and true become
        // "48000" and "true".
        String mAppInfo = String.format("{\"name\":\"sea_record\",\"audio_event\":{\"seaaudio_samplerate\":\"%s\",\"seaaudio_channel\":\"%s\",\"seaaudio_format\":\"%s\",\"seaaudio_status\":\"%s\"},\"dgt\":\"null\",\"audio_ext\":\"null\" }", sampleRate_str, channelConfig_str, format_str, status_str);
        Log.d(TAG, "reportRecorderDailyUse:" + mAppInfo);
        try {
            this.mMiuiXlog.miuiXlogSend(mAppInfo);
        } catch (Throwable e) {
            Log.e(TAG, "can not use miuiXlogSend!!!");
        }
    }
}
