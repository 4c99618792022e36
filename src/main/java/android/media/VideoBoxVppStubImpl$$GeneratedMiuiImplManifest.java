/*
 * Registers provider objects for six media stub interfaces by name: collectImplProviders fills the
 * caller's map, keyed by each interface's fully qualified name, so the registry can later look up
 * the provider that builds each implementation.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class VideoBoxVppStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.media.VideoBoxVppStub", new VideoBoxVppStubImpl$Provider());
        outProviders.put("android.media.AudioSystemStub", new AudioSystemStubImpl$Provider());
        outProviders.put("android.media.MediaCodecStub", new MediaCodecStubImpl$Provider());
        outProviders.put("android.media.RingtoneManagerStub", new RingtoneManagerStubImpl$Provider());
        outProviders.put("android.media.FloatingVideoDetectorStub", new FloatingVideoDetectorImpl$Provider());
        outProviders.put("android.media.MediaPlayerStub", new MediaPlayerStubImpl$Provider());
    }
}
