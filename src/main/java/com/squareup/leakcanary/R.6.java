package com.squareup.leakcanary;

// Resource-identifier class R. It holds the nested id class, whose integer constants name view and menu resources.
public final class R {

  public static final class id {

    public static final int __leak_canary_action;

    public static final int __leak_canary_display_leak_failure;

    public static final int __leak_canary_display_leak_list;

    public static final int __leak_canary_row_connector;

    public static final int __leak_canary_row_more;

    public static final int __leak_canary_row_text;

    public static final int __leak_canary_row_time;

    public static final int action_add_cloud = 0x7f0a01d5;

    public static final int action_add_secret = 0x7f0a01cb;

    public static final int action_back = 0x7f0a0150;

    public static final int action_bar_back = 0x7f0a00ac;

    public static final int action_change_mode_to_face = 0x7f0a01c6;

    public static final int action_change_mode_to_photo = 0x7f0a01c7;

    public static final int action_delete = 0x7f0a01cd;

    public static final int action_details = 0x7f0a01db;

    public static final int action_download_original = 0x7f0a01da;

    public static final int action_edit = 0x7f0a01d2;

    public static final int action_ignore = 0x7f0a01c9;

    public static final int action_ignore_face_album = 0x7f0a01d0;

    public static final int action_merge_face_album = 0x7f0a01cf;

    public static final int action_merge_to = 0x7f0a01c8;

    public static final int action_play_slideshow = 0x7f0a01d9;

    public static final int action_projection = 0x7f0a0152;

    public static final int action_remove_from_face_album = 0x7f0a01ca;

    public static final int action_remove_secret = 0x7f0a01d6;

    public static final int action_save = 0x7f0a01d3;

    public static final int action_send = 0x7f0a01cc;

    public static final int action_set_contact_photo = 0x7f0a01d8;

    public static final int action_set_group = 0x7f0a01d1;

    public static final int action_set_wallpaper = 0x7f0a01d7;

    public static final int action_show_on_map = 0x7f0a01d4;

    public static final int add_secret = 0x7f0a01ce;

    public static final int add_to_album = 0x7f0a01aa;

    public static final int age = 0x7f0a0070;

    public static final int age_current = 0x7f0a0077;

    public static final int alarm_bar = 0x7f0a00fb;

    public static final int album_auto_upload_info = 0x7f0a005f;

    public static final int album_cover = 0x7f0a0051;

    public static final int album_cover_container = 0x7f0a005c;

    public static final int album_cover_first = 0x7f0a0057;

    public static final int album_cover_fourth = 0x7f0a005a;

    public static final int album_cover_second = 0x7f0a0058;

    public static final int album_cover_third = 0x7f0a0059;

    public static final int album_detail = 0x7f0a003e;

    public static final int album_force_top_info = 0x7f0a0055;

    public static final int album_from = 0x7f0a016a;

    public static final int album_indicator = 0x7f0a005d;

    public static final int album_list = 0x7f0a004d;

    public static final int album_local_page = 0x7f0a004b;

    public static final int album_name = 0x7f0a0053;

    public static final int album_name_and_select_container = 0x7f0a0167;

    public static final int album_photo_count = 0x7f0a0052;

    public static final int album_photo_count_and_size = 0x7f0a0068;

    public static final int album_recent = 0x7f0a015a;

    public static final int album_share_info = 0x7f0a0054;

    public static final int album_video_indicator = 0x7f0a005e;

    public static final int alertTitle = 0x7f0a011e;

    public static final int all_photos_header = 0x7f0a00c9;

    public static final int append_summary = 0x7f0a00b4;

    public static final int append_title = 0x7f0a00b1;

    public static final int apply = 0x7f0a0089;

    public static final int arrow_right = 0x7f0a00b6;

    public static final int autoCompleteTextView = 0x7f0a00fd;

    public static final int baby_album_detail = 0x7f0a006f;

    public static final int baby_album_name = 0x7f0a0088;

    public static final int baby_page_title = 0x7f0a0079;

    public static final int baby_photo = 0x7f0a007e;

