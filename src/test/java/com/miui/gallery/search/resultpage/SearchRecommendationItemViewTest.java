/*
 * Calls updateText twice on a SearchRecommendationItemView built with the Robolectric context and
 * inspects its two child rows. After the first call, the first child shows the suggestion with the
 * typed prefix coloured. After the second call, the new text is in the second child and the first
 * child is hidden.
 */
package com.miui.gallery.search.resultpage;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A recommendation row shows the suggested query with the typed words in the highlight colour. */
@RunWith(RobolectricTestRunner.class)
public class SearchRecommendationItemViewTest {

    @Test
    public void updateText_highlightsTheQueryAndSwapsToTheOtherChildOnTheNextUpdate() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        SearchRecommendationItemView view = new SearchRecommendationItemView(context, null);

        Bundle first = new Bundle();
        first.putString("suggest_query", "Cats at the beach");
        first.putInt("suggest_query_type", 2);
        // "cat" matches the start of "Cats at the beach", so a single span is expected from offset
        // 0 to 3, covering "Cat" and stopping before the s.
        view.updateText("cat", first);

        TextView text = view.mItemView1.findViewById(R.id.recommendation_text);
        Spanned spanned = (Spanned) text.getText();
        // Only ForegroundColorSpan objects are fetched, so any other kind of span on the text does
        // not change this count.
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, spanned.getSpanStart(spans[0]));
        assertEquals(3, spanned.getSpanEnd(spans[0]));
        // The span colour is compared with the resolved colour resource, not with a hard-coded
        // value.
        assertEquals(context.getColor(R.color.search_recommendation_text_high), spans[0].getForegroundColor());

        Bundle second = new Bundle();
        second.putString("suggest_query", "Dogs");
        // The second bundle has no suggest_query_type key, so this call runs updateText without
        // that key.
        view.updateText("dog", second);
        // The cross-fade ends with the second child shown and the first hidden.
        assertEquals(View.VISIBLE, view.mItemView2.getVisibility());
        assertEquals(View.GONE, view.mItemView1.getVisibility());
        assertEquals("Dogs", ((TextView) view.mItemView2.findViewById(R.id.recommendation_text)).getText().toString());
    }
}
