package com.miui.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.miui.mediaeditor.api.FunctionModel;
import com.miui.mediaeditor.api.MediaEditorApiHelper;

/**
 * The Macaron creation (stickers cut out of the picked photos): the media editor makes them, with the function that
 * it offers in place of its magic matting. This screen hands the picked photos (its intent) on to that function of
 * the editor and closes; without the editor's function nothing opens.
 */
public class MacaronsActivity extends BaseActivity {
    private static final String FUNCTION_TAG = "magicMatting";
    private static final String MEDIA_EDITOR_PACKAGE = "com.miui.mediaeditor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunctionModel function = MediaEditorApiHelper.getFunctionModelMap().get(FUNCTION_TAG);
        if (function != null && function.getFunctionClassName1() != null) {
            Intent intent = new Intent(getIntent());
            intent.setComponent(new ComponentName(MEDIA_EDITOR_PACKAGE, function.getFunctionClassName1()));
            startActivity(intent);
        }
        finish();
    }
}
