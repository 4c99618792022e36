/*
 * Builds a CreationCardAdapter over five rows, two title rows each followed by creation entries,
 * and shows it in a RecyclerView inside a fixed 600 x 2000 frame of a Robolectric activity. The
 * bound views are then read back by adapter position. The entries mix creations built from string
 * and drawable resources with one that wraps a media editor FunctionModel. The test checks the
 * texts, card groups and stable ids, that a tap on an entry reaches the click listener while a tap
 * on a title does not, and that clearing setInformation brings the entry's own name back after a
 * rebind.
 */
package com.miui.gallery.util.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.mediaeditor.api.FunctionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The creation sheet's card list (the produce dialog's adapter): title rows and creation entries, the
 * entries' card groups and stable ids, the loading text that setInformation puts on one entry, and a tap
 * on an entry reaching the sheet's listener with the entry's position.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationCardAdapterTest {

    @Test
    public void theSheetListsItsCreationsAndATapReachesTheListener() {
        // Entries with equal first arguments, like the two rows given 4 below, land in one card
        // group, and the macaron row's group equals its 2; titles carry only text, entries only a
        // CreationModel.
        List<CreationModelAndTitle> rows = new ArrayList<>();
        rows.add(new CreationModelAndTitle(1, "One photo", null));
        rows.add(new CreationModelAndTitle(2, null,
                new CreationModel(4, R.string.home_menu_macarons, R.drawable.assitant_page_macaron)));
        rows.add(new CreationModelAndTitle(3, "Several photos", null));
        rows.add(new CreationModelAndTitle(4, null,
                new CreationModel(9, R.string.operation_pic_to_pdf, R.drawable.assistant_creation_pdf)));
        // The function's tag "collage" becomes this entry's stable id through its hashCode.
        FunctionModel collage = new FunctionModel("collage", "Collage", null, true, 1, 9);
        rows.add(new CreationModelAndTitle(4, null,
                new CreationModel("Collage", R.drawable.assistant_creation_pdf, null, collage, true)));

        CreationCardAdapter adapter = new CreationCardAdapter(rows);
        List<Integer> taps = new ArrayList<>();
        adapter.setOnItemClickListener((parent, view, position) -> taps.add(position));
        // Set before display, so creation 9 binds with "Loading" in place of its resource name.
        adapter.setInformation(9, "Loading");
        RecyclerView list = show(adapter);

        assertEquals("One photo", text(list, 0, R.id.creation_title));
        assertEquals(list.getContext().getString(R.string.home_menu_macarons), text(list, 1, R.id.creation_text));
        assertEquals("Several photos", text(list, 2, R.id.creation_title));
        assertEquals("Loading", text(list, 3, R.id.creation_text));
        // The FunctionModel entry shows the name given to its CreationModel.
        assertEquals("Collage", text(list, 4, R.id.creation_text));

        // titles stand outside the cards; the entries of one kind share a card
        assertEquals(Integer.MIN_VALUE, adapter.getItemViewGroup(0));
        assertEquals(2, adapter.getItemViewGroup(1));
        assertEquals(adapter.getItemViewGroup(3), adapter.getItemViewGroup(4));
        // stable ids: the creation id, the media editor function's tag, the position of a title
        assertTrue(adapter.hasStableIds());
        // The pdf entry's id is its creation id 9, not its position 3.
        assertEquals(9L, adapter.getItemId(3));
        assertEquals("collage".hashCode(), adapter.getItemId(4));
        // A title's id is its position, here 2.
        assertEquals(2L, adapter.getItemId(2));

        // The entry at position 3 is tapped, then the title at 0; only the entry is recorded, with
        // its adapter position.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(List.of(3), taps);

        // Clearing the text is not enough by itself: notifyDataSetChanged and a fresh layout
        // rebind the row, so the resource name shows again.
        adapter.setInformation(9, null);
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(list.getContext().getString(R.string.operation_pic_to_pdf), text(list, 3, R.id.creation_text));
    }

    /**
     * The list gets a real activity and a sized parent; holders exist only for rows that have been
     * laid out.
     */
    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // 2000 px high so that all five rows are laid out at once and each has a view holder.
        root.addView(list, new FrameLayout.LayoutParams(600, 2000));
        activity.setContentView(root);
        layout(list);
        return list;
    }

    /**
     * Idles the main looper to run posted work, then measures and lays out the parent by hand at
     * the same fixed size, which creates and binds the holders.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = (View) list.getParent();
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 2000);
    }

    /**
     * Reads the text of the given view in the holder at the given position; a row that was not
     * laid out has no holder and makes this throw.
     */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
