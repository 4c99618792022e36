package android.support.v7.recyclerview;

public final class R {

    public static final class dimen {

        public static final int action_bar_default_height = 0x7f090078;

        public static final int action_bar_horizontal_padding = 0x7f09004e;

        public static final int actionbar_button_margin_side = 0x7f09007b;

        public static final int album_detail_pano_item_height = 0x7f0900f0;

        public static final int album_detail_pano_item_width = 0x7f0900f1;

        public static final int album_detail_recent_item_size = 0x7f0900f2;

        public static final int album_detail_screenshot_item_height = 0x7f0900ee;

        public static final int album_detail_screenshot_item_width = 0x7f0900ef;

        public static final int album_fab_margin = 0x7f0900d5;

        public static final int album_name_max_len = 0x7f0900d4;

        public static final int album_name_max_length = 0x7f09005b;

        public static final int album_share_qr_size = 0x7f0900af;

        public static final int all_face_height = 0x7f090089;

        public static final int all_photo_padding = 0x7f09008b;

        public static final int baby_album_page_additional_transparent_clip_of_header = 0x7f0900a0;

        public static final int baby_album_page_header_additional_height = 0x7f09009c;

        public static final int baby_album_page_header_face_height = 0x7f09009d;

        public static final int baby_album_page_header_height = 0x7f09009b;

        public static final int baby_album_page_title_max_width = 0x7f0900a4;

        public static final int baby_album_sharer_parents_icon_size = 0x7f0900a6;

        public static final int baby_album_sharer_parents_margin = 0x7f0900a5;

        public static final int baby_setting_page_header_face_height = 0x7f09009f;

        public static final int baby_setting_page_header_face_width = 0x7f09009e;

        public static final int baby_timeline_quick_start_icon_size = 0x7f0900a3;

        public static final int baby_timeline_view_age_font_size = 0x7f0900a1;

        public static final int baby_timeline_view_followers_font_size = 0x7f0900a2;

        public static final int backup_cloud_storage_progress_interval = 0x7f090107;

        public static final int backup_cloud_storage_progress_size = 0x7f090105;

        public static final int backup_cloud_storage_progress_thickness = 0x7f090106;

        public static final int backup_dirty_item_height = 0x7f090104;

        public static final int backup_title_drawable_padding = 0x7f090108;

        public static final int backup_title_item_height = 0x7f090103;

        public static final int big_info_title_size = 0x7f090032;

        public static final int border_thickness = 0x7f090025;

        public static final int bottom_button_margin_top_bottom = 0x7f0900ea;

        public static final int bottom_panel_height = 0x7f090160;

        public static final int bottom_panel_padding_horizontal = 0x7f090161;

        public static final int bottom_panel_touchable_padding = 0x7f090162;

        public static final int bottom_progressbar_margin_bottom = 0x7f0900eb;

        public static final int button_height = 0x7f090053;

        public static final int button_margin_bottom = 0x7f090054;

        public static final int button_text_size = 0x7f090052;

        public static final int choice_mode_chooser_margin_top = 0x7f0900c7;

        public static final int choice_mode_title_height = 0x7f0900c6;

        public static final int chooser_cell_icon_size = 0x7f0900f6;

        public static final int chooser_item_margin = 0x7f0900f7;

        public static final int cloud_storage_detail_margin_top = 0x7f09010e;

        public static final int cloud_storage_percent_margin_top = 0x7f09010a;

        public static final int cloud_storage_percent_sign_margin = 0x7f090112;

        public static final int cloud_storage_percent_sign_text = 0x7f09010d;

        public static final int cloud_storage_progress_interval = 0x7f090114;

        public static final int cloud_storage_progress_size = 0x7f090109;

        public static final int cloud_storage_progress_thickness = 0x7f090113;

        public static final int cloud_storage_subtitle_text = 0x7f090110;

        public static final int cloud_storage_title_margin_bottom = 0x7f090111;

        public static final int cloud_storage_title_text = 0x7f09010f;

        public static final int cloud_storage_used_detail_text = 0x7f09010c;

        public static final int cloud_storage_used_percent_text = 0x7f09010b;

        public static final int corner_length = 0x7f09002a;

        public static final int corner_thickness = 0x7f090026;

        public static final int crop_icon_touchable_margin = 0x7f090171;

        public static final int crop_icon_touchable_padding = 0x7f090170;

