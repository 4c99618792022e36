/*
 * Stand-in for the vendor SDK's miui.util.FeatureParser: the device's feature configuration, which the vendor
 * OS ships as /system/etc/device_features/<device>.xml (<bool>, <integer> and <string> items,
 * each with a name). It reads that file when the device has one; this machine has none, so every feature is
 * absent and the getters answer their defaults.
 */
package miui.util;

import android.os.Build;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class FeatureParser {
    public static final int TYPE_BOOL = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_STRING = 3;

    private static final String FEATURE_DIR = "/system/etc/device_features/";
    private static Map<String, Boolean> sBooleans;
    private static Map<String, Integer> sIntegers;
    private static Map<String, String> sStrings;

    private FeatureParser() {
    }

    private static synchronized void ensureRead() {
        if (sBooleans != null) {
            return;
        }
        sBooleans = new HashMap<>();
        sIntegers = new HashMap<>();
        sStrings = new HashMap<>();
        File file = new File(FEATURE_DIR + Build.DEVICE + ".xml");
        if (!file.isFile()) {
            return;
        }
        try (Reader reader = new FileReader(file)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(reader);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                if (name == null) {
                    continue;
                }
                if ("bool".equals(tag)) {
                    sBooleans.put(name, Boolean.parseBoolean(parser.nextText().trim()));
                } else if ("integer".equals(tag)) {
                    sIntegers.put(name, Integer.parseInt(parser.nextText().trim()));
                } else if ("string".equals(tag)) {
                    sStrings.put(name, parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            // An unreadable configuration counts as none.
        }
    }

    /** Whether the device configures the feature with a value of the given type (TYPE_*). */
    public static boolean hasFeature(String name, int type) {
        ensureRead();
        switch (type) {
            case TYPE_BOOL:
                return sBooleans.containsKey(name);
            case TYPE_INTEGER:
                return sIntegers.containsKey(name);
            case TYPE_STRING:
                return sStrings.containsKey(name);
            default:
                return false;
        }
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        ensureRead();
        Boolean value = sBooleans.get(name);
        return value != null ? value : defaultValue;
    }

    public static int getInteger(String name, int defaultValue) {
        ensureRead();
        Integer value = sIntegers.get(name);
        return value != null ? value : defaultValue;
    }

    public static String getString(String name) {
        ensureRead();
        return sStrings.get(name);
    }
}
