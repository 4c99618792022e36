/*
 * Lays out a 300x400 RecyclerView of ten 100-pixel rows and drives the scroll-bar adapter against
 * it. It checks the offset the adapter reads and the range it reports. It also checks that a jump
 * both moves the list and reaches the adapter's scroll listener.
 */
package miuix.preference.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Example of the preference list's scroll-bar adapter (a library piece that the app does not use): the bar reads
 * the list's offset and overflow, jumps it to an offset, and hears of its scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentScrollBarAdapterTest {

    @Test
    public void barReadsAndMovesTheList() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Ten rows of 100 px make 1000 px of content.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // Measuring and laying out at 400 px high attaches rows and fixes the viewport. The offset
        // and range reads depend on both.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);

        // Only the list is supplied, and the first and third arguments are null for these calls.
        PreferenceFragmentScrollBarAdapter bar = new PreferenceFragmentScrollBarAdapter(null, list, null);
        List<Integer> heard = new ArrayList<>();
        // Records every scrollY heard. The check uses contains, so any extra callbacks during the
        // jump do not matter.
        bar.setOnScrollListener((scrollY, scrollRange) -> heard.add(scrollY));

        assertEquals(0, bar.getScrollY());
        // The range is 1000 of content minus the 400 viewport, which is 600.
        assertEquals(600, bar.getScrollRange());
        // 250 lies within 0..600, so the list lands exactly there and the listener hears 250.
        bar.scrollTo(250);
        assertEquals(250, bar.getScrollY());
        assertTrue(heard.contains(250));
    }
}