    public static final int back = 0x7f0a0173;

    public static final int background = 0x7f0a0072;

    public static final int background_mask = 0x7f0a0073;

    public static final int backup_bar = 0x7f0a008c;

    public static final int backup_detail = 0x7f0a008d;

    public static final int banner_search_bar = 0x7f0a004c;

    public static final int banner_search_view = 0x7f0a0097;

    public static final int banner_view = 0x7f0a0099;

    public static final int both = 0x7f0a000d;

    public static final int bottom = 0x7f0a0015;

    public static final int bottom_panel = 0x7f0a00ec;

    public static final int btn = 0x7f0a0095;

    public static final int button = 0x7f0a00f3;

    public static final int button1 = 0x7f0a0122;

    public static final int buttonGroup = 0x7f0a0121;

    public static final int cancel = 0x7f0a00b8;

    public static final int category_navi = 0x7f0a0192;

    public static final int check_box = 0x7f0a0069;

    public static final int check_layout = 0x7f0a0112;

    public static final int check_origin = 0x7f0a0114;

    public static final int check_origin_layout = 0x7f0a0113;

    public static final int check_origin_text = 0x7f0a0115;

    public static final int check_render = 0x7f0a0116;

    public static final int check_select = 0x7f0a0118;

    public static final int checkbox = 0x7f0a0110;

    public static final int child_container = 0x7f0a0021;

    public static final int choice_mode_title = 0x7f0a0148;

    public static final int chooser_icon = 0x7f0a009a;

    public static final int chooser_pager = 0x7f0a009d;

    public static final int chooser_text = 0x7f0a009b;

    public static final int click_view = 0x7f0a00bf;

    public static final int close = 0x7f0a00ef;

    public static final int cloud_guide_auto_backup_fragment = 0x7f0a009f;

    public static final int cloud_guide_welcome_fragment = 0x7f0a00a4;

    public static final int cloud_space = 0x7f0a00ae;

    public static final int confirm_recommend = 0x7f0a00d5;

    public static final int container = 0x7f0a00f0;

    public static final int content = 0x7f0a006b;

    public static final int content_container = 0x7f0a010a;

    public static final int count = 0x7f0a0065;

    public static final int cover = 0x7f0a0063;

    public static final int create_album = 0x7f0a0050;

    public static final int crop_view = 0x7f0a00b7;

    public static final int custom_dialog_content = 0x7f0a008a;

    public static final int data_view = 0x7f0a010b;

    public static final int datetime = 0x7f0a0042;

    public static final int datetime_container = 0x7f0a0041;

    public static final int datetime_sort_arrow = 0x7f0a0043;

    public static final int delete = 0x7f0a01ab;

    public static final int delete_from_devices = 0x7f0a00da;

    public static final int delete_from_homepage_album = 0x7f0a00dc;

    public static final int delete_from_web = 0x7f0a00db;

    public static final int delete_local_thumbnail = 0x7f0a01a9;

    public static final int delete_sub_title = 0x7f0a00d9;

    public static final int delete_tip_icon = 0x7f0a00d7;

    public static final int delete_title = 0x7f0a00d8;

    public static final int descript_detail = 0x7f0a0185;

    public static final int descript_title = 0x7f0a0184;

    public static final int detail_container = 0x7f0a011c;

    public static final int direction = 0x7f0a003f;

    public static final int dirty_container = 0x7f0a008f;

    public static final int dirty_count_num = 0x7f0a0091;

    public static final int dirty_count_tip = 0x7f0a0090;

    public static final int disable_auto_upload = 0x7f0a01bf;

    public static final int disable_show_in_photos_tab = 0x7f0a01bd;

    public static final int disabled = 0x7f0a000a;

    public static final int discard = 0x7f0a00ff;

    public static final int displayer = 0x7f0a00e0;

    public static final int divider = 0x7f0a0086;

    public static final int do_select = 0x7f0a0169;

    public static final int do_select_container = 0x7f0a0168;

    public static final int doodle_redo = 0x7f0a00c3;

    public static final int doodle_undo = 0x7f0a00c2;

