/*
 * Stand-in for the media editor app (com.miui.mediaeditor), another program that the gallery hands its creations
 * to and that is not on this machine. It answers what the gallery asks of it: that it is installed, the version of
 * the API that it offers the gallery, and the creation functions that it offers (tag, shown name, whether this
 * device supports it, how many items it takes and their MIME types, the page of the app that runs it). Its icons
 * are its own (no URI of it resolves here), so the gallery shows its own icons for the functions. The package
 * manager's record of the app, where it has one (a test installs it with its meta-data), stands before these answers.
 */
package com.miui.mediaeditor;

import com.miui.mediaeditor.api.FunctionModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MediaEditorApp {
    /** The version of the API that the app offers the gallery (its meta-data com.miui.mediaeditor.api_for_gallery). */
    public static final int API_FOR_GALLERY = 16;

    private MediaEditorApp() {
    }

    public static boolean isInstalled() {
        return true;
    }

    /** The functions that the app publishes to the gallery, by their tags, in the app's order. */
    public static Map<String, FunctionModel> functions() {
        Map<String, FunctionModel> functions = new LinkedHashMap<>();
        add(functions, "collage", "Collage", 1, 9, "image/*");
        add(functions, "vlog", "Vlog", 1, 20, "image/*", "video/*");
        add(functions, "photoMovie", "Photo movie", 3, 20, "image/*");
        add(functions, "magicMatting", "Cut out", 1, 1, "image/*");
        add(functions, "idPhoto", "ID photo", 1, 1, "image/*");
        add(functions, "artStill", "Art still", 1, 1, "image/*");
        add(functions, "videoPost", "Video post", 1, 1, "video/*");
        add(functions, "auto", "AI film", 3, 50, "image/*", "video/*");
        return functions;
    }

    private static void add(Map<String, FunctionModel> functions, String tag, String name, int min, int max,
                            String... mimeTypes) {
        FunctionModel function = new FunctionModel(tag, name, null, true, min, max, Arrays.asList(mimeTypes));
        function.setFunctionClassName1(pageOf(tag));
        functions.put(tag, function);
    }

    /** The app's page that runs a function: "magicMatting" runs in com.miui.mediaeditor.MagicMattingActivity. */
    private static String pageOf(String tag) {
        return "com.miui.mediaeditor." + Character.toUpperCase(tag.charAt(0)) + tag.substring(1) + "Activity";
    }
}
