/*
 * Turns segmentation paths into an interleaved triangle buffer for drawing a wide outline.
 * convertPath first smooths each path with subdivide. It then cuts each smoothed path into Segment
 * quads 40 pixels wide and writes two triangles per quad. Vertex positions go to one list in
 * normalized device coordinates, and texture coordinates go to another. The v coordinate runs
 * along the path length and is normalized per path. As a side effect, convertPath writes the image
 * size and the largest path length into pathInfo. Finally, createVertexData merges the two lists
 * into x, y, z, u, v records.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.utils;

import android.util.Log;

import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PathInfo;
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PointBean;
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.Segment;

import java.util.ArrayList;
import java.util.List;

import miuix.mgl.frame.bezier.CubicBezierCurve;
import miuix.mgl.frame.bezier.Curve;
import miuix.mgl.frame.bezier.Vector2;

public class PathConvertUtils {

    /**
     * Path convert to vertexData
     *
     * @see {@link PointBean} 算法输出的数据格式
     * @param pointBean 算法输出的图像分割点集
     * @param pathInfo 记录图像尺寸和最大路径长度
     * @return 顶点数据，格式不匹配时为null
     */
    public static float[] convertPath(PointBean pointBean, PathInfo pathInfo) {
        if (pointBean == null || pathInfo == null) {
            throw new IllegalArgumentException("pointBean and pathInfo can't be null!!");
        }

        // Records the image size on pathInfo so the caller has it after the call; the same size is
        // also used below to scale vertices.
        pathInfo.setWidth(pointBean.size.width);
        pathInfo.setHeight(pointBean.size.height);
        List<List<Vector2>> dataList = new ArrayList<>();
        for(int i=0;i<pointBean.points.size();i++){
            // Every path is smoothed with 5 samples per curve and 5 skipped points between control
            // points. Short paths pass through unchanged.
            List<Vector2> vector2List = subdivide(pointBean.points.get(i), 5, 5);
            dataList.add(vector2List);
        }
        Log.d("PathConvertUtils::", "convertPath: "+dataList.get(0).size());
        // Every path is drawn over the same full image, so each point's x and y are divided by
        // this width and height.
        Vector2 imageSize = new Vector2(pointBean.size.width, pointBean.size.height);
        List<Float> maxLengthStorage = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            maxLengthStorage.add(0f);
        }
        List<Float> vertexList = new ArrayList<>();
        List<Float> texList = new ArrayList<>();
        for (int polygonIndex = 0; polygonIndex < dataList.size(); polygonIndex++) { // 循环遍历多边形集合
            List<Vector2> pointList = dataList.get(polygonIndex); // 当前操作的list
            List<Segment> segmentList = new ArrayList<>();

            // Only consecutive pairs are walked here, so n points give n-1 segments. The closing
            // edge from the last point back to the first comes from the end-corner choice below.
            for (int i = 0; i < pointList.size() - 1; i++) { //循环遍历多边形内的点（遍历闭合线段）
                Vector2 mp1 = pointList.get(i);
                Vector2 mp2 = pointList.get(i + 1);
                Vector2 direction = mp2.clone().sub(mp1);
                Vector2 normalDirection = direction.clone().normalize(); // 在需要扩散的延长线上 标准化了的方向向量
                // Rotates the unit direction a quarter turn as (y, -x). Example: direction (1,0)
                // gives (0,-1). With a width of 40, e1 = mp + (0,20) and e2 = mp + (0,-20).
                Vector2 perpendicularDirection = new Vector2(normalDirection.y,
                        -normalDirection.x).normalize(); //  在需要扩散的延长线上 垂直方向的方向向量

                float lineWidth = 40;
                Vector2 e1p1 = mp1.clone().add(perpendicularDirection.clone().multiplyScalar(-lineWidth / 2.0f));
                Vector2 e2p1 = mp1.clone().add(perpendicularDirection.clone().multiplyScalar(lineWidth / 2.0f));
                Vector2 e1p2 = mp2.clone().add(perpendicularDirection.clone().multiplyScalar(-lineWidth / 2.0f));
                Vector2 e2p2 = mp2.clone().add(perpendicularDirection.clone().multiplyScalar(lineWidth / 2.0f));

                segmentList.add(new Segment(e1p1, e1p2, e2p1, e2p2, mp1, mp2));
            }

            Float tex_p_len = 0f;
            Vector2 lineE1PerPos = null;
            Vector2 lineE2PerPos = null;
            // 循环segment列表 依次输出顶点
            for (int i = 0; i < segmentList.size(); i++) {
                Segment segment = segmentList.get(i);
                Vector2 pointDirection = segment.getMp2().clone().sub(segment.getMp1());
                Vector2 e1Start;
                // From the second segment on, the start corners reuse the previous segment's end
                // corners. Neighbouring quads then share an edge, so no gap or overlap opens at a
                // bend.
                if (lineE1PerPos != null) {
                    e1Start = lineE1PerPos.clone();
                } else {
                    e1Start = segment.getE1p1();
                }
                Vector2 e2Start;
                if (lineE2PerPos != null) {
                    e2Start = lineE2PerPos.clone();
                } else {
                    e2Start = segment.getE2p1();
                }
                Vector2 e1End;
                Vector2 e2End;
                // The last segment ends on the first segment's start corners, which closes the
                // ring back to the first point.
                if (i == segmentList.size() - 1) {
                    e1End = segmentList.get(0).getE1p1();
                    e2End = segmentList.get(0).getE2p1();
                    lineE1PerPos = e1End;
                    lineE2PerPos = e2End;
                } else {
                    e1End = segment.getE1p2();
                    e2End = segment.getE2p2();
                    lineE1PerPos = segment.getE1p2();
                    lineE2PerPos = segment.getE2p2();
                }
                //第一个三角形
                vertexList.add((e2Start.x / imageSize.x - 0.5f) * 2.0f);
                vertexList.add((0.5f - e2Start.y / imageSize.y) * 2.0f);
                vertexList.add(0.0f);
                if (i == 0) {
                    Log.d("PathConvertUtils::", "convertPath: "+vertexList.get(0) + ", " + vertexList.get(1)+", "+e2Start.x+", "+imageSize.x);
                }

                vertexList.add((e1Start.x / imageSize.x - 0.5f) * 2.0f);
                vertexList.add((0.5f - e1Start.y / imageSize.y) * 2.0f);
                vertexList.add(0.0f);

                vertexList.add((e1End.x / imageSize.x - 0.5f) * 2.0f);
                vertexList.add((0.5f - e1End.y / imageSize.y) * 2.0f);
                vertexList.add(0.0f);

                //第二个三角形
                vertexList.add((e2End.x / imageSize.x - 0.5f) * 2.0f);
                vertexList.add((0.5f - e2End.y / imageSize.y) * 2.0f);
                vertexList.add(0.0f);

                vertexList.add((e2Start.x / imageSize.x - 0.5f) * 2.0f);
                vertexList.add((0.5f - e2Start.y / imageSize.y) * 2.0f);
                vertexList.add(0.0f);

                vertexList.add((e1End.x / imageSize.x - 0.5f) * 2.0f);
                vertexList.add((0.5f - e1End.y / imageSize.y) * 2.0f);
                vertexList.add(0.0f);

                // Each vertex pair matches the six positions above, in order. u is 0 on the e2
                // side and 1 on the e1 side. v is the path length covered so far in pixels, and
                // this segment's length is added at its end corners.
                texList.add(0f);
                texList.add(tex_p_len);

                texList.add(1f);
                texList.add(tex_p_len);

                texList.add(1f);
                texList.add(0f + tex_p_len + pointDirection.length());

                texList.add(0f);
                texList.add(0f + tex_p_len + pointDirection.length());

                texList.add(0f);
                texList.add(tex_p_len);

                texList.add(1f);
                texList.add(0f + tex_p_len + pointDirection.length());
                tex_p_len += pointDirection.length();
            }
            // Each path's total length is stored at its own index. pathInfo's maximum only grows:
            // it is raised to any stored length that exceeds it and never lowered.
            maxLengthStorage.set(polygonIndex, tex_p_len);
            for (int i = 0; i < maxLengthStorage.size(); i++) {
                if (maxLengthStorage.get(i)>pathInfo.getMaxLength()) {
                    pathInfo.setMaxLength(maxLengthStorage.get(i));
                }
            }
            // 将当前路径的纹理纵坐标归一化
            for (int i = (texList.size() - segmentList.size() * 12 + 1); i < texList.size(); i+=2) {
                texList.set(i, texList.get(i)/tex_p_len);
            }
        }
        return createVertexData(vertexList, texList);
    }

    // 两个列表的顶点数要相等，否则返回null
    public static float[] createVertexData(List<Float> vertexList, List<Float> texList){
        float[] vertexData = null;
        if ((vertexList.size()/3) == (texList.size()/2)){
            vertexData = new float[(texList.size()/2)*5];
            for (int i = 0; i < vertexData.length/5; i++) {
                vertexData[i*5] = vertexList.get(i*3);
                vertexData[i*5+1] = vertexList.get(i*3+1);
                vertexData[i*5+2] = vertexList.get(i*3+2);
                vertexData[i*5+3] = texList.get(i*2);
                vertexData[i*5+4] = texList.get(i*2+1);
            }
        }
        return vertexData;
    }

    /**
     * Replaces runs of raw points with cubic Bézier samples. Control points are taken every skip+1
     * points, and each curve consumes step = 3*skip+4 points. Example: 40 points with skip 5 give
     * curves on indices 0,6,12,18 (first 4 samples) and 19,25,31,37 (5 samples), then copy points
     * 38 and 39, for 11 points.
     */
    public static List<Vector2> subdivide(List<Vector2> pointList, int segments, int skip) {
        List<Vector2> resultList = new ArrayList<>();
        int step = skip * 3 + 4;
        int i = 0;
        // A curve is built only while more than step points remain after i. A list with step or
        // fewer points is returned as plain copies.
        while (i < pointList.size() - step) {
            int stride = skip + 1;
            Vector2 p1 = new Vector2(pointList.get(i).x, pointList.get(i).y);
            Vector2 p2 = new Vector2(pointList.get(i + stride).x, pointList.get(i + stride).y);
            Vector2 p3 = new Vector2(pointList.get(i + stride * 2).x, pointList.get(i + stride * 2).y);
            Vector2 p4 = new Vector2(pointList.get(i + stride * 3).x, pointList.get(i + stride * 3).y);
            Curve curve = new CubicBezierCurve(p1, p2, p3, p4);
            i += step;
            // 除最后一条曲线外，去掉最后一个点
            int count = i >= pointList.size() - step ? segments : segments - 1;
            resultList.addAll(curve.getPoints(segments).subList(0, count));
        }

        // 曲线上所有点渲染完后，把最后几个点渲染出来
        for (; i < pointList.size(); i++) {
            resultList.add(new Vector2(pointList.get(i).x, pointList.get(i).y));
        }

        return resultList;
    }

}