    public static final int download_progress = 0x7f0a014b;

    public static final int drawer = 0x7f0a003b;

    public static final int dualcamera_enter = 0x7f0a014a;

    public static final int editor_panel = 0x7f0a00e9;

    public static final int empty_indicator = 0x7f0a004e;

    public static final int empty_text = 0x7f0a004f;

    public static final int empty_view = 0x7f0a010d;

    public static final int enable_auto_upload = 0x7f0a01be;

    public static final int enable_service_button = 0x7f0a009e;

    public static final int enable_show_in_photos_tab = 0x7f0a01bc;

    public static final int error_view_container = 0x7f0a00f2;

    public static final int exit_share = 0x7f0a018b;

    public static final int export = 0x7f0a00e6;

    public static final int extra_content = 0x7f0a00e1;

    public static final int face = 0x7f0a0075;

    public static final int faceFragment = 0x7f0a00c8;

    public static final int face_all = 0x7f0a0074;

    public static final int face_check = 0x7f0a016e;

    public static final int face_circle_overlay = 0x7f0a0076;

    public static final int face_container = 0x7f0a012b;

    public static final int face_cover = 0x7f0a00cb;

    public static final int face_cover_header = 0x7f0a00ca;

    public static final int face_detecting_view = 0x7f0a0127;

    public static final int face_empty_view = 0x7f0a0129;

    public static final int face_enabling_layout = 0x7f0a0125;

    public static final int face_group = 0x7f0a0170;

    public static final int face_header_item = 0x7f0a006c;

    public static final int face_info = 0x7f0a0022;

    public static final int face_initial_layout = 0x7f0a0124;

    public static final int face_name = 0x7f0a00cc;

    public static final int face_name_edit = 0x7f0a00ce;

    public static final int face_pending_enable_view = 0x7f0a0126;

    public static final int face_queuing_layout = 0x7f0a0128;

    public static final int face_recommend = 0x7f0a00d0;

    public static final int face_recommend_group = 0x7f0a00d4;

    public static final int face_recommend_group_number = 0x7f0a00d2;

    public static final int face_recommend_hidden = 0x7f0a00d3;

    public static final int fake_bottom = 0x7f0a0177;

    public static final int fancycolor_enter = 0x7f0a0023;

    public static final int father_grid = 0x7f0a0084;

    public static final int file_count = 0x7f0a016c;

    public static final int file_info_item = 0x7f0a0131;

    public static final int file_info_layout = 0x7f0a0087;

    public static final int file_info_subtitle = 0x7f0a0135;

    public static final int file_info_title = 0x7f0a0133;

    public static final int file_size = 0x7f0a004a;

    public static final int finish_fill_baby = 0x7f0a007d;

    public static final int fix_button = 0x7f0a0176;

    public static final int fl_inner = 0x7f0a00f4;

    public static final int flip = 0x7f0a0012;

    public static final int folder_cover = 0x7f0a00c4;

    public static final int folder_name = 0x7f0a00c5;

    public static final int force_top = 0x7f0a01b6;

    public static final int freeview_enter = 0x7f0a0025;

    public static final int gallery_setting_root = 0x7f0a006a;

    public static final int gallery_settings_fragment = 0x7f0a00ed;

    public static final int gif_icon = 0x7f0a014e;

    public static final int go_to_setting = 0x7f0a007c;

    public static final int goto_pick_background = 0x7f0a006e;

    public static final int goto_pick_header_background_mask = 0x7f0a006d;

    public static final int grid = 0x7f0a003d;

    public static final int grid_header = 0x7f0a0040;

    public static final int groupName = 0x7f0a012a;

    public static final int group_divider = 0x7f0a00d1;

    public static final int group_tip = 0x7f0a0056;

    public static final int hd_text_view = 0x7f0a0146;

    public static final int header_background = 0x7f0a0071;

    public static final int hidden_album_mask = 0x7f0a0060;

    public static final int hide = 0x7f0a01c0;

    public static final int hint_text = 0x7f0a0175;

    public static final int home_arrow = 0x7f0a007a;

