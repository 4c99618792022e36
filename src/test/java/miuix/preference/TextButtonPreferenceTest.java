package miuix.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** A text colour given as a colour state list takes the list's default colour. */
    @Test
    public void textColorStateListGivesItsDefaultColor() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/ai_primary_button_text")
                .build();
        TextButtonPreference preference = new TextButtonPreference(context, attrs);
        assertEquals(Color.WHITE, preference.mTextColor);
    }
}