        public static final int custom_action_bar_back_margin_horizontal = 0x7f09011a;

        public static final int custom_action_bar_back_margin_vertical = 0x7f09011b;

        public static final int custom_list_divider_height = 0x7f0900d9;

        public static final int custom_list_item_drawable_padding = 0x7f0900e0;

        public static final int custom_list_item_padding_end = 0x7f0900df;

        public static final int custom_list_item_padding_start = 0x7f0900de;

        public static final int custom_list_primary_size = 0x7f0900da;

        public static final int custom_list_secondary_size = 0x7f0900db;

        public static final int custom_list_title_desc_margin = 0x7f0900dd;

        public static final int custom_list_value_size = 0x7f0900dc;

        public static final int custom_seekbar_thumb_size = 0x7f090167;

        public static final int custom_select_title_margin_horizontal = 0x7f0900fb;

        public static final int default_micro_thumnail_size = 0x7f09002c;

        public static final int default_padding_horizontal = 0x7f09002b;

        public static final int default_suggestion_end_margin = 0x7f090140;

        public static final int default_suggestion_icon_height = 0x7f09013e;

        public static final int default_suggestion_item_height = 0x7f09013c;

        public static final int default_suggestion_item_padding = 0x7f09013d;

        public static final int default_suggestion_start_margin = 0x7f09013f;

        public static final int default_suggestion_text_margin = 0x7f090141;

        public static final int desc_divider_height = 0x7f090119;

        public static final int desc_divider_margin_horizontal = 0x7f090116;

        public static final int doodle_do_undo_margin = 0x7f090173;

        public static final int doodle_do_undo_padding = 0x7f090172;

        public static final int download_progress_text_size = 0x7f0900b7;

        public static final int download_text_margin_top = 0x7f0900b5;

        public static final int download_text_size = 0x7f0900b6;

        public static final int dual_camera_enter_margin_bottom = 0x7f0900fd;

        public static final int dual_camera_enter_padding_horizontal = 0x7f0900fc;

        public static final int empty_button_height = 0x7f09009a;

        public static final int empty_button_margin_top = 0x7f090098;

        public static final int empty_button_width = 0x7f090099;

        public static final int empty_face_margin_top = 0x7f090094;

        public static final int empty_face_size = 0x7f090095;

        public static final int empty_text_margin_top = 0x7f090096;

        public static final int empty_text_size = 0x7f090097;

        public static final int fab_size = 0x7f090050;

        public static final int face_album_list_item_height = 0x7f090075;

        public static final int face_album_list_ok_button_padding_lr = 0x7f090076;

        public static final int face_cover_header_height = 0x7f09007e;

        public static final int face_cover_margin = 0x7f09007c;

        public static final int face_label_font_size = 0x7f090031;

        public static final int face_micro_thumb_height = 0x7f090150;

        public static final int face_micro_thumb_width = 0x7f09014f;

        public static final int face_name_margin = 0x7f09007d;

        public static final int face_page_footer_margin_top = 0x7f090090;

        public static final int face_page_header_divider_height = 0x7f09007f;

        public static final int face_page_recommend_group_padding = 0x7f090080;

        public static final int face_page_recommend_text_padding = 0x7f09008a;

        public static final int face_recommend_close_button = 0x7f090085;

        public static final int face_recommend_confirm_height = 0x7f090088;

        public static final int face_recommend_divider_height = 0x7f090081;

        public static final int face_recommend_divider_margin_start = 0x7f090083;

        public static final int face_recommend_divider_width = 0x7f090082;

        public static final int face_recommend_group_height = 0x7f090087;

        public static final int face_recommend_group_padding = 0x7f090086;

        public static final int face_rename_go_contract_padding = 0x7f09007a;

        public static final int face_rename_go_contract_width = 0x7f090079;

        public static final int filter_thumb_divider_size = 0x7f09016d;

        public static final int filter_thumb_label_height = 0x7f09016e;

        public static final int filter_thumb_selector_border_size = 0x7f09016c;

        public static final int filter_thumb_selector_padding_size = 0x7f09016b;

        public static final int first_delete_drawable_padding = 0x7f0900e2;

        public static final int first_delete_item_margin_horizontal = 0x7f0900e4;

        public static final int first_delete_item_margin_vertical = 0x7f0900e3;

        public static final int framingRectCornerPatternWidth = 0x7f0900a9;

        public static final int framingRectWidth = 0x7f0900a7;

