package com.miui.gallery.app;

import com.miui.gallery.activity.HomePageActivity;

/**
 * The gallery's entry under its older name, which UsbDeviceActivity starts: the home screen of this version
 * (the launcher's {@link HomePageActivity}), opened on top of a cleared task.
 */
public class Gallery extends HomePageActivity {
}
