/*
 * Runs a render-bitmap action whose image read-back is overridden. It checks that the callback
 * gets a non-null result along with code 0.
 */
package us.renbenix.edit.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.androidsdk.PGColorBuffer;

@RunWith(RobolectricTestRunner.class)
public class RenderBitmapActionTest {

    @Test
    public void aBitmapReadBackIsReportedAsSuccess() {
        // Single-element arrays let the lambda hand the callback's code and result back to the
        // test.
        final int[] code = new int[1];
        final Object[] result = new Object[1];
        new RenderBitmapAction(null, (c, r) -> {
            code[0] = c;
            result[0] = r;
        }, 2, 1) {
            @Override
            public PGColorBuffer getMakedImage2Buffer() {
                return new PGColorBuffer(new int[]{0xff000000, 0xffffffff}, 2, 1);
            }
        }.rendererAction();
        assertNotNull(result[0]);
        assertEquals(0, code[0]);
    }
}
