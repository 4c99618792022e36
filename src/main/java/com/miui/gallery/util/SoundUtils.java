/*
 * Plays a fixed sound file for an operation index through a new MediaPlayer, but only after
 * checking the index, the system touch-sound setting and that the file exists.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;

import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/**
 * The system's sounds of the gallery's operations, played when the user has touch sounds on: operation 0 is a
 * deletion, which plays the system UI's delete sound.
 */
public class SoundUtils {
    private static final String TAG = "SoundUtils";

    private static final String[] OPERATION_SOUNDS = {"/system/media/audio/ui/Delete.ogg"};

    private SoundUtils() {
    }

    public static void playSoundForOperation(Context context, int operation) {
        // An index outside the table or a sound-effects setting of 0 plays nothing; when the
        // setting is absent, the default of 1 counts as on.
        if (context == null || operation < 0 || operation >= OPERATION_SOUNDS.length
                || Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) == 0) {
            return;
        }
        File sound = new File(OPERATION_SOUNDS[operation]);
        if (!sound.exists()) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            player.setDataSource(context, Uri.fromFile(sound));
            // The player releases itself when playback completes, so the caller keeps no reference
            // to it; if any setup step throws, the catch below releases it instead.
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (Exception e) {
            DefaultLogger.w(TAG, "play operation sound failed: %s", e.getMessage());
            player.release();
        }
    }
}
