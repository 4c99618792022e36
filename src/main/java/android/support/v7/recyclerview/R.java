package android.support.v7.recyclerview;

public final class R {
  public static final class string {
    public static final int video_editor_filter_rouge = 0x7f0c0010;
    public static final int video_editor_filter_sunny = 0x7f0c0012;
    public static final int video_editor_invalid_trim_arguments = 0x7f0c0030;
    public static final int video_editor_loading_plugin = 0x7f0c0032;
    public static final int video_editor_loading_warning_msg = 0x7f0c003b;
    public static final int video_editor_loading_warning_title = 0x7f0c003a;
    public static final int video_editor_more = 0x7f0c0006;
    public static final int video_editor_not_support_tips = 0x7f0c0008;
    public static final int video_editor_ok = 0x7f0c002f;
    public static final int video_editor_res_download_failed_tips = 0x7f0c0039;
    public static final int video_editor_res_download_mobil_network_confirm_msg = 0x7f0c0038;
    public static final int video_editor_res_download_mobil_network_confirm_title = 0x7f0c0037;
    public static final int video_editor_res_not_load_dialog_msg = 0x7f0c0036;
    public static final int video_editor_template_family = 0x7f0c000b;
    public static final int video_editor_template_forbidden_tips = 0x7f0c0017;
    public static final int video_editor_template_oldfilm = 0x7f0c000c;
    public static final int video_editor_template_sports = 0x7f0c000a;
    public static final int video_editor_text = 0x7f0c0004;
    public static final int video_editor_text_edit_end = 0x7f0c0029;
    public static final int video_editor_text_edit_input_end_hint = 0x7f0c002b;
    public static final int video_editor_text_edit_input_hint = 0x7f0c002c;
    public static final int video_editor_text_edit_input_open_hint = 0x7f0c002a;
    public static final int video_editor_text_edit_start = 0x7f0c0028;
    public static final int video_editor_text_input_empty_tips = 0x7f0c0023;
    public static final int video_editor_text_none = 0x7f0c0021;
    public static final int video_editor_text_preview_text = 0x7f0c0022;
    public static final int video_editor_trim = 0x7f0c0003;
    public static final int video_editor_unsupport_audio_file = 0x7f0c0020;
    public static final int video_err = 0x7f0c0292;
    public static final int video_not_exist = 0x7f0c02ea;
    public static final int view_by_gallery_tip = 0x7f0c02f4;
    public static final int view_face_album = 0x7f0c0200;
    public static final int view_queuing_status = 0x7f0c01da;
    public static final int view_sharers = 0x7f0c0476;
    public static final int welcome_to_auto_backup = 0x7f0c03c4;
    public static final int welcome_to_micloud = 0x7f0c03bf;
    public static final int welcome_to_slim = 0x7f0c03c1;
    public static final int where_is_barcode = 0x7f0c03a1;
    public static final int who_is_this = 0x7f0c01ff;
    public static final int xiaomi_account_not_exists_toast = 0x7f0c02cf;
    public static final int yes = 0x7f0c01cb;
    public static final int you_are = 0x7f0c0243;
  }
  public static final class raw {
    public static final int cloud_control=0x7f070000;
    public static final int frontmodel1=0x7f070001;
    public static final int leftmodel1=0x7f070002;
    public static final int rightmodel1=0x7f070003;
    public static final int server_controlled_list=0x7f070004;
  }
  public static final class plurals {
    public static final int add_to_album_cloud_photo_count_tip=0x7f110011;
    public static final int age_day=0x7f110004;
    public static final int age_month=0x7f110003;
    public static final int age_year=0x7f110002;
    public static final int album_already_share_user_count=0x7f110007;
    public static final int album_count=0x7f110016;
    public static final int album_count_and_size=0x7f110017;
    public static final int album_item_msg_format=0x7f110015;
    public static final int baby_album_sharer_recommand_new_pictures=0x7f110006;
    public static final int baby_album_sharer_recommand_old_pictures=0x7f110005;
    public static final int backup_after_hours=0x7f11001a;
    public static final int backup_pause_desc=0x7f11001b;
    public static final int backup_waiting=0x7f11002f;
    public static final int backuped=0x7f11002e;
    public static final int backuping_desc_gprs=0x7f110019;
    public static final int backuping_desc_normal=0x7f110018;
    public static final int cloud_space_full=0x7f110032;
    public static final int cloud_storage_photo_num=0x7f11001e;
    public static final int cloud_storage_video_num=0x7f11001f;
    public static final int custom_select_title_items_selected=0x7f11002a;
    public static final int delete_media_msg_format=0x7f110014;
    public static final int delete_photo_msg_format=0x7f110012;
    public static final int delete_video_msg_format=0x7f110013;
    public static final int download_error=0x7f110028;
    public static final int download_retry_message=0x7f110029;
    public static final int face_count=0x7f110000;
    public static final int fast_share_auto_render_failed=0x7f11002b;
    public static final int file_count_format=0x7f11002c;
    public static final int local_space_full=0x7f110033;
    public static final int network_unsatisfied=0x7f110030;
    public static final int number_of_images_and_videos_to_upload=0x7f110024;
    public static final int number_of_images_synced=0x7f110020;
    public static final int number_of_images_to_upload=0x7f110022;
    public static final int number_of_uploading_images=0x7f110025;
    public static final int number_of_uploading_images_and_videos=0x7f110027;
    public static final int number_of_uploading_videos=0x7f110026;
    public static final int number_of_videos_synced=0x7f110021;
    public static final int number_of_videos_to_upload=0x7f110023;
    public static final int picker_all_image_need_download=0x7f110008;
    public static final int picker_all_image_will_download=0x7f11000a;
    public static final int picker_all_origin_need_download=0x7f110009;
    public static final int picker_cancel_confirm_message=0x7f110010;
    public static final int picker_no_network_retry_image_confirm_message=0x7f11000d;
    public static final int picker_no_network_retry_origin_confirm_message=0x7f11000f;
    public static final int picker_retry_image_confirm_message=0x7f11000c;
    public static final int picker_retry_origin_confirm_message=0x7f11000e;
    public static final int picker_skip_unavailable_images=0x7f11000b;
    public static final int quickly_discovery_message_format=0x7f11002d;
    public static final int remind_face_recommend_confirm_text=0x7f110001;
    public static final int sync_error_title=0x7f11001c;
    public static final int sync_off=0x7f110031;
    public static final int sync_total_count=0x7f11001d;
  }
  public static final class mipmap {
    public static final int ic_launcher_gallery=0x7f030000;
  }
  public static final class menu {
    public static final int album_detail_delete_local_thumbnai_menu=0x7f120000;
    public static final int album_detail_menu=0x7f120001;
    public static final int album_detail_page_options=0x7f120002;
    public static final int album_list_menu=0x7f120003;
    public static final int album_page_options=0x7f120004;
    public static final int baby_album=0x7f120005;
    public static final int face_album_menu=0x7f120006;
    public static final int face_page_action_menu=0x7f120007;
    public static final int home_page_menu=0x7f120008;
    public static final int people_page_menu=0x7f120009;
    public static final int photo_page=0x7f12000a;
    public static final int secret_page_menu=0x7f12000b;
  }

