package com.xiaomi.taiyi.sdk.transfer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The body half of a request or response: the method's arguments and results, the error and
 * specific codes, the JSON in and out, and the shared-memory state with its pool of regions. Every
 * value lives in the package's bundle, so it crosses a parcel with the body.
 */
public class AIBody extends AIPackage {
    private static final String KEY_ERROR_CODE = "body_error_code";
    private static final String KEY_SPEC_CODE = "body_spec_code";
    private static final String KEY_JSON_SOURCE = "body_json_source";
    private static final String KEY_JSON_RESULT = "body_json_result";
    private static final String KEY_SHARE_MEMORY = "body_share_memory_enable";
    private static final String KEY_MEMORY_POOL = "body_memory_pool";

    public AIBody() {
    }

    public AIBody(Parcel parcel) {
        super(parcel);
    }

    public int getErrorCode() {
        return getInt(KEY_ERROR_CODE, 0);
    }

    public void setErrorCode(int code) {
        putInt(KEY_ERROR_CODE, code);
    }

    public int getSpecCode() {
        return getInt(KEY_SPEC_CODE, 0);
    }

    public void setSpecCode(int code) {
        putInt(KEY_SPEC_CODE, code);
    }

    public String getJsonSource() {
        return getString(KEY_JSON_SOURCE, "");
    }

    public void setJsonSource(String json) {
        putString(KEY_JSON_SOURCE, json);
    }

    public String getJsonResult() {
        return getString(KEY_JSON_RESULT, "");
    }

    public void setJsonResult(String json) {
        putString(KEY_JSON_RESULT, json);
    }

    public boolean isShareMemoryEnable() {
        return getBoolean(KEY_SHARE_MEMORY, false);
    }

    public void setShareMemoryState(boolean enable) {
        putBoolean(KEY_SHARE_MEMORY, enable);
    }

    public ShareMemoryHolder[] getMemoryPool() {
        return getParcelableArray(KEY_MEMORY_POOL, ShareMemoryHolder.class, null);
    }

    public void setMemoryPool(ShareMemoryHolder[] pool) {
        putParcelableArray(KEY_MEMORY_POOL, pool);
    }

    public static final Parcelable.Creator<AIBody> CREATOR = new Parcelable.Creator<AIBody>() {
        @Override
        public AIBody createFromParcel(Parcel in) {
            return new AIBody(in);
        }

        @Override
        public AIBody[] newArray(int size) {
            return new AIBody[size];
        }
    };
}