    public static final int home_text = 0x7f0a007b;

    public static final int hybrid_fragment = 0x7f0a00f1;

    public static final int hybrid_view = 0x7f0a00f9;

    public static final int ic_effect = 0x7f0a0082;

    public static final int icon = 0x7f0a0080;

    public static final int image = 0x7f0a00d6;

    public static final int img = 0x7f0a0102;

    public static final int indicator_container = 0x7f0a0107;

    public static final int info_view = 0x7f0a010c;

    public static final int initial_face_button = 0x7f0a012c;

    public static final int input_face_name_fragment = 0x7f0a00fc;

    public static final int introduce = 0x7f0a00a2;

    public static final int introduce_layout = 0x7f0a00a0;

    public static final int invite_tip = 0x7f0a008b;

    public static final int item_container = 0x7f0a008e;

    public static final int item_touch_helper_previous_elevation = 0x7f0a0030;

    public static final int iv_pause = 0x7f0a0162;

    public static final int label = 0x7f0a0103;

    public static final int label_view = 0x7f0a010f;

    public static final int layout_control = 0x7f0a0161;

    public static final int layout_quit = 0x7f0a015f;

    public static final int layout_video_control = 0x7f0a015e;

    public static final int linear_menu = 0x7f0a00c1;

    public static final int list = 0x7f0a00ad;

    public static final int list_divider = 0x7f0a00fe;

    public static final int ll_storage = 0x7f0a00a7;

    public static final int loading_bar = 0x7f0a0181;

    public static final int loading_progress = 0x7f0a014f;

    public static final int loading_text = 0x7f0a0180;

    public static final int loading_view = 0x7f0a00fa;

    public static final int location = 0x7f0a0198;

    public static final int location_icon = 0x7f0a010e;

    public static final int location_item = 0x7f0a013e;

    public static final int location_title = 0x7f0a0140;

    public static final int main_menu_panel = 0x7f0a00eb;

    public static final int manualOnly = 0x7f0a000e;

    public static final int mark = 0x7f0a0081;

    public static final int mask = 0x7f0a0105;

    public static final int menu_add_photos = 0x7f0a01ac;

    public static final int menu_baby_info = 0x7f0a01c5;

    public static final int menu_delete_local = 0x7f0a01b4;

    public static final int menu_disable_auto_upload = 0x7f0a01b2;

    public static final int menu_enable_auto_upload = 0x7f0a01b1;

    public static final int menu_move_to_other_albums = 0x7f0a01ae;

    public static final int menu_new_album = 0x7f0a01c2;

    public static final int menu_not_show_in_photos_tab = 0x7f0a01b0;

    public static final int menu_remove_from_other_albums = 0x7f0a01ad;

    public static final int menu_rename = 0x7f0a01b5;

    public static final int menu_send_shortcut = 0x7f0a01c3;

    public static final int menu_set_as_baby_lock_wallpaper = 0x7f0a01c4;

    public static final int menu_settings = 0x7f0a0027;

    public static final int menu_share = 0x7f0a01b3;

    public static final int menu_show_in_photos_tab = 0x7f0a01af;

    public static final int menu_show_local_only = 0x7f0a0026;

    public static final int message = 0x7f0a0067;

    public static final int micro_thumb = 0x7f0a0104;

    public static final int mirror = 0x7f0a00bb;

    public static final int more = 0x7f0a0038;

    public static final int more_album_hint = 0x7f0a005b;

    public static final int mother_grid = 0x7f0a0085;

    public static final int move_to_other_albums = 0x7f0a01bb;

    public static final int msg = 0x7f0a007f;

    public static final int msglist_more_head = 0x7f0a0061;

    public static final int name = 0x7f0a0045;

    public static final int name_container = 0x7f0a0044;

    public static final int name_sort_arrow = 0x7f0a0046;

    public static final int negative_btn = 0x7f0a00dd;

    public static final int next = 0x7f0a00a3;

    public static final int none = 0x7f0a0013;

    public static final int normal_view = 0x7f0a016f;