  public static final class layout {
    public static final int __leak_canary_display_leak=0x7f040000;
    public static final int __leak_canary_heap_dump_toast=0x7f040001;
    public static final int __leak_canary_leak_row=0x7f040002;
    public static final int __leak_canary_ref_row=0x7f040003;
    public static final int __leak_canary_ref_top_row=0x7f040004;
    public static final int action_bar_back_black=0x7f040005;
    public static final int action_bar_more=0x7f040006;
    public static final int activity_video_editor=0x7f040007;
    public static final int adjust_editor=0x7f040008;
    public static final int album_detail=0x7f040009;
    public static final int album_detail_activity=0x7f04000a;
    public static final int album_detail_clear_local=0x7f04000b;
    public static final int album_detail_clear_local_activity=0x7f04000c;
    public static final int album_detail_grid_header_item=0x7f04000d;
    public static final int album_detail_grid_header_sortby_item=0x7f04000e;
    public static final int album_detail_grid_item=0x7f04000f;
    public static final int album_detail_pano_grid_item=0x7f040010;
    public static final int album_detail_screenshot_grid_item=0x7f040011;
    public static final int album_local_activity=0x7f040012;
    public static final int album_new_photo_detail=0x7f040013;
    public static final int album_new_photo_detail_activity=0x7f040014;
    public static final int album_page=0x7f040015;
    public static final int album_page_list_face_item=0x7f040016;
    public static final int album_page_list_footview_title=0x7f040017;
    public static final int album_page_list_four_pic_cover_item=0x7f040018;
    public static final int album_page_list_local_item=0x7f040019;
    public static final int album_page_list_normal_item=0x7f04001a;
    public static final int album_page_private_head=0x7f04001b;
    public static final int album_recent=0x7f04001c;
    public static final int album_selector_item=0x7f04001d;
    public static final int alert_dialog_loading=0x7f04001e;
    public static final int auto_backup_chooser_item=0x7f04001f;
    public static final int baby_album_auto_update_settings=0x7f040020;
    public static final int baby_album_detail=0x7f040021;
    public static final int baby_album_detail_activity=0x7f040022;
    public static final int baby_album_detail_grid_header_item=0x7f040023;
    public static final int baby_album_detail_page_face_header_item=0x7f040024;
    public static final int baby_album_page_title=0x7f040025;
    public static final int baby_album_settings=0x7f040026;
    public static final int baby_album_share_invitation_dialog_layout=0x7f040027;
    public static final int baby_album_share_user_item=0x7f040028;
    public static final int baby_album_sharer_pref_view=0x7f040029;
    public static final int baby_lock_wallpaper_item=0x7f04002a;
    public static final int baby_lock_wallpaper_settings=0x7f04002b;
    public static final int baby_name_input_dialog_view=0x7f04002c;
    public static final int baby_share_album_owner=0x7f04002d;
    public static final int backup_detail=0x7f04002e;
    public static final int backup_detail_activity=0x7f04002f;
    public static final int backup_title=0x7f040030;
    public static final int backup_title_item=0x7f040031;
    public static final int banner_search_bar_layout=0x7f040032;
    public static final int base_activity=0x7f040033;
    public static final int chooser_item=0x7f040034;
    public static final int chooser_item_cell_dark=0x7f040035;
    public static final int chooser_item_cell_light=0x7f040036;
    public static final int chooser_layout=0x7f040037;
    public static final int cloud_guide_auto_backup=0x7f040038;
    public static final int cloud_guide_auto_backup_activity=0x7f040039;
    public static final int cloud_guide_welcome=0x7f04003a;
    public static final int cloud_guide_welcome_activity=0x7f04003b;
    public static final int cloud_space_status=0x7f04003c;
    public static final int cloud_space_status_activity=0x7f04003d;
    public static final int cloud_space_status_item=0x7f04003e;
    public static final int crop_activity=0x7f04003f;
    public static final int crop_editor=0x7f040040;
    public static final int custom_select_mode_title=0x7f040041;
    public static final int default_suggestion_item=0x7f040042;
    public static final int discovery_message_topbar=0x7f040043;
    public static final int doodle_editor=0x7f040044;
    public static final int doodle_top_menu=0x7f040045;
    public static final int dual_camera_enter=0x7f040046;
    public static final int edit_text_dialog=0x7f040047;
    public static final int face_folder_item=0x7f040048;
    public static final int face_page=0x7f040049;
    public static final int face_page_activity=0x7f04004a;
    public static final int face_page_all_photos_header=0x7f04004b;
    public static final int face_page_face_cover_header=0x7f04004c;
    public static final int face_page_grid_item=0x7f04004d;
    public static final int face_page_recommend_group_header=0x7f04004e;
    public static final int filter_editor=0x7f04004f;
    public static final int filter_view=0x7f040050;
    public static final int first_delete=0x7f040051;
    public static final int fragment_loading=0x7f040052;
    public static final int fragment_video_editor=0x7f040053;
    public static final int frame_fragment=0x7f040054;
    public static final int gallery_settings=0x7f040055;
    public static final int home_page=0x7f040056;
    public static final int home_page_grid_header_item=0x7f040057;
    public static final int home_page_grid_item=0x7f040058;
    public static final int home_page_topbar=0x7f040059;
    public static final int hybrid_action_bar_custom_view=0x7f04005a;
    public static final int hybrid_activity=0x7f04005b;
    public static final int hybrid_loading_progress=0x7f04005c;
    public static final int hybrid_pull_to_refresh_header_vertical=0x7f04005d;
    public static final int hybrid_view=0x7f04005e;
    public static final int immersion_popup_menu_checkable_item=0x7f04005f;
    public static final int immersion_popup_menu_item=0x7f040060;
    public static final int input_face_name_activity=0x7f040061;
    public static final int input_face_name_activity_title=0x7f040062;
    public static final int input_face_name_contact_header_item=0x7f040063;
    public static final int input_face_name_fragment=0x7f040064;
    public static final int input_face_name_item=0x7f040065;
    public static final int list_divider_line=0x7f040066;
    public static final int main_top_menu=0x7f040067;
    public static final int menu_label_drawable_item=0x7f040068;
    public static final int menu_label_item=0x7f040069;
    public static final int message_thumb_item=0x7f04006a;
    public static final int micro_thumbnail_grid_item=0x7f04006b;
    public static final int navigation_fragment=0x7f04006c;
    public static final int navigation_location_item=0x7f04006d;
    public static final int navigation_people_item=0x7f04006e;
    public static final int navigation_people_more_item=0x7f04006f;
    public static final int navigation_people_section_content=0x7f040070;
    public static final int navigation_recommend_item=0x7f040071;
    public static final int navigation_recommend_section_content=0x7f040072;
    public static final int navigation_section_header=0x7f040073;
    public static final int navigation_tag_item=0x7f040074;
    public static final int navigation_tag_section_content=0x7f040075;
    public static final int navigator=0x7f040076;
    public static final int navigator_item_view=0x7f040077;
    public static final int not_remind_again_view=0x7f040078;
    public static final int page_item_check=0x7f040079;
    public static final int panel_item=0x7f04007a;
    public static final int partner_camera_360=0x7f04007b;
    public static final int partner_renren=0x7f04007c;
    public static final int people_face_merge=0x7f04007d;
    public static final int people_face_merge_pager_item=0x7f04007e;
    public static final int people_page=0x7f04007f;
    public static final int people_page_activity=0x7f040080;
    public static final int people_page_empty_view=0x7f040081;
    public static final int people_page_grid_header_item=0x7f040082;
    public static final int people_page_grid_item=0x7f040083;
    public static final int people_page_initial_layout=0x7f040084;
    public static final int people_suggestion_item=0x7f040085;
    public static final int photo_detail=0x7f040086;
    public static final int photo_detail_activity=0x7f040087;
    public static final int photo_editor_loading_progress_view=0x7f040088;
    public static final int photo_higher_definition_hint_view=0x7f040089;
    public static final int photo_page=0x7f04008a;
    public static final int photo_page_activity=0x7f04008b;
    public static final int photo_page_download_progress=0x7f04008c;
    public static final int photo_page_face_item=0x7f04008d;
    public static final int photo_page_gif_item=0x7f04008e;
    public static final int photo_page_image_item=0x7f04008f;
    public static final int photo_page_top_bar=0x7f040090;
    public static final int photo_page_video_item=0x7f040091;
    public static final int photo_preview_select_layout=0x7f040092;
    public static final int picker_album_custom_title=0x7f040093;
    public static final int picker_album_detail_activity=0x7f040094;
    public static final int picker_album_page=0x7f040095;
    public static final int picker_custom_title=0x7f040096;
    public static final int picker_face_detail_activity=0x7f040097;
    public static final int picker_home_page=0x7f040098;
    public static final int picker_people_page_activity=0x7f040099;
    public static final int picker_recent_discovery_activity=0x7f04009a;
    public static final int progress_view=0x7f04009b;
    public static final int projection_slide=0x7f04009c;
    public static final int projection_video=0x7f04009d;
    public static final int recent_discovery_activity=0x7f04009e;
    public static final int recent_section_divider=0x7f04009f;
    public static final int recent_section_divider_transparent=0x7f0400a0;
    public static final int recent_timeline_grid_header_item=0x7f0400a1;
    public static final int recommend_face_cover_item_large=0x7f0400a2;
    public static final int recommend_face_cover_item_small=0x7f0400a3;
    public static final int recommend_face_page=0x7f0400a4;
    public static final int recommend_face_page_activity=0x7f0400a5;
    public static final int recommend_face_page_empty_layout=0x7f0400a6;
    public static final int result_tag_item=0x7f0400a7;
    public static final int search_activity=0x7f0400a8;
    public static final int search_bar_hint_item=0x7f0400a9;
    public static final int search_fragment=0x7f0400aa;
    public static final int search_full_screen_empty_layout=0x7f0400ab;
    public static final int search_full_screen_error_layout=0x7f0400ac;
    public static final int search_full_screen_loading_layout=0x7f0400ad;
    public static final int search_image_result_fragment=0x7f0400ae;
    public static final int search_item_error_footer_layout=0x7f0400af;
    public static final int search_item_error_layout=0x7f0400b0;
    public static final int search_item_load_complete_layout=0x7f0400b1;
    public static final int search_item_loading_layout=0x7f0400b2;
    public static final int search_result_activity=0x7f0400b3;
    public static final int search_result_fragment=0x7f0400b4;
    public static final int search_set_cloud_back_up_item=0x7f0400b5;
    public static final int search_view_layout=0x7f0400b6;
    public static final int section_divider_gray=0x7f0400b7;
    public static final int section_suggestion_item=0x7f0400b8;
    public static final int see_more_people_view=0x7f0400b9;
    public static final int see_more_recommend_face_view=0x7f0400ba;
    public static final int seek_bar_unidirection=0x7f0400bb;
    public static final int seek_bar_unidirection_single=0x7f0400bc;
    public static final int share_album_owner=0x7f0400bd;
    public static final int share_album_preference_progress=0x7f0400be;
    public static final int share_album_public_descript_text=0x7f0400bf;
    public static final int share_album_qr_code_view=0x7f0400c0;
    public static final int share_album_sharer=0x7f0400c1;
    public static final int share_album_user_grid_pref_view=0x7f0400c2;
    public static final int share_user_item=0x7f0400c3;
    public static final int slide_show_page=0x7f0400c4;
    public static final int slim_activity=0x7f0400c5;
    public static final int slim_layout=0x7f0400c6;
    public static final int sticker_category_view=0x7f0400c7;
    public static final int sticker_item_view=0x7f0400c8;
    public static final int sticker_menu=0x7f0400c9;
    public static final int sub_bottom_panel=0x7f0400ca;
    public static final int sync_status_topbar=0x7f0400cb;
    public static final int text_append_edit_text=0x7f0400cc;
    public static final int text_append_editor=0x7f0400cd;
    public static final int text_append_editor_linear_menu=0x7f0400ce;
    public static final int text_list_item=0x7f0400cf;
    public static final int time_line_time_and_location=0x7f0400d0;
    public static final int trash=0x7f0400d1;
    public static final int trash_activity=0x7f0400d2;
    public static final int trash_grid_item=0x7f0400d3;
    public static final int video_editor_dialog_auto_trim_progress=0x7f0400d4;
    public static final int video_editor_effect_box=0x7f0400d5;
    public static final int video_editor_filter_divider=0x7f0400d6;
    public static final int video_editor_filter_download_item=0x7f0400d7;
    public static final int video_editor_filter_item=0x7f0400d8;
    public static final int video_editor_tab_item=0x7f0400d9;
    public static final int video_editor_text_download_item=0x7f0400da;
    public static final int video_editor_text_item=0x7f0400db;
    public static final int video_editor_trim_edit_menu=0x7f0400dc;
    public static final int video_editro_text_action_buttons=0x7f0400dd;
  }
  public static final class integer {
    public static final int __leak_canary_max_stored_leaks=0x7f0b0001;
    public static final int face_page_recommend_header_columns=0x7f0b000c;
    public static final int face_page_recommend_header_rows=0x7f0b000d;
    public static final int max_span_of_adjust_menu=0x7f0b001b;
    public static final int menu_slide_anim_duration=0x7f0b001a;
    public static final int orientaion_lock_anim_duration=0x7f0b0010;
    public static final int orientation_lock_click_anim_duration=0x7f0b0011;
    public static final int people_face_grid_view_columns=0x7f0b0008;
    public static final int people_face_grid_view_columns_land=0x7f0b0009;
    public static final int recommend_face_page_columns=0x7f0b000a;
    public static final int recommend_face_page_rows=0x7f0b000b;
    public static final int search_activity_transition_duration=0x7f0b0019;
    public static final int search_keyword_limit=0x7f0b0018;
    public static final int search_navigation_people_column_count=0x7f0b0014;
    public static final int search_navigation_people_item_count=0x7f0b0015;
    public static final int search_navigation_recommend_column_count=0x7f0b0012;
    public static final int search_navigation_recommend_item_count=0x7f0b0013;
    public static final int search_navigation_tag_row_count=0x7f0b0017;
    public static final int search_result_page_column_count=0x7f0b0016;
    public static final int share_grid_column_count=0x7f0b000e;
    public static final int share_grid_column_count_landscape=0x7f0b000f;
    public static final int thumbnail_columns=0x7f0b0002;
    public static final int thumbnail_columns_land=0x7f0b0003;
    public static final int thumbnail_recent_columns=0x7f0b0004;
    public static final int thumbnail_recent_columns_land=0x7f0b0005;
    public static final int thumbnail_screenshot_columns=0x7f0b0006;
    public static final int thumbnail_screenshot_columns_land=0x7f0b0007;
    public static final int video_editor_anim_duration=0x7f0b0000;
  }

