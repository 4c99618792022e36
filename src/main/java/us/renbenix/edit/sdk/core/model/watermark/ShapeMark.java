/*
 * Draws a vector shape watermark parsed from an SVG asset. setKey derives the asset path from the
 * key, loadSVG parses it into a PictureDrawable with the current color and alpha baked in, and
 * initOriginSize takes the picture's intrinsic size as the mark's size. Unlike ImageMark, it draws
 * into mRect, which translateXY keeps in step with the position. Zoom and rotation are applied on
 * the canvas around the matrix-mapped center.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.InputStream;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public class ShapeMark extends Mark {

    static final String TAG                     = "ShapeMark";

    private int color ;
    private PictureDrawable mDrawable;
    private String mSvgPath;
    private int subclass;
    private String iconName;
    private String mKey;

    public ShapeMark() {
        super();
        mType = "Shape";
        color = Color.WHITE;
    }


    @Override
    public ShapeMark clone() throws CloneNotSupportedException {
        ShapeMark mark = (ShapeMark)super.clone();
        mark.mDrawable = new PictureDrawable(mDrawable.getPicture());
        mark.color = color;
        mark.subclass = subclass;
        mark.mKey = mKey;
        mark.mSvgPath = mSvgPath;
        return mark;
    }

    public int getColor() {
        return color;
    }

    public PictureDrawable getDrawable() {
        return mDrawable;
    }

    public String getIconName() {
        return iconName;
    }

    public String getKey() {
        return mKey;
    }

    public int getSubclass() {
        return subclass;
    }

    public String getSvgPath() {
        return mSvgPath;
    }

    /**
     * Must follow a successful loadSVG, since it reads the drawable.
     */
    public void initOriginSize() {
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();

    }

    public boolean loadSVG() {
        InputStream inputStream;
        try {
            // The path is resolved on the classpath under /assets/. Color and alpha are applied at
            // parse time, so later setColor or setAlpha calls leave the drawable unchanged until
            // loadSVG runs again.
            inputStream = this.getClass().getResourceAsStream("/assets/"+mSvgPath);
            SVG svg = SVGParser.getSVGFromInputStream(inputStream,color,mAlpha);
            mDrawable = svg.createPictureDrawable();
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.e("Failed parse svg file:"+mSvgPath+","+e.getMessage());
            return false;
        }

        return true;

    }

    @Override
    public void onDraw(Canvas canvas) {


        // save and restore bracket the scale and rotation so they do not carry over into later
        // drawing on the same canvas.
        canvas.save();
        float[] tmpPoint = {mWidth / 2, mHeight / 2};
        mMatrix.mapPoints(tmpPoint);//get real center
        canvas.scale(mZoomFactor, mZoomFactor, tmpPoint[0], tmpPoint[1]);
        canvas.rotate(mAngle, tmpPoint[0], tmpPoint[1]);

        // Alpha in 0..1 maps to 0..255; for example, 0.5 gives 127.
        mDrawable.setAlpha((int)( mAlpha * 255 ));
        canvas.drawPicture(mDrawable.getPicture(), mRect);


        canvas.restore();
    }

    public void setColor(int color) {
        this.color = color;

    }

    public void setIconName(String iconName) {
        this.iconName = iconName;

    }

    public void setKey(String key) {
        mKey = key;
        // For example, key k maps to watermark/svg/k.svg, replacing any path set earlier through
        // setSvgPath.
        mSvgPath = "watermark/svg/"+key+".svg";
    }

    public void setSubclass(int subclass) {
        this.subclass = subclass;

    }

    public void setSvgPath(String svgPath) {
        mSvgPath = svgPath;
    }

    @Override
    public void translateXY(float dx, float dy) {
        super.translateXY(dx, dy);
        // The rect is rebuilt from the accumulated position and current size, truncated to ints.
        // Because of this, translateXY(0,0) refreshes the rect after a size change without moving
        // the mark.
        mRect.left = (int) mX;
        mRect.right = (int) (mX + mWidth);
        mRect.top = (int) mY;
        mRect.bottom = (int) (mY + mHeight);

    }

}
