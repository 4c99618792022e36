package com.miui.gallery.gallerywidget.ui.editor.contract;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson-mapped. A missing textList key leaves getTextList() null.
 */
public class IWidgetEditorContract$WidgetRandomText {

    @SerializedName("region")
    private String mRegion;

    @SerializedName("textList")
    private ArrayList<String> mTextList;

    public ArrayList<String> getTextList() {
        return mTextList;
    }

    /**
     * Exact, case-sensitive match. A null region gives false.
     */
    public boolean isRegionCn() {
        return "cn".equals(mRegion);
    }
}
