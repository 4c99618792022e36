/*
 * Holds the settings for one market-customized launcher entry, parsed from a JSON object by
 * createFromJSON, which rejects incomplete entries. A config may carry a replacement icon file
 * with its own time window, a deep link with a separate window, or both. The key from
 * getMappingKey identifies the target activity or package, and MarketIconCustomizer uses it to
 * index its caches. isValid and its two helpers compare those windows against the current wall
 * clock on every call.
 */
package miui.content.res;

import android.text.TextUtils;

import org.json.JSONObject;

public class CustomizeIconConfig {
    public static final String EMPTY_STRING = "";
    public static final String PARAMS_KEY_CLASS_NAME = "class";
    public static final String PARAMS_KEY_DEEPLINK = "delayDeepLink";
    public static final String PARAMS_KEY_DP_END_TIME_STAMP = "dpEndTimestamp";
    public static final String PARAMS_KEY_DP_START_TIME_STAMP = "dpStartTimestamp";
    public static final String PARAMS_KEY_EX = "ex";
    public static final String PARAMS_KEY_FILE_NAME = "fileName";
    public static final String PARAMS_KEY_ICON_END_TIME_STAMP = "iconEndTimestamp";
    public static final String PARAMS_KEY_ICON_ID = "iconId";
    public static final String PARAMS_KEY_ICON_START_TIME_STAMP = "iconStartTimestamp";
    public static final String PARAMS_KEY_ID = "id";
    public static final String PARAMS_KEY_MIN_APP_VERSION = "appMinVersion";
    public static final String PARAMS_KEY_OPERATE_ID = "operateId";
    public static final String PARAMS_KEY_PACKAGE_NAME = "packageName";
    public static final String PARAMS_KEY_UPDATE_TIME = "updateTime";
    private final long appMinVersion;
    private final String className;
    private final String deepLink;
    private final long dpEndTimestamp;
    private final long dpStartTimestamp;
    private final String ex;
    private final String fileName;
    private final String id;
    private final long iconEndTimestamp;
    private final long iconStartTimestamp;
    /**
     * Computed once in the constructor from the package and class names and used as the cache
     * lookup key.
     */
    private final String keyName;
    private final int operateId;
    private final String packageName;
    private final String styleId;

    /**
     * The id joins the operate id and the update time: operate id 7 and update time 1700 give
     * "7:1700". No argument is checked here; the checks live in createFromJSON.
     */
    public CustomizeIconConfig(int operateId, long updateTimeStamp, String styleId, String packageName, String className, String fileName, long iconStartTimestamp, long iconEndTimestamp, String deepLink, long dpStartTimestamp, long dpEndTimestamp, String ex, long appMinVersion) {
        this.id = operateId + ":" + updateTimeStamp;
        this.operateId = operateId;
        this.styleId = styleId;
        this.packageName = packageName;
        this.className = className;
        this.fileName = fileName;
        this.iconStartTimestamp = iconStartTimestamp;
        this.iconEndTimestamp = iconEndTimestamp;
        this.deepLink = deepLink;
        this.dpStartTimestamp = dpStartTimestamp;
        this.dpEndTimestamp = dpEndTimestamp;
        this.ex = ex;
        this.appMinVersion = appMinVersion;
        this.keyName = getMappingKey(packageName, className);
    }

    public final String getKeyName() {
        return this.keyName;
    }

    public String getId() {
        return this.id;
    }

    public int getOperateId() {
        return this.operateId;
    }

    public String getStyleId() {
        return this.styleId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return this.className;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getIconStartTimestamp() {
        return this.iconStartTimestamp;
    }

    public long getIconEndTimestamp() {
        return this.iconEndTimestamp;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public long getDpStartTimestamp() {
        return this.dpStartTimestamp;
    }

    public long getDpEndTimestamp() {
        return this.dpEndTimestamp;
    }

    public long getAppMinVersion() {
        return this.appMinVersion;
    }

    public String getEx() {
        return this.ex;
    }

    public static CustomizeIconConfig createFromJSON(JSONObject object) {
        // -1 marks a missing operate id, so an entry that explicitly holds -1 is rejected as well.
        int operateId = object.optInt("operateId", -1);
        if (operateId == -1) {
            return null;
        }
        String styleId = object.optString("iconId", "");
        long updateTimeStamp = object.optLong("updateTime", 0L);
        String pkgName = object.optString("packageName", "");
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        // A missing class falls back to the package name, which makes getMappingKey return the
        // bare package name, so the entry applies to the whole package.
        String className = object.optString("class", pkgName);
        String fileName = object.optString("fileName", "");
        String deepLink = object.optString("delayDeepLink", "");
        // An entry must supply an icon file or a deep link, since with neither it could never
        // become valid.
        if (TextUtils.isEmpty(deepLink) && TextUtils.isEmpty(fileName)) {
            return null;
        }
        return new CustomizeIconConfig(operateId, updateTimeStamp, styleId, pkgName, className, fileName, object.optLong("iconStartTimestamp", 0L), object.optLong("iconEndTimestamp", 0L), deepLink, object.optLong("dpStartTimestamp", 0L), object.optLong("dpEndTimestamp", 0L), object.optString("ex", ""), object.optLong("appMinVersion", 0L));
    }

    public boolean isValid() {
        return isCustomizedIconValid() || isDeeplinkValid();
    }

    /**
     * Both window ends are exclusive: with start 1000 and end 2000, time 1500 passes but 1000 or
     * 2000 fails. Missing timestamps default to 0, so an entry without an end time is never valid.
     */
    public boolean isCustomizedIconValid() {
        long timeStamp = System.currentTimeMillis();
        return !TextUtils.isEmpty(this.fileName) && timeStamp > this.iconStartTimestamp && timeStamp < this.iconEndTimestamp;
    }

    /**
     * Applies the same exclusive window check to the deep link, using its own dp timestamps.
     */
    public boolean isDeeplinkValid() {
        long timeStamp = System.currentTimeMillis();
        return !TextUtils.isEmpty(this.deepLink) && timeStamp > this.dpStartTimestamp && timeStamp < this.dpEndTimestamp;
    }

    /**
     * ("com.a", "com.a.Main") gives "com.a.Main"; ("com.a", "x.Main") gives "com.a#x.Main";
     * ("com.a", null) gives "com.a". The prefix test is plain string matching, so any class name
     * that begins with the package string is returned unchanged.
     */
    public static String getMappingKey(String packageName, String className) {
        if (className == null) {
            return packageName;
        }
        if (className.startsWith(packageName)) {
            return className;
        }
        return packageName + "#" + className;
    }
}
