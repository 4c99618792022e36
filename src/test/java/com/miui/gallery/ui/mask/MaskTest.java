/*
 * Drives MaskExKt.showRoundRectMenu on a plain view inside a Robolectric FragmentActivity. It
 * watches the result three ways: Mask.isMenuShowing, the latest PopupWindow recorded by the shadow
 * application, and an event list fed by the visibility listener and the menu-item callback. Each
 * test builds its view through pressedView, which lays the view out before the mask is shown.
 * After a click or dismiss, the test idles the main looper so queued work finishes before the
 * checks.
 */
package com.miui.gallery.ui.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The long-press preview: a mask over the screen with the pressed view above it and its menu; a menu item
 * reaches the listener and closes the mask; a view that is mostly hidden gets no mask.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskTest {
    /**
     * Events are kept in arrival order, so a test can assert that show, item and dismiss came in
     * that sequence.
     */
    private final List<String> mEvents = new ArrayList<>();

    private final MaskLayerBuilder.OnVisibilityChangedListener mVisibility =
            new MaskLayerBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShow() {
                    mEvents.add("show");
                }

                @Override
                public void onDismiss() {
                    mEvents.add("dismiss");
                }
            };

    /**
     * Places a 200x200 view at the given left margin and 100 px from the top. It then idles the
     * main looper so layout has run and the view has its on-screen position before the mask reads
     * it.
     */
    private View pressedView(FragmentActivity activity, int leftMargin) {
        FrameLayout root = new FrameLayout(activity);
        View item = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.leftMargin = leftMargin;
        params.topMargin = 100;
        root.addView(item, params);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    @Test
    public void longPressShowsTheMenuAndAnItemClosesTheMask() {
        // setup() takes the activity through create, start and resume, so its window can hold
        // views and popups.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View item = pressedView(activity, 50);
        Mask mask = MaskExKt.showRoundRectMenu(item, activity, R.menu.album_detail_page_options, mVisibility,
                (MenuItem menuItem) -> mEvents.add("item " + menuItem.getItemId()));

        assertTrue(mask.isMenuShowing());
        assertEquals(List.of("show"), mEvents);
        // The menu appears in a PopupWindow, and the shadow application returns the most recent
        // one.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        ViewGroup list = (ViewGroup) window.getContentView();
        // album_detail_page_options yields three rows in the popup's content view.
        assertEquals(3, list.getChildCount());

        list.getChildAt(0).performClick();
        // Idling for one second lets the delayed closing work run before the mask's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(mask.isMenuShowing());
        // The click reaches the listener with the item's id before the dismiss event, and show is
        // not repeated.
        assertEquals(List.of("show", "item " + R.id.edit_album_name, "dismiss"), mEvents);
    }

    @Test
    public void dismissingTheMaskClosesItsMenu() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Mask mask = MaskExKt.showRoundRectMenu(pressedView(activity, 50), activity, R.menu.album_detail_page_options,
                mVisibility, (MenuItem menuItem) -> mEvents.add("item"));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        // Dismissing the mask directly must also close its popup menu.
        mask.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(window.isShowing());
    }

    @Test
    public void mostlyHiddenViewGetsNoMask() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A margin of -150 puts 150 of the view's 200 px past the left edge, so only a quarter of
        // it is visible.
        View item = pressedView(activity, -150);
        Mask mask = MaskExKt.showRoundRectMenu(item, activity, R.menu.album_detail_page_options, mVisibility,
                (MenuItem menuItem) -> mEvents.add("item"));

        // With no mask, neither the menu nor the show callback has happened.
        assertFalse(mask.isMenuShowing());
        assertTrue(mEvents.isEmpty());
    }
}
