/*
 * Runs AudioEffectCenter under Robolectric, with shadows for the spatializer and the audio
 * manager, and a Dolby effect shadow added in the second test. The first test switches spatial
 * audio on and then off at once and lets the main looper run. It then checks that the effect reads
 * off and that the music stream is not left muted. The second test checks that a Dolby effect
 * throwing from setProfile does not reach the caller of setDolbyMovieActive.
 */
package android.media.audiofx;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Looper;

import com.zalsalin.dax.DolbyAudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/**
 * The audio effect facade on a platform whose spatializer the user switches (the device: a spatializer with
 * immersive audio, an audio HAL answering no parameter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectCenterTest.DeviceSpatializer.class, AudioEffectCenterTest.DeviceAudioManager.class})
public class AudioEffectCenterTest {

    @Test
    public void spatialAudioSwitchedOnThenOffAtOnceEndsOff() {
        // The property is overridden before getInstance, so it is already set whenever the center
        // reads it.
        ShadowSystemProperties.override("ro.hardware", "O1_asic");
        Application app = RuntimeEnvironment.getApplication();
        AudioEffectCenter center = AudioEffectCenter.getInstance(app);

        center.setEffectActive(AudioEffectCenter.EFFECT_SPATIAL_AUDIO, true);
        center.setEffectActive(AudioEffectCenter.EFFECT_SPATIAL_AUDIO, false);
        // Runs any main-looper work queued within one second, so the assertions see the state
        // after the on and off calls have settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(center.isEffectActive(AudioEffectCenter.EFFECT_SPATIAL_AUDIO));
        // The switch must not leave STREAM_MUSIC muted.
        assertFalse(app.getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_MUSIC));
        center.release();
    }

    @Test
    @Config(shadows = AudioEffectCenterTest.RefusingDolbyEffect.class)
    public void aDolbyEffectRefusingTheMovieProfileIsNotThrownToTheCaller() {
        ShadowSystemProperties.override("ro.hardware", "O1_asic");
        ShadowSystemProperties.override("ro.vendor.audio.dolby.dax.support", "true");
        AudioEffectCenter center = AudioEffectCenter.getInstance(RuntimeEnvironment.getApplication());

        // The test passes when this call returns without throwing; there is no assertion.
        center.setDolbyMovieActive(true);
        center.release();
    }

    @Implements(DolbyAudioEffect.class)
    public static class RefusingDolbyEffect {
        @Implementation
        protected void setProfile(int profile) {
            // Thrown on every setProfile call, whatever the profile.
            throw new UnsupportedOperationException("the effect refuses the profile");
        }
    }

    @Implements(Spatializer.class)
    public static class DeviceSpatializer {
        /**
         * Static, so every Spatializer instance shares it; it starts false.
         */
        private static boolean sEnabled;

        @Implementation
        protected int getImmersiveAudioLevel() {
            // Reports multichannel immersive audio rather than SPATIALIZER_IMMERSIVE_LEVEL_NONE.
            return Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_MULTICHANNEL;
        }

        @Implementation
        protected boolean isEnabled() {
            return sEnabled;
        }

        @Implementation
        protected void setEnabled(boolean enabled) {
            sEnabled = enabled;
        }
    }

    @Implements(AudioManager.class)
    public static class DeviceAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected String getParameters(String keys) {
            // Every key is answered with an empty string.
            return "";
        }
    }
}