    public static final int not_toast_again = 0x7f0a0111;

    public static final int off = 0x7f0a0007;

    public static final int ok = 0x7f0a00b9;

    public static final int on = 0x7f0a0009;

    public static final int onTouch = 0x7f0a0008;

    public static final int orientation_lock = 0x7f0a0149;

    public static final int origin_action_area = 0x7f0a0119;

    public static final int pager = 0x7f0a011f;

    public static final int pager_index = 0x7f0a0120;

    public static final int pager_point_layout = 0x7f0a009c;

    public static final int panel_bar = 0x7f0a00ee;

    public static final int params_item = 0x7f0a0136;

    public static final int params_subtitle = 0x7f0a0139;

    public static final int params_thirdtitle = 0x7f0a013a;

    public static final int params_title = 0x7f0a0138;

    public static final int partner_panel = 0x7f0a00e8;

    public static final int path_item = 0x7f0a013b;

    public static final int path_title = 0x7f0a013d;

    public static final int people_page = 0x7f0a0123;

    public static final int photo_count = 0x7f0a00cd;

    public static final int photo_detail = 0x7f0a0144;

    public static final int photo_pager = 0x7f0a0020;

    public static final int photoview = 0x7f0a014d;

    public static final int photoview_layout = 0x7f0a0156;

    public static final int pick_num_indicator = 0x7f0a0106;

    public static final int picker_title = 0x7f0a0159;

    public static final int picture = 0x7f0a018e;

    public static final int playButton = 0x7f0a00e5;

    public static final int play_in_other_device_imageview = 0x7f0a0160;

    public static final int positive_btn = 0x7f0a00de;

    public static final int primary_text = 0x7f0a018f;

    public static final int private_view = 0x7f0a0062;

    public static final int progress = 0x7f0a0092;

    public static final int progress_bar = 0x7f0a0145;

    public static final int progress_layout = 0x7f0a0191;

    public static final int progress_text = 0x7f0a014c;

    public static final int progress_view = 0x7f0a015b;

    public static final int project_slide_exit = 0x7f0a015d;

    public static final int project_slide_title = 0x7f0a015c;

    public static final int publishing_progress = 0x7f0a0183;

    public static final int pullDownFromTop = 0x7f0a000f;

    public static final int pullFromEnd = 0x7f0a000c;

    public static final int pullFromStart = 0x7f0a000b;

    public static final int pullUpFromBottom = 0x7f0a0010;

    public static final int pull_to_refresh_image = 0x7f0a00f5;

    public static final int pull_to_refresh_progress = 0x7f0a00f6;

    public static final int pull_to_refresh_sub_text = 0x7f0a00f8;

    public static final int pull_to_refresh_text = 0x7f0a00f7;

    public static final int qr_code_content = 0x7f0a0186;

    public static final int qr_code_error = 0x7f0a0187;

    public static final int qr_code_image = 0x7f0a018a;

    public static final int qr_code_requesting = 0x7f0a0189;

    public static final int recent_icon_layout = 0x7f0a0166;

    public static final int recommend_face_cover = 0x7f0a016d;

    public static final int recommend_face_fragment = 0x7f0a0172;

    public static final int recommend_face_group_header = 0x7f0a00cf;

    public static final int recommend_face_page_empty_view = 0x7f0a0171;

    public static final int recommend_face_photo_to_this_album = 0x7f0a0078;

    public static final int recycler_menu = 0x7f0a003a;

    public static final int refocus_enter = 0x7f0a0024;

    public static final int remove_from_other_albums = 0x7f0a01ba;

    public static final int remove_secret = 0x7f0a01dc;

    public static final int rename = 0x7f0a01b8;

    public static final int render_action_area = 0x7f0a011a;

    public static final int result_view = 0x7f0a0178;

    public static final int retry_btn = 0x7f0a0188;

    public static final int retry_button = 0x7f0a0182;

    public static final int right_arrow = 0x7f0a011d;

    public static final int rotate = 0x7f0a0011;

    public static final int save = 0x7f0a0101;

    public static final int sb_seek = 0x7f0a0165;

