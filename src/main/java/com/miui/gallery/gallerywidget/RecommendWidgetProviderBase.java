/*
 * For each widget id to update, looks up the widget's stored row or starts a fresh entity, and
 * asks RecommendCardFinder for a card image. It draws the image with the card's template or, when
 * that fails, as a plain crop of the photo. The bitmap fills a RemoteViews layout whose tap opens
 * the story detail for that card, and the photo shown plus the used card and photo ids are written
 * back to the widget's row. With no image the empty view is shown and nothing is saved. Deleting
 * widgets removes their rows.
 */
package com.miui.gallery.gallerywidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.miui.gallery.R;
import com.miui.gallery.biz.story.detail.StoryDetailActivity;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.common.WidgetOptimalBitmapResult;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBManager;
import com.miui.gallery.gallerywidget.recommend.template.RecommendTemplate;
import com.miui.gallery.gallerywidget.recommend.template.TemplateFactory;
import com.miui.gallery.gallerywidget.recommend.template.TemplateType;
import com.miui.gallery.gallerywidget.recommend.util.CardImage;
import com.miui.gallery.gallerywidget.recommend.util.RecommendCardFinder;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The home-screen widget of recommended photos: on each update broadcast every widget of the
 * provider takes the next photo of the story cards (RecommendCardFinder: the same card through
 * the day, the next card on a new day), drawn by the card's template with its title, and a tap
 * opens the card's story. A widget without a card shows the empty state. What each widget has
 * shown is kept in the RecommendWidget table under its widget id.
 */
public abstract class RecommendWidgetProviderBase extends AppWidgetProvider implements IWidgetProviderConfig {
    private static final String TAG = "RecommendWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Rows are keyed by widgetId, so a deleted widget's history goes with it.
        for (int appWidgetId : appWidgetIds) {
            GalleryEntityManager.getInstance().delete(RecommendWidgetDBEntity.class, "widgetId = ?",
                    new String[]{String.valueOf(appWidgetId)});
        }
    }

    private static RecommendWidgetDBEntity findEntity(int appWidgetId) {
        return GalleryEntityManager.getInstance().find(RecommendWidgetDBEntity.class, "widgetId = ?",
                new String[]{String.valueOf(appWidgetId)});
    }

    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RecommendWidgetDBEntity entity = findEntity(appWidgetId);
        // A widget with no stored row starts from an entity that holds only its id; saveShown
        // later picks between insert and update by this entity's row id.
        if (entity == null) {
            entity = new RecommendWidgetDBEntity.Builder().setWidgetId(appWidgetId).build();
        }
        // The finder gets the widget's past state and this provider's widget type; the returned
        // param also carries the used card and photo id lists that are saved below.
        RecommendCardFinder.RecommendWidgetCardImageParam param = RecommendCardFinder.find(getWidgetType(), entity);
        CardImage cardImage = param.getCardImage();
        Bitmap bitmap = cardImage == null ? null : drawCardImage(cardImage);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.recommend_widget_layout);
        // No card, or drawing gave no bitmap: the image is hidden, the empty view is shown, and
        // the stored row is left as it was.
        if (bitmap == null) {
            DefaultLogger.i(TAG, "widget %d: no card to show", appWidgetId);
            views.setViewVisibility(R.id.recommend_widget_image, View.GONE);
            views.setViewVisibility(R.id.recommend_widget_empty, View.VISIBLE);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        // The bitmap goes through WidgetOptimalBitmapResult for this widget id, and its origin
        // bitmap is the one set on the view.
        WidgetOptimalBitmapResult optimal = WidgetOptimalBitmapResult.optimization(context, appWidgetId, bitmap);
        views.setViewVisibility(R.id.recommend_widget_empty, View.GONE);
        views.setViewVisibility(R.id.recommend_widget_image, View.VISIBLE);
        views.setImageViewBitmap(R.id.recommend_widget_image, optimal.getOriginBitmap());
        Intent story = new Intent(context, StoryDetailActivity.class)
                .putExtra("card_id", cardImage.getCardId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the widget id as request code keeps a separate PendingIntent for each widget, and
        // FLAG_UPDATE_CURRENT replaces its extras, so each widget opens the card it now shows.
        // FLAG_IMMUTABLE stops the receiving side from changing the intent.
        views.setOnClickPendingIntent(R.id.recommend_widget_root, PendingIntent.getActivity(context, appWidgetId, story,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Saved after the views are pushed, so the next update's finder sees this card and photo
        // among the used ones.
        saveShown(entity, appWidgetId, cardImage, param);
    }

    /**
     * Tries the template matched to the card's scenario id. A null result, or a runtime or linkage
     * error thrown while applying it, falls back to cropping the photo file to the card's crop
     * region at the widget type's size.
     */
    private Bitmap drawCardImage(CardImage cardImage) {
        RecommendTemplate template = TemplateFactory.INSTANCE.create(TemplateType.Companion.matched(cardImage.getScenarioId()),
                getWidgetType(), null);
        try {
            RecommendTemplate.Result result = template.apply(cardImage, true, null);
            if (result != null) {
                return result.getOriginalImage();
            }
        } catch (RuntimeException | LinkageError e) {
            DefaultLogger.w(TAG, "template %s failed: %s", template.getType(), e);
        }
        return GalleryWidgetUtils.getCropBitmapFitOrientation(cardImage.getFilePath(), cardImage.getCropRegion(),
                GalleryWidgetUtils.getGlideOverrideSize(getWidgetType()));
    }

    /**
     * Builds a complete new entity from the card and the finder's used id lists, stamped with the
     * current time. When the old entity has a row id above 0, that row is updated in place under
     * the same row id; otherwise the entity is added as a new row.
     */
    private static void saveShown(RecommendWidgetDBEntity old, int appWidgetId, CardImage cardImage,
            RecommendCardFinder.RecommendWidgetCardImageParam param) {
        RecommendWidgetDBEntity entity = new RecommendWidgetDBEntity.Builder()
                .setWidgetId(appWidgetId)
                .setPicId(cardImage.getImageId())
                .setPicWidth(cardImage.getWidth())
                .setPicHeight(cardImage.getHeight())
                .setPicRotation(cardImage.getOrientation())
                .setTitle(cardImage.getTitle())
                .setDescription(cardImage.getDescription())
                .setUsedCardIdList(GalleryWidgetUtils.convertArrayToString(param.getUsedCardIds()))
                .setUsedPicIdList(GalleryWidgetUtils.convertArrayToString(param.getUsedPicIds()))
                .setUpdateTime(System.currentTimeMillis())
                .build();
        if (old.getRowId() > 0) {
            entity.setRowId(old.getRowId());
            GalleryEntityManager.getInstance().update(entity);
        } else {
            RecommendWidgetDBManager.getInstance().add(entity);
        }
    }
}
