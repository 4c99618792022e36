package com.android.ozoaudio.lib;

import java.util.ArrayList;

/**
 * Stand-in for the OZO audio processing library's client interface (the vendor's spatial recording
 * engine, reached through the HAL service com.android.ozoaudio.notify.IOzoNotify, which is not
 * here): the members that its client OzoAudioImpl implements and the types that it hands out. The
 * engine hands the raw tune audio and control buffers to the tune callback, and its data events
 * (wind, levels, mic blocking, framing, zoom, source tracking) to the event listener.
 */
public interface OzoAudio {
    boolean requestProcessingData(long dataFlags);

    AudioWindscreen getWindscreenControl();

    AudioNoiseReduction getNoiseReductionControl();

    AudioCustomProcessing getCustomProcessingControl();

    Permissions getPermissions();

    void setEffect();

    int getSessionId();

    String getSessionIdMediaRecorderParameter();

    boolean setSessionId(int sessionId);

    boolean release();

    interface TuneListener {
        void onTuneAudioData(byte[] tuneaudiodata);

        void onTuneCtrlData(byte[] tunecontroldata);
    }

    interface EventListener {
        void onWindLevel(int level);

        void onAudioLevel(int left, int right);

        void onMicBlocking(int mic, int blocked);

        void onAudioFraming(int a, int b, int c, int d);

        void onAudioFramingSectors(int a, int b, int c, int d, int e);

        void onAudioZoom(AudioZoomData data);

        void onAudioSourceTracking(TrackerSource[] sources);
    }

    interface AudioZoom {
    }

    interface AudioWindscreen {
    }

    interface AGC {
    }

    interface AudioNoiseReduction {
    }

    interface AudioCustomProcessing {
    }

    interface AudioSourceTracking {
    }

    /** Which engine features the device grants, in the order that the service is queried. */
    final class Permissions {
        public final boolean audioZoom;
        public final boolean windscreen;
        public final boolean audioFraming;
        public final boolean micBlocking;
        public final boolean ambientNoise;
        public final boolean intelligentNoise;
        public final boolean aiIntelligentNoise;
        public final boolean customProcessing;
        public final boolean audioSourceTracking;
        public final boolean levelIndication;
        public final boolean tune;

        public Permissions(boolean audioZoom, boolean windscreen, boolean audioFraming, boolean micBlocking,
                boolean ambientNoise, boolean intelligentNoise, boolean aiIntelligentNoise,
                boolean customProcessing, boolean audioSourceTracking, boolean levelIndication, boolean tune) {
            this.audioZoom = audioZoom;
            this.windscreen = windscreen;
            this.audioFraming = audioFraming;
            this.micBlocking = micBlocking;
            this.ambientNoise = ambientNoise;
            this.intelligentNoise = intelligentNoise;
            this.aiIntelligentNoise = aiIntelligentNoise;
            this.customProcessing = customProcessing;
            this.audioSourceTracking = audioSourceTracking;
            this.levelIndication = levelIndication;
            this.tune = tune;
        }
    }

    /** A zoom event: the four fields of the event, in order. */
    final class AudioZoomData {
        public final int id;
        public final double value1;
        public final double value2;
        public final double value3;

        public AudioZoomData(int id, double value1, double value2, double value3) {
            this.id = id;
            this.value1 = value1;
            this.value2 = value2;
            this.value3 = value3;
        }
    }

    /** A tracked source: its seven fields, in event order, and its object categories (pairs). */
    final class TrackerSource {
        public final int id;
        public final int state;
        public final double azimuth;
        public final double elevation;
        public final int field4;
        public final int field5;
        public final int field6;
        public final ArrayList<ArrayList<Integer>> objectCategories;

        public TrackerSource(int id, int state, double azimuth, double elevation, int field4, int field5,
                int field6, ArrayList<ArrayList<Integer>> objectCategories) {
            this.id = id;
            this.state = state;
            this.azimuth = azimuth;
            this.elevation = elevation;
            this.field4 = field4;
            this.field5 = field5;
            this.field6 = field6;
            this.objectCategories = objectCategories;
        }
    }

    /** A source seen by the camera, handed to the source tracking. */
    final class VisualData {
        public int id;
        public double azimuth;
        public double elevation;
        public double confidence;
    }
}
