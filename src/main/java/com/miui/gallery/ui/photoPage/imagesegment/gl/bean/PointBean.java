/*
 * Carries the segmentation result: one point list per path, plus the source image size used to
 * scale those points.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.bean;

import java.util.List;

import miuix.mgl.frame.bezier.Vector2;

public class PointBean {

    /**
     * 点集合数据，每个列表是一条路径的点
     */
    public List<List<Vector2>> points;

    /**
     * 原图尺寸
     */
    public PointSize size;

    public static class PointSize {
        public float width;
        public float height;
    }
}
