/*
 * Finds which OCR line and character a touch selects, searching only lines whose index lies in an
 * inclusive start–end range, and returns the line and character together as a Pair.
 * getOptimalCharData builds a screen-clamped box around the touch and stores it in mTouchHotSpot.
 * It then takes the first line in range that the box touches, tries an exact point hit with
 * getTouchInCharData, and falls back to getTouchDataByHotSpot, which reads mTouchHotSpot and so
 * depends on generatePointRectF having run first. getOptimalCharDataByDetectArea instead uses a
 * region running from the touch to one screen corner and picks the first or last character of a
 * touched line. The cached screen size bounds both shapes and is refreshed by onConfigChanged.
 */
package com.miui.gallery.ui.photoPage.ocr.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.miui.gallery.ui.photoPage.ocr.view.selector.SelectorCalculator;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

public class TouchSelectStrategy {
    private final static String TAG = "TouchSelectStrategy";
    /**
     * Screen size is read once at construction and used to clamp the hotspot box and to bound the
     * type 1 detect area, so it stays stale after a size change until onConfigChanged runs.
     */
    public int mScreenWidth = ScreenUtils.getCurScreenWidth();
    public int mScreenHeight = ScreenUtils.getCurScreenHeight();

    /**
     * Holds the box from the last generatePointRectF call and is read by getTouchDataByHotSpot;
     * before any call it is null, and a later direct call reuses whatever touch was last given.
     */
    public Path mTouchHotSpot;

