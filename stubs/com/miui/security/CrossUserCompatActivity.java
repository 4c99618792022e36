package com.miui.security;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the vendor framework's cross-user activity base: an activity that may pick files of another user
 * space (a second space) for its caller. No other user space is reached on this machine, so no pick is a cross-user
 * one.
 */
public class CrossUserCompatActivity extends AppCompatActivity {
    public boolean isCrossUserPick() {
        return false;
    }
}
