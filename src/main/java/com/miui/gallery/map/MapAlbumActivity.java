/*
 * Builds the map album page in code, as a map view with an empty-state label centred over it. It
 * then queries the gallery's media on the misc pool and groups the rows into places, and adds one
 * marker for each place. onCreate starts the load and onDestroy cancels it; the handler shows the
 * result only while the activity is not destroyed. Rows arrive newest first, and each place keeps
 * the coordinates of the first row seen for its name.
 */
package com.miui.gallery.map;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.card.scenario.time.LocationScenario;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.data.LocationGenerator;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.ActionURIHandler;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mapengine.MapView;

/**
 * The map album, the page of the map module (IntentUtil.goToMapAlbumDirectly: For you's map entry and the journey
 * list's map button): the gallery's photos and videos that carry a place (GPS in their EXIF), one marker a place (its
 * city where the place names are known, else its coordinates to two decimals) with its count, newest first; a tap on
 * a marker opens the album page of its media. With none, the page says so.
 */
public class MapAlbumActivity extends BaseActivity {
    /**
     * queryPlaces reads these columns by index: 0 for the id, 1 and 2 for the latitude and its
     * ref, 3 and 4 for the longitude and its ref, and 5 for the location. Reordering the array
     * breaks those reads.
     */
    private static final String[] PROJECTION = {"_id", "exifGPSLatitude", "exifGPSLatitudeRef", "exifGPSLongitude",
            "exifGPSLongitudeRef", "location"};
    /**
     * Null or empty GPS strings are filtered in the query; strings that still cannot be turned
     * into degrees are skipped row by row in queryPlaces.
     */
    private static final String SELECTION = "exifGPSLatitude IS NOT NULL AND exifGPSLatitude != ''"
            + " AND exifGPSLongitude IS NOT NULL AND exifGPSLongitude != ''";

    private MapView mMapView;
    private TextView mEmptyView;
    private Future<List<Place>> mLoad;

    /** A place on the map: where its first medium was taken, and its media ids, newest first. */
    static final class Place {
        final String name;
        final double latitude;
        final double longitude;
        /**
         * The ids are kept as strings so they can be joined straight into the album uri's
         * media_ids parameter.
         */
        final List<String> mediaIds = new ArrayList<>();

        Place(String name, double latitude, double longitude) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.map_gallery);
        FrameLayout root = new FrameLayout(this);
        mMapView = new MapView(this);
        root.addView(mMapView);
        mEmptyView = new TextView(this);
        mEmptyView.setText(R.string.map_album_empty);
        mEmptyView.setVisibility(View.GONE);
        root.addView(mEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        mLoad = ThreadManager.getMiscPool().submit(jc -> queryPlaces(), new FutureHandler<List<Place>>() {
            @Override
            public void onPostExecute(Future<List<Place>> future) {
                // When the result is null, or the activity was destroyed first, the page is left
                // as it is and the empty label stays hidden.
                if (!isDestroyed() && future.get() != null) {
                    showPlaces(future.get());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mLoad != null) {
            mLoad.cancel();
        }
        super.onDestroy();
    }

    private List<Place> queryPlaces() {
        // The map is keyed by place name, and a LinkedHashMap keeps names in the order their first
        // (newest) row appeared, so the newest place's marker is added first. Two distant spots
        // with the same city name merge into one place at the coordinates of the first.
        Map<String, Place> places = new LinkedHashMap<>();
        try (Cursor cursor = getContentResolver().query(GalleryContract.Media.URI, PROJECTION, SELECTION, null,
                "mixedDateTime DESC, _id DESC")) {
            // A null cursor ends the loop at once and gives an empty list; try-with-resources
            // closes only a non-null cursor.
            while (cursor != null && cursor.moveToNext()) {
                Double latitude = LocationGenerator.Companion.toDegrees(cursor.getString(1), cursor.getString(2));
                Double longitude = LocationGenerator.Companion.toDegrees(cursor.getString(3), cursor.getString(4));
                if (latitude == null || longitude == null) {
                    continue;
                }
                // A row without a location name is keyed by coordinates rounded to two decimals:
                // 39.9042 and 116.4074 give "39.90, 116.41". Locale.US keeps the decimal separator
                // a dot on every device, so the same coordinates always give the same key, and
                // rows that round alike share one place.
                String name = !TextUtils.isEmpty(cursor.getString(5))
                        ? LocationScenario.getCityNameFromLoaction(cursor.getString(5))
                        : String.format(Locale.US, "%.2f, %.2f", latitude, longitude);
                Place place = places.get(name);
                if (place == null) {
                    place = new Place(name, latitude, longitude);
                    places.put(name, place);
                }
                place.mediaIds.add(String.valueOf(cursor.getLong(0)));
            }
        }
        return new ArrayList<>(places.values());
    }

    private void showPlaces(List<Place> places) {
        // Markers from an earlier call are cleared first so that they are not doubled.
        mMapView.clearMarkers();
        for (Place place : places) {
            // The uri is built before the click lambda so that each marker captures its own place.
            // For example, ids 12 and 7 give media_ids=12,7, with the place name passed as query.
            Uri album = GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                    .appendQueryParameter("query", place.name)
                    .appendQueryParameter("media_ids", TextUtils.join(",", place.mediaIds))
                    .build();
            mMapView.addMarker(place.latitude, place.longitude, place.name + " · " + place.mediaIds.size(),
                    v -> ActionURIHandler.handleUri(this, album));
        }
        // The empty label appears only when no row produced a place, for example when every GPS
        // string failed to convert.
        mEmptyView.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