    public static final class fraction {
    	public static final int private_entry_view_height_percent = 2131755008;
        public static final int private_entry_unlock_distance_percent = 2131755009;
    }

	public static final class drawable {
        public static final int __leak_canary_icon = 2130837504;
        public static final int __leak_canary_notification = 2130837505;
        public static final int __leak_canary_toast_background = 2130837506;
        public static final int action_bar_back_black_custom = 2130837507;
        public static final int action_bar_back_black_custom_normal = 2130837508;
        public static final int action_bar_back_black_custom_pressed = 2130837509;
        public static final int action_bar_back_search_normal_light = 2130837510;
        public static final int action_bar_back_search_pressed_light = 2130837511;
        public static final int action_bar_background = 2130837512;
        public static final int action_bar_search_back = 2130837513;
        public static final int action_bar_split_bg_expanded_dark = 2130837514;
        public static final int action_button_add_secret_dark = 2130837515;
        public static final int action_button_add_secret_disable_dark = 2130837516;
        public static final int action_button_add_secret_disable_light = 2130837517;
        public static final int action_button_add_secret_light = 2130837518;
        public static final int action_button_add_secret_normal_dark = 2130837519;
        public static final int action_button_add_secret_normal_light = 2130837520;
        public static final int action_button_add_secret_pressed_dark = 2130837521;
        public static final int action_button_add_secret_pressed_light = 2130837522;
        public static final int action_button_album_share_light = 2130837523;
        public static final int action_button_beautify_dark = 2130837524;
        public static final int action_button_beautify_disable_dark = 2130837525;
        public static final int action_button_beautify_disable_light = 2130837526;
        public static final int action_button_beautify_light = 2130837527;
        public static final int action_button_beautify_normal_dark = 2130837528;
        public static final int action_button_beautify_normal_light = 2130837529;
        public static final int action_button_beautify_pressed_dark = 2130837530;
        public static final int action_button_beautify_pressed_light = 2130837531;
        public static final int action_button_confirm_face_right_light = 2130837532;
        public static final int action_button_confirm_face_wrong_light = 2130837533;
        public static final int action_button_group_dark = 2130837534;
        public static final int action_button_group_disable_dark = 2130837535;
        public static final int action_button_group_disable_light = 2130837536;
        public static final int action_button_group_light = 2130837537;
        public static final int action_button_group_normal_dark = 2130837538;
        public static final int action_button_group_normal_light = 2130837539;
        public static final int action_button_group_pressed_dark = 2130837540;
        public static final int action_button_group_pressed_light = 2130837541;
        public static final int action_button_hide_disable_light = 2130837542;
        public static final int action_button_hide_light = 2130837543;
        public static final int action_button_hide_normal_light = 2130837544;
        public static final int action_button_hide_pressed_light = 2130837545;
        public static final int action_button_merge_face_disable_light = 2130837546;
        public static final int action_button_merge_face_light = 2130837547;
        public static final int action_button_merge_face_normal_light = 2130837548;
        public static final int action_button_merge_face_pressed_light = 2130837549;
        public static final int action_button_no_disable_light = 2130837550;
        public static final int action_button_no_normal_light = 2130837551;
        public static final int action_button_no_pressed_light = 2130837552;
        public static final int action_button_project_active_dark = 2130837553;
        public static final int action_button_project_active_normal_dark = 2130837554;
        public static final int action_button_project_active_pressed_dark = 2130837555;
        public static final int action_button_project_dark = 2130837556;
        public static final int action_button_project_normal_dark = 2130837557;
        public static final int action_button_project_pressed_dark = 2130837558;
        public static final int action_button_remove_face_disable_light = 2130837559;
        public static final int action_button_remove_face_light = 2130837560;
        public static final int action_button_remove_face_normal_light = 2130837561;
        public static final int action_button_remove_face_pressed_light = 2130837562;
        public static final int action_button_remove_photo = 2130837563;
        public static final int action_button_remove_photo_disable = 2130837564;
        public static final int action_button_remove_photo_normal = 2130837565;
        public static final int action_button_remove_photo_pressed = 2130837566;
        public static final int action_button_remove_secret_dark = 2130837567;
        public static final int action_button_remove_secret_disable_dark = 2130837568;
        public static final int action_button_remove_secret_disable_light = 2130837569;
        public static final int action_button_remove_secret_light = 2130837570;
        public static final int action_button_remove_secret_normal_dark = 2130837571;
        public static final int action_button_remove_secret_normal_light = 2130837572;
        public static final int action_button_remove_secret_pressed_dark = 2130837573;
        public static final int action_button_remove_secret_pressed_light = 2130837574;
        public static final int action_button_share_disable_light = 2130837575;
        public static final int action_button_share_normal_light = 2130837576;
        public static final int action_button_share_pressed_light = 2130837577;
        public static final int action_button_unhide_disable_light = 2130837578;
        public static final int action_button_unhide_light = 2130837579;
        public static final int action_button_unhide_normal_light = 2130837580;
        public static final int action_button_unhide_pressed_light = 2130837581;
        public static final int action_button_yes_disable_light = 2130837582;
        public static final int action_button_yes_normal_light = 2130837583;
        public static final int action_button_yes_pressed_light = 2130837584;
        public static final int add_sharer = 2130837585;
        public static final int adjust = 2130837586;
        public static final int album_new_fab_bg = 2130837587;
        public static final int album_page_empty_indicator = 2130837588;
        public static final int album_share_invitation_stat = 2130837589;
        public static final int angle_seekbar_indicator = 2130837590;
        public static final int arrow_right = 2130837591;
        public static final int auto_adjust = 2130837592;
        public static final int baby_album_add_sharer_big = 2130837593;
        public static final int baby_album_add_sharer_small = 2130837594;
        public static final int baby_album_sharer_default_big = 2130837595;
        public static final int baby_album_sharer_default_small = 2130837596;
        public static final int baby_album_sharer_invited_big = 2130837597;
        public static final int baby_album_sharer_invited_small = 2130837598;
        public static final int baby_default_icon = 2130837599;
        public static final int backup_icon_battery_low = 2130837600;
        public static final int backup_icon_cloud_storage_low = 2130837601;
        public static final int backup_icon_device_storage_low = 2130837602;
        public static final int backup_icon_net_error = 2130837603;
        public static final int backup_icon_sync_error = 2130837604;
        public static final int backup_icon_sync_setting_off = 2130837605;
        public static final int backup_icon_synced = 2130837606;
        public static final int backup_icon_syncing = 2130837607;
        public static final int backup_title_arrow = 2130837608;
        public static final int blur = 2130837609;
        public static final int blur_linear = 2130837610;
        public static final int blur_none = 2130837611;
        public static final int blur_radial = 2130837612;
        public static final int brightness = 2130837613;
        public static final int btn_bg_light = 2130837614;
        public static final int btn_bg_single_normal_light = 2130837615;
        public static final int btn_bg_single_pressed_light = 2130837616;
        public static final int btn_bg_warn_light = 2130837617;
        public static final int btn_bg_warn_single_disable_light = 2130837618;
        public static final int btn_bg_warn_single_normal_light = 2130837619;
        public static final int btn_bg_warn_single_pressed_light = 2130837620;
        public static final int button_group_bg_first_n = 2130837621;
        public static final int button_group_bg_first_p = 2130837622;
        public static final int button_group_bg_last_n = 2130837623;
        public static final int button_group_bg_last_p = 2130837624;
        public static final int button_group_first_bg_dark = 2130837625;
        public static final int button_group_last_bg_dark = 2130837626;
        public static final int checkable_grid_item_foreground = 2130837627;
        public static final int close_face_recommend_button = 2130837628;
        public static final int cloud = 2130837629;
        public static final int cloud_album_creator_mark = 2130837630;
        public static final int contrast = 2130837631;
        public static final int create_album = 2130837632;
        public static final int create_new_face = 2130837633;
        public static final int crop = 2130837634;
        public static final int crop_and_rotate = 2130837635;
        public static final int crop_mirror = 2130837636;
        public static final int crop_mirror_n = 2130837637;
        public static final int crop_mirror_p = 2130837638;
        public static final int crop_rotate = 2130837639;
        public static final int crop_rotate_n = 2130837640;
        public static final int crop_rotate_p = 2130837641;
        public static final int crop_window = 2130837642;
        public static final int custom_checkbox = 2130837643;
        public static final int custom_checkbox_normal = 2130837644;
        public static final int custom_checkbox_pressed = 2130837645;
        public static final int custom_list_item_background = 2130837646;
        public static final int decorate_line = 2130837647;
        public static final int defalut_face_album_cover = 2130837648;
        public static final int default_album_cover = 2130837649;
        public static final int default_face_album_cover = 2130837650;
        public static final int default_face_cover = 2130837651;
        public static final int default_video_ablum_cover = 2130837652;
        public static final int default_video_album_cover = 2130837653;
        public static final int delete_from_album_icon = 2130837654;
        public static final int delete_from_devices_icon = 2130837655;
        public static final int delete_from_web_icon = 2130837656;
        public static final int desc_divider = 2130837657;
        public static final int detail_location = 2130837658;
        public static final int dialog_bg_circular = 2130837659;
        public static final int dialog_bg_rectangle = 2130837660;
        public static final int discard = 2130837661;
        public static final int discard_n = 2130837662;
        public static final int discard_p = 2130837663;
        public static final int divider = 2130837664;
        public static final int doodle = 2130837665;
        public static final int doodle_brush = 2130837666;
        public static final int doodle_mark = 2130837667;
        public static final int doodle_mosaic = 2130837668;
        public static final int doodle_pen = 2130837669;
        public static final int doodle_pencil = 2130837670;
        public static final int doodle_redo = 2130837671;
        public static final int doodle_redo_d = 2130837672;
        public static final int doodle_redo_n = 2130837673;
        public static final int doodle_redo_p = 2130837674;
        public static final int doodle_undo = 2130837675;
        public static final int doodle_undo_d = 2130837676;
        public static final int doodle_undo_n = 2130837677;
        public static final int doodle_undo_p = 2130837678;
        public static final int dualcamera_3d_btn = 2130837679;
        public static final int dualcamera_fancycolor_btn = 2130837680;
        public static final int dualcamera_icon_3d_normal = 2130837681;
        public static final int dualcamera_icon_3d_pressed = 2130837682;
        public static final int dualcamera_icon_fancycolor_normal = 2130837683;
        public static final int dualcamera_icon_fancycolor_pressed = 2130837684;
        public static final int dualcamera_icon_refocus_normal = 2130837685;
        public static final int dualcamera_icon_refocus_pressed = 2130837686;
        public static final int dualcamera_refocus_btn = 2130837687;
        public static final int edit_text_search_input_bg_light = 2130837688;
        public static final int face_border = 2130837689;
        public static final int face_contact_btn = 2130837690;
        public static final int face_empty_image = 2130837691;
        public static final int face_new_name = 2130837692;
        public static final int face_page_background = 2130837693;
        public static final int face_page_divider = 2130837694;
        public static final int face_page_line = 2130837695;
        public static final int face_pick_from_contract = 2130837696;
        public static final int face_rename_confirm_button = 2130837697;
        public static final int face_rename_confirm_button_normal = 2130837698;
        public static final int face_rename_confirm_button_pressed = 2130837699;
        public static final int face_rename_edit_bg = 2130837700;
        public static final int face_tag = 2130837701;
        public static final int fast_scroll_thumb = 2130837702;
        public static final int fast_share_render_background = 2130837703;
        public static final int filter = 2130837704;
        public static final int filter_label_bg = 2130837962;
        public static final int first_delete_icon = 2130837705;
        public static final int go_contact_normal = 2130837706;

