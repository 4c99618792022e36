/*
 * Checks that a tap on a LinearMenu child selects it and moves the selector mask over it. Three
 * text items are built by factory lambdas, and the menu is given a fixed 300 by 50 size so the
 * children get real bounds. The listener records each selection index, and the main looper is then
 * run so the enabled selector animation reaches its end.
 */
package com.miui.gallery.editor.photo.widget.menu;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinearMenuTest {

    @Test
    public void aTapSelectsTheItemAndTheSelectorSlidesOntoIt() {
        LinearMenu menu = new LinearMenu(RuntimeEnvironment.getApplication());
        for (String label : new String[] {"Crop", "Filter", "Adjust"}) {
            menu.add((context, container) -> {
                TextView view = new TextView(context);
                view.setText(label);
                return view;
            });
        }
        List<Integer> selected = new ArrayList<>();
        menu.setOnItemSelectedListener(selected::add);
        ColorDrawable mask = new ColorDrawable(Color.GRAY);
        menu.setSelectorMask(mask);
        menu.setAnimatorEnabled(true);
        // Exact specs fix the menu at 300 by 50, so the final selector bounds can be checked
        // against concrete pixels.
        menu.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 300, 50);

        menu.getChildAt(0).performClick();
        menu.getChildAt(2).performClick();
        // The second tap on item 2 hits the item that is already selected, and the listener is
        // expected not to record it again.
        menu.getChildAt(2).performClick();
        // The selector animation is enabled, so the looper must run for up to a second before the
        // mask bounds reach their end position.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(List.of(0, 2), selected);
        assertEquals(2, menu.getSelectedItem());
        // With three children across 300 pixels, each is 100 wide, so the third one spans 200 to
        // 300 by the full 50 height.
        assertEquals(new Rect(200, 0, 300, 50), mask.getBounds());
    }
}
