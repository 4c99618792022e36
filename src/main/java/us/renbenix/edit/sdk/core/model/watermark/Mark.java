/*
 * Holds the geometry shared by every watermark: a size, a position, a zoom factor and an angle,
 * all folded into one Matrix that maps the mark's local box (0,0)-(width,height) onto the canvas.
 * Each transform method appends to that matrix with post operations, rotating and scaling about
 * the current mapped center so the mark turns or grows in place. The float fields keep a running
 * record of the totals. Hit testing inverts the same matrix, and subclasses draw through it in
 * onDraw.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public abstract class Mark implements Cloneable{

    /**
     * Tolerance in degrees within which reCalculateAngle snaps to a right angle.
     */
    private static final float MAX_ANGLE = 3;
    protected float mX = 0;
    protected float mY = 0;
    protected float mWidth;
    protected float mHeight;
    protected float mZoomFactor = 1;
    protected float mAngle = 0;
    protected float mAlpha = 1.0f;
    protected boolean mShadow;
    public Object tag;
    public int id;
    protected Matrix mMatrix = new Matrix();
    /**
     * Scratch matrix reused by isContain so a hit test does not allocate a new one.
     */
    protected Matrix invertMatrix = new Matrix();
    protected Rect mRect = new Rect();
    protected Paint mPaint = new Paint();
    protected String mType;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the matrix and rect are copied to keep the clone's
        // transforms independent; mPaint and invertMatrix remain shared with the original.
        Mark mark =  (Mark) super.clone();
        mark.mMatrix = new Matrix(mMatrix);
        mark.mRect = new Rect(mRect);
        return mark;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Maps the local center (width/2, height/2) through the matrix, giving the canvas x of the
     * mark's center.
     */
    public float getCenterXTranslate() {
         float[] tmpPoint = {mWidth/2, mHeight/2};
        mMatrix.mapPoints(tmpPoint);
        return tmpPoint[0];
    }

    public float[] getCenterXY(){
        float[] tmpPoint = {mWidth/2, mHeight/2};
        mMatrix.mapPoints(tmpPoint);
        return tmpPoint;
    }

    public float getCenterYTranslate() {
        float[] tmpPoint = {mWidth/2, mHeight/2};
        mMatrix.mapPoints(tmpPoint);
        return tmpPoint[1];
    }


    public float getHeight() {
        return mHeight;
    }

    public Matrix getMatrix(){
        return mMatrix;
    }

    public Rect getRect() {

        return mRect;
    }

    /**
     * Maps the local origin through the matrix, giving where the box's top-left corner currently
     * lands on the canvas.
     */
    public float getTransX() {

        float[] test = new float[2];
        test[0] = test[1] = 0;
        mMatrix.mapPoints(test);

        return test[0];
    }

    public float getTransY() {
        float[] test = new float[2];
        test[0] = test[1] = 0;
        mMatrix.mapPoints(test);
        return test[1];
    }

    public String getType(){
        return mType;
    }

    public float getWidth() {
        return mWidth;
    }

    /**
     *
     * @return left coordinate
     */
    public float getX() {
        return mX;
    }

    /**
     *
     * @return top coordinate
     */
    public float getY() {
        return mY;
    }

    public float getZoomFactor() {
        return mZoomFactor;
    }

    /**
     * Pulls the touch point back into local coordinates and tests it against the box widened by 15
     * on every side. For a 100x50 mark, a point that maps to (-10, 60) counts as inside. A matrix
     * that cannot be inverted, such as one with zero scale, reports no hit.
     */
    public boolean isContain( float x, float y){
        float[] tmp = new float[]{x,y};
        invertMatrix.reset();
        if ( !mMatrix.invert(invertMatrix) ) {
            SdkLog.e("WaterMark Failed invert matrix");
            return false;
        }

        invertMatrix.mapPoints(tmp);
        return tmp[0] >= -15.0f
            && tmp[0] <= mWidth+15.0f
            && tmp[1] >= -15.0f
            && tmp[1] <= mHeight+15.0f;
    }

    public boolean isShadow() {
        return mShadow;
    }

    public abstract void onDraw(Canvas canvas);

    public void postAngle(float angle) {

        mAngle += angle;
        // Java's remainder keeps the sign, so 350 plus 20 gives 10, while -30 stays -30.
        mAngle = mAngle % 360;


        // The center is mapped before rotating so the pivot is the mark's current on-canvas
        // center, not its local one.
        float[] tmpPoint = {(mWidth)/2,(mHeight)/2};
        mMatrix.mapPoints(tmpPoint);
        mMatrix.postRotate(angle, tmpPoint[0], tmpPoint[1]);


    }

    public void postZoomFactor(float zoomFactor) {
        mZoomFactor *= zoomFactor;
        //translate to center

        float[] tmpPoint = {(mWidth)/2,(mHeight)/2};
        mMatrix.mapPoints(tmpPoint);
        mMatrix.postScale(zoomFactor,zoomFactor, tmpPoint[0], tmpPoint[1]);


    }

    /**
     * Snaps to 0, 90, 180 or 270 when the resulting angle lands within MAX_ANGLE of it, and
     * otherwise rotates freely. Example: mAngle 88 plus 1 gives 89, which is within 3 of 90, so
     * setAngle(90) turns the mark by 2 degrees. The sum is compared unnormalized, so a value such
     * as -89 matches none of the targets.
     */
    public void reCalculateAngle(float angle) {//rotate degress
        if(Math.abs(mAngle + angle) <= MAX_ANGLE){
            setAngle(0);
        }
        else if(Math.abs(mAngle + angle - 90) <= MAX_ANGLE){
            setAngle(90);
        }
        else if(Math.abs(mAngle + angle - 180) <= MAX_ANGLE){
            setAngle(180);
        }
        else if(Math.abs(mAngle + angle - 270) <= MAX_ANGLE){
            setAngle(270);
        }
        else{
            postAngle(angle);
        }
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void setAngle(float angle) {
        // Rotates only by the difference from the current angle so the matrix ends at exactly the
        // requested angle.
        float[] tmpPoint = {getWidth() / 2, getHeight() / 2};
        mMatrix.mapPoints(tmpPoint);
        mMatrix.postRotate(angle - mAngle, tmpPoint[0], tmpPoint[1]);

        mAngle = angle;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public void setShadow( boolean shadow ) {
        mShadow = shadow;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setXY(float x, float y) {
        mX = x;
        mY = y;
        // The translation is appended to whatever the matrix already holds rather than replacing
        // it, while mX and mY take the given values.
        mMatrix.postTranslate(mX, mY);

    }

    // scale factor change, new zoom factor is zoomFactor
    public void setZoomFactor(float zoomFactor) {


        // Scales by the ratio of the new factor to the old one. Going from 2 to 3 applies 1.5
        // about the current center.
        float[] tmpPoint = {(mWidth)/2, (mHeight)/2};
        mMatrix.mapPoints(tmpPoint);
        mMatrix.postScale(
            zoomFactor / mZoomFactor,
            zoomFactor / mZoomFactor,
            tmpPoint[0], tmpPoint[1]);
        mZoomFactor = zoomFactor;

    }

    public void translateXY(float dx, float dy) {
        mX += dx;
        mY += dy;
        // mX and mY accumulate alongside the matrix; ShapeMark rebuilds its draw rect from them.
        mMatrix.postTranslate(dx,dy);


    }

}
