/*
 * Checks that the manifest declares EmptyActivity, since resolveActivity finds it, and that once
 * set up the activity's content holds a single empty FrameLayout and the activity has not
 * finished.
 */
package com.miui.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void startsFromTheManifestAndShowsOnlyTheEmptyLayout() {
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), EmptyActivity.class));
        // resolveActivity returns null for a component the manifest doesn't declare, so a non-null
        // result proves the declaration.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));

        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // One child with no children of its own means nothing beyond the empty layout was added.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
        assertFalse(activity.isFinishing());
    }
}