        public static final int guide_line_size = 0x7f090156;

        public static final int guideline_thickness = 0x7f090027;

        public static final int higher_definition_padding_left_right = 0x7f0900cb;

        public static final int higher_definition_state_margin_top = 0x7f0900ca;

        public static final int horizontal_progressbar_width = 0x7f0900ec;

        public static final int horizontal_spacing_big = 0x7f090043;

        public static final int horizontal_spacing_huge = 0x7f090042;

        public static final int horizontal_spacing_primary = 0x7f090044;

        public static final int horizontal_spacing_secondary = 0x7f090045;

        public static final int horizontal_spacing_very_huge = 0x7f090041;

        public static final int icon_desc_size = 0x7f0900f3;

        public static final int icon_edge_padding = 0x7f0900f4;

        public static final int image_stroke_width = 0x7f090051;

        public static final int info_subtitle_size = 0x7f0900d2;

        public static final int info_title_size = 0x7f0900d1;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090181;

        public static final int laserWidth = 0x7f0900a8;

        public static final int loading_dialog_content_padding = 0x7f0900fe;

        public static final int loading_text_margin_left = 0x7f0900ff;

        public static final int loading_text_size = 0x7f090100;

        public static final int longscreenshot_crop_cornor_bar_width = 0x7f090159;

        public static final int longscreenshot_crop_drag_edge = 0x7f090158;

        public static final int longscreenshot_crop_min_height = 0x7f09015a;

        public static final int main_menu_height = 0x7f09015f;

        public static final int max_sticker_icon_size = 0x7f09016f;

        public static final int message_bar_margin = 0x7f09005c;

        public static final int message_bar_thumb_margin_start = 0x7f09005e;

        public static final int message_bar_thumb_size = 0x7f09005d;

        public static final int micro_pano_thumnail_height = 0x7f090030;

        public static final int micro_pano_thumnail_width = 0x7f09002f;

        public static final int micro_screenshot_thumnail_height = 0x7f09002e;

        public static final int micro_screenshot_thumnail_width = 0x7f09002d;

        public static final int micro_thumb_horizontal_spacing = 0x7f09003f;

        public static final int micro_thumb_pano_vertical_spacing = 0x7f090040;

        public static final int micro_thumb_size_large = 0x7f090033;

        public static final int micro_thumb_size_normal = 0x7f090034;

        public static final int micro_thumb_size_small = 0x7f090035;

        public static final int micro_thumb_size_tiny = 0x7f090036;

        public static final int micro_thumb_stroke_width = 0x7f09003b;

        public static final int micro_thumb_vertical_spacing = 0x7f09003c;

        public static final int more_recommend_face_height = 0x7f09008c;

        public static final int more_recommend_face_padding = 0x7f09008e;

        public static final int more_recommend_face_padding_bottom = 0x7f09008f;

        public static final int more_recommend_face_text_size = 0x7f09008d;

        public static final int navigator_item_padding_inner = 0x7f09016a;

        public static final int navigator_item_padding_top = 0x7f090169;

        public static final int navigator_padding_horizontal = 0x7f090168;

        public static final int orientation_lock_margin = 0x7f0900c4;

        public static final int page_content_margin_lr = 0x7f09004d;

        public static final int pager_point_margin = 0x7f0900f5;

        public static final int panel_item_arrow_margin_start = 0x7f090063;

        public static final int panel_item_detail_container_max_width = 0x7f090064;

        public static final int panel_item_height = 0x7f09005f;

        public static final int panel_item_padding_end = 0x7f090062;

        public static final int panel_item_padding_start = 0x7f090061;

        public static final int panel_item_text_size = 0x7f090060;

        public static final int partner_height = 0x7f090157;

        public static final int people_face_horizontal_spacing = 0x7f090067;

        public static final int people_face_merge_dialog_padding = 0x7f09006f;

        public static final int people_face_size_large = 0x7f090037;

        public static final int people_face_size_middle = 0x7f090039;

        public static final int people_face_size_normal = 0x7f090038;

        public static final int people_face_size_small = 0x7f09003a;

        public static final int people_face_vertical_spacing = 0x7f090066;

        public static final int people_name_height = 0x7f09006b;

        public static final int people_name_margin_top = 0x7f09006c;

        public static final int people_name_padding = 0x7f09006d;

        public static final int people_page_footer_height = 0x7f090074;