        public static final int go_contact_pressed = 2130837707;
        public static final int grid_item_checkbox = 2130837708;
        public static final int grid_item_checkbox_checked = 2130837709;
        public static final int grid_item_checkbox_normal = 2130837710;
        public static final int hidden_album_mask = 2130837711;
        public static final int higher_definition_bg = 2130837712;
        public static final int home_page_empty_indicator = 2130837713;
        public static final int home_page_topbar_single_bg = 2130837714;
        public static final int hybrid_action_bar_close = 2130837715;
        public static final int hybrid_action_bar_close_normal = 2130837716;
        public static final int hybrid_action_bar_close_pressed = 2130837717;
        public static final int hybrid_default_ptr_flip = 2130837718;
        public static final int hybrid_loading_list_empty = 2130837719;
        public static final int hybrid_loading_network_error = 2130837720;
        public static final int hybrid_loading_view_bg = 2130837721;
        public static final int hybrid_progress_determinate = 2130837722;
        public static final int hybrid_progressbar_determinate = 2130837723;
        public static final int ic_baby_album_sharer_effect = 2130837724;
        public static final int ic_baby_album_sharer_effect_p = 2130837725;
        public static final int ic_contact_photo_bg = 2130837726;
        public static final int ic_contact_photo_default = 2130837727;
        public static final int ic_contact_photo_effect = 2130837728;
        public static final int ic_contact_photo_effect_n = 2130837729;
        public static final int ic_contact_photo_effect_p = 2130837730;
        public static final int ic_contact_photo_fg = 2130837731;
        public static final int ic_contact_photo_mask = 2130837732;
        public static final int ic_control_play = 2130837733;
        public static final int ic_focus_failed = 2130837734;
        public static final int ic_focus_failed_cross = 2130837735;
        public static final int ic_focus_focused = 2130837736;
        public static final int ic_focus_focused_cross = 2130837737;
        public static final int ic_focus_focusing = 2130837738;
        public static final int ic_focus_focusing_cross = 2130837739;
        public static final int ic_gallery_play = 2130837740;
        public static final int ic_menu_save_holo_light = 2130837741;
        public static final int ic_pan_thumb = 2130837742;
        public static final int ic_recent = 2130837743;
        public static final int ic_share_qq = 2130837744;
        public static final int ic_share_wechat = 2130837745;
        public static final int ic_share_wechat_moments = 2130837746;
        public static final int ic_share_weibo = 2130837747;
        public static final int ignore_face = 2130837748;
        public static final int image_default_cover = 2130837749;
        public static final int indicator_container_bg = 2130837750;
        public static final int info_divider = 2130837751;
        public static final int initial_face_image = 2130837752;
        public static final int input_face_name_list_divider = 2130837753;
        public static final int list_item_btn_bg_light = 2130837754;
        public static final int list_item_btn_normal = 2130837755;

