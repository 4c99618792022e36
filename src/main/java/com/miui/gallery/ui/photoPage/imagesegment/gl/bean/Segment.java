/*
 * Holds the geometry of one stroke piece between two consecutive path points, mp1 and mp2.
 * PathConvertUtils offsets both points by half the stroke width along the perpendicular: e1 points
 * on one side, e2 points on the other. The four corners then form one quad of the stroke. The
 * getters return the stored references, so changing a returned vector changes this segment.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.bean;

import miuix.mgl.frame.bezier.Vector2;

public class Segment {
    public Vector2 e1p1;
    public Vector2 e1p2;
    public Vector2 e2p1;
    public Vector2 e2p2;
    public Vector2 mp1;
    public Vector2 mp2;

    /**
     *
     * @param e1p1 是指中心点需要扩散的一边延长线的起始点
     * @param e1p2 是指中心点需要扩散的一边延长线的终止点
     * @param e2p1 是指中心点需要扩散的另一边延长线的起始点
     * @param e2p2 是指中心点需要扩散的另一边延长线的终止点
     * @param mp1 是指循环中需要扩散的点
     * @param mp2 是指循环中需要扩散的点的下一个点（和mp1组成一条线段）
     */
    public Segment(Vector2 e1p1, Vector2 e1p2, Vector2 e2p1, Vector2 e2p2, Vector2 mp1, Vector2 mp2) {
        this.e1p1 = e1p1;
        this.e1p2 = e1p2;
        this.e2p1 = e2p1;
        this.e2p2 = e2p2;
        this.mp1 = mp1;
        this.mp2 = mp2;
    }

    public Vector2 getE1p1() {
        return e1p1;
    }

    public Vector2 getE1p2() {
        return e1p2;
    }

    public Vector2 getE2p1() {
        return e2p1;
    }

    public Vector2 getE2p2() {
        return e2p2;
    }

    public Vector2 getMp1() {
        return mp1;
    }

    public Vector2 getMp2() {
        return mp2;
    }
}
