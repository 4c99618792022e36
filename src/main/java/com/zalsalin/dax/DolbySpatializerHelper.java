package com.zalsalin.dax;

import android.media.Spatializer;
import android.os.SystemProperties;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import xiaomi.platform.flags.Flags;

/**
 * @hide
 */
public class DolbySpatializerHelper {
    private final static String TAG = "DolbySpatializerHelper";

    /**
     * Effect parameter ids. The tuning ids also carry the port in bits 16 and up (see port << 16).
     */
    private static final int DOLBY_SPATIALIZER_PARAM_PROFILE = 256;
    private static final int DOLBY_SPATIALIZER_PARAM_GEQ_BAND_GAINS = 257;
    private static final int DOLBY_SPATIALIZER_PARAM_SELECTED_TUNING = 258;
    private static final int DOLBY_SPATIALIZER_PARAM_TUNING = 259;
    private static final int DOLBY_SPATIALIZER_PARAM_TUNING_LEN = 260;
    private static final int DOLBY_SPATIALIZER_PARAM_Z_DISTANCE = 262;
    private static final int DOLBY_SPATIALIZER_PARAM_DSO_ENABLE = 263;

    private static final int BYTES_PER_INT = 4;

    /**
     * profile for dynamic
     */
    public static final int SPATIALIZER_PROFILE_DYNAMIC = 0;
    /**
     * profile for movie
     */
    public static final int SPATIALIZER_PROFILE_MOVIE   = 1;
    /**
     * profile for music
     */
    public static final int SPATIALIZER_PROFILE_MUSIC   = 2;
    /**
     * profile for cinema
     */
    public static final int SPATIALIZER_PROFILE_CINEMA  = 3;
    /**
     * profile for custom
     */
    public static final int SPATIALIZER_PROFILE_CUSTOM  = 4;
    /**
     * profile for voice
     */
    public static final int SPATIALIZER_PROFILE_VOICE   = 3;

    /**
     * global profile for dynamic
     */
    public static final int GLOBAL_SPATIALIZER_PROFILE_DYNAMIC = 5;
    /**
     * global profile for movie
     */
    public static final int GLOBAL_SPATIALIZER_PROFILE_MOVIE   = 6;
    /**
     * global profile for music
     */
    public static final int GLOBAL_SPATIALIZER_PROFILE_MUSIC   = 7;
    /**
     * global profile for cinema
     */
    public static final int GLOBAL_SPATIALIZER_PROFILE_CINEMA  = 8;

    /**
     * Not null-checked; a null spatializer fails at the first enabled check in each public method.
     */
    private final Spatializer mSpatializer;

    /**
     * Read once per helper. When true, most getters and setters skip the enabled check. The DSO
     * setters and the non-flag setProfile path still require the spatializer enabled.
     */
    private final boolean mIsFourChannelSpatializer =
            SystemProperties.getBoolean("ro.vendor.audio.four.channel.spatial", false);

    /**
     * Constructor
     * @param spatializer
     */
    public DolbySpatializerHelper(Spatializer spatializer) {
        mSpatializer = spatializer;
    }

    // Convert byte array to integer.
    private static int byteArrayToInt32(byte[] ba) {
        // Little-endian: ba[0] is the least significant byte, e.g. {0x04, 0x01, 0, 0} gives 0x0104
        // = 260. Only ba[0..3] is read; a shorter array throws.
        return (((int)ba[3] & 0xff) << 24) |
               (((int)ba[2] & 0xff) << 16) |
               (((int)ba[1] & 0xff) << 8) |
                ((int)ba[0] & 0xff);
    }

    // Convert integer to byte array.
    private static int int32ToByteArray(int src, byte[] dst, int index) {
        // Writes four bytes little-endian at dst[index..index+3], e.g. 258 gives {0x02, 0x01,
        // 0x00, 0x00}. Returns 4 so callers can advance their offset.
        dst[index++] = (byte)((src >>>  0) & 0xff);
        dst[index++] = (byte)((src >>>  8) & 0xff);
        dst[index++] = (byte)((src >>> 16) & 0xff);
        dst[index++] = (byte)((src >>> 24) & 0xff);
        return BYTES_PER_INT;
    }