        public static final int list_item_btn_pressed = 2130837756;
        public static final int local_folder = 2130837757;
        public static final int long_screenshot_cut_corner = 2130837758;
        public static final int long_screenshot_cut_photo_border = 2130837759;
        public static final int long_screenshot_cut_photo_shadow = 2130837760;
        public static final int long_screenshot_cut_scissor = 2130837761;
        public static final int mosaic_normal = 2130837762;
        public static final int mosaic_triangle = 2130837763;
        public static final int mosaic_triangle_reverse = 2130837764;
        public static final int navigation_people_item_black_cover = 2130837765;
        public static final int navigation_recommend_item_bg = 2130837766;
        public static final int navigation_recommend_item_fg = 2130837767;
        public static final int navigation_tag_item_bg = 2130837768;
        public static final int no_more_recommends = 2130837769;
        public static final int orientation_locked = 2130837770;
        public static final int orientation_rotate_lock = 2130837771;
        public static final int orientation_unlock = 2130837772;
        public static final int people_album_bg = 2130837773;
        public static final int people_grid_item_checkbox = 2130837774;
        public static final int people_item_select = 2130837775;
        public static final int people_item_unselect = 2130837776;
        public static final int photo_bar_divider = 2130837777;
        public static final int photo_download_bg = 2130837778;
        public static final int photo_download_progress_bg = 2130837779;
        public static final int photo_download_progress_second = 2130837780;
        public static final int photo_status_sync_succ = 2130837781;
        public static final int photo_status_syncable = 2130837782;
        public static final int photo_status_unsyncable = 2130837783;
        public static final int private_lock_icon = 2130837784;
        public static final int project_slide_exit = 2130837785;
        public static final int projection_pause_normal = 2130837786;
        public static final int projection_pause_pressed = 2130837787;
        public static final int projection_play_normal = 2130837788;
        public static final int projection_play_pressed = 2130837789;
        public static final int projection_progress_bar = 2130837790;
        public static final int projection_seekbar_progress = 2130837791;
        public static final int projection_seekbar_thumb = 2130837792;
        public static final int projection_video_icon = 2130837793;
        public static final int projection_video_pause = 2130837794;
        public static final int projection_video_play = 2130837795;
        public static final int qr_error_bg = 2130837796;
        public static final int recommend_checkbox_confirm_right = 2130837797;
        public static final int recommend_checkbox_confirm_wrong = 2130837798;
        public static final int recommend_face_checkbox = 2130837799;
        public static final int result_tag_item_fg = 2130837800;
        public static final int right_arrow = 2130837801;
        public static final int right_arrow_pressed = 2130837802;
        public static final int saturation = 2130837803;
        public static final int save = 2130837804;
        public static final int save_n = 2130837805;
        public static final int save_p = 2130837806;
        public static final int search_banner_bg = 2130837807;
        public static final int search_bar_search_icon = 2130837808;
        public static final int search_big_btn_bg = 2130837809;
        public static final int search_card_item_bg = 2130837810;
        public static final int search_cloud_setting_bg = 2130837811;
        public static final int search_connection_error_icon = 2130837812;
        public static final int search_error_cloud = 2130837813;
        public static final int search_error_common = 2130837814;
        public static final int search_error_no_source = 2130837815;
        public static final int search_location_icon = 2130837816;
        public static final int search_people_more_icon = 2130837817;
        public static final int search_suggestion_icon_default = 2130837818;
        public static final int section_divider_bg_with_stroke = 2130837819;
        public static final int seekbar_bg = 2130837820;
        public static final int seekbar_progress = 2130837821;
        public static final int seekbar_progress_bg = 2130837822;
        public static final int seekbar_progress_mask = 2130837823;
        public static final int seekbar_thumb = 2130837824;
        public static final int seekbar_thumb_n = 2130837825;
        public static final int seekbar_thumb_p = 2130837826;
        public static final int seekbar_thumb_with_padding = 2130837827;
        public static final int seekbar_thumb_with_padding_n = 2130837828;
        public static final int seekbar_thumb_with_padding_p = 2130837829;
        public static final int select_all = 2130837830;
        public static final int select_all_button = 2130837831;
        public static final int select_all_pressed = 2130837832;
        public static final int selected_point = 2130837833;
        public static final int sharpen = 2130837834;
        public static final int slim_done_icon = 2130837835;
        public static final int sort_by_item_arrow_down = 2130837836;

