// Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid, not served by a registry). Parsing and
// drawing are handed on to AndroidSVG (com.caverock:androidsvg-aar); the picture is then drawn in the
// given colour (its shapes keep their coverage) at the given alpha (0..1), as the watermark's shape
// mark asks for.
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

public class SVGParser {

    public static SVG getSVGFromInputStream(InputStream in, int color, float alpha) throws SVGParseException {
        Picture source = com.caverock.androidsvg.SVG.getFromInputStream(in).renderToPicture();
        Picture tinted = new Picture();
        Canvas canvas = tinted.beginRecording(source.getWidth(), source.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        paint.setAlpha((int) (alpha * 255));
        canvas.saveLayer(0, 0, source.getWidth(), source.getHeight(), paint);
        canvas.drawPicture(source);
        canvas.restore();
        tinted.endRecording();
        return new SVG(tinted);
    }
}
