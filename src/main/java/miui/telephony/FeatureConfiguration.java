/*
 * Answers whether a telephony feature is enabled on this device by combining two static tables
 * that are built once, when the class is initialized. The static initializer reads one boolean
 * resource per feature from the current application's resources into the first map. It then
 * records in the second map a bitmask of the build flavours each feature is allowed on.
 * isFeatureSupported looks up a feature in both maps and tests bit 2 on an international build or
 * bit 1 otherwise. It returns true only when the mask has that bit and the resource value is true;
 * nothing writes the maps after initialization.
 */
package miui.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.miui.R;
import android.telephony.Rlog;

import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

/**
 * Holds only static state and a static method, so callers use it without an instance; the first
 * reference to the class runs the static initializer, so the application context must already
 * exist at that moment.
 */
public final class FeatureConfiguration {
    /**
     * Bit value that marks a CN build in a mask of mFeatureBuildTypeMap; isFeatureSupported tests
     * the same bit with the literal 1 when the build is not international.
     */
    private static final int BUILD_CN = 1;
    /**
     * Bit value that marks a global build; it equals the literal 2 that isFeatureSupported tests
     * when Build.IS_INTERNATIONAL_BUILD is true, and together with BUILD_CN it makes a mask of 3
     * mean both builds.
     */
    private static final int BUILD_GLOBAL = 2;
    /**
     * Log tag for the Rlog.d lines written by isFeatureSupported.
     */
    private static final String TAG = "FeatureConfiguration";
    /**
     * Per-feature value of the device's boolean resource, read once at class load; a true here is
     * needed but not enough for isFeatureSupported to return true, because the build mask must
     * also allow the current build.
     */
    private static final Map<FeatureType, Boolean> mFeatureConfigurationMap;
    /**
     * Per-feature bitmask of allowed build flavours; isFeatureSupported unboxes the entry with
     * intValue(), so any key present in mFeatureConfigurationMap must also be present here, or
     * that lookup throws a NullPointerException.
     */
    private static final Map<FeatureType, Integer> mFeatureBuildTypeMap;

    /**
     * Keys for both maps, and the constant's name() is what appears in the log lines; a new
     * constant needs both a resource read and a mask entry in the static initializer, otherwise
     * isFeatureSupported logs it as not defined and returns false.
     */
    public enum FeatureType {
        FEATURE_DUAL_VOLTE,
        FEATURE_DUAL_NR,
        FEATURE_DUAL_SA,
        FEATURE_USE_SA_OPTION3_MTK,
        FEATURE_NR_CA,
        FEATURE_VONR,
        FEATURE_SA_POWER_OPTIMIZATION,
        FEATURE_CMCC_COOPERATION,
        FEATURE_MIMO,
        FEATURE_CDMA_DATA_OPTIMIZE,
        FEATURE_DUAL_DATA,
        FEATURE_LICENSE_DUAL_DATA,
        FEATURE_AIRPORT_OPTIMIZATION,
        FEATURE_SUBWAY_OPTIMIZATION,
        FEATURE_HIKING_OPTIMIZATION,
        FEATURE_DRIVE_OPTIMIZATION,
        FEATURE_QMS_OPTIMIZATION,
        FEATURE_RELAY_CALL,
        FEATURE_N1,
        FEATURE_N5,
        FEATURE_N8,
        FEATURE_N28,
        FEATURE_BWP,
        FEATURE_DSDA,
        FEATURE_HIDE_FIVEG_AND_NETWORK,
        FEATURE_GLOBAL_CRBT,
        FEATURE_SMART_CALL_FORWARD,
        FEATURE_UPDATE_MESUBWAY_BY_CLOUD,
        FEATURE_UPDATE_MSATELLITE_BY_CLOUD,
        FEATURE_HNAGUP_OPTIMIZATION_V3,
        FEATURE_NSA_SIGNAL_OPTIMIZATION,
        FEATURE_OOS_RILD_SELF_RECOVERY,
        FEATURE_DISABLE_CRBT,
        FEATURE_INTL_TELE_STATS,
        FEATURE_MIEVENT_SUPPORTED,
        FEATURE_SIGNALMAP,
        FEATURE_MODEM_DFS_SUPPORTED,
        FEATURE_TXSDSDA_NONDDS_VT_OPTIMIZATION,
        FEATURE_SUPPORT_ENABLE_2G,
        FEATURE_VT_QUALITY_OPTIMIZATION,
        FEATURE_INTL_XMS,
        FEATURE_RELAY_NETWORK,
        FEATURE_SIGNALMAP_NOML_SUPPORTED,
        FEATURE_MULTISIM_CONFIG_SELF_RECOVERY,
        FEATURE_SIM_ABSENT_SELF_RECOVERY,
        FEATURE_RADIO_STALL_DETECT,
        FEATURE_5GA,
        FEATURE_5GA_4CC,
        FEATURE_ROAMING_OPTIMIZATION,
        FEATURE_NITZ_TIMEZONE_PREFERRED,
        FEATURE_1024QAM,
        FEATURE_SWUL,
        FEATURE_R16_POWER,
        FEATURE_NET_SLICING,
        FEATURE_SUPPORT_OBTAIN_CARD_SLOT_STATUS,
        FEATURE_LOW_LATENCY_AIDL_SERVICE,
        FEATURE_FAKE_CELL_V2,
        FEATURE_FULL_POWER_MODE,
        FEATURE_CONDITIONAL_HANDOVER,
        FEATURE_3GPP_VERSION,
        FEATURE_SUL,
        FEATURE_ULCA,
        FEATURE_WUS,
        FEATURE_RRC_SEGMENTATION,
        FEATURE_RRC_INACTIVE,
        FEATURE_BWP_SWITCH,
        FEATURE_CDMA_UNAVAILABLE_ALERT,
        FEATURE_5G_NEW_CALL,
        FEATURE_OFFLINE_CALL,
        FEATURE_FEATURE_SUPPORT_6RX_OPTIMIZATION,
        FEATURE_DYNAMIC_MODEM_POWER,
        FEATURE_DYNAMIC_DPMAIF,
        FEATURE_DYNAMIC_PCIE_MODE,
        FEATURE_DYNAMIC_PCIE_RPM,
        FEATURE_MODEMAI_WEAKSIGNAL_PREGICTION,
        FEATURE_SMART_RELAY_NETWORK,
        FEATURE_TIMEZONE,
        FEATURE_TIANTONG_SATELLITE_DATA,
        FEATURE_HST_CELL_SMART_SWITCHER,
        FEATURE_DNS_PREFETCH
    }

