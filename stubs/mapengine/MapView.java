/*
 * Stand-in for the map engine that the gallery's map module runs on (a native map SDK that no registry serves and
 * that this machine lacks). It has no tiles: it lays the markers that it is given out by their latitude and
 * longitude, fitted into the view (equirectangular, north up), each a label that can be tapped.
 */
package mapengine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE3EEDC);
    }

    /** A marker at the given place, labelled with title; a tap on it runs onClick. */
    public View addMarker(double latitude, double longitude, CharSequence title, OnClickListener onClick) {
        TextView marker = new TextView(getContext());
        marker.setText(title);
        marker.setTextColor(Color.WHITE);
        marker.setBackgroundColor(0xFF2E6B9E);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        marker.setPadding(pad, pad / 2, pad, pad / 2);
        marker.setTag(new double[]{latitude, longitude});
        marker.setOnClickListener(onClick);
        addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clearMarkers() {
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (int i = 0; i < getChildCount(); i++) {
            double[] at = (double[]) getChildAt(i).getTag();
            minLat = Math.min(minLat, at[0]);
            maxLat = Math.max(maxLat, at[0]);
            minLng = Math.min(minLng, at[1]);
            maxLng = Math.max(maxLng, at[1]);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View marker = getChildAt(i);
            double[] at = (double[]) marker.getTag();
            int freeWidth = right - left - marker.getMeasuredWidth();
            int freeHeight = bottom - top - marker.getMeasuredHeight();
            // One marker, or markers on one line, stand in the middle of the unspread axis.
            double x = maxLng > minLng ? (at[1] - minLng) / (maxLng - minLng) : 0.5;
            double y = maxLat > minLat ? (maxLat - at[0]) / (maxLat - minLat) : 0.5;
            int markerLeft = (int) (freeWidth * (0.1 + 0.8 * x));
            int markerTop = (int) (freeHeight * (0.1 + 0.8 * y));
            marker.layout(markerLeft, markerTop, markerLeft + marker.getMeasuredWidth(),
                    markerTop + marker.getMeasuredHeight());
        }
    }
}
