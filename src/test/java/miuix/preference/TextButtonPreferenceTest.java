package miuix.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of the text button preference (a library piece that the app does not use): its title takes the theme's
 * blue, and a tap on the item goes to its click listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TextButtonPreferenceTest {

    @Test
    public void titleIsBlueAndTapReachesTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        TextButtonPreference preference = new TextButtonPreference(context, null);
        boolean[] clicked = {false};
        preference.mClickListener = v -> clicked[0] = true;

        LinearLayout item = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        item.addView(title);
        View summary = new TextView(context);
        summary.setId(android.R.id.summary);
        item.addView(summary);
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(item));

        assertEquals(context.getColor(R.color.miuix_color_blue_light_primary_default), title.getCurrentTextColor());
        item.performClick();
        assertTrue(clicked[0]);
    }
}
