/*
 * Turns an incoming intent that carries a "foreground_input" bundle into an AIAction and reports
 * back to the requester through a content provider call. create checks that the bundle's "type"
 * matches the expected one and picks a status code. It copies the JSON "in" string into the
 * intent's extras through convertData, then queues either a result (NotifyResultRunnable) or a
 * timeout update (UpdateTimeOutRunnable) on ThreadManager. The optional CallBack runs before the
 * generic JSON copy and can use putUriParcelableArrayList and putLong, which remove their keys so
 * the generic loop does not copy them again. The instance asyncNotifyResult overloads reread the
 * bundle from the stored intent to report the final result later.
 */
package com.miui.gallery.util.aiacton;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIAction {
    public Intent mIntent;
    /**
     * Set only by the constructor; create passes true when the system CTA permission is not
     * allowed, and finishAfterCta returns it.
     */
    public boolean mFinishAfterCta;
    /**
     * Every constructor overwrites the -1 with the wall-clock creation time in milliseconds.
     */
    public long mActionCreateTime = -1;

    /**
     * convertData calls customJsonToBundle before its generic loop, so keys it removes from the
     * JSON are not copied again; the boolean result is not read.
     */
    public static class CallBack {
        public boolean customJsonToBundle(JSONObject json, Bundle bundle) throws JSONException {
            throw null;
        }
    }

    public AIAction(Intent intent, boolean finishAfterCta) {
        mIntent = intent;
        mActionCreateTime = System.currentTimeMillis();
        mFinishAfterCta = finishAfterCta;
    }

    public AIAction(Intent intent) {
        this(intent, false);
    }

    /**
     * True only for a non-null intent with the "foreground_input" bundle extra that create and the
     * notify methods read.
     */
    public static boolean isActionIntent(Intent intent) {
        return intent != null && intent.getBundleExtra("foreground_input") != null;
    }

    /**
     * Same as create with asyncTimeout 0, so a matching request gets an immediate result
     * notification rather than a timeout update.
     */
    public static AIAction create(Intent intent, String type, CallBack callBack) {
        return create(intent, type, 0, callBack);
    }

    /**
     * Returns null and sends nothing when the intent is null, the type is empty, the bundle is
     * missing or its "type" differs from the one asked for.
     */
    public static AIAction create(Intent intent, String type, long asyncTimeout, CallBack callBack) {
        AIAction aiAction = null;
        if (intent != null && !TextUtils.isEmpty(type)) {
            Bundle foregroundInputBundle = intent.getBundleExtra("foreground_input");
            if (foregroundInputBundle == null) {
                return null;
            }
            DefaultLogger.d("AIAction", "create dialogId:" + foregroundInputBundle.getString("action_request_id"));
            if (type.equals(foregroundInputBundle.getString("type"))) {
                int code = 0;
                // Checks run in order. If CTA permission is not allowed, the code is -103 and the
                // action is marked to finish after CTA. On a flip tiny screen, the code is -5 and
                // a plain action is made without parsing "in". Otherwise "in" is converted into
                // the intent's extras and the code stays 0.
                if (!BaseGalleryPreferences.CTA.isSystemCTAPermissionAllowed()) {
                    code = -103;
                    aiAction = new AIAction(intent, true);
                } else if (BaseBuildUtil.isFlipTinyScreen()) {
                    code = -5;
                    aiAction = new AIAction(intent);
                } else {
                    String s = foregroundInputBundle.getString("in");
                    DefaultLogger.d("AIAction", "create param in:" + s + " " + foregroundInputBundle.getString("action_request_id"));
                    try {
                        convertData(s, intent, callBack);
                        aiAction = new AIAction(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        code = -1;
                    }
                }
                // With a positive timeout and an action, only a timeout update is sent, and the
                // caller must report the result later through asyncNotifyResult. For example,
                // asyncTimeout 3000 with CTA denied sends no -103 result here. Otherwise the code
                // is reported at once, even when aiAction is null.
                if (asyncTimeout > 0 && aiAction != null) {
                    aiAction.asyncNotifyTimeOut(47, asyncTimeout);
                } else {
                    ThreadManager.execute(47, new NotifyResultRunnable(foregroundInputBundle, code));
                }
            }
        }
        return aiAction;
    }

    /**
     * Parses the JSON string, copies its top-level values into a new bundle, applies the optional
     * intent_type, intent_data and intent_action keys to the intent, and merges the bundle into
     * the intent's extras. A parse failure is logged and swallowed, so the returned bundle can be
     * empty and the extras left unchanged.
     */
    public static Bundle convertData(String in, Intent intentToBundle, CallBack callBack) {
        Bundle input = new Bundle();
        try {
            JSONObject json = new JSONObject(in);
            // The callback goes first so keys it removes are skipped by the loop below.
            if (callBack != null) {
                callBack.customJsonToBundle(json, input);
            }
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = json.get(key);
                // Example: {"a":1,"b":"x","c":[2,"y"],"d":{}} gives int a=1, string b="x" and list
                // c=["y"]; the non-string array item and the nested object d are dropped.
                if (value instanceof Integer) {
                    input.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    input.putDouble(key, (Double) value);
                } else if (value instanceof String) {
                    input.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    input.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONArray) {
                    ArrayList<String> list = new ArrayList<>();
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        Object item = array.get(i);
                        if (item instanceof String) {
                            list.add((String) item);
                        }
                    }
                    input.putStringArrayList(key, list);
                }
            }

            // When these keys hold strings they have also been copied as extras by the loop above.
            if (json.has("intent_type")) {
                intentToBundle.setType(json.optString("intent_type"));
            }
            if (json.has("intent_data")) {
                try {
                    intentToBundle.setData(Uri.parse(json.optString("intent_data")));
                } catch (Exception e) {
                    e.printStackTrace();
                    DefaultLogger.w("AIAction", "convertData: intent_data analysis failed");
                }
            }
            if (json.has("intent_action")) {
                intentToBundle.setAction(json.optString("intent_action"));
            }
            // Merging comes last, so a failure in any step above skips adding the extras.
            intentToBundle.putExtras(input);
        } catch (Exception e) {
            DefaultLogger.w("AIAction", "convertData: json analysis faild: %s", e.getMessage());
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 将jsonObject中名为key的jsonArray取出，并转成uri放入output中
     *
     * @param json   待解析的jsonObject
     * @param output 要输出的bundle
     * @param key    在jsonObject中对应的key字段
     * @return 是否转换成功
     */
    public static boolean putUriParcelableArrayList(JSONObject json, Bundle output, String key) {
        // On success the key is removed from the JSON so convertData's loop does not also store it
        // as a string list; a missing or non-array key returns false and leaves both untouched.
        if (json == null || output == null) {
            return false;
        }

        JSONArray uriArray = json.optJSONArray(key);
        if (uriArray != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < uriArray.length(); i++) {
                String uriStr = uriArray.optString(i);
                if (uriStr != null) {
                    uris.add(Uri.parse(uriStr));
                }
            }
            json.remove(key);
            output.putParcelableArrayList(key, uris);
            return true;
        }
        return false;
    }

    /**
     * 将jsonObject中名为key的long取出，并放入output中
     *
     * @param json   待解析的jsonObject
     * @param output 要输出的bundle
     * @param key    在jsonObject中对应的key字段
     * @return 是否转换成功
     */
    public static boolean putLong(JSONObject json, Bundle output, String key) {
        if (json == null || output == null) {
            return false;
        }
        // optLong yields 0 when the key is missing or not numeric, so this stores 0 and still
        // returns true.
        output.putLong(key, json.optLong(key));
        json.remove(key);
        return true;
    }

    /**
     * Reports a code for an already extracted foreground input bundle; the first argument selects
     * the ThreadManager queue, as 47 does in create.
     */
    public static boolean asyncNotifyResult(int type, Bundle input, int code) {
        ThreadManager.execute(type, new NotifyResultRunnable(input, code));
        return true;
    }

    /**
     * Reads the bundle again from the stored intent and returns false without sending when the
     * extra is gone.
     */
    public boolean asyncNotifyResult(int type, int code) {
        Bundle foregroundInputBundle = mIntent.getBundleExtra("foreground_input");
        if (foregroundInputBundle != null) {
            ThreadManager.execute(type, new NotifyResultRunnable(foregroundInputBundle, code));
            return true;
        }
        return false;
    }

    public boolean asyncNotifyResult(int type, int code, String out) {
        Bundle foregroundInputBundle = mIntent.getBundleExtra("foreground_input");
        if (foregroundInputBundle != null) {
            ThreadManager.execute(type, new NotifyResultRunnable(foregroundInputBundle, out, code));
            return true;
        }
        return false;
    }

    /**
     * Tells the requester to wait up to timeOut for the result; create calls this when
     * asyncTimeout is positive.
     */
    public boolean asyncNotifyTimeOut(int type, long timeOut) {
        Bundle foregroundInputBundle = mIntent.getBundleExtra("foreground_input");
        if (foregroundInputBundle != null) {
            ThreadManager.execute(type, new UpdateTimeOutRunnable(foregroundInputBundle, timeOut));
            return true;
        }
        return false;
    }

    public boolean finishAfterCta() {
        return mFinishAfterCta;
    }

    /**
     * Unlike the instance overloads, this one checks the intent for null and carries output JSON
     * plus URIs that NotifyResultRunnable grants before sending.
     */
    public static boolean asyncNotifyResult(Context context, Intent intent, int type, int code, String out, ArrayList<Uri> grantUris) {
        if (intent == null) {
            DefaultLogger.w("AIAction", "asyncNotifyResult failed :intent is null");
            return false;
        }
        Bundle foregroundInputBundle = intent.getBundleExtra("foreground_input");
        if (foregroundInputBundle != null) {
            ThreadManager.execute(type, new NotifyResultRunnable(context, foregroundInputBundle, out, code, grantUris));
            return true;
        }
        return false;
    }

    /**
     * Uses the application context, which NotifyResultRunnable also falls back to.
     */
    public static boolean asyncNotifyResult(Intent intent, int type, int code, String out, ArrayList<Uri> grantUris) {
        return asyncNotifyResult(GalleryApp.sGetAndroidContext(), intent, type, code, out, grantUris);
    }
}
