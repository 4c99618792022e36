package com.miui.gallery.cloudcontrol;

import com.miui.gallery.cloudcontrol.strategies.AlbumTabToolsStrategy;
import com.miui.gallery.cloudcontrol.strategies.AlgorithmDownloadStrategy;
import com.miui.gallery.cloudcontrol.strategies.CloudGuideStrategy;
import com.miui.gallery.cloudcontrol.strategies.CreationStrategy;
import com.miui.gallery.cloudcontrol.strategies.OneDriveBannerStrategy;
import com.miui.gallery.cloudcontrol.strategies.SceneTagStructureStrategy;
import com.miui.gallery.cloudcontrol.strategies.ServerReservedAlbumNamesStrategy;
import com.miui.gallery.cloudcontrol.strategies.ServerUnModifyAlbumsStrategy;
import com.miui.gallery.cloudcontrol.strategies.SyncStrategy;
import com.miui.gallery.cloudcontrol.strategies.TagStrategy;
import com.miui.gallery.util.BaseBuildUtil;

import java.util.List;

/**
 * The strategies of the cloud-controlled configuration. This build fetches no configuration from the cloud
 * control server (see {@link CloudControlManager}), so each strategy is its default.
 */
public class CloudControlStrategyHelper {
    /** Whether the cloud control turns image segmentation on outside China: off, the default of the switch. */
    public static boolean isGlobalSegmentEnable() {
        return false;
    }

    /** Whether the cloud control lets the photo page's top bar tell of a full cloud space: on, the switch's default. */
    public static boolean isTopBarCloudSpaceEnable() {
        return true;
    }

    /**
     * Whether the cloud control turns the media feature calculation (the scene and face analyses) off
     * on this device: no, the default of the switch.
     */
    public static boolean getMediaFeatureCalculationDisable() {
        return false;
    }

    /**
     * The folders (relative paths) that the cloud control adds to the albums that the scanner covers: none, as no
     * configuration comes from the cloud.
     */
    public static List<String> getAlbumsInWhiteList() {
        return java.util.Collections.emptyList();
    }

    private static volatile SyncStrategy sSyncStrategy;
    private static volatile AlbumTabToolsStrategy sAlbumTabToolsStrategy;
    private static volatile AlgorithmDownloadStrategy sAlgorithmDownloadStrategy;
    private static volatile TagStrategy sTagStrategy;
    private static volatile SceneTagStructureStrategy sSceneTagStructureStrategy;
    private static volatile CreationStrategy sCreationStrategy;
    private static volatile OneDriveBannerStrategy sOneDriveBannerStrategy;
    private static volatile ServerReservedAlbumNamesStrategy sServerReservedAlbumNamesStrategy;
    private static volatile ServerUnModifyAlbumsStrategy sServerUnModifyAlbumsStrategy;

    /** The album names that the server reserves: none while nothing came from the cloud. */
    public static ServerReservedAlbumNamesStrategy getServerReservedAlbumNamesStrategy() {
        if (sServerReservedAlbumNamesStrategy == null) {
            sServerReservedAlbumNamesStrategy = new ServerReservedAlbumNamesStrategy();
        }
        return sServerReservedAlbumNamesStrategy;
    }

    /** The names of the albums that the server keeps unmodifiable: none while nothing came from the cloud. */
    public static ServerUnModifyAlbumsStrategy getServerUnModifyAlbumsStrategy() {
        if (sServerUnModifyAlbumsStrategy == null) {
            sServerUnModifyAlbumsStrategy = new ServerUnModifyAlbumsStrategy();
        }
        return sServerUnModifyAlbumsStrategy;
    }

    /** The OneDrive banners of a locale ("en_US"); none while nothing came from the cloud. */
    public static List<OneDriveBannerStrategy.Data.BannerData> getOneDriveBannerData(String local) {
        if (sOneDriveBannerStrategy == null) {
            sOneDriveBannerStrategy = new OneDriveBannerStrategy();
        }
        return sOneDriveBannerStrategy.getData(local);
    }

    /** The creation sheet's print entry and print size. */
    public static CreationStrategy getCreationStrategy() {
        if (sCreationStrategy == null) {
            sCreationStrategy = CreationStrategy.createDefault();
        }
        return sCreationStrategy;
    }

    /** The tree of scene tags with their thresholds (empty while nothing came from the cloud). */
    public static SceneTagStructureStrategy getSceneTagsStructureStrategy() {
        if (sSceneTagStructureStrategy == null) {
            sSceneTagStructureStrategy = SceneTagStructureStrategy.createDefault();
        }
        return sSceneTagStructureStrategy;
    }

    private static volatile CloudGuideStrategy sCloudGuideStrategy;

    /** The space slim's ages and sizes (the slim guide's thresholds). */
    public static CloudGuideStrategy getCloudGuideStrategy() {
        if (sCloudGuideStrategy == null) {
            sCloudGuideStrategy = CloudGuideStrategy.createDefault();
        }
        return sCloudGuideStrategy;
    }

    public static SyncStrategy getSyncStrategy() {
        if (sSyncStrategy == null) {
            sSyncStrategy = SyncStrategy.createDefault();
        }
        return sSyncStrategy;
    }

    /** The entries of the albums page's tools and the "more" list's trash entry. */
    public static AlbumTabToolsStrategy getAlbumTabToolsStrategy() {
        if (sAlbumTabToolsStrategy == null) {
            sAlbumTabToolsStrategy = AlbumTabToolsStrategy.createDefault();
        }
        return sAlbumTabToolsStrategy;
    }

    /** The algorithms' thresholds: their defaults without a cloud config. */
    public static AlgorithmDownloadStrategy.AlgorithmConfig getAlgorithmConfig() {
        if (sAlgorithmDownloadStrategy == null) {
            sAlgorithmDownloadStrategy = new AlgorithmDownloadStrategy();
        }
        return sAlgorithmDownloadStrategy.getAlgorithmConfig();
    }

    /** The tag rules kept on this device (the default: version 0, no rules, while nothing came from the cloud). */
    public static TagStrategy getTagStrategyFromLocal() {
        if (sTagStrategy == null) {
            sTagStrategy = TagStrategy.createDefault();
        }
        return sTagStrategy;
    }

    public static String getTagRuleVersion() {
        return getTagStrategyFromLocal().getVersion();
    }

    /** The card type rules of this device's region; null when the strategy has none for it. */
    public static List<TagStrategy.CardTypeRule> getTagRuleData() {
        List<TagStrategy.RegionRule> regionRules = getTagStrategyFromLocal().getData();
        if (regionRules == null) {
            return null;
        }
        String region = BaseBuildUtil.getRegion();
        for (TagStrategy.RegionRule regionRule : regionRules) {
            if (regionRule.getRegion() != null && regionRule.getRegion().equalsIgnoreCase(region)) {
                return regionRule.getRule();
            }
        }
        return null;
    }
}
