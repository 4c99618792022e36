package com.miui.gallery.video.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text style of the video editor's title text: its type (0 is "no text"), its typeface (null for the default),
 * the icon shown for it in the list (a resource name, "package:type/entry"; null to preview the text itself) and
 * whether it comes with the editor's extra resources module. A style of a font file keeps the file's uri.
 */
public class TextStyle {
    private static final String TAG = "TextStyle";
    private final int mType;
    private final Typeface mTypeFace;
    private final String mIconUriNormal;
    private final boolean mExtra;
    private String mFontUri;

    public TextStyle(int type, Typeface typeFace, String iconUriNormal, boolean extra) {
        mType = type;
        mTypeFace = typeFace;
        mIconUriNormal = iconUriNormal;
        mExtra = extra;
    }

    public int getType() {
        return mType;
    }

    public Typeface getTypeFace() {
        return mTypeFace;
    }

    public String getIconUriNormal() {
        return mIconUriNormal;
    }

    public boolean isExtra() {
        return mExtra;
    }

    /** The uri of the style's font file; null for a style without one. */
    public String getFontUri() {
        return mFontUri;
    }

    public interface LoadListener {
        void onLoadSuccess(List<TextStyle> textStyles);
    }

    /**
     * Loads the styles in the background and hands them to the listener on the main thread: "none" (type 0) first,
     * the plain style (type 1) next, then the styles described under the assets' "texts" folder
     * ({"type", "package", "fontUri", "iconRes", "extra"}; a style whose font file is not there yet keeps the
     * default typeface).
     */
    public static void loadAllTextStyle(final Context context, final LoadListener listener) {
        new AsyncTask<Void, Void, ArrayList<TextStyle>>() {
            @Override
            protected ArrayList<TextStyle> doInBackground(Void... params) {
                ArrayList<TextStyle> styles = new ArrayList<>();
                styles.add(new TextStyle(0, null, null, false));
                styles.add(new TextStyle(1, Typeface.DEFAULT, null, false));
                ArrayList<JSONObject> jsonObjects = new ResourceManager().loadAllResourceFromAssets(context.getAssets(), "texts");
                if (jsonObjects != null) {
                    for (JSONObject jsonObject : jsonObjects) {
                        TextStyle style = parseJsonObject(jsonObject);
                        if (style != null) {
                            styles.add(style);
                        }
                    }
                }
                return styles;
            }

            @Override
            protected void onPostExecute(ArrayList<TextStyle> styles) {
                listener.onLoadSuccess(styles);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static TextStyle parseJsonObject(JSONObject jsonObject) {
        try {
            int type = jsonObject.getInt("type");
            String fontUri = jsonObject.optString("fontUri", null);
            String iconRes = jsonObject.optString("iconRes");
            String iconUri = TextUtils.isEmpty(iconRes) ? null : jsonObject.getString("package") + ":drawable/" + iconRes;
            Typeface typeface = Typeface.DEFAULT;
            if (!TextUtils.isEmpty(fontUri)) {
                File font = new File(android.net.Uri.parse(fontUri).getPath());
                if (font.isFile()) {
                    typeface = Typeface.createFromFile(font);
                }
            }
            TextStyle style = new TextStyle(type, typeface, iconUri, jsonObject.optBoolean("extra"));
            style.mFontUri = fontUri;
            return style;
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "parse error: " + e);
            return null;
        }
    }
}
