package com.miui.gallery.assistant.library;

/**
 * The ids of the algorithm libraries that each analysis needs, as its requests load them.
 */
public class LibraryConstantsHelper {
    /** The face analysis (AnalyticGalleryFaceRequest loads 20251002). */
    public static final long[] sAnalyticFaceSelectionLibraries = {20251002L};
    /** The scene analysis (AnalyticGallerySceneRequest loads 3504). */
    public static final long[] sAnalyticSceneSelectionLibraries = {3504L};
    /** The semantic (clip) search (ClipByTechnology loads 20231003). */
    public static final long[] sAISearchLibraries = {20231003L};
    /** The AI image filters (AiDownloadFilterSoHelper's 20232001). */
    public static final long[] sAIImageLibraries = {20232001L};

    private LibraryConstantsHelper() {
    }
}
