package miui.media;

import android.os.Message;

/**
 * Listener for channel changes, delivered as an android.os.Message.
 */
public interface MiFormartCallback {
    // Called with the channel change message.
    void onChannelChanged(Message msg);
}
