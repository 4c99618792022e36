/*
 * Lays out watermark JSON at a given photo size and checks the resulting marks, the early stop on
 * a control that lacks its fields, and the processor the factory picks.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.renbenix.edit.sdk.core.effect.PGWatermarkEffect;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.process.EffectProcessorFactory;
import us.renbenix.edit.sdk.core.process.WaterMarkStrategy;

/**
 * The watermark job's Java side: a watermark template's controls are laid out as marks on the photo
 * (text with its capped spacing, a shape from its SVG asset at its aspect), and the watermark step
 * draws them before it hands the picture to the native engine (which refuses here).
 */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkTest {
    /**
     * One text control and one oval shape control, each placed by rates of the photo size; the
     * first test lays it out on an 800x1200 photo.
     */
    private static final String TEMPLATE = "{\"key\":\"wm_1\",\"title\":\"Travel\",\"waterControls\":["
            + "{\"type\":\"text\",\"imageHeightWidthRate\":1.5,\"fontName\":\"none\",\"fontSizeRate\":0.05,"
            + "\"textColor\":0,\"content\":\"Hello\",\"shadow\":0,\"alpha\":1,\"direct\":0,\"centerRateX\":0.5,"
            + "\"centerRateY\":0.5,\"linespaceRate\":0.03,\"characterSpacingRate\":0.01,\"angle\":0},"
            + "{\"type\":\"shape\",\"imageHeightWidthRate\":1,\"key\":\"oval\",\"imageColor\":1,\"alpha\":0.5,"
            + "\"shadow\":0,\"centerRateX\":0.25,\"centerRateY\":0.25,\"scale\":0.25,\"angle\":0}]}";

    @Test
    public void templateControlsBecomeMarksOnThePhoto() {
        // The tests that lay out text or shape controls initialise TypefaceManager first; the
        // image-only test does not.
        TypefaceManager.init(RuntimeEnvironment.getApplication());
        PGWatermarkEffect effect = new PGWatermarkEffect().setWaterMarkJson(TEMPLATE, 800, 1200);
        assertEquals("wm_1", effect.getWaterMarkKey());
        PGEft eft = effect.buildMakeEft();

        // The marks are read back from the effect's cpu_cmd at the same 800x1200 size that the
        // effect was built with.
        LinkedList<?> marks = WaterMark.extractMarkItems(800, 1200, eft.cpu_cmd);
        assertEquals(2, marks.size());
        TextMark text = (TextMark) marks.get(0);
        // textColor 0 is expected to give black, and imageColor 1 white further down.
        assertEquals(Color.BLACK, text.getTextColor());
        // The font size is fontSizeRate times the width: 0.05 * 800 = 40.
        assertEquals(40f, text.getFontSize(), 0.001f);
        // 0.03 * 800 = 24 is capped at 20; 0.01 * 800 = 8 stays.
        assertEquals(WaterMark.MAX_LINE_SPACE, text.getLineSpace());
        assertEquals(8, text.getColumnSpace());

        ShapeMark shape = (ShapeMark) marks.get(1);
        assertEquals(Color.WHITE, shape.getColor());
        // A quarter of the photo's width, at the 100x50 drawing's aspect, centred on (200, 200).
        assertEquals(200f, shape.getWidth(), 0.001f);
        assertEquals(100f, shape.getHeight(), 0.001f);
        // x and y are the top-left corner, half the size left of and above the centre: 200 - 200/2
        // = 100 and 200 - 100/2 = 150.
        assertEquals(100f, shape.getX(), 0.001f);
        assertEquals(150f, shape.getY(), 0.001f);

        // With true as the second argument, the factory is expected to return a WaterMarkStrategy
        // for this effect.
        assertTrue(EffectProcessorFactory.createProcessor(eft, true) instanceof WaterMarkStrategy);
    }

    @Test
    public void aControlWithoutItsFieldsEndsTheLayoutWithTheMarksSoFar() {
        TypefaceManager.init(RuntimeEnvironment.getApplication());
        String json = "[{\"type\":\"shape\",\"imageHeightWidthRate\":1,\"key\":\"oval\",\"imageColor\":0,\"alpha\":1,"
                + "\"shadow\":1,\"centerRateX\":0.5,\"centerRateY\":0.5,\"scale\":0.5,\"angle\":0},"
                + "{\"type\":\"text\",\"imageHeightWidthRate\":1},"
                + "{\"type\":\"shape\",\"imageHeightWidthRate\":1,\"key\":\"oval\",\"imageColor\":0,\"alpha\":1,"
                + "\"shadow\":0,\"centerRateX\":0.5,\"centerRateY\":0.5,\"scale\":0.5,\"angle\":0}]";
        LinkedList<?> marks = WaterMark.extractMarkItems(400, 400, json);
        // The second control is a text with no font, colour or position fields. Layout stops
        // there, so only the first shape, with shadow 1, comes back and the third control is
        // dropped.
        assertEquals(1, marks.size());
        assertTrue(((ShapeMark) marks.get(0)).isShadow());
    }

    @Test
    public void anImageControlKeepsItsFractionalAngle() {
        String json = "[{\"type\":\"image\",\"imageHeightWidthRate\":1,\"key\":\"logo\",\"shadow\":0,"
                + "\"centerRateX\":0.5,\"centerRateY\":0.5,\"angle\":\"12.5\",\"scale\":1}]";
        LinkedList<?> marks = WaterMark.extractMarkItems(400, 400, json);
        // The angle arrives as the string "12.5", and the mark keeps the fraction rather than
        // rounding it.
        assertEquals(12.5f, ((ImageMark) marks.get(0)).getAngle(), 0.001f);
    }
}
