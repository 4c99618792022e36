package com.miui.gallery;

public final class R {
	
	/** Color definitions */
	public static final class color {

		/** Definition for action_bar_background color.*/
		public static final int action_bar_background = 2131230759;
		/** Definition for action_bar_title_text_color_dark color.*/
		public static final int action_bar_title_text_color_dark = 2131230761;
		/** Definition for action_bar_title_text_color_light color.*/
		public static final int action_bar_title_text_color_light = 2131230760;
		/** Definition for black_100_transparent color.*/
		public static final int black_100_transparent = 2131230754;
		/** Definition for black_10_transparent color.*/
		public static final int black_10_transparent = 2131230744;
		/** Definition for black_15_transparent color.*/
		public static final int black_15_transparent = 2131230745;
		/** Definition for black_20_transparent color.*/
		public static final int black_20_transparent = 2131230746;
		/** Definition for black_30_transparent color.*/
		public static final int black_30_transparent = 2131230747;
		/** Definition for black_40_transparent color.*/
		public static final int black_40_transparent = 2131230748;
		/** Definition for black_50_transparent color.*/
		public static final int black_50_transparent = 2131230749;
		/** Definition for black_60_transparent color.*/
		public static final int black_60_transparent = 2131230750;
		/** Definition for black_70_transparent color.*/
		public static final int black_70_transparent = 2131230751;
		/** Definition for black_80_transparent color.*/
		public static final int black_80_transparent = 2131230752;
		/** Definition for black_90_transparent color.*/
		public static final int black_90_transparent = 2131230753;
		/** Definition for black_translucent color.*/
		public static final int black_translucent = 2131230729;
		/** Definition for button_text_color_light color.*/
		public static final int button_text_color_light = 2131230816;
		/** Definition for button_text_color_warning_light color.*/
		public static final int button_text_color_warning_light = 2131230819;
		/** Definition for crop_view_foreground_mask color.*/
		public static final int crop_view_foreground_mask = 2131230848;
		/** Definition for custom_list_divider_color color.*/
		public static final int custom_list_divider_color = 2131230791;
		/** Definition for custom_list_item_pressed_color color.*/
		public static final int custom_list_item_pressed_color = 2131230792;
		/** Definition for custom_list_primary_color color.*/
		public static final int custom_list_primary_color = 2131230788;
		/** Definition for custom_list_secondary_color color.*/
		public static final int custom_list_secondary_color = 2131230789;
		/** Definition for custom_list_value_color color.*/
		public static final int custom_list_value_color = 2131230790;
		/** Definition for default_highlight_color color.*/
		public static final int default_highlight_color = 2131230846;
		/** Definition for default_linear_color color.*/
		public static final int default_linear_color = 2131230851;
		/** Definition for edit_text_color_light color.*/
		public static final int edit_text_color_light = 2131230778;
		/** Definition for empty_button_text_color color.*/
		public static final int empty_button_text_color = 2131230818;
		/** Definition for empty_text_color color.*/
		public static final int empty_text_color = 2131230817;
		/** Definition for face_folder_item_primary color.*/
		public static final int face_folder_item_primary = 2131230808;
		/** Definition for face_folder_item_secondary color.*/
		public static final int face_folder_item_secondary = 2131230809;
		/** Definition for grid_item_foreground_checked color.*/
		public static final int grid_item_foreground_checked = 2131230780;
		/** Definition for grid_item_foreground_normal color.*/
		public static final int grid_item_foreground_normal = 2131230781;
		/** Definition for highlighted_text color.*/
		public static final int highlighted_text = 2131230764;
		/** Definition for highlighted_text_color color.*/
		public static final int highlighted_text_color = 2131230852;
		/** Definition for hint_edit_text_color_light color.*/
		public static final int hint_edit_text_color_light = 2131230779;
		/** Definition for info_highlight_color color.*/
		public static final int info_highlight_color = 2131230769;
		/** Definition for info_subtitle_color color.*/
		public static final int info_subtitle_color = 2131230768;
		/** Definition for info_tip_color color.*/
		public static final int info_tip_color = 2131230766;
		/** Definition for info_title_color color.*/
		public static final int info_title_color = 2131230767;
		/** Definition for list_group_header_black color.*/
		public static final int list_group_header_black = 2131230786;
		/** Definition for list_group_header_dark_gray color.*/
		public static final int list_group_header_dark_gray = 2131230787;
		/** Definition for list_group_header_light color.*/
		public static final int list_group_header_light = 2131230785;
		/** Definition for list_secondary_text_color_disable_light color.*/
		public static final int list_secondary_text_color_disable_light = 2131230775;
		/** Definition for list_secondary_text_color_normal_light color.*/
		public static final int list_secondary_text_color_normal_light = 2131230776;
		/** Definition for list_secondary_text_color_pressed_light color.*/
		public static final int list_secondary_text_color_pressed_light = 2131230777;
		/** Definition for list_secondary_text_light color.*/
		public static final int list_secondary_text_light = 2131230853;
		/** Definition for list_text_color_disable_light color.*/
		public static final int list_text_color_disable_light = 2131230772;
		/** Definition for list_text_color_normal_light color.*/
		public static final int list_text_color_normal_light = 2131230773;
		/** Definition for list_text_color_pressed_light color.*/
		public static final int list_text_color_pressed_light = 2131230774;
		/** Definition for list_text_light color.*/
		public static final int list_text_light = 2131230854;
		/** Definition for normal_text color.*/
		public static final int normal_text = 2131230765;
		/** Definition for pager_indicator_selected color.*/
		public static final int pager_indicator_selected = 2131230806;
		/** Definition for pager_indicator_unselected color.*/
		public static final int pager_indicator_unselected = 2131230807;
		/** Definition for partner_label_text_color color.*/
		public static final int partner_label_text_color = 2131230847;
		/** Definition for people_footer_divider_color color.*/
		public static final int people_footer_divider_color = 2131230845;
		/** Definition for people_text_color_100 color.*/
		public static final int people_text_color_100 = 2131230841;
		/** Definition for people_text_color_60 color.*/
		public static final int people_text_color_60 = 2131230843;
		/** Definition for people_text_color_80 color.*/
		public static final int people_text_color_80 = 2131230842;
		/** Definition for remove_recommend_header_dialog_button color.*/
		public static final int remove_recommend_header_dialog_button = 2131230810;
		/** Definition for search_nav_recommend_item_fg_pressed color.*/
		public static final int search_nav_recommend_item_fg_pressed = 2131230836;
		/** Definition for search_nav_tag_item_bg color.*/
		public static final int search_nav_tag_item_bg = 2131230838;
		/** Definition for search_nav_tag_item_bg_pressed color.*/
		public static final int search_nav_tag_item_bg_pressed = 2131230839;
		/** Definition for search_page_bg color.*/
		public static final int search_page_bg = 2131230830;
		/** Definition for search_secondary_text_color color.*/
		public static final int search_secondary_text_color = 2131230833;
		/** Definition for share_album_public_descript_detail color.*/
		public static final int share_album_public_descript_detail = 2131230771;
		/** Definition for share_album_public_descript_title color.*/
		public static final int share_album_public_descript_title = 2131230770;
		/** Definition for share_album_qr_code_background color.*/
		public static final int share_album_qr_code_background = 2131230815;
		/** Definition for transparent color.*/
		public static final int transparent = 2131230755;
		/** Definition for white_100_transparent color.*/
		public static final int white_100_transparent = 2131230743;
		/** Definition for white_20_transparent color.*/
		public static final int white_20_transparent = 2131230735;
		/** Definition for white_30_transparent color.*/
		public static final int white_30_transparent = 2131230736;
		/** Definition for white_40_transparent color.*/
		public static final int white_40_transparent = 2131230737;
		/** Definition for white_50_transparent color.*/
		public static final int white_50_transparent = 2131230738;
		/** Definition for white_60_transparent color.*/
		public static final int white_60_transparent = 2131230739;
		/** Definition for white_70_transparent color.*/
		public static final int white_70_transparent = 2131230740;
		/** Definition for white_80_transparent color.*/
		public static final int white_80_transparent = 2131230741;
		/** Definition for white_90_transparent color.*/
		public static final int white_90_transparent = 2131230742;
		/** Definition for title_confirm_button_background color.*/
		public static final int title_confirm_button_background = 2131230823;
		/** Definition for backup_cloud_storage_progress_back color.*/
		public static final int backup_cloud_storage_progress_back = 2131230827;
		/** Definition for backup_cloud_storage_progress_fore color.*/
		public static final int backup_cloud_storage_progress_fore = 2131230826;
		/** Definition for image_default_cover_color color.*/
		public static final int image_default_cover_color = 2131230734;
		/** Definition for first_delete_dialog_sub_title_color color.*/
		public static final int first_delete_dialog_sub_title_color = 2131230811;
		/** Definition for first_delete_dialog_text_color color.*/
		public static final int first_delete_dialog_text_color = 2131230812;
		/** Definition for sticky_header_default color.*/
		public static final int sticky_header_default = 2131230796;
		/** Definition for section_divider_stroke color.*/
		public static final int section_divider_stroke = 2131230799;
		/** Definition for thumb_stroke_light_gray color.*/
		public static final int thumb_stroke_light_gray = 2131230800;
		/** Definition for search_nav_recommend_item_bg color.*/
		public static final int search_nav_recommend_item_bg = 2131230835;
		/** Definition for search_nav_recommend_item_stroke color.*/
		public static final int search_nav_recommend_item_stroke = 2131230834;
		/** Definition for album_selector_dialog_secondary color.*/
		public static final int album_selector_dialog_secondary = 2131230814;
		/** Definition for album_selector_dialog_title color.*/
		public static final int album_selector_dialog_title = 2131230813;
		/** Definition for border color.*/
		public static final int border = 2131230730;
		/** Definition for corner color.*/
		public static final int corner = 2131230732;
		/** Definition for baby_album_action_bar_mask color.*/
		public static final int baby_album_action_bar_mask = 2131230820;
		/** Definition for face_recommend_divider_color color.*/
		public static final int face_recommend_divider_color = 2131230805;
		/** Definition for face_recommend_color color.*/
		public static final int face_recommend_color = 2131230804;
		/** Definition for image_stroke_color color.*/
		public static final int image_stroke_color = 2131230757;
		/** Definition for title_divider_color color.*/
		public static final int title_divider_color = 2131230822;
		/** Definition for text_blue color.*/
		public static final int text_blue = 2131230756;
		/** Definition for tab_text_color_focused color.*/
		public static final int tab_text_color_focused = 2131230763;
		/** Definition for tab_text_color_unfocused color.*/
		public static final int tab_text_color_unfocused = 2131230762;
		/** Definition for sync_status_highlight_bg_color color.*/
		public static final int sync_status_highlight_bg_color = 2131230784;
		/** Definition for sync_status_highlight_text_color_light color.*/
		public static final int sync_status_highlight_text_color_light = 2131230782;
		/** Definition for sync_status_normal_text_color_light color.*/
		public static final int sync_status_normal_text_color_light = 2131230783;
		/** Definition for section_divider_gray color.*/
		public static final int section_divider_gray = 2131230797;
		/** Definition for album_detail_file_size_color color.*/
		public static final int album_detail_file_size_color = 2131230795;
		/** Definition for album_page_local_view_title_background color.*/
		public static final int album_page_local_view_title_background = 2131230793;
		/** Definition for space_progress_back color.*/
		public static final int space_progress_back = 2131230829;
		/** Definition for space_progress_fore color.*/
		public static final int space_progress_fore = 2131230828;
		/** Definition for space_progress_back_warn color.*/
		public static final int space_progress_back_warn = 2131230840;
		/** Definition for status_ok_color color.*/
		public static final int status_ok_color = 2131230824;
		/** Definition for status_warning_color color.*/
		public static final int status_warning_color = 2131230825;
		/** Definition for surrounding_area color.*/
		public static final int surrounding_area = 2131230733;
		/** Definition for title_stroke_color color.*/
		public static final int title_stroke_color = 2131230821;
		/** Definition for top_bar_divider color.*/
		public static final int top_bar_divider = 2131230801;
		/** Definition for top_bar_background color.*/
		public static final int top_bar_background = 2131230798;
		/** Definition for video_deitor_selected_color color.*/
		public static final int video_deitor_selected_color = 2131230720;
		/** Definition for video_editor_black_50_transparent color.*/
		public static final int video_editor_black_50_transparent = 2131230725;
		/** Definition for video_editor_black_55_transparent color.*/
		public static final int video_editor_black_55_transparent = 2131230726;
		/** Definition for video_editor_transparent color.*/
		public static final int video_editor_transparent = 2131230727;
		/** Definition for video_editor_white_100_transparent color.*/
		public static final int video_editor_white_100_transparent = 2131230724;
		/** Definition for video_editor_white_20_transparent color.*/
		public static final int video_editor_white_20_transparent = 2131230721;
		/** Definition for video_editor_white_40_transparent color.*/
		public static final int video_editor_white_40_transparent = 2131230722;
		/** Definition for video_editor_white_80_transparent color.*/
		public static final int video_editor_white_80_transparent = 2131230723;
		/** Definition for white_translucent color.*/
		public static final int white_translucent = 2131230728;
		/** Definition for fab_album_create color.*/
		public static final int fab_album_create = 2131230794;
		/** Definition for face_page_background color.*/
		public static final int face_page_background = 2131230803;
		/** Definition for face_page_divider_stroke color.*/
		public static final int face_page_divider_stroke = 2131230802;
		/** Definition for guideline color.*/
		public static final int guideline = 2131230731;
		/** Definition for image_pressed_color color.*/
		public static final int image_pressed_color = 2131230758;
		/** Definition for input_face_name_contact_header_color color.*/
		public static final int input_face_name_contact_header_color = 2131230844;
		/** Definition for search_nav_tag_item_stroke color.*/
		public static final int search_nav_tag_item_stroke = 2131230837;
		/** Definition for search_section_divider_color color.*/
		public static final int search_section_divider_color = 2131230831;
		/** Definition for search_section_divider_line_color color.*/
		public static final int search_section_divider_line_color = 2131230832;
		/** Definition for text_append_edit_text_bg color.*/
		public static final int text_append_edit_text_bg = 2131230849;
		/** Definition for text_append_edit_text_content_color color.*/
		public static final int text_append_edit_text_content_color = 2131230850;
	}

