/*
 * Binds two text styles through the video editor's text adapter and checks each item's views. The
 * first style has no typeface and a false flag; the second has a serif typeface and a true flag.
 * The adapter gets the application context and a bare FrameLayout as parent, with no RecyclerView
 * around it. Holders are therefore created and bound by calling onCreateViewHolder and
 * onBindViewHolder directly.
 */
package com.miui.gallery.video.editor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.gallery.R;
import com.miui.gallery.video.editor.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The video editor's text styles: a style of the extra module, not loaded here, is offered for download. */
@RunWith(RobolectricTestRunner.class)
public class TextRecyclerViewAdapterTest {
    @Test
    public void anExtraStyleWaitsForItsModuleAndAPlainOneShowsItsText() {
        Context context = RuntimeEnvironment.getApplication();
        TextRecyclerViewAdapter adapter = new TextRecyclerViewAdapter(context, Arrays.asList(
                new TextStyle(0, null, null, false), new TextStyle(1, Typeface.SERIF, null, true)));
        FrameLayout parent = new FrameLayout(context);

        // The view type is asked of the adapter for each position, so each holder is inflated as
        // that style's item would be.
        TextViewHolder plain = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(plain, 0);
        assertNotNull(plain.itemView.findViewById(R.id.video_editor_text_image).getBackground());
        assertTrue(plain.itemView.isSelected());

        TextViewHolder extra = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(extra, 1);
        assertEquals(View.VISIBLE, extra.itemView.findViewById(R.id.video_editor_download_icon).getVisibility());
        assertEquals(View.GONE, extra.itemView.findViewById(R.id.progressing).getVisibility());
        assertTrue(extra.itemView.isEnabled());
    }
}
