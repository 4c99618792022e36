/*
 * Stand-in for the media editor app's API (com.miui.mediaeditor.api), which no registry serves: a creation
 * function as it comes over from the media editor app (the same values as FunctionModel).
 */
package com.miui.mediaeditor.api;

import android.net.Uri;

public class ParcelableFunctionModel extends FunctionModel {

    public ParcelableFunctionModel(String functionTag, String functionName, Uri functionIcon, boolean deviceSupport,
                                   int functionLimitMinSize, int functionLimitMaxSize) {
        super(functionTag, functionName, functionIcon, deviceSupport, functionLimitMinSize, functionLimitMaxSize);
    }
}
