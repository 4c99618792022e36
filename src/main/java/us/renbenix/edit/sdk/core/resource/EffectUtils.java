/*
 * Static helpers for the batch install: they build and create the effect extraction folder, read a
 * file as text, extract a zip, cut a zip path down to its base name, and check an index document's
 * required keys before reading its usage.
 */
package us.renbenix.edit.sdk.core.resource;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.exception.PkgFormatException;
import us.renbenix.edit.sdk.core.utils.FileUtils2;
import us.renbenix.edit.sdk.core.utils.ZipUtils;

public class EffectUtils {

    public static String getEffectDir(Context appContext) {
        // Creates the folder if needed and returns the path with a trailing separator.
        String dir = appContext.getFilesDir() + File.separator + ResourcePaths.EFFECT_DIR_NAME + File.separator;
        FileUtils2.makeDirs(dir);

        return dir;
    }

    public static String readFileContent(String path) throws IOException {
        File file = new File(path);
        
        if (!(file.exists())) {
            throw new IOException(path + " do not exists!");
        }

        return FileUtils2.readFile(file);
    }

    public static void unzip(String zip, String targetDir) {
        ZipUtils.unzip(zip, targetDir);
    }

    public static String getZipBaseName(String path) {
        // For a/b/Beauty.ZIP this returns /Beauty; a path with no separator returns null.
        int lastIndexOfSeparator = path.lastIndexOf(File.separator);
        if(-1 == lastIndexOfSeparator){
            return null;
        }

        // The search runs on lowercased text from the last separator, so .ZIP matches too; without
        // any .zip the name runs to the end of the path.
        int lastIndexOfDot = path.toLowerCase().indexOf(".zip", lastIndexOfSeparator);
        if(-1 == lastIndexOfDot){
            lastIndexOfDot = path.length();
        }

        // keeps the leading separator
        String s1 = path.substring(lastIndexOfSeparator, lastIndexOfDot);

        return s1;
    }

    public static UpdateType parseUsage(String content) throws JSONException {
        JSONObject obj = new JSONObject(content);
        if(!obj.has("version")){
            throw new PkgFormatException("Missing package version!");
        }
        if(!obj.has("types")){
            throw new PkgFormatException("Missing filter types!");
        }
        if(!obj.has("usage")){
            throw new PkgFormatException("Missing filter usage!");
        }

        String usage = obj.getString("usage");
        // valueOf is case-sensitive: usage must be exactly All, INSERT, DELETE or UPDATE, or an
        // IllegalArgumentException is thrown.
        return UpdateType.valueOf(usage);
    }
}