	/** Boolean  definitions */
	public static final class bool {

		/** Definition for priority_storage bool.*/
		public static final int priority_storage = 2131689472;
		/** Definition for search_should_jump_when_single_suggestion bool.*/
		public static final int search_should_jump_when_single_suggestion = 2131689473;
	}

	/** Attribute definitions */
	public static final class attr {

		/** Definition for aspectRatioX attr.*/
		public static final int aspectRatioX = 2130771970;
		/** Definition for aspectRatioY attr.*/
		public static final int aspectRatioY = 2130771971;
		/** Definition for backgroundColor attr.*/
		public static final int backgroundColor = 2130772021;
		/** Definition for borderColor attr.*/
		public static final int borderColor = 2130771998;
		/** Definition for borderOverlay attr.*/
		public static final int borderOverlay = 2130772000;
		/** Definition for borderWidth attr.*/
		public static final int borderWidth = 2130771999;
		/** Definition for circle_radius attr.*/
		public static final int circle_radius = 2130772019;
		/** Definition for circle_spacing attr.*/
		public static final int circle_spacing = 2130772018;
		/** Definition for clearColor attr.*/
		public static final int clearColor = 2130771992;
		/** Definition for colorInterval attr.*/
		public static final int colorInterval = 2130772023;
		/** Definition for contentView attr.*/
		public static final int contentView = 2130772009;
		/** Definition for cornerMargin attr.*/
		public static final int cornerMargin = 2130772039;
		/** Definition for cornerText attr.*/
		public static final int cornerText = 2130772036;
		/** Definition for cornerTextColor attr.*/
		public static final int cornerTextColor = 2130772038;
		/** Definition for cornerTextSize attr.*/
		public static final int cornerTextSize = 2130772037;
		/** Definition for dragEnabled attr.*/
		public static final int dragEnabled = 2130772013;
		/** Definition for fillColor attr.*/
		public static final int fillColor = 2130772001;
		/** Definition for fixAspectRatio attr.*/
		public static final int fixAspectRatio = 2130771969;
		/** Definition for fixLastItem attr.*/
		public static final int fixLastItem = 2130772028;
		/** Definition for fixedSideSlipDis attr.*/
		public static final int fixedSideSlipDis = 2130771997;
		/** Definition for foregroundColor attr.*/
		public static final int foregroundColor = 2130772020;
		/** Definition for guidelines attr.*/
		public static final int guidelines = 2130771968;
		/** Definition for heightSlipScale attr.*/
		public static final int heightSlipScale = 2130772005;
		/** Definition for icon attr.*/
		public static final int icon = 2130772008;
		/** Definition for itemDisplayDuration attr.*/
		public static final int itemDisplayDuration = 2130772024;
		/** Definition for layoutManager attr.*/
		public static final int layoutManager = 2130772040;
		/** Definition for leftOffsetLimit attr.*/
		public static final int leftOffsetLimit = 2130772002;
		/** Definition for marginSlipScale attr.*/
		public static final int marginSlipScale = 2130772006;
		/** Definition for maxLines attr.*/
		public static final int maxLines = 2130772027;
		/** Definition for ptrAdapterViewBackground attr.*/
		public static final int ptrAdapterViewBackground = 2130771989;
		/** Definition for ptrAnimationStyle attr.*/
		public static final int ptrAnimationStyle = 2130771984;
		/** Definition for ptrDrawable attr.*/
		public static final int ptrDrawable = 2130771978;
		/** Definition for ptrDrawableBottom attr.*/
		public static final int ptrDrawableBottom = 2130771991;
		/** Definition for ptrDrawableEnd attr.*/
		public static final int ptrDrawableEnd = 2130771980;
		/** Definition for ptrDrawableStart attr.*/
		public static final int ptrDrawableStart = 2130771979;
		/** Definition for ptrDrawableTop attr.*/
		public static final int ptrDrawableTop = 2130771990;
		/** Definition for ptrHeaderBackground attr.*/
		public static final int ptrHeaderBackground = 2130771973;
		/** Definition for ptrHeaderSubTextColor attr.*/
		public static final int ptrHeaderSubTextColor = 2130771975;
		/** Definition for ptrHeaderTextAppearance attr.*/
		public static final int ptrHeaderTextAppearance = 2130771982;
		/** Definition for ptrHeaderTextColor attr.*/
		public static final int ptrHeaderTextColor = 2130771974;
		/** Definition for ptrListViewExtrasEnabled attr.*/
		public static final int ptrListViewExtrasEnabled = 2130771986;
		/** Definition for ptrMaximumPullScroll attr.*/
		public static final int ptrMaximumPullScroll = 2130771988;
		/** Definition for ptrMode attr.*/
		public static final int ptrMode = 2130771976;
		/** Definition for ptrOverScroll attr.*/
		public static final int ptrOverScroll = 2130771981;
		/** Definition for ptrRefreshableViewBackground attr.*/
		public static final int ptrRefreshableViewBackground = 2130771972;
		/** Definition for ptrRotateDrawableWhilePulling attr.*/
		public static final int ptrRotateDrawableWhilePulling = 2130771987;
		/** Definition for ptrScrollingWhileRefreshingEnabled attr.*/
		public static final int ptrScrollingWhileRefreshingEnabled = 2130771985;
		/** Definition for ptrShowIndicator attr.*/
		public static final int ptrShowIndicator = 2130771977;
		/** Definition for ptrSubHeaderTextAppearance attr.*/
		public static final int ptrSubHeaderTextAppearance = 2130771983;
		/** Definition for reverseLayout attr.*/
		public static final int reverseLayout = 2130772042;
		/** Definition for rightOffsetLimit attr.*/
		public static final int rightOffsetLimit = 2130772003;
		/** Definition for ringThickness attr.*/
		public static final int ringThickness = 2130772022;
		/** Definition for scrollDivider attr.*/
		public static final int scrollDivider = 2130772012;
		/** Definition for scrollableView attr.*/
		public static final int scrollableView = 2130772011;
		/** Definition for selected_color attr.*/
		public static final int selected_color = 2130772016;
		/** Definition for slipMode attr.*/
		public static final int slipMode = 2130771994;
		/** Definition for slippedBackground attr.*/
		public static final int slippedBackground = 2130771995;
		/** Definition for slippedWhenEnter attr.*/
		public static final int slippedWhenEnter = 2130771996;
		/** Definition for spanCount attr.*/
		public static final int spanCount = 2130772041;
		/** Definition for stackFromEnd attr.*/
		public static final int stackFromEnd = 2130772043;
		/** Definition for strokeColor attr.*/
		public static final int strokeColor = 2130772014;
		/** Definition for strokeWidth attr.*/
		public static final int strokeWidth = 2130772015;
		/** Definition for tagHorizontalMargin attr.*/
		public static final int tagHorizontalMargin = 2130772025;
		/** Definition for tagVerticalMargin attr.*/
		public static final int tagVerticalMargin = 2130772026;
		/** Definition for targetView attr.*/
		public static final int targetView = 2130772010;
		/** Definition for title attr.*/
		public static final int title = 2130772007;
		/** Definition for tsdContentViewBackground attr.*/
		public static final int tsdContentViewBackground = 2130772035;
		/** Definition for tsdDragEnabled attr.*/
		public static final int tsdDragEnabled = 2130772034;
		/** Definition for tsdPrimaryContentView attr.*/
		public static final int tsdPrimaryContentView = 2130772029;
		/** Definition for tsdScrollDivider attr.*/
		public static final int tsdScrollDivider = 2130772033;
		/** Definition for tsdScrollableView attr.*/
		public static final int tsdScrollableView = 2130772032;
		/** Definition for tsdSecondaryContentView attr.*/
		public static final int tsdSecondaryContentView = 2130772030;
		/** Definition for tsdTargetView attr.*/
		public static final int tsdTargetView = 2130772031;
		/** Definition for unselected_color attr.*/
		public static final int unselected_color = 2130772017;
		/** Definition for whRatio attr.*/
		public static final int whRatio = 2130771993;
		/** Definition for widthSlipScale attr.*/
		public static final int widthSlipScale = 2130772004;
	}