        public static final int people_page_header_height = 0x7f09006e;

        public static final int people_page_header_margin_left = 0x7f09006a;

        public static final int people_page_list_margin_left_right = 0x7f090151;

        public static final int people_page_list_padding_left_right = 0x7f090068;

        public static final int people_text_size_large = 0x7f090070;

        public static final int people_text_size_middle = 0x7f090072;

        public static final int people_text_size_normal = 0x7f090071;

        public static final int people_text_size_small = 0x7f090073;

        public static final int people_time_line_header_height = 0x7f090069;

        public static final int photo_detail_item_margin = 0x7f0900ce;

        public static final int photo_detail_item_tip_margin = 0x7f0900cf;

        public static final int photo_detail_location_margin = 0x7f0900d0;

        public static final int photo_detail_margin_left = 0x7f0900cc;

        public static final int photo_detail_margin_right = 0x7f0900cd;

        public static final int photo_editor_menu_title_text_size = 0x7f090153;

        public static final int photo_editor_partner_text_size = 0x7f090154;

        public static final int photo_editor_save_cancel_text_size = 0x7f090152;

        public static final int photo_page_actionbar_height = 0x7f0900b2;

        public static final int photo_page_chooser_height = 0x7f0900c8;

        public static final int photo_page_chooser_margin_bottom = 0x7f0900c9;

        public static final int preference_item_padding_bottom = 0x7f090102;

        public static final int preference_item_padding_top = 0x7f090101;

        public static final int preview_chooser_height = 0x7f0900f9;

        public static final int preview_chooser_margin_bottom = 0x7f0900fa;

        public static final int preview_pager_margin_top = 0x7f0900f8;

        public static final int progressbar_title_bottom_margin = 0x7f0900ed;

        public static final int projection_slide_icon_margin_bottom = 0x7f0900b9;

        public static final int projection_slide_icon_margin_top = 0x7f0900b8;

        public static final int projection_slide_text = 0x7f0900ba;

        public static final int projection_video_progress_margin_bottom = 0x7f0900bb;

        public static final int projection_video_time_margin = 0x7f0900bc;

        public static final int projection_video_time_text = 0x7f0900bd;

        public static final int qr_code_size = 0x7f0900ab;

        public static final int recent_header_arrow_padding = 0x7f090058;

        public static final int recent_header_padding_end = 0x7f090055;

        public static final int recent_header_padding_start = 0x7f090056;

        public static final int recent_header_recent_icon_size = 0x7f090057;

        public static final int recent_section_divider_gray_height = 0x7f09005a;

        public static final int recent_section_divider_height = 0x7f090065;

        public static final int recent_section_divider_transparent_height = 0x7f090059;

        public static final int recent_thumb_horizontal_spacing = 0x7f09003d;

        public static final int recent_thumb_vertical_spacing = 0x7f09003e;

        public static final int recommend_face_page_margin_top = 0x7f090091;

        public static final int recommend_face_page_padding_flank = 0x7f090092;

        public static final int recommend_group_height = 0x7f090093;

        public static final int recommend_group_number_margin_start = 0x7f090084;

        public static final int rename_face_dialog_or_activity_padding = 0x7f090077;

        public static final int result_load_text_start_margin = 0x7f09014e;

        public static final int result_load_text_vertical_margin = 0x7f09014d;

        public static final int result_page_horizontal_padding = 0x7f09014b;

        public static final int result_page_top_padding = 0x7f09014c;

        public static final int result_tag_item_icon_height = 0x7f090148;

        public static final int result_tag_item_text_top_margin = 0x7f090149;

        public static final int result_tags_bottom_padding = 0x7f09014a;

        public static final int scanBarcodeTipsTopMargin = 0x7f0900aa;

        public static final int search_bar_banner_height = 0x7f090126;

        public static final int search_bar_horizontal_margin = 0x7f090125;

        public static final int search_bar_input_start_margin = 0x7f090127;

        public static final int search_cloud_backup_button_height = 0x7f090146;

        public static final int search_cloud_backup_button_text_size = 0x7f090147;

        public static final int search_cloud_backup_subtitle_top_margin = 0x7f090145;

        public static final int search_cloud_backup_title_start_margin = 0x7f090144;

        public static final int search_cloud_backup_title_text_size = 0x7f090142;

        public static final int search_cloud_backup_title_top_margin = 0x7f090143;

        public static final int search_line_divider_height = 0x7f09012b;

