/*
 * Keeps a process-wide list of typefaces loaded from the "watermark/font" asset folder and looks
 * them up by name. init builds the single instance once, wrapping each font file in a TypefaceInfo
 * that loads its typeface. getsInstance returns null until init has run, and findByName caches
 * each name it finds in a lazily created map.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public class TypefaceManager {
	final static String TAG = "TypefaceManager";
	private List typefaceInfoList = new ArrayList();
	private static TypefaceManager sInstance;

	public static TypefaceManager getsInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		if (sInstance == null) {
			synchronized (TypefaceManager.class) {
				if (sInstance == null) {
					sInstance = new TypefaceManager(context);
				}
			}
		}
	}

	/**
	 * An exception while listing or loading is only printed. Fonts added before the failure stay
	 * in the list.
	 */
	private TypefaceManager(Context context) {
		AssetManager am = context.getAssets();
		String[] fontPaths;
		try {
			fontPaths = am.list("watermark/font");
			for (String fileName : fontPaths) {
				TypefaceInfo info = new TypefaceInfo(fileName);
				info.loadTypeface(context);
				typefaceInfoList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Map mTypefaceMap;

	/**
	 * On the first call the map is only created, so the cache is not read. A name that is not
	 * found is never cached, so repeated misses scan the whole list each time.
	 */
	public Typeface findByName(String name) {
		if (mTypefaceMap == null) {
			mTypefaceMap = new HashMap();
		} else {
			Typeface tf = (Typeface) mTypefaceMap.get(name);
			if (tf != null) {
				return tf;
			}
		}

		Iterator it = typefaceInfoList.iterator();
		while (it.hasNext()) {
			TypefaceInfo info = (TypefaceInfo) it.next();
			if (info.getName().equals(name)) {
				mTypefaceMap.put(name, info.getTypeface());
				return info.getTypeface();
			}
		}
		SdkLog.d("Not find typeface named:" + name);
		return null;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List getAllTypeface() {
		return typefaceInfoList;
	}
}