    static {
        // currentApplication() gives the process's Application object; every resource read below
        // dereferences it, so if it is null when the class is first loaded the initializer throws
        // and the JVM marks the class unusable for the rest of the process.
        Context context = ActivityThread.currentApplication();
        // Plain HashMaps serve concurrent readers here because they are filled only inside this
        // initializer, and the JVM's class-initialization lock makes these writes visible to any
        // thread that later uses the class.
        mFeatureConfigurationMap = new HashMap<>();
        mFeatureBuildTypeMap = new HashMap<>();
        // Each line reads one boolean through android.miui.R and boxes it with Boolean.valueOf;
        // Resources.getBoolean throws NotFoundException if the id does not resolve, which would
        // also abort class initialization.
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_VOLTE, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_dual_volte_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_NR, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_dual_nr_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_SA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_dual_sa_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_USE_SA_OPTION3_MTK, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_use_sa_option3_mtk)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NR_CA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_nr_ca_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_VONR, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_vonr_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SA_POWER_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_sa_power_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CMCC_COOPERATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_cmcc_cooperation_device)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MIMO, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_mimo_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CDMA_DATA_OPTIMIZE, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_cdma_data_optimize_support)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DUAL_DATA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_dual_data_support)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_LICENSE_DUAL_DATA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_license_dual_data_support)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_AIRPORT_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_airport_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUBWAY_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_subway_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_HIKING_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_hiking_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DRIVE_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_drive_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_QMS_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_qms_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RELAY_CALL, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_relay_call_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N1, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_n1_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N5, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_n5_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N8, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_n8_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_N28, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_n28_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_BWP, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_bwp_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DSDA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_dsda_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_HIDE_FIVEG_AND_NETWORK, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_hide_fiveg_and_network)));
        // Insertion order in this block differs from the enum order, which has no effect because
        // HashMap lookups depend only on the key.
        mFeatureConfigurationMap.put(FeatureType.FEATURE_HNAGUP_OPTIMIZATION_V3, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_hangup_optimization_v3_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_GLOBAL_CRBT, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_global_crbt_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SMART_CALL_FORWARD, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_smart_call_forward_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_UPDATE_MESUBWAY_BY_CLOUD, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_update_mesubway_db_by_cloud_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_UPDATE_MSATELLITE_BY_CLOUD, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_update_satellite_version_by_cloud_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NSA_SIGNAL_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_update_signal_primary_nsa_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_OOS_RILD_SELF_RECOVERY, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_oos_reset_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DISABLE_CRBT, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_disable_crbt_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_INTL_TELE_STATS, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_intl_telephony_stat_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MIEVENT_SUPPORTED, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_mievent_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SIGNALMAP, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_signalmap_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MODEM_DFS_SUPPORTED, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_MODEM_DFS_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_TXSDSDA_NONDDS_VT_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_txsdsda_nondds_vt_optimize_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUPPORT_ENABLE_2G, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_supported_enable_2g)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_VT_QUALITY_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_vt_quality_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_INTL_XMS, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_intl_xms_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RELAY_NETWORK, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_relay_network_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SIGNALMAP_NOML_SUPPORTED, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_signalmap_noml_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MULTISIM_CONFIG_SELF_RECOVERY, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_multisim_config_self_recovery_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SIM_ABSENT_SELF_RECOVERY, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_sim_absent_self_recovery_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RADIO_STALL_DETECT, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_radio_stall_detect_enabled)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_5GA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_5ga_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_5GA_4CC, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_5ga_4cc_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_ROAMING_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_roaming_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NITZ_TIMEZONE_PREFERRED, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_nitz_timezone_preferred_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_1024QAM, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_1024qam_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SWUL, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_swul_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_R16_POWER, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_r16_power_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_NET_SLICING, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_net_slicing_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_FULL_POWER_MODE, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_full_power_mode_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CONDITIONAL_HANDOVER, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_conditional_handover_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUPPORT_OBTAIN_CARD_SLOT_STATUS, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_obtain_card_slot_status_support)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_LOW_LATENCY_AIDL_SERVICE, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_low_latency_aidl_service_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_FAKE_CELL_V2, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_fake_cell_v2_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_3GPP_VERSION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_3gpp_version_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SUL, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_sul_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_ULCA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_ulca_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_WUS, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_wus_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RRC_SEGMENTATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_rrc_segmentation_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_RRC_INACTIVE, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_rrc_inactice_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_BWP_SWITCH, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_bwp_switch_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_CDMA_UNAVAILABLE_ALERT, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_cdma_unavailable_alert_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_5G_NEW_CALL, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_5g_new_call_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_OFFLINE_CALL, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_offline_call_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_FEATURE_SUPPORT_6RX_OPTIMIZATION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_6rx_optimization_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DYNAMIC_MODEM_POWER, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_dynamic_modem_power_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DYNAMIC_DPMAIF, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_modem_dynamic_dpmaif_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DYNAMIC_PCIE_MODE, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_modem_dynamic_pcie_mode_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DYNAMIC_PCIE_RPM, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_modem_dynamic_pcie_rpm_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_MODEMAI_WEAKSIGNAL_PREGICTION, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_modemai_weak_signal_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_SMART_RELAY_NETWORK, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_smart_relay_network_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_TIMEZONE, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_timezone_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_TIANTONG_SATELLITE_DATA, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_tiantong_satellite_data_supported)));
        mFeatureConfigurationMap.put(FeatureType.FEATURE_HST_CELL_SMART_SWITCHER, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_hst_cell_smart_switcher_supported)));
        // Last resource read; a second put for a key already stored above would overwrite the
        // earlier value instead of adding a second entry, so each feature keeps exactly the value
        // of its final put.
        mFeatureConfigurationMap.put(FeatureType.FEATURE_DNS_PREFETCH, Boolean.valueOf(context.getResources().getBoolean(R.bool.config_is_dns_prefetch_supported)));
        // Build type mask: 1 = CN build, 2 = global build, 3 = both
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_VOLTE, Integer.valueOf(3));
        // Mask 3 sets both bits, so this feature passes the build check on either build and
        // isFeatureSupported then depends only on its resource value.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_NR, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_SA, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_USE_SA_OPTION3_MTK, Integer.valueOf(3));
        // Mask 1 only: on an international build the check computes 1 & 2 = 0, so
        // isFeatureSupported returns false even when config_is_nr_ca_supported is true.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NR_CA, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_VONR, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SA_POWER_OPTIMIZATION, Integer.valueOf(3));
        // Mask 2 only: on a non-international build the check computes 2 & 1 = 0, so this feature
        // is reported unsupported there whatever its resource says.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CMCC_COOPERATION, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MIMO, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CDMA_DATA_OPTIMIZE, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DUAL_DATA, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_LICENSE_DUAL_DATA, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_AIRPORT_OPTIMIZATION, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUBWAY_OPTIMIZATION, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_HIKING_OPTIMIZATION, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DRIVE_OPTIMIZATION, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_QMS_OPTIMIZATION, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RELAY_CALL, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N1, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N5, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N8, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_N28, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_BWP, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DSDA, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_HIDE_FIVEG_AND_NETWORK, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_HNAGUP_OPTIMIZATION_V3, Integer.valueOf(3));
        // GLOBAL_CRBT has mask 2 and DISABLE_CRBT below has mask 1; the masks share no bit, so on
        // any one build at most one of the two can pass the build check.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_GLOBAL_CRBT, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SMART_CALL_FORWARD, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_UPDATE_MESUBWAY_BY_CLOUD, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_UPDATE_MSATELLITE_BY_CLOUD, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NSA_SIGNAL_OPTIMIZATION, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_OOS_RILD_SELF_RECOVERY, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DISABLE_CRBT, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_INTL_TELE_STATS, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MIEVENT_SUPPORTED, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SIGNALMAP, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MODEM_DFS_SUPPORTED, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_TXSDSDA_NONDDS_VT_OPTIMIZATION, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUPPORT_ENABLE_2G, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_VT_QUALITY_OPTIMIZATION, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_INTL_XMS, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RELAY_NETWORK, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SIGNALMAP_NOML_SUPPORTED, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MULTISIM_CONFIG_SELF_RECOVERY, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SIM_ABSENT_SELF_RECOVERY, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RADIO_STALL_DETECT, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_5GA, Integer.valueOf(3));
        // FEATURE_5GA above passes on both builds but FEATURE_5GA_4CC only on international ones,
        // so on a CN build isFeatureSupported(FEATURE_5GA_4CC) is false even where FEATURE_5GA is
        // true; this class checks the two independently.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_5GA_4CC, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_ROAMING_OPTIMIZATION, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NITZ_TIMEZONE_PREFERRED, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_1024QAM, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SWUL, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_R16_POWER, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_NET_SLICING, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUPPORT_OBTAIN_CARD_SLOT_STATUS, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_LOW_LATENCY_AIDL_SERVICE, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_FAKE_CELL_V2, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_FULL_POWER_MODE, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CONDITIONAL_HANDOVER, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_3GPP_VERSION, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SUL, Integer.valueOf(3));
        // This entry and the four after it use mask 2, so on a CN build all five report
        // unsupported regardless of their resource values.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_ULCA, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_WUS, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RRC_SEGMENTATION, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_RRC_INACTIVE, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_BWP_SWITCH, Integer.valueOf(2));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_CDMA_UNAVAILABLE_ALERT, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_5G_NEW_CALL, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_OFFLINE_CALL, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_FEATURE_SUPPORT_6RX_OPTIMIZATION, Integer.valueOf(1));
        // This entry and the five after it use mask 1, so on an international build each of them
        // returns false from isFeatureSupported whatever its resource holds.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DYNAMIC_MODEM_POWER, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DYNAMIC_DPMAIF, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DYNAMIC_PCIE_MODE, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DYNAMIC_PCIE_RPM, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_MODEMAI_WEAKSIGNAL_PREGICTION, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_SMART_RELAY_NETWORK, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_TIMEZONE, Integer.valueOf(3));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_TIANTONG_SATELLITE_DATA, Integer.valueOf(1));
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_HST_CELL_SMART_SWITCHER, Integer.valueOf(1));
        // A mask of 0, or one made only of higher bits such as 4, would never match the bit tested
        // in isFeatureSupported and would make that feature report unsupported on every build.
        mFeatureBuildTypeMap.put(FeatureType.FEATURE_DNS_PREFETCH, Integer.valueOf(1));
    }

    /**
     * Returns true only when the resource flag and the build mask both allow the feature; a
     * feature missing from the first map yields false, and either path writes two debug log lines.
     */
    public static boolean isFeatureSupported(FeatureType featureType) {
        // featureType.name() runs before any lookup, so a null argument throws
        // NullPointerException here instead of returning false.
        Rlog.d(TAG, "Checking feature: " + featureType.name());
        // get returns null only for a key never put into the first map; the value stays boxed so
        // that case can be told apart from a resource that is false.
        Boolean featureSupported = mFeatureConfigurationMap.get(featureType);
        // Returning here skips the mask lookup below, whose intValue() call needs an entry in the
        // second map.
        if (featureSupported == null) {
            Rlog.d(TAG, "Feature not defined");
            return false;
        }
        boolean isBuildSupported;
        // Build.IS_INTERNATIONAL_BUILD picks bit 2 or bit 1, and the AND keeps the feature only if
        // its mask has that bit; for example mask 3 on an international build gives 3 & 2 = 2,
        // which is nonzero, so the build check passes, while mask 1 gives 0.
        if ((mFeatureBuildTypeMap.get(featureType).intValue() & (Build.IS_INTERNATIONAL_BUILD ? 2 : 1)) != 0) {
            isBuildSupported = true;
        } else {
            isBuildSupported = false;
        }
        // Logs the build decision and the raw resource value separately, so a false result can be
        // traced to the mask, the resource, or both.
        Rlog.d(TAG, "Feature " + featureType.name() + " build is " + (isBuildSupported ? "supported" : "not supported") + ", featureSupported=" + featureSupported);
        // Both conditions must hold: a false resource on an allowed build, or a true resource on a
        // disallowed build, each gives false.
        return isBuildSupported && featureSupported.booleanValue();
    }
}