        public static final int search_navigation_horizontal_margin = 0x7f09012c;

        public static final int search_navigation_people_bottom_padding = 0x7f09013b;

        public static final int search_navigation_people_end_padding = 0x7f09013a;

        public static final int search_navigation_people_start_padding = 0x7f090139;

        public static final int search_navigation_recommend_bottom_padding = 0x7f090132;

        public static final int search_navigation_recommend_divider_start_margin = 0x7f090130;

        public static final int search_navigation_recommend_item_icon_width = 0x7f09012f;

        public static final int search_navigation_recommend_item_margin = 0x7f090131;

        public static final int search_navigation_recommend_item_text_padding = 0x7f09012e;

        public static final int search_navigation_recommend_item_vertical_padding = 0x7f09012d;

        public static final int search_navigation_tag_bottom_padding = 0x7f090138;

        public static final int search_navigation_tag_item_end_padding = 0x7f090136;

        public static final int search_navigation_tag_item_gap_padding = 0x7f090135;

        public static final int search_navigation_tag_item_margin = 0x7f090137;

        public static final int search_navigation_tag_item_start_padding = 0x7f090134;

        public static final int search_navigation_tag_item_vertical_padding = 0x7f090133;

        public static final int search_radius_huge = 0x7f090123;

        public static final int search_radius_large = 0x7f090122;

        public static final int search_radius_middle = 0x7f090121;

        public static final int search_radius_small = 0x7f090120;

        public static final int search_section_divider_height = 0x7f09012a;

        public static final int search_section_item_bottom_margin = 0x7f090129;

        public static final int search_section_item_top_margin = 0x7f090128;

        public static final int search_suggestion_item_height = 0x7f090124;

        public static final int search_text_size_large = 0x7f09011c;

        public static final int search_text_size_middle = 0x7f09011e;

        public static final int search_text_size_normal = 0x7f09011d;

        public static final int search_text_size_small = 0x7f09011f;

        public static final int select_action_area = 0x7f0900c5;

        public static final int select_all_button_wrap_width = 0x7f09004f;

        public static final int share_guide_album_bg_margin_top = 0x7f0900ae;

        public static final int share_user_item_width = 0x7f0900ac;

        public static final int share_user_item_width_landscape = 0x7f0900ad;

        public static final int snap_radius = 0x7f090029;

        public static final int sticker_initial_size = 0x7f090166;

        public static final int sticker_min_radius = 0x7f090165;

        public static final int sticker_navi_bottom_height = 0x7f090164;

        public static final int sub_bottom_panel_margin_horizontal = 0x7f090163;

        public static final int sync_state_text_size = 0x7f0900d7;

        public static final int sync_state_text_size_small = 0x7f0900d8;

        public static final int sync_state_view_height = 0x7f0900d6;

        public static final int target_radius = 0x7f090028;

        public static final int text_append_decoration_size = 0x7f090180;

        public static final int text_append_default_stroke_width = 0x7f090179;

        public static final int text_append_default_text_size = 0x7f090174;

        public static final int text_append_dialog_bg_default_width = 0x7f090177;

        public static final int text_append_edit_text_delete_margin = 0x7f09017f;

        public static final int text_append_edit_text_delete_size = 0x7f09017e;

        public static final int text_append_edit_text_margin_left = 0x7f09017c;

        public static final int text_append_edit_text_margin_top_bottom = 0x7f09017b;

        public static final int text_append_edit_text_padding_right = 0x7f09017d;

        public static final int text_append_edit_text_submit_margin = 0x7f09017a;

        public static final int text_append_min_text_size = 0x7f090178;

        public static final int text_append_out_line_offset_x = 0x7f090175;

        public static final int text_append_out_line_offset_y = 0x7f090176;

        public static final int text_divider_width = 0x7f090117;

        public static final int text_size_tiny = 0x7f0900e1;

        public static final int text_view_image_label_padding = 0x7f090155;

        public static final int time_line_header_height = 0x7f09004c;

        public static final int title_divider_height = 0x7f090118;

        public static final int title_divider_margin_horizontal = 0x7f090115;

        public static final int top_bar_authoricon_margin_right = 0x7f0900b1;

        public static final int top_bar_authoricon_size = 0x7f0900b0;

        public static final int top_bar_operation_margin_right = 0x7f0900b3;

        public static final int top_bar_time_location_margin = 0x7f0900b4;

