/*
 * Resets the database and entity manager around each test, then creates a recommend widget through
 * Robolectric's ShadowAppWidgetManager. The widget's update runs against whatever cards exist at
 * that moment. One test first scans photos and pins the card DateUtils clock so triggerScenarios
 * makes cards. It then checks the drawn views, the widget's stored row, and that a card template
 * renders. The other creates a widget with no cards at all.
 */
package com.miui.gallery.gallerywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.miui.gallery.R;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBEntity;
import com.miui.gallery.gallerywidget.recommend.template.TemplateFactory;
import com.miui.gallery.gallerywidget.recommend.template.TemplateType;
import com.miui.gallery.gallerywidget.recommend.util.CardImage;
import com.miui.gallery.gallerywidget.recommend.util.RecommendCardFinder;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.function.LongSupplier;

/**
 * The recommend widget on the home screen: on its update broadcast it draws a photo of the story cards that the
 * card job made; without cards it shows its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendWidgetProviderTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        // The card clock is a static field, so the pinned clock must be put back to the system
        // time, or later tests would still see the fixed date.
        ReflectionHelpers.setStaticField(DateUtils.class, "sClock", (LongSupplier) System::currentTimeMillis);
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anUpdateDrawsAPhotoOfTheCards() throws Exception {
        // Three photos taken on consecutive days in February give the scenarios a set of photos to
        // build cards from.
        for (int day = 10; day <= 12; day++) {
            DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_202602" + day + ".jpg", "2026:02:" + day + " 09:00:00");
        }
        Calendar now = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so the pinned clock
        // reads exactly 10:00 local time on the fifth of March.
        now.clear();
        now.set(2026, Calendar.MARCH, 5, 10, 0);
        ReflectionHelpers.setStaticField(DateUtils.class, "sClock", (LongSupplier) now::getTimeInMillis);
        // Cards are made before the widget exists, so the widget's first update already has them
        // to draw.
        CardManager.getInstance().triggerScenarios();

        // Creating the widget through the shadow runs the provider's update for the new id. The
        // returned view is the one that update built.
        int widgetId = widgets().createWidget(RecommendWidgetProvider4_2.class, R.layout.recommend_widget_layout);

        View widget = widgets().getViewFor(widgetId);
        ImageView image = widget.findViewById(R.id.recommend_widget_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(View.GONE, widget.findViewById(R.id.recommend_widget_empty).getVisibility());
        // The update is expected to have stored a row keyed by the new widget id.
        RecommendWidgetDBEntity shown = GalleryEntityManager.getInstance().find(RecommendWidgetDBEntity.class,
                "widgetId = ?", new String[]{String.valueOf(widgetId)});
        assertNotNull(shown);
        // The card's template draws its title over the photo without the native palette library.
        CardImage card = RecommendCardFinder.find(IWidgetProviderConfig.WidgetSize.SIZE_4_2,
                new RecommendWidgetDBEntity.Builder().setWidgetId(widgetId + 1).build()).getCardImage();
        // A builder with widgetId plus one describes a widget with no stored row. The finder is
        // expected to pick a card for it, and the template matched to that card's scenario must
        // return a result when applied.
        assertNotNull(TemplateFactory.INSTANCE.create(TemplateType.Companion.matched(card.getScenarioId()),
                IWidgetProviderConfig.WidgetSize.SIZE_4_2, null).apply(card, true, null));
    }

    @Test
    public void withoutCardsTheWidgetShowsItsEmptyState() {
        // No photos are scanned and no scenarios are triggered, so the update has no card to show.
        int widgetId = widgets().createWidget(RecommendWidgetProvider4_4.class, R.layout.recommend_widget_layout);

        View widget = widgets().getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.recommend_widget_empty).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.recommend_widget_image).getVisibility());
    }
}
