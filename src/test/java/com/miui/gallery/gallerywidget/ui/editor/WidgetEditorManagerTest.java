/*
 * Checks how the widget editor turns a picture Uri into a file path: a bare path or a file Uri
 * gives back its path, while a web Uri or a null Uri gives null.
 */
package com.miui.gallery.gallerywidget.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetEditorManagerTest {

    @Test
    public void thePicturePathComesFromAPathAFileUriOrNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // A Uri parsed from a bare path has no scheme, yet its path is still returned unchanged.
        assertEquals("/sdcard/DCIM/Camera/a.jpg", WidgetEditorManager.getPicPath(context, Uri.parse("/sdcard/DCIM/Camera/a.jpg")));
        assertEquals("/sdcard/DCIM/Camera/b.jpg", WidgetEditorManager.getPicPath(context, Uri.parse("file:///sdcard/DCIM/Camera/b.jpg")));
        assertNull(WidgetEditorManager.getPicPath(context, Uri.parse("https://example.invalid/c.jpg")));
        assertNull(WidgetEditorManager.getPicPath(context, null));
    }
}