        public static final int sort_by_item_arrow_down_normal = 2130837837;
        public static final int sort_by_item_arrow_down_pressed = 2130837838;
        public static final int sort_by_item_arrow_up = 2130837839;
        public static final int sort_by_item_arrow_up_normal = 2130837840;
        public static final int sort_by_item_arrow_up_pressed = 2130837841;
        public static final int sort_by_item_left_bg = 2130837842;
        public static final int sort_by_item_left_bg_normal = 2130837843;
        public static final int sort_by_item_left_bg_pressed = 2130837844;
        public static final int sort_by_item_middle_bg = 2130837845;
        public static final int sort_by_item_middle_bg_normal = 2130837846;
        public static final int sort_by_item_middle_bg_pressed = 2130837847;
        public static final int sort_by_item_right_bg = 2130837848;
        public static final int sort_by_item_right_bg_normal = 2130837849;
        public static final int sort_by_item_right_bg_pressed = 2130837850;
        public static final int sticker = 2130837851;
        public static final int sticker_delete = 2130837852;
        public static final int sticker_delete_n = 2130837853;
        public static final int sticker_delete_p = 2130837854;
        public static final int sticker_mirror = 2130837855;
        public static final int sticker_mirror_n = 2130837856;
	}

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
    public static final class anim {
        public static final int appear = 2131034112;
        public static final int disappear = 2131034113;
        public static final int menu_bar_slide_in_bottom = 2131034114;
        public static final int menu_bar_slide_out_bottom = 2131034115;
        public static final int orientation_lock_appear = 2131034116;
        public static final int orientation_lock_disappear = 2131034117;
        public static final int photo_status_sync_succ_disappear_anim = 2131034118;
        public static final int photo_status_syncing_rotate_anim = 2131034119;
        public static final int slide_in_up = 2131034120;
        public static final int slide_out_down = 2131034121;
        public static final int video_editor_anim_botom_in = 2131034122;
        public static final int video_editor_anim_botom_in_p = 2131034123;
        public static final int video_editor_anim_botom_out = 2131034124;
        public static final int video_editor_anim_left_in = 2131034125;
        public static final int video_editor_anim_left_in_p = 2131034126;
        public static final int video_editor_anim_left_out = 2131034127;
        public static final int video_editor_anim_left_out_p = 2131034128;
        public static final int video_editor_anim_right_in = 2131034129;
        public static final int video_editor_anim_right_in_p = 2131034130;
        public static final int video_editor_anim_right_out = 2131034131;
        public static final int video_editor_anim_right_out_p = 2131034132;
    }

