/*
 * Holds five process-name lists loaded from a JSON config and answers whether a process name is in
 * each one. It also has helpers that check whether the heap-tracking native library is mapped into
 * a process. initMiAppList reads the first config source that exists (the debug path, then the
 * cloud path, then a system asset) and appends its arrays to the static lists. doParseCloudControl
 * rereads only the cloud file and swaps in freshly built lists. The lists are static and shared by
 * all callers; the singleton only gives access to the two parse methods.
 */
package miui.stability;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import miui.util.StabilityUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiuiFwkSentinelUtils {
  private static final String TAG = MiuiFwkSentinelUtils.class.getSimpleName();
  public static final String PROCESS_CONFIG_FILE_NAME = "res_process_config.json";
  private static final String DEFAULT_HEAP_TRACK_LIB_NAME = "track-heap";
  private static final String PROP_ENABLE_TRACK_MALLOC = "persist.track.malloc.enable";
  /**
   * Each list is a CopyOnWriteArrayList, so the lookups below iterate a snapshot while a parse
   * adds to or replaces it, without ConcurrentModificationException.
   */
  private static List<String> mMiAppList = new java.util.concurrent.CopyOnWriteArrayList<>();
  private static List<String> mResumeProcWhiteList = new java.util.concurrent.CopyOnWriteArrayList<>();
  private static List<String> mFuzzyMatchResumeProcWhiteList = new java.util.concurrent.CopyOnWriteArrayList<>();
  private static List<String> mScreenOffResumeList = new java.util.concurrent.CopyOnWriteArrayList<>();
  private static List<String> mSigkillJavaProcess = new java.util.concurrent.CopyOnWriteArrayList<>();
  /**
   * volatile lets the unlocked first check in getInstance see a fully built instance.
   */
  private static volatile MiuiFwkSentinelUtils sInstance = null;
  public static final int START_TRACK_HEAP_SIGNAL = 50;
  public static final int END_TRACK_HEAP_SIGNAL = 51;
  private static final String CLOUD_CONFIG_PATH = "/data/mqsas/cloud";
  private static final String DEBUG_CONFIG_PATH = "/system_ext/etc";
  private static final String JSON_KEY_XIAOMI_APP_LIST = "xiaomi_app_list";
  private static final String RESUME_WHITE_LIST = "resume_white_list";
  private static final String FUZZY_MATCH_RESUME_WHITE_LIST = "fuzzy_match_resume_white_list";
  private static final String SCREEN_OFF_RESUME_LIST = "screen_off_resume_list";
  private static final String SIGKILL_JAVA_PROCESS = "sigkill_java_process";
  private MiuiFwkSentinelUtils() {
  
  }
  
  /**
   * Double-checked locking: only callers that find no instance take the class lock.
   */
  public static MiuiFwkSentinelUtils getInstance() {
    if (sInstance == null) {
      synchronized (MiuiFwkSentinelUtils.class) {
        if (sInstance == null) {
          sInstance = new MiuiFwkSentinelUtils();
        }
      }
    }
    
    return sInstance;
  }
  
  /**
   * Entries are appended to the current lists, so a second call adds each entry again.
   */
  public void initMiAppList() {
    doParse(readConfigString());
  }

  public void doParseCloudControl() {
    Path filePath = Path.of(CLOUD_CONFIG_PATH, PROCESS_CONFIG_FILE_NAME);
    // With no cloud file, the current lists are left as they are.
    if (!Files.exists(filePath)) {
      return;
    }
    Slog.i(TAG, "Reading cloud config file: " + filePath);
    try{
      List<String> miAppList = new java.util.concurrent.CopyOnWriteArrayList<>();
      List<String> resumeProcWhiteList = new java.util.concurrent.CopyOnWriteArrayList<>();
      List<String> fuzzyMatchResumeProcWhiteList = new java.util.concurrent.CopyOnWriteArrayList<>();
      List<String> screenOffResumeList = new java.util.concurrent.CopyOnWriteArrayList<>();
      List<String> sigkillJavaProcess = new java.util.concurrent.CopyOnWriteArrayList<>();
      String contents = new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8);
      // An empty file also leaves the current lists untouched.
      if (contents.length() == 0) {
        return;
      }
      // All five arrays must be present. getJSONArray throws on a missing key, which goes to the
      // catch before any list is swapped.
      JSONObject jsonObject = new JSONObject(contents);
      JSONArray miApp = jsonObject.getJSONArray(JSON_KEY_XIAOMI_APP_LIST);
      for (int i = 0; i < miApp.length(); i++) {
        miAppList.add(miApp.getString(i));
      }

      JSONArray resumeWhiteList = jsonObject.getJSONArray(RESUME_WHITE_LIST);
      for (int i = 0; i < resumeWhiteList.length(); i++) {
        resumeProcWhiteList.add(resumeWhiteList.getString(i));
      }
      JSONArray fuzzyMatchResumeWhiteList = jsonObject.getJSONArray(FUZZY_MATCH_RESUME_WHITE_LIST);
      for (int i = 0; i < fuzzyMatchResumeWhiteList.length(); i++) {
        fuzzyMatchResumeProcWhiteList.add(fuzzyMatchResumeWhiteList.getString(i));
      }
      JSONArray screenOffList = jsonObject.getJSONArray(SCREEN_OFF_RESUME_LIST);
      for (int i = 0; i < screenOffList.length(); i++) {
        screenOffResumeList.add(screenOffList.getString(i));
      }

      JSONArray sigkillProc = jsonObject.getJSONArray(SIGKILL_JAVA_PROCESS);
      for (int i = 0; i < sigkillProc.length(); i++) {
        sigkillJavaProcess.add(sigkillProc.getString(i));
      }

      // The fields are assigned one after another, so a reader running between these lines can see
      // a mix of new and old lists.
      mMiAppList = miAppList;
      mResumeProcWhiteList = resumeProcWhiteList;
      mFuzzyMatchResumeProcWhiteList = fuzzyMatchResumeProcWhiteList;
      mScreenOffResumeList = screenOffResumeList;
      mSigkillJavaProcess = sigkillJavaProcess;

      Slog.d(TAG, "cloud config xiaomi app list is:" + mMiAppList);
      Slog.d(TAG, "cloud config resume white list is:" + mResumeProcWhiteList);
      Slog.d(TAG, "cloud config fuzzy match resume white list is:" + mFuzzyMatchResumeProcWhiteList);
      Slog.d(TAG, "cloud config screen off resume list is:" + mScreenOffResumeList);
      Slog.d(TAG, "cloud config sigkill java proc list is:" + mSigkillJavaProcess);
    } catch (Exception e) {
      // A file that cannot be read or parsed is deleted, so later calls return early until a new
      // file arrives.
      File cloudConfigFile = new File(CLOUD_CONFIG_PATH, PROCESS_CONFIG_FILE_NAME);
      cloudConfigFile.delete();
      Slog.w(TAG, "Read cloud config file: " + filePath + " faild. err: " + e.getMessage());
    }

  }

  private void doParse(String content) {
    try {
      // A null or malformed string, or a missing key, ends in the catch; arrays parsed before the
      // failure keep the entries they already added.
      JSONObject jsonObject = new JSONObject(content);
      JSONArray miApp = jsonObject.getJSONArray(JSON_KEY_XIAOMI_APP_LIST);
      for (int i = 0; i < miApp.length(); i ++) {
        mMiAppList.add(miApp.getString(i));
      }

      JSONArray resumeWhiteList = jsonObject.getJSONArray(RESUME_WHITE_LIST);
      for (int i = 0; i < resumeWhiteList.length(); i++) {
        mResumeProcWhiteList.add(resumeWhiteList.getString(i));
      }

      JSONArray fuzzyMatchResumeWhiteList = jsonObject.getJSONArray(FUZZY_MATCH_RESUME_WHITE_LIST);
      for (int i = 0; i < fuzzyMatchResumeWhiteList.length(); i++) {
        mFuzzyMatchResumeProcWhiteList.add(fuzzyMatchResumeWhiteList.getString(i));
      }

      JSONArray screenOffList = jsonObject.getJSONArray(SCREEN_OFF_RESUME_LIST);
      for (int i = 0; i < screenOffList.length(); i++) {
        mScreenOffResumeList.add(screenOffList.getString(i));
      }

      JSONArray sigkillProc = jsonObject.getJSONArray(SIGKILL_JAVA_PROCESS);
      for (int i = 0; i < sigkillProc.length(); i++) {
        mSigkillJavaProcess.add(sigkillProc.getString(i));
      }

      Slog.d(TAG, "xiaomi app list is:" + mMiAppList);
      Slog.d(TAG, "resume white list is:" + mResumeProcWhiteList);
      Slog.d(TAG, "fuzzy match resume white list is:" + mFuzzyMatchResumeProcWhiteList);
      Slog.d(TAG, "screen off resume list is:" + mScreenOffResumeList);
      Slog.d(TAG, "sigkill java proc list is:" + mSigkillJavaProcess);
    } catch (Exception e) {
      Slog.d(TAG, "parse res_process_config.json fail", e);
    }
  }

  /**
   * Exact, case-sensitive match on the whole name.
   */
  public static boolean isMiApp(String procName) {
    return mMiAppList.contains(procName);
  }

  public static boolean isResumeProcWhiteList(String procName) {
    return mResumeProcWhiteList.contains(procName);
  }

  public static boolean isFuzzyMatchResumeProcWhiteList(String procName) {
    for (String pName : mFuzzyMatchResumeProcWhiteList) {
      // Substring match: an entry "com.example" matches "com.example:remote" and also
      // "com.example2". procName must be non-null whenever the list has entries.
      if (procName.contains(pName)) {
        return true;
      }
    }

    return false;
  }

  public static boolean isScreenOffResumeList(String procName) {
    return mScreenOffResumeList.contains(procName);
  }

  /**
   * Exact match, like isMiApp.
   */
  public static boolean sigKillJavaProcList(String procName) {
    return mSigkillJavaProcess.contains(procName);
  }

  /**
   * Returns the first readable source in order: debug path, cloud path, then the asset. A file
   * that exists but fails to read falls through to the next source; null comes back only when the
   * asset also fails.
   */
  private static String readConfigString() {
    try {
      StringBuilder content = new StringBuilder();
      Path filePath = Path.of(DEBUG_CONFIG_PATH, PROCESS_CONFIG_FILE_NAME);
      if (Files.exists(filePath)) {
        Slog.i(TAG, "Reading config file: " + filePath);
        try {
          return new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8);
        } catch (Exception e) {
          Slog.w(TAG, "Read config file: " + filePath + " faild. err: " + e.getMessage());
        }
      }
      filePath = Path.of(CLOUD_CONFIG_PATH, PROCESS_CONFIG_FILE_NAME);
      if (Files.exists(filePath)) {
        Slog.i(TAG, "Reading config file: " + filePath);
        try {
          return new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8);
        } catch (Exception e) {
          Slog.w(TAG, "Read config file: " + filePath + " faild. err: " + e.getMessage());
        }
      }
      AssetManager am = Resources.getSystem().getAssets();
      try (BufferedReader reader = new BufferedReader(
          new InputStreamReader(am.open(PROCESS_CONFIG_FILE_NAME), "UTF-8"))) {
        String line;
        while ((line = reader.readLine()) != null) {
          // Line breaks are dropped, which JSON tolerates because its strings cannot hold raw line
          // breaks.
          content.append(line);
        }
        Slog.d(TAG, "Content in config file: " + content.toString());
        return content.toString();
      } catch (Exception e) {
        Slog.e(TAG, "Failed to read config file: " + PROCESS_CONFIG_FILE_NAME, e);
        return null;
      }
    } catch (Exception e) {
      Slog.e(TAG, "execute readConfigString function error", e);
      return null;
    }
  }

  /**
   * Checks the calling process; the overload below takes any pid.
   */
  public static boolean isHeapTrackLibLoaded() {
    // Check if the heap track lib is loaded
    return StabilityUtils.isLibLoaded(Process.myPid(), getHeapTrackLibName());
  }

  public static boolean isHeapTrackLibLoaded(int pid) {
    // Check if the heap track lib is loaded
    return StabilityUtils.isLibLoaded(pid, getHeapTrackLibName());
  }

  private static String getHeapTrackLibName() {
    // The property holds the library's base name. When it is unset the result is
    // "libtrack-heap.so", and a value "x" gives "libx.so".
    String prop = SystemProperties.get(PROP_ENABLE_TRACK_MALLOC, DEFAULT_HEAP_TRACK_LIB_NAME);
    return "lib" + prop + ".so";
  }
}
