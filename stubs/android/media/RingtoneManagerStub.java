package android.media;

import android.net.Uri;

/**
 * Stand-in for the host framework's stub RingtoneManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class RingtoneManagerStub {
    public Uri getCacheForType(int type, int userId) { return null; }
    public int getDefaultType(Uri defaultRingtoneUri) { return 0; }
    public Uri getDefaultUri(int type) { return null; }
    public String getSettingForType(int type) { return null; }
}
