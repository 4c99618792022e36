/*
 * Answers ringtone setting, cache, default-type and default-URI lookups by passing each argument
 * unchanged to the matching static ExtraRingtoneManager method. This class keeps no state of its
 * own.
 */
package android.media;

import android.net.Uri;

public class RingtoneManagerStubImpl extends RingtoneManagerStub{

    public String getSettingForType(int type) {
        return ExtraRingtoneManager.getSettingForType(type);
    }

    /**
     * @return A {@link Uri} for the given {@code type}
     */
    public Uri getCacheForType(int type, int userId) {
        return ExtraRingtoneManager.getCacheForType(type, userId);
    }

    /**
     * Goes the opposite way to getDefaultUri: it takes a default ringtone URI and gives back its
     * sound type.
     */
    public int getDefaultType(Uri defaultRingtoneUri) {
        return ExtraRingtoneManager.getDefaultSoundType(defaultRingtoneUri);
    }

    public Uri getDefaultUri(int type) {
        return ExtraRingtoneManager.getDefaultRingtoneUri(type);
    }
}
