/*
 * Sets up a RecyclerView of TextViews in a Robolectric activity, with SuggestionResultAnimator as
 * its item animator. Each test changes the adapter's backing list, sends the matching notify call,
 * and advances the main looper by two seconds so the animations can finish. The checks then read
 * the laid-out children. A removed row must be detached. Rows that were inserted, changed, or left
 * unchanged must report isRecyclable again once their animation is over.
 */
package com.miui.gallery.search.transitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search suggestions' item animations. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionResultAnimatorTest {

    /** A laid out list of these texts, animated by the suggestions' animator. */
    private static RecyclerView listOf(List<String> items) {
        // setup() takes the activity through create, start and resume, so the content view set
        // below can be measured and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reads the caller's list on every bind and count, so a test changes that list
        // first and then sends the notify call for that change.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        list.setItemAnimator(new SuggestionResultAnimator(list));
        activity.setContentView(list);
        // Idling the main looper runs the pending layout pass, so the children already exist when
        // the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void aRemovedSuggestionLeavesTheList() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        RecyclerView list = listOf(items);
        assertEquals(3, list.getChildCount());

        items.remove(1);
        list.getAdapter().notifyItemRemoved(1);
        // Two seconds of looper time lets the remove animation end and the view detach. Three rows
        // minus one leaves two children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2, list.getChildCount());
    }

    @Test
    public void theLastRemovedSuggestionLeavesTheList() {
        List<String> items = new ArrayList<>(Arrays.asList("a"));
        RecyclerView list = listOf(items);
        assertEquals(1, list.getChildCount());

        items.remove(0);
        list.getAdapter().notifyItemRemoved(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The empty end state: the only row must also be detached, leaving 0 children.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void anAppearedSuggestionCanBeRecycled() {
        List<String> items = new ArrayList<>(Arrays.asList("a"));
        RecyclerView list = listOf(items);

        items.add("b");
        list.getAdapter().notifyItemInserted(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Child 1 is the newly inserted "b" row. Its holder must be recyclable once its appear
        // animation has ended.
        assertTrue(list.getChildViewHolder(list.getChildAt(1)).isRecyclable());
    }

    @Test
    public void aChangedSuggestionAndTheOneThatStaysCanBeRecycled() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        RecyclerView list = listOf(items);

        items.set(0, "c");
        // Row 0 goes through a change animation while row 1 is untouched. Both holders must be
        // recyclable afterwards.
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(list.getChildViewHolder(list.getChildAt(0)).isRecyclable());
        assertTrue(list.getChildViewHolder(list.getChildAt(1)).isRecyclable());
    }
}
