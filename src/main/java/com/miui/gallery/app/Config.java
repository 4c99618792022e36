/*
 * Collects layout measurements from Android resources into lazily created singletons for the
 * timeline, the local and cloud album-set pages, the album page, string labels, the home page and
 * global screen values. Each nested config reads its dimensions in a private constructor, and
 * several then hand their specs to the ConfigStrategy from ApplicationHelper, which may revise
 * them in place. Each get() builds its instance once under that class's lock, and refresh()
 * replaces it. GlobalConfig.refresh rebuilds the global instance and then each page config, and
 * GlobalConfig's constructor reads AlbumPageConfig to size the home camera view.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.miui.gallery.cloud.CloudAlbumSetView;
import com.miui.gallery.ui.AlbumSetView;
import com.miui.gallery.ui.AlbumSetViewBase;
import com.miui.gallery.ui.DetailsBaseWindow;
import com.miui.gallery.ui.DetailsHelper;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.ui.StringView;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

@SuppressWarnings("deprecation")
public final class Config {

    public static class TimelineViewConfig {
        /**
         * Reads every value through the application context from GalleryAppImpl. The two font
         * sizes use getDimensionPixelSize for whole pixels, four spacings go through
         * ScreenMetrics.getMetrics, and the last four are kept as raw float dimensions.
         */
        private TimelineViewConfig() {
            Context context = GalleryAppImpl.sGetAndroidContext();
            Resources res = context.getResources();
            titlefontSize = res.getDimensionPixelSize(2131427368);
            placefontSize = res.getDimensionPixelSize(2131427369);
            groupGap = GalleryUtils.ScreenMetrics.getMetrics(res.getDimension(2131427367));
            leftMargin = GalleryUtils.ScreenMetrics.getMetrics(
                    res.getDimension(2131427359));
            titleTopPadding = GalleryUtils.ScreenMetrics.getMetrics(
                    res.getDimension(2131427370));
            firstTitleLineOffsetFromBottom = GalleryUtils.ScreenMetrics.getMetrics(
                    res.getDimension(2131427371));

            mPlaceLabelMarginLR = context.getResources().getDimension(2131427374);
            mPlaceLabelMarginBottom = context.getResources().getDimension(2131427375);
            mPaddingTop = context.getResources().getDimension(2131427372);
            mPaddingBottom = context.getResources().getDimension(2131427373);
        }

        /**
         * The -1 initializers run before the constructor body, which overwrites every one of these
         * six fields.
         */
        public int titlefontSize = -1;
        public int placefontSize = -1;
        public int groupGap = -1;
        public int leftMargin = -1;
        public int titleTopPadding = -1;
        public int firstTitleLineOffsetFromBottom = -1;

        public final float mPlaceLabelMarginLR;
        public final float mPlaceLabelMarginBottom;
        public float mPaddingTop;
        public float mPaddingBottom;

        private static TimelineViewConfig sInstance;

        /**
         * Builds the instance on first use and then returns that same object, so values stay fixed
         * until refresh swaps in a new one.
         */
        public synchronized static TimelineViewConfig get() {
            if (sInstance == null) {
                sInstance = new TimelineViewConfig();
            }
            return sInstance;
        }

        public synchronized static void refresh(Context context) {
            sInstance = new TimelineViewConfig();
        }
    }

    /**
     * Holds what the local and cloud album-set pages share: a portrait and a landscape slot spec,
     * a title separator string and the check-box margin. Subclasses must call updateSlotViewSpec
     * before updateSelectIndicatorConfig.
     */
    public abstract static class AlbumSetPageConfigBase {
        public SlotView.Spec slotViewSpec;
        public SlotView.Spec slotViewSpecLand;
        public final String titleSeparator;
        public Point selectIndicatorMargin;

        AlbumSetPageConfigBase(Context context) {
            this.titleSeparator = context.getResources().getString(2131362559);
        }

        /**
         * Writes into the given label spec in place. albumItemSize fits two items and one gap into
         * a slot: slotWidth 300 and gap 10 give (300 - 10) / 2 = 145, with integer division
         * dropping any odd pixel.
         */
        protected static void updateLabelSpec(Context context,
                AlbumSetViewBase.AlbumSetLabelSpecBase labelSpec, int slotWidth) {
            Resources res = context.getResources();
            labelSpec.titleSpec = new TextSpec(2131427357,
                    2131427358);
            labelSpec.leftMargin = GalleryUtils.ScreenMetrics.getMetrics(
                    res.getDimension(2131427359));
            labelSpec.albumItemGap = GalleryUtils.ScreenMetrics.getMetrics(
                    res.getDimension(2131427360));
            labelSpec.albumItemSize = (slotWidth - labelSpec.albumItemGap) / 2;
        }

        /**
         * Replaces both spec objects. The landscape spec copies the portrait slot width and
         * height, but has its own gap and paddings.
         */
        protected void updateSlotViewSpec(Context context) {
            Resources res = context.getResources();
            slotViewSpec = new SlotView.Spec();
            slotViewSpec.slotWidth = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427349));
            slotViewSpec.slotHeight = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427350));
            slotViewSpec.slotGap = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427351));
            slotViewSpec.slotVerticalPadding = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427353));
            slotViewSpec.slotHorizontalPadding = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427355));

            slotViewSpecLand = new SlotView.Spec();
            slotViewSpecLand.slotWidth = slotViewSpec.slotWidth;
            slotViewSpecLand.slotHeight = slotViewSpec.slotHeight;
            slotViewSpecLand.slotGap = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427352));
            slotViewSpecLand.slotVerticalPadding = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427354));
            slotViewSpecLand.slotHorizontalPadding = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427356));
        }

        /**
         * Centres the check-box bitmap in a square of side slotWidth. For example, slotWidth 200
         * and a 40 by 40 bitmap give a margin of (200 - 40) / 2 = 80 on each axis. It needs
         * slotViewSpec to be set already, and the drawable must be a BitmapDrawable or the cast
         * throws.
         */
        public void updateSelectIndicatorConfig(Context context) {
            BitmapDrawable bd;
            Resources res = context.getResources();
            bd = (BitmapDrawable) res.getDrawable(GalleryUtils.CHECKBOX_NORMAL_DRAWABLE);
            selectIndicatorMargin = new Point();
            selectIndicatorMargin.x = (slotViewSpec.slotWidth - bd.getBitmap().getWidth()) / 2;
            selectIndicatorMargin.y = (slotViewSpec.slotWidth - bd.getBitmap().getHeight()) / 2;
        }

        /**
         * Delegates to the current ConfigStrategy on each call, so the result is not cached here.
         */
        public int getTitleViewHeight(Context context) {
            return ApplicationHelper.getConfigStrategy().getAlbumSetPageTitleViewHeight(context);
        }
    }

    public static class CloudAlbumSetPageConfig extends AlbumSetPageConfigBase {
        public CloudAlbumSetView.CloudAlbumSetLabelSpec labelSpec;

        /**
         * The order matters. Slot specs are built first, and both heights are then replaced with
         * cloud-specific dimensions. Only after that does the strategy revise the specs, flagged
         * as cloud. The label spec is sized from the revised widths, and the check-box margin is
         * read last from the final portrait width.
         */
        private CloudAlbumSetPageConfig(Context context) {
            super(context);

            Resources res = context.getResources();
            updateSlotViewSpec(context);
            slotViewSpec.slotHeight = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427344));

            slotViewSpecLand.slotHeight = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427345));

            ApplicationHelper.getConfigStrategy().revisedAlbumsetPageSpec(slotViewSpec, slotViewSpecLand, true);
            labelSpec = new com.miui.gallery.cloud.CloudAlbumSetView.CloudAlbumSetLabelSpec();
            // Passes the wider of the portrait and landscape slot widths, so album items are sized
            // for whichever orientation has more room.
            updateLabelSpec(context, labelSpec,
                    (slotViewSpec.slotWidth > slotViewSpecLand.slotWidth) ? slotViewSpec.slotWidth : slotViewSpecLand.slotWidth);
            labelSpec.subTitleSpec = new TextSpec(2131427346, 2131427347);

            // Runs after subTitleSpec is set, so the strategy sees the complete cloud label spec.
            ApplicationHelper.getConfigStrategy().revisedCloudAlbumsetPageLabelSpec(labelSpec);

            updateSelectIndicatorConfig(context);
        }

        private static CloudAlbumSetPageConfig sInstance;

        public synchronized static CloudAlbumSetPageConfig get(Context context) {
            if (sInstance == null) {
                sInstance = new CloudAlbumSetPageConfig(context);
            }
            return sInstance;
        }

        public synchronized static void refresh(Context context) {
            sInstance = new CloudAlbumSetPageConfig(context);
        }
    }

    public static class AlbumSetPageConfig extends AlbumSetPageConfigBase {

        public AlbumSetView.AlbumSetLabelSpec labelSpec;

        /**
         * Follows the same sequence as the cloud page, without the height overrides and without a
         * subtitle spec, and passes false to revisedAlbumsetPageSpec.
         */
        private AlbumSetPageConfig(Context context) {
            super(context);

            updateSlotViewSpec(context);
            ApplicationHelper.getConfigStrategy().revisedAlbumsetPageSpec(slotViewSpec, slotViewSpecLand, false);
            labelSpec = new com.miui.gallery.ui.AlbumSetView.AlbumSetLabelSpec();
            updateLabelSpec(context, labelSpec,
                    (slotViewSpec.slotWidth > slotViewSpecLand.slotWidth) ? slotViewSpec.slotWidth : slotViewSpecLand.slotWidth);
            ApplicationHelper.getConfigStrategy().revisedAlbumsetPageLabelSpec(labelSpec);

            updateSelectIndicatorConfig(context);
        }

        private static AlbumSetPageConfig sInstance;

        public synchronized static AlbumSetPageConfig get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumSetPageConfig(context);
            }
            return sInstance;
        }

        public synchronized static void refresh(Context context) {
            sInstance = new AlbumSetPageConfig(context);
        }
    }

    public static class AlbumPageConfig {

        public SlotView.Spec slotViewSpec;
        public int slotUpCoverBlurHeight = 0;
        public int slotDetailLabelOffset = 0;
        public int slotDetailFontSize = 0;
        public Point selectIndicatorMargin;
        public int microthumbnail_target_size = 0;

        /**
         * Builds the album-page grid spec, lets the strategy revise it, and then reads the blur,
         * detail-label and check-box values, which the strategy call never sees.
         */
        private AlbumPageConfig(Context context) {
            Resources res = context.getResources();

            slotViewSpec = new SlotView.Spec();
            slotViewSpec.slotWidth = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427382));
            slotViewSpec.slotHeight = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427383));
            slotViewSpec.slotGap = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427384));
            slotViewSpec.slotVerticalPadding = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427386));
            slotViewSpec.slotHorizontalPadding = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427387));
            // Reads the same dimension as slotWidth, but before revisedAlbumPageSpec. It keeps the
            // unrevised width even if the strategy changes slotViewSpec.slotWidth.
            microthumbnail_target_size = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427382));

            ApplicationHelper.getConfigStrategy().revisedAlbumPageSpec(slotViewSpec);

            slotUpCoverBlurHeight = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427388));
            slotDetailLabelOffset = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427389));
            slotDetailFontSize = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427390));

            // Unlike the album-set pages, this margin comes directly from two dimensions and not
            // from the check-box bitmap size.
            selectIndicatorMargin = new Point();
            selectIndicatorMargin.x = GalleryUtils.ScreenMetrics.getMetrics(res.getDimension(2131427391));
            selectIndicatorMargin.y = GalleryUtils.ScreenMetrics.getMetrics(res.getDimension(2131427392));
        }

        private static AlbumPageConfig sInstance;

        public synchronized static AlbumPageConfig get(Context context) {
            if (sInstance == null) {
                sInstance = new AlbumPageConfig(context);
            }
            return sInstance;
        }

        public synchronized static void refresh(Context context) {
            sInstance = new AlbumPageConfig(context);
        }

        public int getTitleViewHeight(Context context) {
            return ApplicationHelper.getConfigStrategy().getAlbumPageTitleViewHeight(context);
        }
    }

    public static class StringViewSpec {
        public StringView.LabelSpec labelSpec;

        /**
         * Fills a new StringView.LabelSpec with the box height, two font sizes and the left
         * margin, each passed through ScreenMetrics.getMetrics.
         */
        private StringViewSpec(Context context) {
            Resources res = context.getResources();
            labelSpec = new StringView.LabelSpec();
            labelSpec.boxHeight = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427340));
            labelSpec.titleFontSize = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427341));
            labelSpec.countFontSize = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427342));
            labelSpec.leftMargin = GalleryUtils.ScreenMetrics.getMetrics(res
                    .getDimension(2131427343));
        }

        private static StringViewSpec sInstance;

        public static synchronized void refresh(Context context) {
            sInstance = new StringViewSpec(context);
        }
    }

    public static class HomePageConfig {
        /**
         * Only the check-box margin is read here. The title height is requested from the strategy
         * on each getTitleViewHeight call.
         */
        private HomePageConfig(Context context) {
            Resources res = context.getResources();

            selectIndicatorMargin = new Point();
            selectIndicatorMargin.x = GalleryUtils.ScreenMetrics.getMetrics(res.getDimension(2131427333));
            selectIndicatorMargin.y = GalleryUtils.ScreenMetrics.getMetrics(res.getDimension(2131427334));
        }

        public Point selectIndicatorMargin;
        private static HomePageConfig sInstance;

        public static synchronized HomePageConfig get(Context context) {
            if (sInstance == null) {
                sInstance = new HomePageConfig(context);
            }
            return sInstance;
        }

        public static synchronized void refresh(Context context) {
            sInstance = new HomePageConfig(context);
        }

        public int getTitleViewHeight(Context context) {
            return ApplicationHelper.getConfigStrategy().getHomePageTitleViewHeight(context);
        }
    }

    /**
     * Holds screen-wide values computed once per instance. Only the split action bar height is
     * filled in later, on first request.
     */
    public static class GlobalConfig {
        /**
         * A single mutable Point is returned by its getter, so any caller that changes it changes
         * it for all later readers.
         */
        private final Point selectIndicatorPaddingRightBottom = new Point(10, 10);
        private int screenWidthPixels;
        private int screenHeightPixels;
        private int photoViewDefaultTextSize;
        private int homeCameraViewRecentItemSize;
        private int homePageCameraViewHeight;
        /**
         * -1 marks the value as not yet fetched, and getSplitActionBarHeight replaces it on first
         * use.
         */
        private int mSplitActionBarHeight = -1;
        private int secondaryTabHeightPixels;
        private final boolean onlyShowCloud;

        /**
         * The screen size is fixed before dynamicConfigCameraView runs because that method divides
         * the screen height into rows.
         */
        private GlobalConfig() {
            onlyShowCloud = GalleryAppImpl.sGetAndroidContext().getResources().getBoolean(2131296257);
            DisplayMetrics metrics = new DisplayMetrics();
            final Resources res = GalleryAppImpl.sGetAndroidContext().getResources();
            metrics = res.getDisplayMetrics();
            // Stores the sizes as they would be in portrait. Landscape metrics of 1920 wide by
            // 1080 high become width 1080 and height 1920. Any orientation value other than
            // portrait takes the swapping branch.
            if (GalleryAppImpl.sGetAndroidContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenWidthPixels = metrics.widthPixels;
                screenHeightPixels = metrics.heightPixels;
            } else {
                screenWidthPixels = metrics.heightPixels;
                screenHeightPixels = metrics.widthPixels;
            }

            // config camera view size after screen size confirmed
            dynamicConfigCameraView(GalleryAppImpl.sGetAndroidContext());

            // get second tabbar height
            secondaryTabHeightPixels = GalleryAppImpl.sGetAndroidContext().getResources().getDrawable(2130837773).getIntrinsicHeight();

            photoViewDefaultTextSize = GalleryUtils.ScreenMetrics.getMetrics(GalleryAppImpl.sGetAndroidContext().getResources().getDimension(2131427510));
        }

        private static GlobalConfig sInstance;

        public synchronized static GlobalConfig get() {
            if (sInstance == null) {
                sInstance = new GlobalConfig();
            }
            return sInstance;
        }

        /**
         * Fits as many full album-page rows as possible below the status bar, the recent-items
         * title and two titles. For example, height 1920, status bar 50, recent title 60 and
         * titles of 100 leave 1610. A slot height of 250 plus a gap of 10 gives 260 per row, so
         * there are 6 rows, 24 recent items and a view height of 1560.
         */
        private void dynamicConfigCameraView(Context context) {
            int statusBarHeight = ApplicationHelper.getUtilsProvider().getStatusBarHeight(context);
            int recentItemTitleHeight = context.getResources().getDimensionPixelSize(2131427414);
            int titleHeight = context.getResources().getDimensionPixelSize(2131427413);
            // Calls AlbumPageConfig.get, which creates that config if it does not exist yet. The
            // sum must be nonzero, or the row division throws ArithmeticException.
            int oneLineHeight = AlbumPageConfig.get(context).slotViewSpec.slotHeight +
                    AlbumPageConfig.get(context).slotViewSpec.slotGap;
            int totalHeight = recentItemTitleHeight + 2 * titleHeight;
            int restHeight = screenHeightPixels - totalHeight - statusBarHeight;
            int rowCount = restHeight / oneLineHeight;
            int recentPicCount = 0;
            // Each row holds four items. When rowCount is not positive the recent item count stays
            // 0.
            if (rowCount > 0) {
                int columnCount = 4;
                recentPicCount = columnCount * rowCount;
            }
            homePageCameraViewHeight = rowCount * oneLineHeight;
            homeCameraViewRecentItemSize = recentPicCount;
        }

        public int getPhotoViewDefaultTextSize() {
            return photoViewDefaultTextSize;
        }

        public int getScreenWidthPixel() {
            return screenWidthPixels;
        }

        public int getScreenHeightPixel() {
            return screenHeightPixels;
        }

        public int getSecondaryTabHeightPixels() {
            return secondaryTabHeightPixels;
        }

        /**
         * The new GlobalConfig is built before AlbumPageConfig is refreshed, so its camera-view
         * size uses whatever AlbumPageConfig instance exists at that moment. Each nested refresh
         * then takes its own class lock while this method holds the GlobalConfig lock.
         */
        public synchronized static void refresh(Context context) {
            sInstance = new GlobalConfig();
            HomePageConfig.refresh(context);
            StringViewSpec.refresh(context);
            CloudAlbumSetPageConfig.refresh(context);
            AlbumSetPageConfig.refresh(context);
            AlbumPageConfig.refresh(context);
            TimelineViewConfig.refresh(context);
        }

        public boolean onlyShowCloud() {
            return onlyShowCloud;
        }

        public final Point getSelectIndicatorPaddingRightBottom() {
            return selectIndicatorPaddingRightBottom;
        }

        /**
         * Fetched from the first activity passed in and cached, so later calls ignore their
         * argument until refresh creates a new GlobalConfig.
         */
        public int getSplitActionBarHeight(Activity activity) {
            if (mSplitActionBarHeight < 0) {
                mSplitActionBarHeight = ApplicationHelper.getUtilsProvider().getBottomBarHeight(activity);
            }
            return mSplitActionBarHeight;
        }
    }

    /**
     * Holds one text style's offset and font size in the units returned by
     * ScreenMetrics.getMetrics, plus the font's top metric at that size.
     */
    public static class TextSpec {
        public int fontSize;
        public int offset;
        public float fontTop;

        /**
         * Measures with a fresh Paint at the current fontSize. Paint.FontMetrics.top is the
         * distance above the baseline, usually negative.
         */
        private float calcFontTop() {
            Paint p = new Paint();
            p.setTextSize(this.fontSize);
            return p.getFontMetrics().top;
        }

        public TextSpec(int offsetId, int fontSizeId) {
            Resources res = GalleryAppImpl.sGetAndroidContext()
                    .getResources();
            this.offset = GalleryUtils.ScreenMetrics.getMetrics(res.getDimension(offsetId));
            this.fontSize = GalleryUtils.ScreenMetrics.getMetrics(res.getDimension(fontSizeId));
            // Must come after fontSize is assigned, because calcFontTop reads it.
            this.fontTop = calcFontTop();
        }
    }

    /**
     * Defines the per-device hooks that ApplicationHelper.getConfigStrategy returns. The void
     * revised methods get the spec objects that the configs above have just filled, and any change
     * must be made in place because nothing is returned.
     */
    public interface ConfigStrategy {
        enum TranstionDirection {
            NO_TRANSITION,
            LEFT_IN,
            RIGHT_IN
        }
        TranstionDirection getLayoutAnimationDirection(ActivityState activty);
        void overridePendingTransition(ActivityState activity);

        int getAlbumSetPageTitleViewHeight(Context context);
        int getAlbumPageTitleViewHeight(Context context);
        int getHomePageTitleViewHeight(Context context);
        int getHomePageScrollLimitTop(Context context, int slotUpExtraBlankHeight);

        int getAdditionalPaddingForTimelineViewTitle();

        int getAdditionalPaddingForCameraViewTitle();

        boolean allowParentClipTopPaddingForSlowView();

        boolean useShadowDrawable();

        int revisedAlbumPageUnitCount(SlotView.Spec slotViewSpec, float width, float height, int count);

        /**
         * Called from both album-set configs after their slot specs are built and before label
         * sizing reads the widths. isCloud is true only from CloudAlbumSetPageConfig.
         */
        void revisedAlbumsetPageSpec(SlotView.Spec portSpec, SlotView.Spec landSpec, boolean isCloud);
        void revisedAlbumsetPageLabelSpec(AlbumSetViewBase.AlbumSetLabelSpecBase labelSpec);
        void revisedCloudAlbumsetPageLabelSpec(CloudAlbumSetView.CloudAlbumSetLabelSpec labelSpec);
        /**
         * Called before AlbumPageConfig reads its blur, label and indicator values, and after
         * microthumbnail_target_size is taken.
         */
        void revisedAlbumPageSpec(SlotView.Spec spec);
        DetailsBaseWindow createPhotoPageDetailWindow(GalleryActivity context, DetailsHelper.DetailsSource detailsSource);
    }
}
