/*
 * Checks that setColorValue routes each hex colour to its own band and puts the first value into
 * index 0 of that band's array.
 */
package us.renbenix.edit.sdk.core.effect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PGHSLEffectTest {

    @Test
    public void eachColourSetsItsOwnBand() {
        PGHSLEffect effect = new PGHSLEffect();
        effect.setColorValue("#4ea552", 1, 0, 0);
        effect.setColorValue("#bf58ab", 2, 0, 0);
        assertEquals(1f, effect.getGreen()[0], 0);
        assertEquals(2f, effect.getMagenta()[0], 0);
    }
}
