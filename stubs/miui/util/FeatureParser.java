/*
 * Loads one feature file into three static maps the first time the class is used, and every getter
 * reads only those maps. It uses the first of the three folders that holds the file. If parsing
 * fails partway, the values read before the failure are kept.
 */
package miui.util;

import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Stand-in for the vendor SDK's device feature table miui.util.FeatureParser (vendor framework, which can't be
 * had). It reads the device's feature file device_features/&lt;ro.product.device&gt;.xml under /product/etc,
 * /vendor/etc or /system/etc (elements bool, integer and string, each with a name); with no such
 * file (as on this machine) every feature is absent and each getter answers its default.
 */
public final class FeatureParser {
    private static final String TAG = "FeatureParser";

    public static final int TYPE_BOOL = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_STRING = 3;

    private static final HashMap<String, Boolean> sBooleans = new HashMap<>();
    private static final HashMap<String, Integer> sIntegers = new HashMap<>();
    private static final HashMap<String, String> sStrings = new HashMap<>();

    static {
        read();
    }

    private FeatureParser() {
    }

    private static void read() {
        String device = SystemProperties.get("ro.product.device", "");
        if (device.isEmpty()) {
            return;
        }
        for (String dir : new String[] {"/product/etc", "/vendor/etc", "/system/etc"}) {
            File file = new File(dir + "/device_features/" + device + ".xml");
            if (!file.isFile()) {
                continue;
            }
            try (InputStream in = new FileInputStream(file)) {
                parse(in);
            } catch (Exception e) {
                Log.w(TAG, "can't read " + file, e);
            }
            return;
        }
    }

    private static void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                if (name != null) {
                    String text = parser.nextText().trim();
                    if ("bool".equals(tag)) {
                        sBooleans.put(name, Boolean.parseBoolean(text));
                    } else if ("integer".equals(tag)) {
                        try {
                            sIntegers.put(name, Integer.parseInt(text));
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "bad integer " + name + ": " + text);
                        }
                    } else if ("string".equals(tag)) {
                        sStrings.put(name, text);
                    }
                }
            }
        }
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        Boolean value = sBooleans.get(name);
        return value != null ? value : defaultValue;
    }

    public static int getInteger(String name, int defaultValue) {
        Integer value = sIntegers.get(name);
        return value != null ? value : defaultValue;
    }

    public static String getString(String name) {
        return sStrings.get(name);
    }

    /** Whether the device's feature file has the feature with the given type (TYPE_BOOL, TYPE_INTEGER, TYPE_STRING). */
    public static boolean hasFeature(String name, int type) {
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
}
