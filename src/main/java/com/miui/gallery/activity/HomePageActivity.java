package com.miui.gallery.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miui.gallery.R;

/**
 * The launcher: the home screen of the phone layout.
 */
public class HomePageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_page_label);
        setContentView(R.layout.home_page);
    }
}