    public static final class array {
        public static final int baby_sexy = 2131623936;
        public static final int baby_sexy_value = 2131623937;
        public static final int backup_pause_hours = 2131623942;
        public static final int owner_relation = 2131623938;
        public static final int owner_relation_value = 2131623939;
        public static final int relation_with_me = 2131623940;
        public static final int relation_with_me_value = 2131623941;
    }

    public static final class attr {
        public static final int aspectRatioX = 2130771970;
        public static final int aspectRatioY = 2130771971;
        public static final int backgroundColor = 2130772021;
        public static final int borderColor = 2130771998;
        public static final int borderOverlay = 2130772000;
        public static final int borderWidth = 2130771999;
        public static final int circle_radius = 2130772019;
        public static final int circle_spacing = 2130772018;
        public static final int clearColor = 2130771992;
        public static final int colorInterval = 2130772023;
        public static final int contentView = 2130772009;
        public static final int cornerMargin = 2130772039;
        public static final int cornerText = 2130772036;
        public static final int cornerTextColor = 2130772038;
        public static final int cornerTextSize = 2130772037;
        public static final int dragEnabled = 2130772013;
        public static final int fillColor = 2130772001;
        public static final int fixAspectRatio = 2130771969;
        public static final int fixLastItem = 2130772028;
        public static final int fixedSideSlipDis = 2130771997;
        public static final int foregroundColor = 2130772020;
        public static final int guidelines = 2130771968;
        public static final int heightSlipScale = 2130772005;
        public static final int icon = 2130772008;
        public static final int itemDisplayDuration = 2130772024;
        public static final int layoutManager = 2130772040;
        public static final int leftOffsetLimit = 2130772002;
        public static final int marginSlipScale = 2130772006;
        public static final int maxLines = 2130772027;
        public static final int ptrAdapterViewBackground = 2130771989;
        public static final int ptrAnimationStyle = 2130771984;
        public static final int ptrDrawable = 2130771978;
        public static final int ptrDrawableBottom = 2130771991;
        public static final int ptrDrawableEnd = 2130771980;
        public static final int ptrDrawableStart = 2130771979;
        public static final int ptrDrawableTop = 2130771990;
        public static final int ptrHeaderBackground = 2130771973;
        public static final int ptrHeaderSubTextColor = 2130771975;
        public static final int ptrHeaderTextAppearance = 2130771982;
        public static final int ptrHeaderTextColor = 2130771974;
        public static final int ptrListViewExtrasEnabled = 2130771986;
        public static final int ptrMaximumPullScroll = 2130771988;
        public static final int ptrMode = 2130771976;
        public static final int ptrOverScroll = 2130771981;
        public static final int ptrRefreshableViewBackground = 2130771972;
        public static final int ptrRotateDrawableWhilePulling = 2130771987;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130771985;
        public static final int ptrShowIndicator = 2130771977;
        public static final int ptrSubHeaderTextAppearance = 2130771983;
        public static final int reverseLayout = 2130772042;
        public static final int rightOffsetLimit = 2130772003;
        public static final int ringThickness = 2130772022;
        public static final int scrollDivider = 2130772012;
        public static final int scrollableView = 2130772011;
        public static final int selected_color = 2130772016;
        public static final int slipMode = 2130771994;
        public static final int slippedBackground = 2130771995;
        public static final int slippedWhenEnter = 2130771996;
        public static final int spanCount = 2130772041;
        public static final int stackFromEnd = 2130772043;
        public static final int strokeColor = 2130772014;
        public static final int strokeWidth = 2130772015;
        public static final int tagHorizontalMargin = 2130772025;
        public static final int tagVerticalMargin = 2130772026;
        public static final int targetView = 2130772010;
        public static final int title = 2130772007;
        public static final int tsdContentViewBackground = 2130772035;
        public static final int tsdDragEnabled = 2130772034;
        public static final int tsdPrimaryContentView = 2130772029;
        public static final int tsdScrollDivider = 2130772033;
        public static final int tsdScrollableView = 2130772032;
        public static final int tsdSecondaryContentView = 2130772030;
        public static final int tsdTargetView = 2130772031;
        public static final int unselected_color = 2130772017;
        public static final int whRatio = 2130771993;
        public static final int widthSlipScale = 2130772004;
    }

    public static final class bool {
        public static final int priority_storage = 2131689472;
        public static final int search_should_jump_when_single_suggestion = 2131689473;
    }

