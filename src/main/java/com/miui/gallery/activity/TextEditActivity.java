package com.miui.gallery.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.miui.gallery.app.activity.GalleryActivity;

/**
 * The text that OCR found in a photo, to edit and copy: OCRUtils.extractAll starts it with the text
 * ("extra_editable_string") and the photo ("extra_revise_photo").
 */
public class TextEditActivity extends GalleryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText text = new EditText(this);
        text.setText(getIntent().getStringExtra("extra_editable_string"));
        setContentView(text);
    }
}
