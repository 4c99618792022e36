/*
 * Pushes four filters onto a stack and calls the analytics tracker once. It then reads back the
 * events appended to events.log under the analytics folder of the app's files directory, parsing
 * one JSON object per line and keeping its "event" field.
 */
package com.miui.gallery.photoeditor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.miui.gallery.photoeditor.filters.Filter;
import com.miui.gallery.photoeditor.filters.FrameSurroundFilter;
import com.miui.gallery.photoeditor.filters.RotateFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each step of the editor's filter stack is tracked in order; a surround frame only with its frame's name. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorAnalyticsTest {

    @Test
    public void stackStepsAreTrackedInOrderAndUnknownOnesSkipped() throws Exception {
        Stack<Filter> stack = new Stack<>();
        stack.push(new RotateFilter());
        stack.push(new FrameSurroundFilter("photoeditor_frame_white"));
        // A surround frame with a null name is expected to produce no event, so four filters yield
        // three events.
        stack.push(new FrameSurroundFilter(null));
        stack.push(new RotateFilter());

        PhotoEditorAnalytics.trackEvent(stack);

        Context app = RuntimeEnvironment.getApplication();
        List<String> lines = Files.readAllLines(
                new File(new File(app.getFilesDir(), "analytics"), "events.log").toPath(), StandardCharsets.UTF_8);
        String[] events = new String[lines.size()];
        for (int i = 0; i < events.length; i++) {
            events[i] = new JSONObject(lines.get(i)).getString("event");
        }
        // The events follow push order, bottom of the stack first. The stack still holds all four
        // filters afterwards, so tracking reads it without popping.
        assertEquals(Arrays.asList("v5_editor_旋转", "v5_editor_白框", "v5_editor_旋转"), Arrays.asList(events));
        assertEquals(4, stack.size());
    }
}