	/** Array of strings definitions */
	public static final class array {

		/** Definition for baby_sexy string array.*/
		public static final int baby_sexy = 2131623936;
		/** Definition for baby_sexy_value string array.*/
		public static final int baby_sexy_value = 2131623937;
		/** Definition for owner_relation string array.*/
		public static final int owner_relation = 2131623938;
		/** Definition for owner_relation_value string array.*/
		public static final int owner_relation_value = 2131623939;
		/** Definition for relation_with_me string array.*/
		public static final int relation_with_me = 2131623940;
		/** Definition for relation_with_me_value string array.*/
		public static final int relation_with_me_value = 2131623941;
		/** Definition for backup_pause_hours string array.*/
		public static final int backup_pause_hours = 2131623942;
	}

	/** Definitions for animations. */
	public static final class anim {

		/** Definition for appear animation.*/
		public static final int appear = 2131034112;
		/** Definition for disappear animation.*/
		public static final int disappear = 2131034113;
		/** Definition for menu_bar_slide_in_bottom animation.*/
		public static final int menu_bar_slide_in_bottom = 2131034114;
		/** Definition for menu_bar_slide_out_bottom animation.*/
		public static final int menu_bar_slide_out_bottom = 2131034115;
		/** Definition for orientation_lock_appear animation.*/
		public static final int orientation_lock_appear = 2131034116;
		/** Definition for orientation_lock_disappear animation.*/
		public static final int orientation_lock_disappear = 2131034117;
		/** Definition for photo_status_sync_succ_disappear_anim animation.*/
		public static final int photo_status_sync_succ_disappear_anim = 2131034118;
		/** Definition for photo_status_syncing_rotate_anim animation.*/
		public static final int photo_status_syncing_rotate_anim = 2131034119;
		/** Definition for slide_in_up animation.*/
		public static final int slide_in_up = 2131034120;
		/** Definition for slide_out_down animation.*/
		public static final int slide_out_down = 2131034121;
		/** Definition for video_editor_anim_botom_in animation.*/
		public static final int video_editor_anim_botom_in = 2131034122;
		/** Definition for video_editor_anim_botom_in_p animation.*/
		public static final int video_editor_anim_botom_in_p = 2131034123;
		/** Definition for video_editor_anim_botom_out animation.*/
		public static final int video_editor_anim_botom_out = 2131034124;
		/** Definition for video_editor_anim_left_in animation.*/
		public static final int video_editor_anim_left_in = 2131034125;
		/** Definition for video_editor_anim_left_in_p animation.*/
		public static final int video_editor_anim_left_in_p = 2131034126;
		/** Definition for video_editor_anim_left_out animation.*/
		public static final int video_editor_anim_left_out = 2131034127;
		/** Definition for video_editor_anim_left_out_p animation.*/
		public static final int video_editor_anim_left_out_p = 2131034128;
		/** Definition for video_editor_anim_right_in animation.*/
		public static final int video_editor_anim_right_in = 2131034129;
		/** Definition for video_editor_anim_right_in_p animation.*/
		public static final int video_editor_anim_right_in_p = 2131034130;
		/** Definition for video_editor_anim_right_out animation.*/
		public static final int video_editor_anim_right_out = 2131034131;
		/** Definition for video_editor_anim_right_out_p animation.*/
		public static final int video_editor_anim_right_out_p = 2131034132;
	}
}