    // Convert byte array to integer array.
    private static int[] byteArrayToInt32Array(byte[] ba, int offset, int len) {
        // Clamps the count to the whole ints available after offset, e.g. 78 bytes with len 20
        // yields 19 ints. A trailing partial int is ignored.
        int byte_len = ba.length - offset;
        len = (byte_len >> 2) > len ? len : (byte_len >> 2);
        int[] ia = new int[len];

        for (int i = 0; i < len; i++) {
            ia[i] = (((int)ba[i * BYTES_PER_INT + offset + 3] & 0xff) << 24) |
                    (((int)ba[i * BYTES_PER_INT + offset + 2] & 0xff) << 16) |
                    (((int)ba[i * BYTES_PER_INT + offset + 1] & 0xff) << 8) |
                     ((int)ba[i * BYTES_PER_INT + offset    ] & 0xff);
        }
        return ia;
    }

    // Convert integer array to byte array.
    private static int int32ArrayToByteArray(int[] src, byte[] dst, int index) {
        // dst must hold at least index + 4 * src.length bytes, or this throws.
        int src_len = src.length;
        for (int i = 0; i < src_len; i++) {
            int val = src[i];
            dst[index++] = (byte)((val >>>  0) & 0xff);
            dst[index++] = (byte)((val >>>  8) & 0xff);
            dst[index++] = (byte)((val >>> 16) & 0xff);
            dst[index++] = (byte)((val >>> 24) & 0xff);
        }
        return src_len * BYTES_PER_INT;
    }

    private boolean isSpatializerEnabled() {
        return mSpatializer.isAvailable() && mSpatializer.isEnabled();
    }

    /**
     * Only the four DsTuning ports pass; any other value is rejected by the callers.
     */
    private boolean isValidPort(int tunings) {
        return tunings == DsTuning.internal_speaker.toInt() ||
               tunings == DsTuning.headphone.toInt() ||
               tunings == DsTuning.bluetooth.toInt() ||
               tunings == DsTuning.usb.toInt();
    }

    /*******************************************************************************
     * public methods for spatializer helper
     ******************************************************************************/

