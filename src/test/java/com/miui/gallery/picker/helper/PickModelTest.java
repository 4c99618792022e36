/*
 * Exercises SimplePickModel and TemplatePickModel with BasePickItem values from image and video,
 * checking pick results and hints under a total-count limit and under per-slot duration limits. It
 * also checks that selections come back through a SavedStateHandle. recreate saves a handle's
 * state into a Bundle and builds a new handle from it, so a model made on the new handle must
 * rebuild its selection from what the old one stored.
 */
package com.miui.gallery.picker.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;

import com.miui.gallery.picker.helper.PickCondition.ItemDurationLimitCondition;
import com.miui.gallery.picker.helper.PickCondition.PickHint;
import com.miui.gallery.picker.helper.PickCondition.TotalCountLimitCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The selection rules of the picker: the count limit and a repeated pick are refused with their hint, the
 * video editor's slots take only long enough videos, and a selection survives the picker's recreation.
 */
@RunWith(RobolectricTestRunner.class)
public class PickModelTest {

    private static BasePickItem image(long id) {
        // An image has duration 0 and a path built from its id.
        return new BasePickItem(id, 0L, "/sdcard/DCIM/Camera/" + id + ".jpg", null, 100L, "image/jpeg");
    }

    private static BasePickItem video(long id, long seconds) {
        // The second constructor argument is the duration, given here in seconds.
        return new BasePickItem(id, seconds, "/sdcard/DCIM/Camera/" + id + ".mp4", null, 100L, "video/mp4");
    }

    /** What the activity's saved state gives back to the recreated picker's handle. */
    private static SavedStateHandle recreate(SavedStateHandle handle) {
        // saveState gathers the handle's values into a Bundle, and createHandle rebuilds a handle
        // from it with no defaults.
        Bundle saved = handle.savedStateProvider().saveState();
        return SavedStateHandle.createHandle(saved, null);
    }

    @Test
    public void countLimitAndRepeatedPickAreRefusedAndAnUnpickFreesAPlace() {
        SimplePickModel model = new SimplePickModel(new SavedStateHandle());
        // The limit is 2, and the model's count is passed in as the condition's second argument.
        model.addPickCondition(new TotalCountLimitCondition(2, model.count()));

        assertTrue(model.pick(image(1)).getUpdated());
        // A separately built item with the same id counts as the same pick and is refused with
        // REPEATED_ADD.
        assertEquals(PickHint.REPEATED_ADD, model.pick(image(1)).getHint());
        assertTrue(model.pick(image(2)).getUpdated());
        // With two items already held, a third pick hits the limit of 2.
        PickResult full = model.pick(image(3));
        assertFalse(full.getUpdated());
        assertEquals(PickHint.EXCEED_TOTAL_COUNT_LIMIT, full.getHint());

        assertTrue(model.unpick(image(1)));
        assertTrue(model.pick(image(3)).getUpdated());
        // Unpicking item 1 leaves 2 in place and appends 3 after it.
        assertEquals(Arrays.asList(image(2), image(3)), model.getResultList());
    }

    @Test
    public void theSelectionSurvivesTheRecreationOfThePicker() {
        SavedStateHandle handle = new SavedStateHandle();
        SimplePickModel model = new SimplePickModel(handle);
        // The list overload picks both items in one call.
        model.pick(Arrays.asList(image(5), image(7)));

        SimplePickModel restored = new SimplePickModel(recreate(handle));
        assertEquals(Arrays.asList(image(5), image(7)), restored.getResultList());
    }

    @Test
    public void templateSlotsTakeOnlyLongEnoughVideosAndKeepTheirPlacesOverARecreation() {
        SavedStateHandle handle = new SavedStateHandle();
        // The template model has 2 slots.
        TemplatePickModel model = new TemplatePickModel(2, handle);
        // slot 0 needs 3 s, slot 1 needs 10 s (limits in ms, durations in s)
        model.addPickCondition(new ItemDurationLimitCondition(new ArrayList<>(Arrays.asList(3000, 10000))));

        // A 4 s video meets slot 0's 3000 ms limit, and focus moves on to slot 1.
        assertTrue(model.pick(video(1, 4)).getUpdated());
        assertEquals(1, model.getFocusPos());
        // The same 4 s falls short of slot 1's 10000 ms, so the pick is refused with the duration
        // hint.
        PickResult tooShort = model.pick(video(2, 4));
        assertFalse(tooShort.getUpdated());
        assertEquals(PickHint.EXCEED_ITEM_DURATION_LIMIT, tooShort.getHint());
        // An image, with duration 0, is still accepted for slot 1.
        assertTrue(model.pick(image(3)).getUpdated());

        // The recreated model, built with the same slot count, still holds both picks.
        TemplatePickModel restored = new TemplatePickModel(2, recreate(handle));
        assertEquals(2, restored.count());
        assertTrue(restored.contains(video(1, 4)));
        assertTrue(restored.contains(image(3)));
    }
}
