package android.miui;

/**
 * Stand-in for the vendor framework's resource table android.miui.R (the vendor's framework-ext-res package,
 * which the stock framework on this machine does not have). It holds only the ids that the framework
 * extensions name. The ids lie in a package (0x11) that no loaded resource table holds, so a lookup throws
 * Resources.NotFoundException, as on a device without the vendor resources; the callers fall back to their
 * defaults there.
 */
public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }
        public static final int abslistview_prefetch_enable_list = 0x11010000;
        public static final int adjust_maxfree_list = 0x11010001;
        public static final int appops_system_packages = 0x11010002;
        public static final int class_preload_packages = 0x11010003;
        public static final int config_ringtoneEffectMap = 0x11010004;
        public static final int fling_promotion_list = 0x11010005;
        public static final int floatingwindow_whitelist = 0x11010006;
        public static final int gl_thread_boost_packages = 0x11010007;
        public static final int miui_art_report_process_list = 0x11010008;
        public static final int parallel_sweep_root_table_packages = 0x11010009;
        public static final int prerender_scrollopt_extra_buffer_list = 0x1101000a;
        public static final int skip_verify_class_packages = 0x1101000b;
        public static final int smart_art_gc_packages = 0x1101000c;
    }

    public static final class bool {
        private bool() {
        }
        public static final int config_5g_new_call_supported = 0x11020000;
        public static final int config_6rx_optimization_supported = 0x11020001;
        public static final int config_disable_crbt_supported = 0x11020002;
        public static final int config_dual_nr_supported = 0x11020003;
        public static final int config_dual_sa_supported = 0x11020004;
        public static final int config_dual_volte_supported = 0x11020005;
        public static final int config_hangup_optimization_v3_supported = 0x11020006;
        public static final int config_intl_telephony_stat_supported = 0x11020007;
        public static final int config_intl_xms_supported = 0x11020008;
        public static final int config_is_1024qam_supported = 0x11020009;
        public static final int config_is_3gpp_version_supported = 0x1102000a;
        public static final int config_is_5ga_4cc_supported = 0x1102000b;
        public static final int config_is_5ga_supported = 0x1102000c;
        public static final int config_is_MODEM_DFS_supported = 0x1102000d;
        public static final int config_is_airport_optimization_supported = 0x1102000e;
        public static final int config_is_bwp_supported = 0x1102000f;
        public static final int config_is_bwp_switch_supported = 0x11020010;
        public static final int config_is_cdma_data_optimize_support = 0x11020011;
        public static final int config_is_cdma_unavailable_alert_supported = 0x11020012;
        public static final int config_is_cmcc_cooperation_device = 0x11020013;
        public static final int config_is_conditional_handover_supported = 0x11020014;
        public static final int config_is_dns_prefetch_supported = 0x11020015;
        public static final int config_is_drive_optimization_supported = 0x11020016;
        public static final int config_is_dsda_supported = 0x11020017;
        public static final int config_is_dual_data_support = 0x11020018;
        public static final int config_is_dynamic_modem_power_supported = 0x11020019;
        public static final int config_is_fake_cell_v2_supported = 0x1102001a;
        public static final int config_is_full_power_mode_supported = 0x1102001b;
        public static final int config_is_global_crbt_supported = 0x1102001c;
        public static final int config_is_hide_fiveg_and_network = 0x1102001d;
        public static final int config_is_hiking_optimization_supported = 0x1102001e;
        public static final int config_is_hst_cell_smart_switcher_supported = 0x1102001f;
        public static final int config_is_license_dual_data_support = 0x11020020;
        public static final int config_is_low_latency_aidl_service_supported = 0x11020021;
        public static final int config_is_mievent_supported = 0x11020022;
        public static final int config_is_modem_dynamic_dpmaif_supported = 0x11020023;
        public static final int config_is_modem_dynamic_pcie_mode_supported = 0x11020024;
        public static final int config_is_modem_dynamic_pcie_rpm_supported = 0x11020025;
        public static final int config_is_modemai_weak_signal_supported = 0x11020026;
        public static final int config_is_multisim_config_self_recovery_supported = 0x11020027;
        public static final int config_is_n1_supported = 0x11020028;
        public static final int config_is_n28_supported = 0x11020029;
        public static final int config_is_n5_supported = 0x1102002a;
        public static final int config_is_n8_supported = 0x1102002b;
        public static final int config_is_net_slicing_supported = 0x1102002c;
        public static final int config_is_nr_ca_supported = 0x1102002d;
        public static final int config_is_obtain_card_slot_status_support = 0x1102002e;
        public static final int config_is_oos_reset_supported = 0x1102002f;
        public static final int config_is_r16_power_supported = 0x11020030;
        public static final int config_is_rrc_inactice_supported = 0x11020031;
        public static final int config_is_rrc_segmentation_supported = 0x11020032;
        public static final int config_is_signalmap_noml_supported = 0x11020033;
        public static final int config_is_signalmap_supported = 0x11020034;
        public static final int config_is_sim_absent_self_recovery_supported = 0x11020035;
        public static final int config_is_subway_optimization_supported = 0x11020036;
        public static final int config_is_sul_supported = 0x11020037;
        public static final int config_is_swul_supported = 0x11020038;
        public static final int config_is_tiantong_satellite_data_supported = 0x11020039;
        public static final int config_is_txsdsda_nondds_vt_optimize_supported = 0x1102003a;
        public static final int config_is_ulca_supported = 0x1102003b;
        public static final int config_is_update_mesubway_db_by_cloud_supported = 0x1102003c;
        public static final int config_is_update_satellite_version_by_cloud_supported = 0x1102003d;
        public static final int config_is_update_signal_primary_nsa_optimization_supported = 0x1102003e;
        public static final int config_is_use_sa_option3_mtk = 0x1102003f;
        public static final int config_is_wus_supported = 0x11020040;
        public static final int config_mimo_supported = 0x11020041;
        public static final int config_nitz_timezone_preferred_supported = 0x11020042;
        public static final int config_offline_call_supported = 0x11020043;
        public static final int config_qms_supported = 0x11020044;
        public static final int config_radio_stall_detect_enabled = 0x11020045;
        public static final int config_relay_call_supported = 0x11020046;
        public static final int config_relay_network_supported = 0x11020047;
        public static final int config_roaming_optimization_supported = 0x11020048;
        public static final int config_sa_power_optimization_supported = 0x11020049;
        public static final int config_smart_call_forward_supported = 0x1102004a;
        public static final int config_smart_relay_network_supported = 0x1102004b;
        public static final int config_supported_enable_2g = 0x1102004c;
        public static final int config_timezone_supported = 0x1102004d;
        public static final int config_vonr_supported = 0x1102004e;
        public static final int config_vt_quality_optimization_supported = 0x1102004f;
    }

    public static final class color {
        private color() {
        }
        public static final int miui_toast_blendmodes_fir_color = 0x11030000;
        public static final int miui_toast_blendmodes_sec_color = 0x11030001;
    }

    public static final class dimen {
        private dimen() {
        }
        public static final int miui_drag_image_size = 0x11040000;
        public static final int miui_toast_blurradius = 0x11040001;
    }

    public static final class drawable {
        private drawable() {
        }
        public static final int ic_corp_icon_xspace = 0x11050000;
        public static final int openanimation = 0x11050001;
    }

    public static final class id {
        private id() {
        }
        public static final int continuity_dialog = 0x11060000;
        public static final int openanimation = 0x11060001;
        public static final int start_activity_tip = 0x11060002;
    }

    public static final class integer {
        private integer() {
        }
        public static final int def_screen_mode_type = 0x11070000;
        public static final int miui_toast_blendmodes_fir_color = 0x11070001;
        public static final int miui_toast_blendmodes_sec_color = 0x11070002;
    }

    public static final class layout {
        private layout() {
        }
        public static final int continuity_intercept_dialog_layout = 0x11080000;
    }

    public static final class string {
        private string() {
        }
        public static final int start_activity_tip = 0x11090000;
    }
}