    public static final class color {
        public static final int action_bar_background = 2131230759;
        public static final int action_bar_title_text_color_dark = 2131230761;
        public static final int action_bar_title_text_color_light = 2131230760;
        public static final int album_detail_file_size_color = 2131230795;
        public static final int album_page_local_view_title_background = 2131230793;
        public static final int album_selector_dialog_secondary = 2131230814;
        public static final int album_selector_dialog_title = 2131230813;
        public static final int baby_album_action_bar_mask = 2131230820;
        public static final int backup_cloud_storage_progress_back = 2131230827;
        public static final int backup_cloud_storage_progress_fore = 2131230826;
        public static final int black_100_transparent = 2131230754;
        public static final int black_10_transparent = 2131230744;
        public static final int black_15_transparent = 2131230745;
        public static final int black_20_transparent = 2131230746;
        public static final int black_30_transparent = 2131230747;
        public static final int black_40_transparent = 2131230748;
        public static final int black_50_transparent = 2131230749;
        public static final int black_60_transparent = 2131230750;
        public static final int black_70_transparent = 2131230751;
        public static final int black_80_transparent = 2131230752;
        public static final int black_90_transparent = 2131230753;
        public static final int black_translucent = 2131230729;
        public static final int border = 2131230730;
        public static final int button_text_color_light = 2131230816;
        public static final int button_text_color_warning_light = 2131230819;
        public static final int corner = 2131230732;
        public static final int crop_view_foreground_mask = 2131230848;
        public static final int custom_list_divider_color = 2131230791;
        public static final int custom_list_item_pressed_color = 2131230792;
        public static final int custom_list_primary_color = 2131230788;
        public static final int custom_list_secondary_color = 2131230789;
        public static final int custom_list_value_color = 2131230790;
        public static final int default_highlight_color = 2131230846;
        public static final int default_linear_color = 2131230851;
        public static final int edit_text_color_light = 2131230778;
        public static final int empty_button_text_color = 2131230818;
        public static final int empty_text_color = 2131230817;
        public static final int fab_album_create = 2131230794;
        public static final int face_folder_item_primary = 2131230808;
        public static final int face_folder_item_secondary = 2131230809;
        public static final int face_page_background = 2131230803;
        public static final int face_page_divider_stroke = 2131230802;
        public static final int face_recommend_color = 2131230804;
        public static final int face_recommend_divider_color = 2131230805;
        public static final int first_delete_dialog_sub_title_color = 2131230811;
        public static final int first_delete_dialog_text_color = 2131230812;
        public static final int grid_item_foreground_checked = 2131230780;
        public static final int grid_item_foreground_normal = 2131230781;
        public static final int guideline = 2131230731;
        public static final int highlighted_text = 2131230764;
        public static final int highlighted_text_color = 2131230852;
        public static final int hint_edit_text_color_light = 2131230779;
        public static final int image_default_cover_color = 2131230734;
        public static final int image_pressed_color = 2131230758;
        public static final int image_stroke_color = 2131230757;
        public static final int info_highlight_color = 2131230769;
        public static final int info_subtitle_color = 2131230768;
        public static final int info_tip_color = 2131230766;
        public static final int info_title_color = 2131230767;
        public static final int input_face_name_contact_header_color = 2131230844;
        public static final int list_group_header_black = 2131230786;
        public static final int list_group_header_dark_gray = 2131230787;
        public static final int list_group_header_light = 2131230785;
        public static final int list_secondary_text_color_disable_light = 2131230775;
        public static final int list_secondary_text_color_normal_light = 2131230776;
        public static final int list_secondary_text_color_pressed_light = 2131230777;
        public static final int list_secondary_text_light = 2131230853;
        public static final int list_text_color_disable_light = 2131230772;
        public static final int list_text_color_normal_light = 2131230773;
        public static final int list_text_color_pressed_light = 2131230774;
        public static final int list_text_light = 2131230854;
        public static final int normal_text = 2131230765;
        public static final int pager_indicator_selected = 2131230806;
        public static final int pager_indicator_unselected = 2131230807;
        public static final int partner_label_text_color = 2131230847;
        public static final int people_footer_divider_color = 2131230845;
        public static final int people_text_color_100 = 2131230841;
        public static final int people_text_color_60 = 2131230843;
        public static final int people_text_color_80 = 2131230842;
        public static final int remove_recommend_header_dialog_button = 2131230810;
        public static final int search_nav_recommend_item_bg = 2131230835;
        public static final int search_nav_recommend_item_fg_pressed = 2131230836;
        public static final int search_nav_recommend_item_stroke = 2131230834;
        public static final int search_nav_tag_item_bg = 2131230838;
        public static final int search_nav_tag_item_bg_pressed = 2131230839;
        public static final int search_nav_tag_item_stroke = 2131230837;
        public static final int search_page_bg = 2131230830;
        public static final int search_secondary_text_color = 2131230833;
        public static final int search_section_divider_color = 2131230831;
        public static final int search_section_divider_line_color = 2131230832;
        public static final int section_divider_gray = 2131230797;
        public static final int section_divider_stroke = 2131230799;
        public static final int share_album_public_descript_detail = 2131230771;
        public static final int share_album_public_descript_title = 2131230770;
        public static final int share_album_qr_code_background = 2131230815;
        public static final int space_progress_back = 2131230829;
        public static final int space_progress_back_warn = 2131230840;
        public static final int space_progress_fore = 2131230828;
        public static final int status_ok_color = 2131230824;
        public static final int status_warning_color = 2131230825;
        public static final int sticky_header_default = 2131230796;
        public static final int surrounding_area = 2131230733;
        public static final int sync_status_highlight_bg_color = 2131230784;
        public static final int sync_status_highlight_text_color_light = 2131230782;
        public static final int sync_status_normal_text_color_light = 2131230783;
        public static final int tab_text_color_focused = 2131230763;
        public static final int tab_text_color_unfocused = 2131230762;
        public static final int text_append_edit_text_bg = 2131230849;
        public static final int text_append_edit_text_content_color = 2131230850;
        public static final int text_blue = 2131230756;
        public static final int thumb_stroke_light_gray = 2131230800;
        public static final int title_confirm_button_background = 2131230823;
        public static final int title_divider_color = 2131230822;
        public static final int title_stroke_color = 2131230821;
        public static final int top_bar_background = 2131230798;
        public static final int top_bar_divider = 2131230801;
        public static final int transparent = 2131230755;
        public static final int video_deitor_selected_color = 2131230720;
        public static final int video_editor_black_50_transparent = 2131230725;
        public static final int video_editor_black_55_transparent = 2131230726;
        public static final int video_editor_transparent = 2131230727;
        public static final int video_editor_white_100_transparent = 2131230724;
        public static final int video_editor_white_20_transparent = 2131230721;
        public static final int video_editor_white_40_transparent = 2131230722;
        public static final int video_editor_white_80_transparent = 2131230723;
        public static final int white_100_transparent = 2131230743;
        public static final int white_20_transparent = 2131230735;
        public static final int white_30_transparent = 2131230736;
        public static final int white_40_transparent = 2131230737;
        public static final int white_50_transparent = 2131230738;
        public static final int white_60_transparent = 2131230739;
        public static final int white_70_transparent = 2131230740;
        public static final int white_80_transparent = 2131230741;
        public static final int white_90_transparent = 2131230742;
        public static final int white_translucent = 2131230728;
    }
}
