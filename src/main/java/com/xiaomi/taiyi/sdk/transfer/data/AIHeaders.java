/*
 * Carries the sender and target of one AI call as string-keyed values in the bundle that AIPackage
 * keeps. The Context constructor stamps the caller's identity once; request, method and ability
 * fields are then set one at a time, and a Parcel rebuilds the whole set through CREATOR. Each
 * getter passes a fixed default (empty string, 0 or false) for a field that was never set.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.taiyi.sdk.base.utils.BaseHeaders;
import com.xiaomi.taiyi.sdk.base.utils.ExtsKtKt;

/**
 * The header half of a request or response: who sends it (package, uid, pid, process, client id),
 * which AI and method it is for, and the ability that answered. Every value lives in the package's
 * bundle, so it crosses a parcel with the headers.
 */
public class AIHeaders extends AIPackage {
    /**
     * Values are stored and looked up by these exact strings, so renaming one makes data written
     * under the old key read back as the getter's default.
     */
    private static final String KEY_REQUEST_ID = "header_request_id";
    private static final String KEY_METHOD = "header_method";
    private static final String KEY_ABILITY_API = "header_ability_api";
    private static final String KEY_ABILITY_NAME = "header_ability_name";
    private static final String KEY_ABILITY_VERSION = "header_ability_version";
    private static final String KEY_API_LEVEL = "header_api_level";
    private static final String KEY_CLIENT_ID = "header_client_id";
    private static final String KEY_LOCAL_AFFINITY = "header_local_affinity";
    private static final String KEY_PACKAGE_NAME = "header_package_name";
    private static final String KEY_VERSION_CODE = "header_version_code";
    private static final String KEY_UID = "header_uid";
    private static final String KEY_PID = "header_pid";
    private static final String KEY_PROCESS_NAME = "header_process_name";

    public AIHeaders() {
    }

    /**
     * Headers of the calling app: its package and version, uid, pid and process; the client id is
     * "package:pid", one per process.
     */
    public AIHeaders(Context context) {
        // BaseHeaders supplies the package and version code; the uid, pid and process name are
        // whatever ExtsKtKt's MY_ values hold when this constructor runs.
        BaseHeaders base = BaseHeaders.Companion.get(context);
        putString(KEY_PACKAGE_NAME, base.getAppPackage());
        putLong(KEY_VERSION_CODE, base.getAppVersionCode());
        putInt(KEY_UID, ExtsKtKt.getMY_UID());
        putInt(KEY_PID, ExtsKtKt.getMY_PID());
        putString(KEY_PROCESS_NAME, ExtsKtKt.getMY_PROCESS_NAME());
        // Package and pid are joined with a colon: package p in pid 4321 gives "p:4321", so two
        // processes of one app get different ids.
        putString(KEY_CLIENT_ID, base.getAppPackage() + ":" + ExtsKtKt.getMY_PID());
    }

    /**
     * The super constructor restores the bundle, so every header read below comes from the parcel
     * with nothing extra to read here.
     */
    public AIHeaders(Parcel parcel) {
        super(parcel);
    }

    public String getRequestId() {
        return getString(KEY_REQUEST_ID, "");
    }

    public void setRequestId(String requestId) {
        putString(KEY_REQUEST_ID, requestId);
    }

    public String getMethod() {
        return getString(KEY_METHOD, "");
    }

    public void setMethod(String method) {
        putString(KEY_METHOD, method);
    }

    public String getAbilityApi() {
        return getString(KEY_ABILITY_API, "");
    }

    public void setAbilityApi(String api) {
        putString(KEY_ABILITY_API, api);
    }

    public String getAbilityName() {
        return getString(KEY_ABILITY_NAME, "");
    }

    public void setAbilityName(String name) {
        putString(KEY_ABILITY_NAME, name);
    }

    public long getAbilityVersion() {
        return getLong(KEY_ABILITY_VERSION, 0L);
    }

    public void setAbilityVersion(long version) {
        putLong(KEY_ABILITY_VERSION, version);
    }

    public int getApiLevel() {
        return getInt(KEY_API_LEVEL, 0);
    }

    public void setApiLevel(int apiLevel) {
        putInt(KEY_API_LEVEL, apiLevel);
    }

    public String getClientId() {
        return getString(KEY_CLIENT_ID, "");
    }

    public void setClientId(String clientId) {
        putString(KEY_CLIENT_ID, clientId);
    }

    public boolean isLocalAffinity() {
        return getBoolean(KEY_LOCAL_AFFINITY, false);
    }

    public void setLocalAffinity(boolean localAffinity) {
        putBoolean(KEY_LOCAL_AFFINITY, localAffinity);
    }

    /**
     * Package name, uid, pid and process name have no setters in this class; only the Context
     * constructor or an incoming parcel fills them.
     */
    public String getPackageName() {
        return getString(KEY_PACKAGE_NAME, "");
    }

    public int getUid() {
        return getInt(KEY_UID, 0);
    }

    public int getPid() {
        return getInt(KEY_PID, 0);
    }

    public String getProcessName() {
        return getString(KEY_PROCESS_NAME, "");
    }

    /**
     * Parcel finds this static CREATOR on the concrete class, so reads return AIHeaders rather
     * than the base package type.
     */
    public static final Parcelable.Creator<AIHeaders> CREATOR = new Parcelable.Creator<AIHeaders>() {
        @Override
        public AIHeaders createFromParcel(Parcel in) {
            return new AIHeaders(in);
        }

        @Override
        public AIHeaders[] newArray(int size) {
            return new AIHeaders[size];
        }
    };
}
