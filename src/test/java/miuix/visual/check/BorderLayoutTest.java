package miuix.visual.check;

import static org.junit.Assert.assertEquals;

import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the check border's main call: its drawable target is animated by property name
 * ("alpha", kept for that), and the 0..1 alpha reaches the drawable as 0..255, truncated.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderLayoutTest {

    @Test
    public void alphaAnimationReachesTheBorderDrawable() {
        GradientDrawable border = new GradientDrawable();
        border.setColor(0xFF3482FF);
        BorderLayout.DrawableTarget target = new BorderLayout.DrawableTarget(border);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0.5f);
        animator.setCurrentFraction(1f);
        assertEquals(0.5f, target.getAlpha(), 0f);
        assertEquals(127, border.getAlpha());
    }
}
