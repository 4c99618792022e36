/*
 * Translates between Bluetooth A2DP codec numbers and extra audio format values, in both
 * directions. Codec 7 and format 654311424 map to each other. Codecs 12, 13, 14 and 19 all map to
 * 671088640, but that format maps back only to 19. A codec with no match gives 0, and a format
 * with no match gives 1000000.
 */
package android.media;

class AudioSystemStubImpl implements AudioSystemStub {
    private static final String TAG = "AudioSystemStubImpl";

    public int bluetoothA2dpCodecToAudioFormatExtra(int btCodec) {
        if (btCodec != 7) {
            if (btCodec != 8) {
                if (btCodec != 12 && btCodec != 13 && btCodec != 14 && btCodec != 19) {
                    if (btCodec != 20) {
                        return 0;
                    }
                    return 1073741824;
                }
                return 671088640;
            }
            return 704643072;
        }
        return 654311424;
    }

    public int audioFormatToBluetoothSourceCodecExtra(int audioFormat) {
        if (audioFormat != 654311424) {
            // 687865856 has no forward mapping of its own, yet it also maps back to codec 19.
            if (audioFormat != 671088640 && audioFormat != 687865856) {
                if (audioFormat != 704643072) {
                    if (audioFormat != 1073741824) {
                        return 1000000;
                    }
                    return 20;
                }
                return 8;
            }
            return 19;
        }
        return 7;
    }
}