    public static final int screenshot_package_info = 0x7f0a0141;

    public static final int screenshot_package_name = 0x7f0a0143;

    public static final int search_btn = 0x7f0a0098;

    public static final int search_btn_cancel = 0x7f0a017b;

    public static final int search_fragment = 0x7f0a0174;

    public static final int search_view_container = 0x7f0a0096;

    public static final int search_view_input = 0x7f0a017a;

    public static final int secondary_text = 0x7f0a0190;

    public static final int see_more_people_text = 0x7f0a017c;

    public static final int see_more_recommend_face = 0x7f0a017e;

    public static final int see_more_recommend_face_container = 0x7f0a017d;

    public static final int seekbar = 0x7f0a00ba;

    public static final int select_action_area = 0x7f0a011b;

    public static final int select_mode_button1 = 0x7f0a00bc;

    public static final int select_mode_button2 = 0x7f0a00be;

    public static final int select_mode_title = 0x7f0a00bd;

    public static final int selection_container = 0x7f0a0158;

    public static final int share = 0x7f0a01b9;

    public static final int share_button = 0x7f0a00c7;

    public static final int share_container = 0x7f0a00c6;

    public static final int size = 0x7f0a0048;

    public static final int size_container = 0x7f0a0047;

    public static final int size_sort_arrow = 0x7f0a0049;

    public static final int slide = 0x7f0a018c;

    public static final int slim_fragment = 0x7f0a018d;

    public static final int slip_layout = 0x7f0a0147;

    public static final int sortby_header = 0x7f0a003c;

    public static final int status_wrapper = 0x7f0a017f;

    public static final int storage_detail = 0x7f0a00a9;

    public static final int storage_frame = 0x7f0a00a5;

    public static final int storage_subtitle = 0x7f0a00ab;

    public static final int storage_title = 0x7f0a00aa;

    public static final int sub_bottom_menu = 0x7f0a0194;

    public static final int sub_bottom_panel = 0x7f0a0193;

    public static final int sub_title = 0x7f0a0179;

    public static final int sub_top_menu = 0x7f0a0100;

    public static final int subtitle = 0x7f0a00c0;

    public static final int summary = 0x7f0a0094;

    public static final int summary_container = 0x7f0a00b2;

    public static final int summary_divider = 0x7f0a00b3;

    public static final int sync_indicator = 0x7f0a0109;

    public static final int tag_animator = 0x7f0a001e;

    public static final int tag_cloud_image_holder = 0x7f0a0018;

    public static final int tag_cloud_image_uri = 0x7f0a0019;

    public static final int tag_editor_adjust = 0x7f0a002e;

    public static final int tag_editor_aspect_ratio = 0x7f0a002a;

    public static final int tag_editor_brush_type = 0x7f0a002b;

    public static final int tag_editor_filter = 0x7f0a002d;

    public static final int tag_editor_menu_item = 0x7f0a002f;

    public static final int tag_editor_mosaic_shader = 0x7f0a002c;

    public static final int tag_editor_type = 0x7f0a0029;

    public static final int tag_icon_loader_holder = 0x7f0a001a;

    public static final int tag_item_position = 0x7f0a0017;

    public static final int tag_matrix = 0x7f0a001b;

    public static final int tag_pick_position = 0x7f0a001c;

    public static final int tag_scale_factor = 0x7f0a001d;

    public static final int tag_target_scale = 0x7f0a001f;

    public static final int tag_view_type = 0x7f0a0016;

    public static final int text = 0x7f0a0083;

    public static final int text_append_edit_text = 0x7f0a0196;

    public static final int text_append_edit_text_delete = 0x7f0a0197;

    public static final int text_append_edit_text_submit = 0x7f0a0195;

    public static final int text_container = 0x7f0a0093;

    public static final int thumbnail = 0x7f0a00e2;

    public static final int time_and_file_count_container = 0x7f0a016b;

    public static final int time_item = 0x7f0a012d;

    public static final int time_subtitle = 0x7f0a0130;

    public static final int time_title = 0x7f0a012f;

