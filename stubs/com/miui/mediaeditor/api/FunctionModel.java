/*
 * Stand-in for the media editor app's API (com.miui.mediaeditor.api), which no registry serves: one
 * creation function that the media editor offers to the gallery (its tag, shown name, icon URI, whether
 * the device supports it, how many items it takes and the MIME types it takes).
 */
package com.miui.mediaeditor.api;

import android.net.Uri;

public class FunctionModel {
    private final String mFunctionTag;
    private final String mFunctionName;
    private final Uri mFunctionIcon;
    private final boolean mDeviceSupport;
    private final int mFunctionLimitMinSize;
    private final int mFunctionLimitMaxSize;
    private final java.util.ArrayList<String> mFunctionSupportMimeType = new java.util.ArrayList<>();
    /** The media editor's activity that runs the function (a class of the editor's package). */
    private String mFunctionClassName1;
    /** Whether the editor may save its result over the original (else it saves a copy). */
    private boolean mSupportOverWrite;

    public FunctionModel(String functionTag, String functionName, Uri functionIcon, boolean deviceSupport,
                         int functionLimitMinSize, int functionLimitMaxSize) {
        mFunctionTag = functionTag;
        mFunctionName = functionName;
        mFunctionIcon = functionIcon;
        mDeviceSupport = deviceSupport;
        mFunctionLimitMinSize = functionLimitMinSize;
        mFunctionLimitMaxSize = functionLimitMaxSize;
    }

    /** The MIME types the function takes ("image/*", "video/*" or exact types); it fills the list it is made with. */
    public FunctionModel(String functionTag, String functionName, Uri functionIcon, boolean deviceSupport,
                         int functionLimitMinSize, int functionLimitMaxSize,
                         java.util.List<String> functionSupportMimeType) {
        this(functionTag, functionName, functionIcon, deviceSupport, functionLimitMinSize, functionLimitMaxSize);
        if (functionSupportMimeType != null) {
            mFunctionSupportMimeType.addAll(functionSupportMimeType);
        }
    }

    public String getFunctionClassName1() {
        return mFunctionClassName1;
    }

    public void setFunctionClassName1(String functionClassName1) {
        mFunctionClassName1 = functionClassName1;
    }

    public java.util.ArrayList<String> getFunctionSupportMimeType() {
        return mFunctionSupportMimeType;
    }

    public String getFunctionTag() {
        return mFunctionTag;
    }

    public String getFunctionName() {
        return mFunctionName;
    }

    public Uri getFunctionIcon() {
        return mFunctionIcon;
    }

    public boolean isDeviceSupport() {
        return mDeviceSupport;
    }

    public int getFunctionLimitMinSize() {
        return mFunctionLimitMinSize;
    }

    public int getFunctionLimitMaxSize() {
        return mFunctionLimitMaxSize;
    }

    public void setSupportOverWrite(boolean supportOverWrite) {
        mSupportOverWrite = supportOverWrite;
    }

    public boolean isSupportOverWrite() {
        return mSupportOverWrite;
    }
}