    /**
     * Set spatializer profile.
     * @param profile: 0 - Dynamic mode
     *                 1 - Movie mode
     *                 2 - Music mode
     *                 3 - Voice/Cinema mode
     *                 4 - Custom mode
     *                 5 - Global Dynamic mode
     *                 6 - Global Movie mode
     *                 7 - Global Music mode
     *                 8 - Global Cinema mode
     * @throws {@link IllegalArgumentException} if profile index is out of range.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    public void setProfile(int profile) throws IllegalArgumentException,
                                               IllegalStateException {
        // With the flag on, profiles 0..8 are accepted, and the four-channel property lets the
        // call proceed with the spatializer off. With the flag off, only 0..3 pass, so custom (4)
        // and the global profiles are rejected. Voice shares value 3 with cinema.
        if (Flags.xringEnabled()) {
            if (profile < SPATIALIZER_PROFILE_DYNAMIC ||
                    profile > GLOBAL_SPATIALIZER_PROFILE_CINEMA) {
                Log.e(TAG, "ERROR in setProfile(): Invalid profile index " + profile);
                throw new IllegalArgumentException();
            }

            if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
                Log.e(TAG, "spatializer is not available or enabled when setting profile index");
                throw new IllegalStateException();
            }
            Log.d(TAG, "[spatializer 4ch] setprofile() " + profile);
        } else {
            if (profile < SPATIALIZER_PROFILE_DYNAMIC || profile > SPATIALIZER_PROFILE_CINEMA) {
                Log.e(TAG, "ERROR in setProfile(): Invalid profile index " + profile);
                throw new IllegalArgumentException();
            }
            if (!isSpatializerEnabled()) {
                Log.e(TAG, "spatializer is not available or enabled when setting profile index");
                throw new IllegalStateException();
            }
        }

        byte[] baValue = new byte[4];
        int32ToByteArray(profile, baValue, 0);
        // The profile is sent as one little-endian int.
        mSpatializer.setEffectParameter(DOLBY_SPATIALIZER_PARAM_PROFILE, baValue);
    }

    /**
     * Get spatializer profile.
     * @return profile: 0 - Dynamic mode
     *                  1 - Movie mode
     *                  2 - Music mode
     *                  3 - Voice/Cinema mode
     *                  4 - Custom mode
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    public int getProfile() throws IllegalStateException {
        if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
            Log.e(TAG, "spatializer is not available or enabled when getting profile index");
            throw new IllegalStateException();
        }

        byte[] profileValue = new byte[4];
        mSpatializer.getEffectParameter(DOLBY_SPATIALIZER_PARAM_PROFILE, profileValue);
        // Returned as read; it is not checked against the profile constants.
        int profile = byteArrayToInt32(profileValue);
        return profile;
    }

    /**
     * Set GEQ gains for 20 frequency bands.
     * @param gains - gains for the 20 frequency bands.
     * @throws {@link IllegalArgumentException} if the GEQ gains are null or not 20 values.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    public void setGeqBandGains(int[] gains) throws IllegalArgumentException,
                                                    IllegalStateException {
        // Exactly 20 bands, which is 80 bytes on the wire.
        if (gains == null || gains.length != 20) {
            Log.e(TAG, "ERROR in setGeqBandGains(): Invalid GEq gains for 20 frequency bands!");
            throw new IllegalArgumentException();
        }
        if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
            Log.e(TAG, "spatializer is not available or enabled when setting GEQ gains");
            throw new IllegalStateException();
        }

        byte[] baValue = new byte[gains.length * 4];
        int32ArrayToByteArray(gains, baValue, 0);
        mSpatializer.setEffectParameter(DOLBY_SPATIALIZER_PARAM_GEQ_BAND_GAINS, baValue);
    }

    /**
     * Get GEQ gains for 20 frequency bands.
     * @return GEQ gains for 20 frequency bands.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    public int[] getGeqBandGains() throws IllegalStateException {
        if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
            Log.e(TAG, "spatializer is not available or enabled when getting GEQ gains");
            throw new IllegalStateException();
        }

        // 20 bands of 4 bytes each.
        byte[] gainsValue = new byte[80];
        mSpatializer.getEffectParameter(DOLBY_SPATIALIZER_PARAM_GEQ_BAND_GAINS, gainsValue);
        int[] gains = byteArrayToInt32Array(gainsValue, 0, 20);
        return gains;
    }

    /**
     * get tuning device name length.
     * @param port - device id of the internal/headphone/bluetooth/usb audio device.
     * @return length of the device name.
     * @throws {@link IllegalArgumentException} if the device id is invalid.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    private int getPortDeviceNameLength(int port) throws IllegalArgumentException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in getPortDeviceNameLength(): Invalid port " + port);
            throw new IllegalArgumentException();
        }
        if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
            Log.e(TAG, "spatializer is not available or enabled when getting the device name " +
                  "length");
            throw new IllegalStateException();
        }

        byte[] lengthValue = new byte[4];
        // The port goes into bits 16 and up of the parameter id. For example, a port value of 2
        // gives 260 + (2 << 16) = 131332.
        int packPort = port << 16;
        mSpatializer.getEffectParameter(DOLBY_SPATIALIZER_PARAM_TUNING_LEN + packPort,
                                                  lengthValue);
        int length = byteArrayToInt32(lengthValue);
        return length;
    }

    /**
     * Get device name list.
     * @param port - device id of the internal/headphone/bluetooth/usb audio device.
     * @return list of the device name.
     * @throws {@link IllegalArgumentException} if the device id is invalid.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     * @throws {@link UnsupportedEncodingException} if the encoding is unsupported.
     */
    public String[] getTuningDevicesList(int port) throws IllegalArgumentException,
                                                        UnsupportedEncodingException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in getTuningDevicesList(): Invalid port" + port);
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
            Log.e(TAG, "spatializer is not available or enabled when getting the device " +
                  "name list");
            throw new IllegalStateException();
        }

        // getPortDeviceNameLength repeats the port and state checks, so they run twice.
        int nameLen = getPortDeviceNameLength(port);
        // Rounds up to a multiple of 4 with at least one spare byte, e.g. 10 gives 12 and 12 gives
        // 16.
        int len = ((nameLen + 4) >> 2) * 4;
        byte[] baValue = new byte[len];
        int packPort = port << 16;
        mSpatializer.getEffectParameter(DOLBY_SPATIALIZER_PARAM_TUNING + packPort, baValue);

        try {
            // trim() removes the zero padding and any surrounding whitespace. Names are split on
            // runs of whitespace, so a name cannot contain spaces. An empty reply yields one empty
            // string.
            String tuningList[] = new String(baValue, "UTF-8").trim().split("\\s+");
            return tuningList;
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
    }

    /**
     * Set tuning device name for specific device.
     * @param port - device id of the internal/headphone/bluetooth/usb audio device.
     * @param device - selected tuning device name for specific device.
     * @throws {@link IllegalArgumentException} if the device id is invalid.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    public void setSelectedTuningDevice(int port, String device) throws IllegalArgumentException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in setSelectedTuningDevice(): Invalid port " + port);
            throw new IllegalArgumentException();
        }
        if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
            Log.e(TAG, "spatializer is not available or enabled when setting the selected " +
                  "tuning name");
            throw new IllegalStateException();
        }

        // The payload is the port as a 4-byte little-endian int followed by the name bytes, with
        // no terminator. A null device throws NullPointerException.
        byte[] devBytes = device.getBytes(StandardCharsets.UTF_8);
        int devlen = devBytes.length;
        int index = 0;
        byte[] baValue = new byte[4 + devlen];

        index += int32ToByteArray(port, baValue, index);
        System.arraycopy(devBytes, 0, baValue, index, devlen);
        mSpatializer.setEffectParameter(DOLBY_SPATIALIZER_PARAM_SELECTED_TUNING, baValue);
    }

    /**
     * Get tuning device name for specific device.
     * @param port - device id of the internal/headphone/bluetooth/usb audio device.
     * @return tuning device name for specific device.
     * @throws {@link IllegalArgumentException} if the device id is invalid.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     * @throws {@link UnsupportedEncodingException} if the encoding is unsupported.
     */
    public String getSelectedTuningDevice(int port) throws IllegalArgumentException,
                                                        UnsupportedEncodingException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in getSelectedTuningDevice(): Invalid port " + port);
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled() && !mIsFourChannelSpatializer) {
            Log.e(TAG, "spatializer is not available or enabled when getting the selected " +
                  "device name");
            throw new IllegalStateException();
        }

        int len = getPortDeviceNameLength(port);
        // Same rounding as getTuningDevicesList. The buffer is sized from the length reported for
        // the port's name list.
        len = ((len + 4) >> 2) * 4;
        byte[] baValue = new byte[len];
        int packPort = port << 16;
        mSpatializer.getEffectParameter(DOLBY_SPATIALIZER_PARAM_SELECTED_TUNING + packPort,
                                                  baValue);
        try {
            // trim() drops the zero padding after the name.
            String devName = new String(baValue, "UTF-8").trim();
            return devName;
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
    }

    /**
     * Set DSO steering enabled.
     * @param state true: enabled.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    public void setDsoSteeringEnable(boolean state) throws IllegalStateException {
        // Unlike most methods, this requires the spatializer enabled even on four-channel devices.
        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled on setting listener distance");
            throw new IllegalStateException();
        }
        byte[] baValue = new byte[4];
        // true is sent as 1 and false as 0.
        int32ToByteArray(state ? 1 : 0, baValue, 0);
        mSpatializer.setEffectParameter(DOLBY_SPATIALIZER_PARAM_DSO_ENABLE, baValue);
    }

    /**
     * Set DSO listener distance.
     * @param distance - listener distance, values in range [20, 200].
     * @throws {@link IllegalArgumentException} if the distance value is invalid.
     * @throws {@link IllegalStateException} if the spatializer not be set.
     */
    public void setDsoListenerDistance(int distance) throws IllegalArgumentException,
                                                            IllegalStateException {
        if (distance < 20 || distance > 200) {
            Log.e(TAG, "ERROR in setDsoListenerDistance(): Invalid distance " + distance +
                       " out of [20, 200]");
            throw new IllegalArgumentException();
        }
        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled on setting listener distance");
            throw new IllegalStateException();
        }
        byte[] baValue = new byte[4];
        // The distance is sent doubled, e.g. 20 becomes 40 and 200 becomes 400.
        int32ToByteArray(distance << 1, baValue, 0);
        mSpatializer.setEffectParameter(DOLBY_SPATIALIZER_PARAM_Z_DISTANCE, baValue);
    }
}