    public static final int tip_capture_location = 0x7f0a013f;

    public static final int tip_capture_params = 0x7f0a0137;

    public static final int tip_capture_time = 0x7f0a012e;

    public static final int tip_file_info = 0x7f0a0132;

    public static final int tip_no_download = 0x7f0a0134;

    public static final int tip_path = 0x7f0a013c;

    public static final int tip_screenshot_package_info = 0x7f0a0142;

    public static final int title = 0x7f0a0064;

    public static final int title_container = 0x7f0a00af;

    public static final int title_divider = 0x7f0a00b0;

    public static final int top = 0x7f0a0014;

    public static final int top_bar_authoricon = 0x7f0a0151;

    public static final int top_bar_location = 0x7f0a0155;

    public static final int top_bar_subtitle = 0x7f0a0154;

    public static final int top_bar_title = 0x7f0a0153;

    public static final int top_panel = 0x7f0a00ea;

    public static final int trash_bin = 0x7f0a0028;

    public static final int trash_fragment = 0x7f0a019a;

    public static final int trash_grid = 0x7f0a0199;

    public static final int tv_cur_time = 0x7f0a0163;

    public static final int tv_duration = 0x7f0a0164;

    public static final int type = 0x7f0a0066;

    public static final int type_indicator = 0x7f0a0108;

    public static final int unforce_top = 0x7f0a01b7;

    public static final int unhide = 0x7f0a01c1;

    public static final int used_percent = 0x7f0a00a8;

    public static final int used_progress = 0x7f0a00a6;

    public static final int value = 0x7f0a00b5;

    public static final int video_editor_activity_root = 0x7f0a0039;

    public static final int video_editor_audio = 0x7f0a0002;

    public static final int video_editor_btn_auto_trim = 0x7f0a00e3;

    public static final int video_editor_btn_cancel = 0x7f0a01a1;

    public static final int video_editor_btn_ok = 0x7f0a01a3;

    public static final int video_editor_content = 0x7f0a01a2;

    public static final int video_editor_download_icon = 0x7f0a01a4;

    public static final int video_editor_effect_action_bar = 0x7f0a01a0;

    public static final int video_editor_effect_box_container = 0x7f0a00e7;

    public static final int video_editor_effect_menu_bar = 0x7f0a019e;

    public static final int video_editor_effect_tab = 0x7f0a019f;

    public static final int video_editor_filter = 0x7f0a0003;

    public static final int video_editor_itemIndex = 0x7f0a0001;

    public static final int video_editor_more = 0x7f0a0006;

    public static final int video_editor_progress_dialog_cancel_button = 0x7f0a019d;

    public static final int video_editor_progress_dialog_msg_textview = 0x7f0a019c;

    public static final int video_editor_progress_dialog_progressbar = 0x7f0a019b;

    public static final int video_editor_text = 0x7f0a0004;

    public static final int video_editor_text_edit_input_edit_text = 0x7f0a00e4;

    public static final int video_editor_text_end = 0x7f0a01a8;

    public static final int video_editor_text_image = 0x7f0a01a5;

    public static final int video_editor_text_start = 0x7f0a01a7;

    public static final int video_editor_trim = 0x7f0a0005;

    public static final int video_editor_trim_range_seek_bar = 0x7f0a01a6;

    public static final int video_editor_viewHolder = 0x7f0a0000;

    public static final int video_icon = 0x7f0a0157;

    public static final int video_small_icon_duration = 0x7f0a0117;

    public static final int welcome_text = 0x7f0a00a1;

    // The leak canary ids are assigned at class initialization, so they are not compile-time constants.
    static {
      __leak_canary_action = 0x7f0a0033;
      __leak_canary_display_leak_failure = 0x7f0a0032;
      __leak_canary_display_leak_list = 0x7f0a0031;
      __leak_canary_row_connector = 0x7f0a0036;
      __leak_canary_row_more = 0x7f0a0037;
      __leak_canary_row_text = 0x7f0a0034;
      __leak_canary_row_time = 0x7f0a0035;
    }
  }
}