    /**
     * Returns null for a null or empty list, when endIndex is larger than the list size, or when
     * the hotspot touches no line in the inclusive range startIndex..endIndex.
     */
    public Pair<LineQuadrangle, CharQuadrangle> getOptimalCharData(List<LineQuadrangle> lineList, int startIndex, int endIndex, int touchType, float x, float y){
        if (lineList == null || lineList.isEmpty()){
            return null;
        }
        // An endIndex equal to the size passes this check; the loop is bounded by size, so every
        // index it reads stays valid.
        if (lineList.size() < endIndex){
            return null;
        }

        long start = System.currentTimeMillis();
        // Must run before the loop, because it sets mTouchHotSpot, which both the line test and
        // the hotspot fallback read.
        generatePointRectF(x, y);
        int size = lineList.size();
        /**
         * 最精准模式，会遍历每一行每一个字，判断触摸落点分布在哪个字上
         */
        LineQuadrangle line;
        for (int i = 0; i < size; i++) {
            if (i >= startIndex && i <= endIndex){
                line = lineList.get(i);
                // Only the first touched line is examined: whatever it yields, including null, is
                // returned, and later lines are never tried.
                if (line.inTouchByPath(mTouchHotSpot)){
                    DefaultLogger.d(TAG, "getOptimalChar check real line index = " + line.mIndex);
                    Pair<LineQuadrangle, CharQuadrangle> pair = getTouchInCharData(line, touchType, new PointF(x, y));
                    if (pair != null){
                        DefaultLogger.d(TAG, "getOptimalChar inTouch cost time = " + (System.currentTimeMillis() - start));
                        return pair;
                    }

                    // Reached when the exact point lies outside the line or between its
                    // characters; the hotspot result may still be null.
                    pair = getTouchDataByHotSpot(line, touchType);
                    DefaultLogger.d(TAG, "getOptimalChar by hotspot cost time = " + (System.currentTimeMillis() - start));
                    return pair;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getOptimalCharData, tests lines against a region stretching from the touch to a
     * screen corner, so a touch beside the text can still reach a line. Type 1 returns the first
     * character of the first touched line; type 2 returns the last character of the last touched
     * line.
     */
    public Pair<LineQuadrangle, CharQuadrangle> getOptimalCharDataByDetectArea(List<LineQuadrangle> lineList, int startIndex, int endIndex, int touchType, float x, float y){
        if (lineList == null || lineList.isEmpty()){
            return null;
        }
        if (lineList.size() < endIndex){
            return null;
        }

        long start = System.currentTimeMillis();
        Pair<LineQuadrangle, CharQuadrangle> charQuadrangle = null;
        // For a touch at (300, 500) on a 1080 by 2400 screen, type 1 gives the rectangle (300,
        // 500)–(1080, 2400) and type 2 gives (0, 0)–(300, 500).
        Path path = generateDetectArea(touchType, x, y);
        LineQuadrangle line;
        for (int index = 0; index < lineList.size(); index++) {
            if (index >= startIndex && index <= endIndex){
                line = lineList.get(index);
                // Type 1 stops at the first touched line, even when that line has no first
                // character, in which case null is returned.
                if (1 == touchType){
                    if (line.inTouchByPath(path)){
                        CharQuadrangle quadrangle = line.getFirst();
                        if (quadrangle != null){
                            DefaultLogger.d(TAG, "getOptimalCharDataByDetectArea getLine from start, index = " + line.mIndex);
                            DefaultLogger.d(TAG, "getOptimalCharDataByDetectAre cost time = " + (System.currentTimeMillis() - start));
                            charQuadrangle = new Pair<>(line, quadrangle);
                        } else {
                            DefaultLogger.i(TAG, "getOptimalCharDataByDetectArea getLine from start,  but no char select, return null. line.index = " + line.mIndex);
                        } 

                        return charQuadrangle;
                    } else {
                        DefaultLogger.i(TAG, "getOptimalCharDataByDetectAre line not in touch, continue.");
                    }
                } else if (2 == touchType){
                    // Type 2 keeps scanning, and each touched line with a last character
                    // overwrites the result, so the last such line in range wins; a touched line
                    // with no last character leaves the earlier result in place.
                    if (line.inTouchByPath(path)){
                        CharQuadrangle quadrangle = line.getLast();
                        if (quadrangle != null){
                            DefaultLogger.d(TAG, "getOptimalCharDataByDetectAre getLine from end, index = " + line.mIndex);
                            charQuadrangle = new Pair<>(line, quadrangle);
                        } else {
                            DefaultLogger.i(TAG, "getOptimalCharDataByDetectArea getLine from end, but no char select, return null. line.index = " + line.mIndex);
                        }
                    }
                }
            } else {
                DefaultLogger.d(TAG, "getOptimalCharDataByDetectArea no need check, continue line index = " + index);
            }
        }

        DefaultLogger.d(TAG, "getOptimalCharDataByDetectAre cost time = " + (System.currentTimeMillis() - start));
        return charQuadrangle;
    }

    /**
     * 精准选中落点所在的字
     */
    public final Pair<LineQuadrangle, CharQuadrangle> getTouchInCharData(LineQuadrangle line, int touchType, PointF point){
        // Returns null when the line or point is null or when the point lies outside the line's
        // shape. Otherwise it scans the characters: type 1 returns the first one containing the
        // point, and any other type the last one.
        if (line == null){
            return null;
        }
        
        if (point == null){
            return null;
        }

        Pair<LineQuadrangle, CharQuadrangle> charQuadrangle = null;
        List<CharQuadrangle> cList = line.mCharQuadrangleList;
        // The whole-line test comes first, so the per-character scan runs only when the point can
        // lie in this line.
        if (!line.isInTouch(point)){
            DefaultLogger.d(TAG, "getTouchInCharData not in current line, return.");
            return charQuadrangle;
        }

        int size = cList.size();
        CharQuadrangle cData;
        for (int j = 0; j < size; j++){
            cData = cList.get(j);
            // Where character boxes overlap, type 1 keeps the earliest match, while other types
            // let later matches overwrite it.
            if (cData.isInTouch(point)){
                charQuadrangle = new Pair<>(line, cData);
                if (1 == touchType){
                    DefaultLogger.d(TAG, "getTouchInCharData from start, return result");
                    return charQuadrangle;
                }
            }
        }

        DefaultLogger.d(TAG, "getTouchInCharData from end, return result");
        return charQuadrangle;
    }

    /**
     * 根据触摸点和热区判断
     */
    public final Pair<LineQuadrangle, CharQuadrangle> getTouchDataByHotSpot(LineQuadrangle line, int touchType){
        // Tests characters against mTouchHotSpot rather than a point. Type 1 returns the first
        // character whose start hotspot the box touches, type 2 the last character whose end
        // hotspot it touches, and any other type returns null.
        if (line == null){
            return null;
        }

        Pair<LineQuadrangle, CharQuadrangle> charQuadrangle = null;
        List<CharQuadrangle> cList = line.mCharQuadrangleList;

        CharQuadrangle cData;
        int size = cList.size();
        for (int j = 0; j < size; j++){
            cData = cList.get(j);
            if (1 == touchType){
                if (cData.isTouchInStartHotspot(mTouchHotSpot)){
                    DefaultLogger.d(TAG, "getTouchDataByHotSpot from start.");
                    charQuadrangle = new Pair<>(line, cData);
                    return charQuadrangle;
                }
            } else if (2 == touchType){
                if (cData.isTouchInEndHotspot(mTouchHotSpot)){
                    DefaultLogger.d(TAG, "getTouchDataByHotSpot from end.");
                    charQuadrangle = new Pair<>(line, cData);
                }
            }
        }

        DefaultLogger.d(TAG, "getTouchDataByHotSpot, return.");
        return charQuadrangle;
    }

    /**
     * 创建检测目标区域
     */
    public Path generatePointRectF(float x, float y) {
        // The box extends SELECTOR_WIDTH to each side and SELECTOR_HEIGHT above and below, so
        // before clamping it is twice those values in each direction.
        float l = x - SelectorCalculator.SELECTOR_WIDTH;
        float t = y - SelectorCalculator.SELECTOR_HEIGHT;
        float r = x + SelectorCalculator.SELECTOR_WIDTH;
        float b = y + SelectorCalculator.SELECTOR_HEIGHT;

        // Clamping keeps the box on screen: a touch whose x is smaller than SELECTOR_WIDTH gives a
        // negative left edge, which becomes 0, so the box is narrower on that side.
        l = l < 0 ? 0 : l;
        t = t < 0 ? 0 : t;
        r = r > mScreenWidth ? mScreenWidth : r;
        b = b > mScreenHeight ? mScreenHeight : b;
        // 创建一个矩形
        RectF rectF = new RectF(l, t, r, b);
        Path localPath = new Path();
        // 将矩形添加到Path中
        localPath.addRect(rectF, Path.Direction.CW);

        mTouchHotSpot = localPath;
        DefaultLogger.d(TAG, "generatePointRectF path = " + mTouchHotSpot + ", x = " + x + ", y = " + y);
        return localPath;
    }

    /**
     * 构造指定方向需要检测的矩形
     */
    public final Path generateDetectArea(int touchType, float x, float y){
        // Both corners stay null for a touch type other than 1 or 2, which the check below turns
        // into a null path.
        PointF leftTop = null;
        PointF rightBottom = null;
        if (1 == touchType){
            leftTop = new PointF(x, y);
            rightBottom = new PointF(mScreenWidth, mScreenHeight);
        } else if (2 == touchType){
            leftTop = new PointF(0, 0);
            rightBottom = new PointF(x, y);
        }

        if (leftTop == null){
            DefaultLogger.d(TAG, "generateDetectArea error, retrn null.");
            return null;
        }

        RectF rect = new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        return path;
    }

    /**
     * Call after the screen size changes, so that clamping and the type 1 detect area use the new
     * bounds.
     */
    public void onConfigChanged(){
        mScreenWidth = ScreenUtils.getCurScreenWidth();
        mScreenHeight = ScreenUtils.getCurScreenHeight();
    }
}
