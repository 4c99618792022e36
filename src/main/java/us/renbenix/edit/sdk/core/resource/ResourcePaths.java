/*
 * Fixed names and path builders for the index file, effect folder and face folder under the app's
 * files directory; unlike EffectUtils.getEffectDir, these builders do not create the folder.
 */
package us.renbenix.edit.sdk.core.resource;

import android.content.Context;

import java.io.File;

public class ResourcePaths {
	public static final String INDEX_FILE_NAME = "Index.json";
	public static final String EFFECT_DIR_NAME = "effect";
	public static final String FACE_DIR_NAME = "face";
	
	public static String getFaceDir(Context app_context) {
		return app_context.getFilesDir() + File.separator + FACE_DIR_NAME + File.separator;
	}
	
	public static String getEffectDir(Context app_context) {
		return app_context.getFilesDir() + File.separator + EFFECT_DIR_NAME + File.separator;
	}
}
