/*
 * Decides from a comma-separated list of debug types whether debug output is on, and formats
 * packed ARGB colors for logs.
 */
package android.window;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import miui.mqsas.scout.ScoutUtils;

/**
 * please see the use method WmDebugSystemUiUtilStub.SYSTEM_UI_DEBUG_TYPE
 */
public class WmDebugSystemUiUtilStubImpl implements WmDebugSystemUiUtilStub {

    private List<String> mDebugTypeList = null;

    public boolean isDebugEnable(String... debugType) {
        if (TextUtils.isEmpty(WmDebugSystemUiUtilStub.SYSTEM_UI_DEBUG_TYPE)
                || debugType.length == 0) {
            return false;
        }

        // The list is split once and cached. Entries are not trimmed, so "a, b" yields " b". A
        // list set through the setter is only used when SYSTEM_UI_DEBUG_TYPE is non-empty.
        if (mDebugTypeList == null) {
            mDebugTypeList = Arrays.asList(WmDebugSystemUiUtilStub.SYSTEM_UI_DEBUG_TYPE.split(","));
        }

        if (mDebugTypeList.contains("all")) {
            return true;
        }

        for (String s : debugType) {
            if ("all".equals(s) || mDebugTypeList.contains(s)) return true;
        }
        return false;
    }

    public void setSystemUiDebugTypeList(List<String> debugTypeList) {
        mDebugTypeList = debugTypeList;
    }

    public boolean isLibraryTest(){
        return ScoutUtils.isLibraryTest();
    }

    public String analysisColor(int color) {
        int alpha = (color >> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // For 0x80FF0000, alpha is 128, giving about 0.502, and RGB is 255,0,0; the mask after
        // each shift drops the sign bits.
        double alphaPercent = alpha / 255.0 ;
        return "Alpha=" + alphaPercent + ", RGB:" + red + "," + green + "," + blue;
    }
}