        public static final int top_panel_height = 0x7f09015c;

        public static final int top_panel_margin_top = 0x7f09015b;

        public static final int top_panel_padding_horizontal = 0x7f09015d;

        public static final int top_panel_touchable_padding = 0x7f09015e;

        public static final int vertical_spacing_big = 0x7f090048;

        public static final int vertical_spacing_huge = 0x7f090047;

        public static final int vertical_spacing_primary = 0x7f090049;

        public static final int vertical_spacing_secondary = 0x7f09004a;

        public static final int vertical_spacing_tiny = 0x7f09004b;

        public static final int vertical_spacing_very_huge = 0x7f090046;

        public static final int video_controller_height = 0x7f0900c2;

        public static final int video_controller_margin_horizontal = 0x7f0900bf;

        public static final int video_controller_margin_vertical = 0x7f0900c0;

        public static final int video_detail_duration_padding = 0x7f0900d3;

        public static final int video_editor_auto_trim_button_margin = 0x7f090008;

        public static final int video_editor_auto_trim_cancel_button_bottom_margin = 0x7f090010;

        public static final int video_editor_auto_trim_cancel_button_bottom_size = 0x7f090012;

        public static final int video_editor_auto_trim_cancel_button_top_margin = 0x7f090011;

        public static final int video_editor_bar_height = 0x7f090000;

        public static final int video_editor_bottom_action_button_height = 0x7f09000b;

        public static final int video_editor_bottom_action_button_width = 0x7f09000c;

        public static final int video_editor_button_width = 0x7f090001;

        public static final int video_editor_filter_divider_height = 0x7f090023;

        public static final int video_editor_filter_divider_margin = 0x7f090024;

        public static final int video_editor_filter_divider_width = 0x7f090022;

        public static final int video_editor_filter_icon_min_size = 0x7f090021;

        public static final int video_editor_filter_menu_item_name_lr_margin = 0x7f09000d;

        public static final int video_editor_filter_menu_item_name_top_margin = 0x7f09000e;

        public static final int video_editor_filter_menu_item_name_width = 0x7f09000f;

        public static final int video_editor_list_item_minwidth = 0x7f090009;

        public static final int video_editor_menu_bar_height = 0x7f09000a;

        public static final int video_editor_middle_action_bar_height = 0x7f090003;

        public static final int video_editor_middle_action_bar_margin_top = 0x7f090004;

        public static final int video_editor_middle_action_button_height = 0x7f090005;

        public static final int video_editor_middle_action_button_margin = 0x7f090007;

        public static final int video_editor_middle_action_button_width = 0x7f090006;

        public static final int video_editor_progress_dialog_progressbar_height = 0x7f090016;

        public static final int video_editor_progress_dialog_progressbar_margin = 0x7f090015;

        public static final int video_editor_progress_dialog_progressbar_top_margin = 0x7f090014;

        public static final int video_editor_progress_dialog_top_margin = 0x7f090013;

        public static final int video_editor_tab_min_width = 0x7f090002;

        public static final int video_editor_text_download_icon_lr_margin = 0x7f09001e;

        public static final int video_editor_text_edit_action_button_height = 0x7f090020;

        public static final int video_editor_text_edit_action_button_width = 0x7f09001f;

        public static final int video_editor_text_item_height = 0x7f09001c;

        public static final int video_editor_text_item_text_size = 0x7f09001d;

        public static final int video_editor_text_item_width = 0x7f09001b;

        public static final int video_editor_video_trim_seek_bar_content_padding_bottom = 0x7f090018;

        public static final int video_editor_video_trim_seek_bar_content_padding_top = 0x7f090017;

        public static final int video_editor_video_trim_seek_bar_thumb_bar_padding_bottom = 0x7f090019;

        public static final int video_editor_video_trim_seek_bar_thumb_bar_padding_top = 0x7f09001a;

        public static final int video_seekbar_height = 0x7f0900c1;

        public static final int video_seekbar_thumb_offset = 0x7f0900c3;

        public static final int viewpager_page_margin = 0x7f0900be;

        public static final int welcome_image_text_margin = 0x7f0900e7;

        public static final int welcome_margin_top = 0x7f0900e5;

        public static final int welcome_margin_top_large = 0x7f0900e6;

        public static final int welcome_text_margin = 0x7f0900e8;

        public static final int welcome_text_margin_bottom = 0x7f0900e9;
    }
}
