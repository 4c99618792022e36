package com.squareup.leakcanary;

public final class R {
    public static final class styleable {
        public static final int[] ActionMenuItemView = new int[]{2130772007, 2130772008};
        public static final int ActionMenuItemView_icon = 1;
        public static final int ActionMenuItemView_title = 0;
        public static final int[] BannerView = new int[]{2130772024};
        public static final int BannerView_itemDisplayDuration = 0;
        public static final int[] CircleImageView = new int[]{2130771998, 2130771999, 2130772000, 2130772001};
        public static final int CircleImageView_borderColor = 0;
        public static final int CircleImageView_borderOverlay = 2;
        public static final int CircleImageView_borderWidth = 1;
        public static final int CircleImageView_fillColor = 3;
        public static final int[] ColorRingProgress = new int[]{2130772020, 2130772021, 2130772022, 2130772023};
        public static final int ColorRingProgress_backgroundColor = 1;
        public static final int ColorRingProgress_colorInterval = 3;
        public static final int ColorRingProgress_foregroundColor = 0;
        public static final int ColorRingProgress_ringThickness = 2;
        public static final int[] CropImageView = new int[]{2130771968, 2130771969, 2130771970, 2130771971};
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int[] GLRootView = new int[]{2130771992};
        public static final int GLRootView_clearColor = 0;
        public static final int[] PagerIndicator = new int[]{2130772016, 2130772017, 2130772018, 2130772019};
        public static final int PagerIndicator_circle_radius = 3;
        public static final int PagerIndicator_circle_spacing = 2;
        public static final int PagerIndicator_selected_color = 0;
        public static final int PagerIndicator_unselected_color = 1;
        public static final int[] PullToRefresh = new int[]{2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991};
        public static final int PullToRefresh_ptrAdapterViewBackground = 17;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 19;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 18;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMaximumPullScroll = 16;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] RecyclerView = new int[]{16842948, 2130772040, 2130772041, 2130772042, 2130772043};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] RightTopCornerTextView = new int[]{2130772036, 2130772037, 2130772038, 2130772039};
        public static final int RightTopCornerTextView_cornerMargin = 3;
        public static final int RightTopCornerTextView_cornerText = 0;
        public static final int RightTopCornerTextView_cornerTextColor = 2;
        public static final int RightTopCornerTextView_cornerTextSize = 1;
        public static final int[] ScrollableViewDrawer = new int[]{2130772009, 2130772010, 2130772011, 2130772012, 2130772013};
        public static final int ScrollableViewDrawer_contentView = 0;
        public static final int ScrollableViewDrawer_dragEnabled = 4;
        public static final int ScrollableViewDrawer_scrollDivider = 3;
        public static final int ScrollableViewDrawer_scrollableView = 2;
        public static final int ScrollableViewDrawer_targetView = 1;
        public static final int[] StrokeImageView = new int[]{2130772014, 2130772015};
        public static final int StrokeImageView_strokeColor = 0;
        public static final int StrokeImageView_strokeWidth = 1;
        public static final int[] SuggestionTagView = new int[]{2130772025, 2130772026, 2130772027, 2130772028};
        public static final int SuggestionTagView_fixLastItem = 3;
        public static final int SuggestionTagView_maxLines = 2;
        public static final int SuggestionTagView_tagHorizontalMargin = 0;
        public static final int SuggestionTagView_tagVerticalMargin = 1;
        public static final int[] TwoStageDrawer = new int[]{2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035};
        public static final int TwoStageDrawer_tsdContentViewBackground = 6;
        public static final int TwoStageDrawer_tsdDragEnabled = 5;
        public static final int TwoStageDrawer_tsdPrimaryContentView = 0;
        public static final int TwoStageDrawer_tsdScrollDivider = 4;
        public static final int TwoStageDrawer_tsdScrollableView = 3;
        public static final int TwoStageDrawer_tsdSecondaryContentView = 1;
        public static final int TwoStageDrawer_tsdTargetView = 2;
        public static final int[] VerticalSlipLayout = new int[]{2130771994, 2130771995, 2130771996, 2130771997};
        public static final int VerticalSlipLayout_fixedSideSlipDis = 3;
        public static final int VerticalSlipLayout_slipMode = 0;
        public static final int VerticalSlipLayout_slippedBackground = 1;
        public static final int VerticalSlipLayout_slippedWhenEnter = 2;
        public static final int[] ViewPager = new int[]{2130772002, 2130772003, 2130772004, 2130772005, 2130772006};
        public static final int ViewPager_heightSlipScale = 3;
        public static final int ViewPager_leftOffsetLimit = 0;
        public static final int ViewPager_marginSlipScale = 4;
        public static final int ViewPager_rightOffsetLimit = 1;
        public static final int ViewPager_widthSlipScale = 2;
        public static final int[] WHRatioImageView = new int[]{2130771993};
        public static final int WHRatioImageView_whRatio = 0;
    }

    public static final class xml {
        public static final int baby_album_auto_update_preferences = 2131099648;
        public static final int baby_lock_wallpaper_preferences = 2131099649;
        public static final int baby_share_album_preference = 2131099650;
        public static final int cloud_guide_welcome = 2131099651;
        public static final int enable_slim = 2131099652;
        public static final int gallery_preferences = 2131099653;
        public static final int owner_baby_album_preferences = 2131099654;
        public static final int share_album_owner = 2131099655;
        public static final int share_album_sharer = 2131099656;
        public static final int sharer_baby_album_preferences = 2131099657;
        public static final int syncadapter_gallery = 2131099658;
    }

    public static final class style {
        public static final int Animation_Fade = 2131558428;
        public static final int Gallery = 2131558499;
        public static final int GalleryTheme = 2131558419;
        public static final int GalleryTheme_Dark_ActionBar_Fullscreen = 2131558430;
        public static final int GalleryTheme_Dark_ActionBar_Fullscreen_Base = 2131558429;
        public static final int GalleryTheme_Dark_ActionBar_NoTitle = 2131558426;
        public static final int GalleryTheme_Dark_ActionBar_NoTitle_Base = 2131558425;
        public static final int GalleryTheme_Dark_ActionBar_NoTitle_Transparent = 2131558427;
        public static final int GalleryTheme_Dark_ActionBar_Transparent = 2131558535;
        public static final int GalleryTheme_Dark_NoTitle = 2131558432;
        public static final int GalleryTheme_Dark_NoTitle_Base = 2131558431;
        public static final int GalleryTheme_Dialog = 2131558421;
        public static final int GalleryTheme_HomePage = 2131558545;
        public static final int GalleryTheme_NoActionBar = 2131558420;
        public static final int GalleryTheme_NoDisplay = 2131558422;
        public static final int GalleryTheme_OverlayActionBar = 2131558496;
        public static final int GalleryTheme_SearchActivity = 2131558543;
        public static final int GalleryTheme_Settings = 2131558423;
        public static final int GalleryTheme_Tab = 2131558424;
        public static final int Gallery_ActionBar_TabText = 2131558434;
        public static final int Gallery_TextAppearance = 2131558500;
        public static final int Gallery_TextAppearance_ActionBar_Subtitle = 2131558498;
        public static final int Gallery_TextAppearance_ActionBar_Title = 2131558497;
        public static final int Gallery_TextAppearance_ActionMode_Title = 2131558484;
        public static final int Gallery_TextAppearance_AlbumSelectorDialog_Secondary = 2131558518;
        public static final int Gallery_TextAppearance_AlbumSelectorDialog_Title = 2131558517;
        public static final int Gallery_TextAppearance_BlankPage = 2131558470;
        public static final int Gallery_TextAppearance_Dialog_List_Primary = 2131558482;
        public static final int Gallery_TextAppearance_Dialog_List_Secondary = 2131558483;
        public static final int Gallery_TextAppearance_FirstDelete = 2131558516;
        public static final int Gallery_TextAppearance_FirstDelete_SubTitle = 2131558515;
        public static final int Gallery_TextAppearance_IconDesc = 2131558490;
        public static final int Gallery_TextAppearance_IconDesc_Dark = 2131558491;
        public static final int Gallery_TextAppearance_IconDesc_Light = 2131558492;
        public static final int Gallery_TextAppearance_Info = 2131558501;
        public static final int Gallery_TextAppearance_Info_DoubleTapHint = 2131558512;
        public static final int Gallery_TextAppearance_Info_Highlight = 2131558507;
        public static final int Gallery_TextAppearance_Info_Primary = 2131558502;
        public static final int Gallery_TextAppearance_Info_Second = 2131558503;
        public static final int Gallery_TextAppearance_Info_Shadow = 2131558508;
        public static final int Gallery_TextAppearance_Info_Shadow_Blue = 2131558511;
        public static final int Gallery_TextAppearance_Info_Shadow_White = 2131558509;
        public static final int Gallery_TextAppearance_Info_Shadow_White_SmallVideoIcon = 2131558510;
        public static final int Gallery_TextAppearance_Info_Subtitle = 2131558506;
        public static final int Gallery_TextAppearance_Info_Tip = 2131558504;
        public static final int Gallery_TextAppearance_Info_Title = 2131558505;
        public static final int Gallery_TextAppearance_List_GroupHeader = 2131558471;
        public static final int Gallery_TextAppearance_List_GroupHeader_AlbumFrom = 2131558477;
        public static final int Gallery_TextAppearance_List_GroupHeader_Date = 2131558473;
        public static final int Gallery_TextAppearance_List_GroupHeader_DateTime = 2131558475;
        public static final int Gallery_TextAppearance_List_GroupHeader_FileCount = 2131558476;
        public static final int Gallery_TextAppearance_List_GroupHeader_Location = 2131558474;
        public static final int Gallery_TextAppearance_List_GroupHeader_SortBy = 2131558472;
        public static final int Gallery_TextAppearance_List_Primary = 2131558478;
        public static final int Gallery_TextAppearance_List_Primary_Custom = 2131558485;
        public static final int Gallery_TextAppearance_List_Primary_Custom_Etc = 2131558488;
        public static final int Gallery_TextAppearance_List_Secondary = 2131558479;
        public static final int Gallery_TextAppearance_List_Secondary_Custom = 2131558486;
        public static final int Gallery_TextAppearance_List_Secondary_Preference = 2131558481;
        public static final int Gallery_TextAppearance_List_Value_Custom = 2131558489;
        public static final int Gallery_TextAppearance_LoadingDialog = 2131558521;
        public static final int Gallery_TextAppearance_Panel = 2131558523;
        public static final int Gallery_TextAppearance_PeopleName = 2131558487;
        public static final int Gallery_TextAppearance_People_List = 2131558524;
        public static final int Gallery_TextAppearance_People_List_ContactHeader = 2131558531;
        public static final int Gallery_TextAppearance_People_List_Large = 2131558525;
        public static final int Gallery_TextAppearance_People_List_Middle = 2131558527;
        public static final int Gallery_TextAppearance_People_List_Middle_Secondary = 2131558528;
        public static final int Gallery_TextAppearance_People_List_Normal = 2131558526;
        public static final int Gallery_TextAppearance_People_List_Small = 2131558529;
        public static final int Gallery_TextAppearance_People_List_Small_Secondary = 2131558530;
        public static final int Gallery_TextAppearance_PickingNumber = 2131558522;
        public static final int Gallery_TextAppearance_PreferenceList = 2131558480;
        public static final int Gallery_TextAppearance_ProgressTitle = 2131558520;
        public static final int Gallery_TextAppearance_Search_List_Primary = 2131558537;
        public static final int Gallery_TextAppearance_Search_List_Primary_Middle = 2131558538;
        public static final int Gallery_TextAppearance_Search_List_Primary_Small = 2131558539;
        public static final int Gallery_TextAppearance_Search_List_Primary_Suggestion = 2131558540;
        public static final int Gallery_TextAppearance_Search_List_Secondary = 2131558541;
        public static final int Gallery_TextAppearance_Small_Inverse = 2131558469;
        public static final int Gallery_TextAppearance_SyncState = 2131558513;
        public static final int Gallery_TextAppearance_SyncState_White = 2131558514;
        public static final int Gallery_Theme_ActionBar_Large = 2131558433;
        public static final int Gallery_Widget = 2131558435;
        public static final int Gallery_Widget_ActionBar = 2131558414;
        public static final int Gallery_Widget_ActionBar_DisplayCustom = 2131558417;
        public static final int Gallery_Widget_ActionBar_Large = 2131558466;
        public static final int Gallery_Widget_ActionBar_NoDisplay = 2131558415;
        public static final int Gallery_Widget_ActionBar_NoDisplay_CustomBackground = 2131558416;
        public static final int Gallery_Widget_ActionBar_PhotoPage = 2131558418;
        public static final int Gallery_Widget_ActionButton = 2131558458;
        public static final int Gallery_Widget_ActionMode_Button = 2131558467;
        public static final int Gallery_Widget_ActionMode_Button_Default = 2131558468;
        public static final int Gallery_Widget_Button = 2131558457;
        public static final int Gallery_Widget_Button_Default = 2131558459;
        public static final int Gallery_Widget_Button_ListItem = 2131558534;
        public static final int Gallery_Widget_Button_Warning = 2131558460;
        public static final int Gallery_Widget_CheckBox = 2131558519;
        public static final int Gallery_Widget_Dark_ProgressBar = 2131558465;
        public static final int Gallery_Widget_EditText = 2131558493;
        public static final int Gallery_Widget_EditText_InputFaceName = 2131558495;
        public static final int Gallery_Widget_EditText_InputFaceNameBase = 2131558494;
        public static final int Gallery_Widget_EditText_Search = 2131558536;
        public static final int Gallery_Widget_GridView = 2131558443;
        public static final int Gallery_Widget_GridView_Empty = 2131558447;
        public static final int Gallery_Widget_GridView_People = 2131558446;
        public static final int Gallery_Widget_GridView_Recent = 2131558445;
        public static final int Gallery_Widget_GridView_ThumbNail = 2131558444;
        public static final int Gallery_Widget_GroupHeader = 2131558448;
        public static final int Gallery_Widget_GroupHeader_People = 2131558449;
        public static final int Gallery_Widget_ListView = 2131558436;
        public static final int Gallery_Widget_ListView_AlbumList_Item = 2131558439;
        public static final int Gallery_Widget_ListView_Divider = 2131558542;
        public static final int Gallery_Widget_ListView_Item = 2131558437;
        public static final int Gallery_Widget_ListView_Item_DoubleLine = 2131558442;
        public static final int Gallery_Widget_ListView_Item_Immersion_DoubleLine = 2131558438;
        public static final int Gallery_Widget_ListView_Item_SingleLine = 2131558441;
        public static final int Gallery_Widget_ListView_Item_TripleLine = 2131558440;
        public static final int Gallery_Widget_Panel = 2131558532;
        public static final int Gallery_Widget_Panel_Item = 2131558533;
        public static final int Gallery_Widget_ProgressBar = 2131558464;
        public static final int Gallery_Widget_ProgressBar_Small = 2131558463;
        public static final int Gallery_Widget_ThumbNail = 2131558450;
        public static final int Gallery_Widget_ThumbNail_Landscape = 2131558461;
        public static final int Gallery_Widget_ThumbNail_People = 2131558451;
        public static final int Gallery_Widget_ThumbNail_People_Middle = 2131558453;
        public static final int Gallery_Widget_ThumbNail_People_Normal = 2131558452;
        public static final int Gallery_Widget_ThumbNail_People_Small = 2131558454;
        public static final int Gallery_Widget_ThumbNail_Portrait = 2131558462;
        public static final int Gallery_Widget_ThumbNail_Small = 2131558455;
        public static final int Gallery_Widget_ThumbNail_Tiny = 2131558456;
        public static final int Gallery_Widget_TopSearchView = 2131558544;
        public static final int LabelView = 2131558548;
        public static final int TextAppearance = 2131558546;
        public static final int TextAppearance_Partner = 2131558547;
        public static final int Theme_Editor = 2131558549;
        public static final int VideoEditor = 2131558400;
        public static final int VideoEditorDialogAnimStyle = 2131558411;
        public static final int VideoEditor_Dialog = 2131558412;
        public static final int VideoEditor_TextAppearance = 2131558401;
        public static final int VideoEditor_TextAppearance_AutoTrimButton = 2131558404;
        public static final int VideoEditor_TextAppearance_FilterName = 2131558405;
        public static final int VideoEditor_TextAppearance_MiddleActionButton = 2131558403;
        public static final int VideoEditor_TextAppearance_ProgressDialogMsgTextStyle = 2131558409;
        public static final int VideoEditor_TextAppearance_TextEditActionButton = 2131558407;
        public static final int VideoEditor_TextAppearance_TextItem = 2131558406;
        public static final int VideoEditor_TextAppearance_VideoEffectButton = 2131558402;
        public static final int VideoEditor_TextAppearance_VideoeEitorTextEditInputEditTextTextStyle = 2131558408;
        public static final int WhiteDividingLineStyle = 2131558410;
        public static final int __LeakCanary_Base = 2131558413;
    }

    public static final class string {
        public static final int __leak_canary_analysis_failed;
        public static final int __leak_canary_class_has_leaked;
        public static final int __leak_canary_delete;
        public static final int __leak_canary_delete_all;
        public static final int __leak_canary_display_activity_label = 2131492930;
        public static final int __leak_canary_failure_report;
        public static final int __leak_canary_leak_list_title;
        public static final int __leak_canary_notification_message;
        public static final int __leak_canary_share_heap_dump;
        public static final int __leak_canary_share_leak;
        public static final int __leak_canary_share_with;
        public static final int __leak_canary_toast_heap_dump = 2131492937;
        public static final int accept = 2131493731;
        public static final int accept_or_deny = 2131493730;
        public static final int add_automatically_alert_msg = 2131493482;
        public static final int add_automatically_alert_title = 2131493481;
        public static final int add_sharer = 2131493790;
        public static final int add_to_album = 2131493660;
        public static final int add_to_album_bulk_result = 2131493664;
        public static final int add_to_album_exist = 2131493663;
        public static final int add_to_album_failed = 2131493662;
        public static final int add_to_album_success = 2131493661;
        public static final int add_to_album_tip=0x7f0c0322;
        public static final int add_to_secret_exist=0x7f0c041a;
        public static final int add_to_secret_fail=0x7f0c0419;
        public static final int add_to_secret_failed_with_reason=0x7f0c041b;
        public static final int add_to_secret_failed_with_reason_and_count=0x7f0c041c;
        public static final int add_to_secret_successful=0x7f0c0418;
        public static final int add_to_share_album_not_delete=0x7f0c031b;
        public static final int adding=0x7f0c026c;
        public static final int adding_recipients=0x7f0c0344;
        public static final int adding_to_album=0x7f0c0321;
        public static final int adjust=0x7f0c0492;
        public static final int adjust_auto=0x7f0c04be;
        public static final int adjust_blur=0x7f0c04bf;
        public static final int adjust_brightness=0x7f0c04c0;
        public static final int adjust_contrast=0x7f0c04c1;
        public static final int adjust_saturation=0x7f0c04c2;
        public static final int adjust_sharpen=0x7f0c04c3;
        public static final int adjust_vignette=0x7f0c04c4;
        public static final int album_already_exists=0x7f0c0333;
        public static final int album_already_forced_top=0x7f0c0285;
        public static final int album_camera_name=0x7f0c027b;
        public static final int album_detail_clear_local_page_empty=0x7f0c028c;
        public static final int album_detail_page_empty=0x7f0c028b;
        public static final int album_faces_name=0x7f0c027a;
        public static final int album_from_format=0x7f0c0454;
        public static final int album_member=0x7f0c039a;
        public static final int album_name=0x7f0c033c;
        public static final int album_name_recent_discovery=0x7f0c0453;
        public static final int album_others_share_baby_info_format=0x7f0c0284;
        public static final int album_others_share_info_format=0x7f0c0283;
        public static final int album_owner_share=0x7f0c0282;
        public static final int album_page_empty=0x7f0c027e;
        public static final int album_page_label=0x7f0c01c4;
        public static final int album_pano_name=0x7f0c0279;
        public static final int album_quota_fulfiled=0x7f0c038b;
        public static final int album_screenshot_name=0x7f0c027c;
        public static final int album_share_exit_confirm=0x7f0c037c;
        public static final int album_share_kicked=0x7f0c037f;
        public static final int album_share_stat_content=0x7f0c037e;
        public static final int album_share_subtitle_accepting=0x7f0c0385;
        public static final int album_share_subtitle_denying=0x7f0c0386;
        public static final int album_share_subtitle_invited=0x7f0c0383;
        public static final int album_share_subtitle_normal=0x7f0c0384;
        public static final int album_share_subtitle_not_ready=0x7f0c0381;
        public static final int album_share_subtitle_quitting=0x7f0c0387;
        public static final int album_share_subtitle_requesting=0x7f0c0382;
        public static final int album_share_title_new_album=0x7f0c0380;
        public static final int album_show_local_only=0x7f0c0286;
        public static final int album_show_local_only_summary=0x7f0c0287;
        public static final int album_type_baby=0x7f0c0280;
        public static final int album_type_share=0x7f0c027f;
        public static final int album_type_system=0x7f0c0281;
        public static final int album_videos_name=0x7f0c0278;
        public static final int alert_secret_album_enter=0x7f0c0427;
        public static final int alert_secret_album_message=0x7f0c0426;
        public static final int alert_secret_album_title=0x7f0c0425;
        public static final int all_faces=0x7f0c01ee;
        public static final int all_items_synced=0x7f0c0428;
        public static final int all_video_album_display_name=0x7f0c0479;
        public static final int already_apply_album=0x7f0c0474;
        public static final int already_create_baby_album=0x7f0c0245;
        public static final int and=0x7f0c01cd;
        public static final int app_name=0x7f0c01c1;
        public static final int app_name_view_picture=0x7f0c0290;
        public static final int app_name_view_video=0x7f0c0291;
        public static final int apply=0x7f0c0252;
        public static final int aspect_ratio_format=0x7f0c0488;
        public static final int aspect_ratio_free=0x7f0c0489;
        public static final int aspect_ratio_origin=0x7f0c048a;
        public static final int aspect_ratio_square=0x7f0c048b;
        public static final int associate_face_album=0x7f0c023e;
        public static final int auto_backup_introduce=0x7f0c03c5;
        public static final int auto_update_face=0x7f0c023b;
        public static final int auto_update_face_summary=0x7f0c023a;
        public static final int auto_update_off=0x7f0c023d;
        public static final int auto_update_on=0x7f0c023c;
        public static final int auto_upload_before_share_message=0x7f0c02d4;
        public static final int auto_upload_before_share_title=0x7f0c02d3;
        public static final int auto_upload_disable_tip=0x7f0c02ca;
        public static final int auto_upload_disable_toast_long_press_menu=0x7f0c02c1;
        public static final int auto_upload_enable_toast_long_press_menu=0x7f0c02c0;
        public static final int baby_album=0x7f0c0233;
        public static final int baby_album_change_background=0x7f0c024f;
        public static final int baby_album_needs_auto_backup_tip=0x7f0c03ca;
        public static final int baby_album_new_photo_remind=0x7f0c038a;
        public static final int baby_album_setting_title=0x7f0c0234;
        public static final int baby_album_sharer_accept_dialog_msg=0x7f0c039f;
        public static final int baby_album_sharer_recommand_face=0x7f0c0268;
        public static final int baby_album_sharers_page_title=0x7f0c0265;
        public static final int baby_birthday=0x7f0c0237;
        public static final int baby_lock_wallpaper=0x7f0c0250;
        public static final int baby_lock_wallpaper_cancelled=0x7f0c0255;
        public static final int baby_lock_wallpaper_save_settings_msg=0x7f0c0253;
        public static final int baby_lock_wallpaper_title=0x7f0c0251;
        public static final int baby_name_cannot_empty=0x7f0c024a;
        public static final int baby_name_cannot_start_with=0x7f0c0249;
        public static final int baby_name_contain_invalidate_char=0x7f0c0248;
        public static final int baby_name_reserved=0x7f0c0247;
        public static final int baby_nick_name=0x7f0c0236;
        public static final int baby_sexy=0x7f0c0242;
        public static final int baby_suffix=0x7f0c0244;
        public static final int backup_automatically_summary=0x7f0c03ac;
        public static final int backup_automatically_title=0x7f0c03ab;
        public static final int backup_battery_low_desc=0x7f0c03e9;
        public static final int backup_battery_low_title=0x7f0c03e8;
        public static final int backup_close=0x7f0c03fc;
        public static final int backup_cloud_space_low_btn_text=0x7f0c03ec;
        public static final int backup_cloud_space_low_desc=0x7f0c03eb;
        public static final int backup_cloud_space_low_title=0x7f0c03ea;
        public static final int backup_cta_not_allow=0x7f0c03f3;
        public static final int backup_cta_not_allow_btn_text=0x7f0c03f4;
        public static final int backup_detail_page_empty=0x7f0c03fe;
        public static final int backup_detail_page_title=0x7f0c03d6;
        public static final int backup_device_space_low_btn_text=0x7f0c03ef;
        public static final int backup_device_space_low_desc=0x7f0c03ee;
        public static final int backup_device_space_low_title=0x7f0c03ed;
        public static final int backup_dirty_num=0x7f0c03f8;
        public static final int backup_dirty_tip=0x7f0c03f7;
        public static final int backup_immediately=0x7f0c03dc;
        public static final int backup_need_sync_desc=0x7f0c03f6;
        public static final int backup_need_sync_title=0x7f0c03f5;
        public static final int backup_no_network_btn_text=0x7f0c03e4;
        public static final int backup_no_network_desc=0x7f0c03e3;
        public static final int backup_no_network_title=0x7f0c03e2;
        public static final int backup_no_wifi_btn_text=0x7f0c03e7;
        public static final int backup_no_wifi_desc=0x7f0c03e6;
        public static final int backup_no_wifi_title=0x7f0c03e5;
        public static final int backup_only_in_wifi=0x7f0c03ad;
        public static final int backup_only_in_wifi_summary=0x7f0c03ae;
        public static final int backup_pause=0x7f0c03db;
        public static final int backup_pause_title=0x7f0c03fd;
        public static final int backup_pending=0x7f0c03d7;
        public static final int backup_stop=0x7f0c03da;
        public static final int backup_sync_error_btn_text=0x7f0c03f2;
        public static final int backup_sync_error_desc=0x7f0c03f1;
        public static final int backup_sync_error_title=0x7f0c03f0;
        public static final int backup_sync_off_btn_text=0x7f0c03e1;
        public static final int backup_sync_off_desc=0x7f0c03e0;
        public static final int backup_sync_off_title=0x7f0c03df;
        public static final int backup_waiting_button_text=0x7f0c04c7;
        public static final int backup_with_gprs_dialog_btn=0x7f0c03fb;
        public static final int backup_with_gprs_dialog_message=0x7f0c03fa;
        public static final int backup_with_gprs_dialog_title=0x7f0c03f9;
        public static final int backuped_desc=0x7f0c03de;
        public static final int backuped_title=0x7f0c03dd;
        public static final int backuping=0x7f0c04c6;
        public static final int backuping_title_gprs=0x7f0c03d9;
        public static final int backuping_title_normal=0x7f0c03d8;
        public static final int begin_share=0x7f0c0221;
        public static final int begin_share_toast=0x7f0c0222;
        public static final int blank_app_name=0x7f0c0213;
        public static final int browse_category_title=0x7f0c03b3;
        public static final int buy_member_tip=0x7f0c01db;
        public static final int by_email=0x7f0c0340;
        public static final int by_others=0x7f0c0341;
        public static final int by_sms=0x7f0c033f;
        public static final int byteShort=0x7f0c0308;
        public static final int camera360_sdk_key=0x7f0c0487;
        public static final int camera_360_description=0x7f0c04a7;
        public static final int camera_needs_auto_backup_tip=0x7f0c03c9;
        public static final int camera_path=0x7f0c0277;
        public static final int cancel=0x7f0c0451;
        public static final int cancel_baby_lock_wallpaper_confirm_msg=0x7f0c0254;
        public static final int cancel_hint=0x7f0c035d;
        public static final int cannot_remove_creator=0x7f0c037a;
        public static final int cannot_send_message=0x7f0c0346;
        public static final int cannot_send_message_reason=0x7f0c034e;
        public static final int change_to_face_mode=0x7f0c020a;
        public static final int change_to_photo_mode=0x7f0c020b;
        public static final int choose_baby_sexy=0x7f0c0238;
        public static final int choose_owner_relation=0x7f0c0239;
        public static final int choose_people=0x7f0c0266;
        public static final int choose_some_people=0x7f0c0267;
        public static final int cityname_1=0x7f0c004a;
        public static final int cityname_10=0x7f0c0053;
        public static final int cityname_100=0x7f0c00ad;
        public static final int cityname_101=0x7f0c00ae;
        public static final int cityname_102=0x7f0c00af;
        public static final int cityname_103=0x7f0c00b0;
        public static final int cityname_104=0x7f0c00b1;
        public static final int cityname_105=0x7f0c00b2;
        public static final int cityname_106=0x7f0c00b3;
        public static final int cityname_107=0x7f0c00b4;
        public static final int cityname_108=0x7f0c00b5;
        public static final int cityname_109=0x7f0c00b6;
        public static final int cityname_11=0x7f0c0054;
        public static final int cityname_110=0x7f0c00b7;
        public static final int cityname_111=0x7f0c00b8;
        public static final int cityname_112=0x7f0c00b9;
        public static final int cityname_113=0x7f0c00ba;
        public static final int cityname_114=0x7f0c00bb;
        public static final int cityname_115=0x7f0c00bc;
        public static final int cityname_116=0x7f0c00bd;
        public static final int cityname_117=0x7f0c00be;
        public static final int cityname_118=0x7f0c00bf;
        public static final int cityname_119=0x7f0c00c0;
        public static final int cityname_12=0x7f0c0055;
        public static final int cityname_120=0x7f0c00c1;
        public static final int cityname_121=0x7f0c00c2;
        public static final int cityname_122=0x7f0c00c3;
        public static final int cityname_123=0x7f0c00c4;
        public static final int cityname_124=0x7f0c00c5;
        public static final int cityname_125=0x7f0c00c6;
        public static final int cityname_126=0x7f0c00c7;
        public static final int cityname_127=0x7f0c00c8;
        public static final int cityname_128=0x7f0c00c9;
        public static final int cityname_129=0x7f0c00ca;
        public static final int cityname_13=0x7f0c0056;
        public static final int cityname_130=0x7f0c00cb;
        public static final int cityname_131=0x7f0c00cc;
        public static final int cityname_132=0x7f0c00cd;
        public static final int cityname_133=0x7f0c00ce;
        public static final int cityname_134=0x7f0c00cf;
        public static final int cityname_135=0x7f0c00d0;
        public static final int cityname_136=0x7f0c00d1;
        public static final int cityname_137=0x7f0c00d2;
        public static final int cityname_138=0x7f0c00d3;
        public static final int cityname_139=0x7f0c00d4;
        public static final int cityname_14=0x7f0c0057;
        public static final int cityname_140=0x7f0c00d5;
        public static final int cityname_141=0x7f0c00d6;
        public static final int cityname_142=0x7f0c00d7;
        public static final int cityname_143=0x7f0c00d8;
        public static final int cityname_144=0x7f0c00d9;
        public static final int cityname_145=0x7f0c00da;
        public static final int cityname_146=0x7f0c00db;
        public static final int cityname_147=0x7f0c00dc;
        public static final int cityname_148=0x7f0c00dd;
        public static final int cityname_149=0x7f0c00de;
        public static final int cityname_15=0x7f0c0058;
        public static final int cityname_150=0x7f0c00df;
        public static final int cityname_151=0x7f0c00e0;
        public static final int cityname_152=0x7f0c00e1;
        public static final int cityname_153=0x7f0c00e2;
        public static final int cityname_154=0x7f0c00e3;
        public static final int cityname_155=0x7f0c00e4;
        public static final int cityname_156=0x7f0c00e5;
        public static final int cityname_157=0x7f0c00e6;
        public static final int cityname_158=0x7f0c00e7;
        public static final int cityname_159=0x7f0c00e8;
        public static final int cityname_16=0x7f0c0059;
        public static final int cityname_160=0x7f0c00e9;
        public static final int cityname_161=0x7f0c00ea;
        public static final int cityname_162=0x7f0c00eb;
        public static final int cityname_163=0x7f0c00ec;
        public static final int cityname_164=0x7f0c00ed;
        public static final int cityname_165=0x7f0c00ee;
        public static final int cityname_166=0x7f0c00ef;
        public static final int cityname_167=0x7f0c00f0;
        public static final int cityname_168=0x7f0c00f1;
        public static final int cityname_169=0x7f0c00f2;
        public static final int cityname_17=0x7f0c005a;
        public static final int cityname_170=0x7f0c00f3;
        public static final int cityname_171=0x7f0c00f4;
        public static final int cityname_172=0x7f0c00f5;
        public static final int cityname_173=0x7f0c00f6;
        public static final int cityname_174=0x7f0c00f7;
        public static final int cityname_175=0x7f0c00f8;
        public static final int cityname_176=0x7f0c00f9;
        public static final int cityname_177=0x7f0c00fa;
        public static final int cityname_178=0x7f0c00fb;
        public static final int cityname_179=0x7f0c00fc;
        public static final int cityname_18=0x7f0c005b;
        public static final int cityname_180=0x7f0c00fd;
        public static final int cityname_181=0x7f0c00fe;
        public static final int cityname_182=0x7f0c00ff;
        public static final int cityname_183=0x7f0c0100;
        public static final int cityname_184=0x7f0c0101;
        public static final int cityname_185=0x7f0c0102;
        public static final int cityname_186=0x7f0c0103;
        public static final int cityname_187=0x7f0c0104;
        public static final int cityname_188=0x7f0c0105;
        public static final int cityname_189=0x7f0c0106;
        public static final int cityname_19=0x7f0c005c;
        public static final int cityname_190=0x7f0c0107;
        public static final int cityname_191=0x7f0c0108;
        public static final int cityname_192=0x7f0c0109;
        public static final int cityname_193=0x7f0c010a;
        public static final int cityname_194=0x7f0c010b;
        public static final int cityname_195=0x7f0c010c;
        public static final int cityname_196=0x7f0c010d;
        public static final int cityname_197=0x7f0c010e;
        public static final int cityname_198=0x7f0c010f;
        public static final int cityname_199=0x7f0c0110;
        public static final int cityname_2=0x7f0c004b;
        public static final int cityname_20=0x7f0c005d;
        public static final int cityname_200=0x7f0c0111;
        public static final int cityname_201=0x7f0c0112;
        public static final int cityname_202=0x7f0c0113;
        public static final int cityname_203=0x7f0c0114;
        public static final int cityname_204=0x7f0c0115;
        public static final int cityname_205=0x7f0c0116;
        public static final int cityname_206=0x7f0c0117;
        public static final int cityname_207=0x7f0c0118;
        public static final int cityname_208=0x7f0c0119;
        public static final int cityname_209=0x7f0c011a;
        public static final int cityname_21=0x7f0c005e;
        public static final int cityname_210=0x7f0c011b;
        public static final int cityname_211=0x7f0c011c;
        public static final int cityname_212=0x7f0c011d;
        public static final int cityname_213=0x7f0c011e;
        public static final int cityname_214=0x7f0c011f;
        public static final int cityname_215=0x7f0c0120;
        public static final int cityname_216=0x7f0c0121;
        public static final int cityname_217=0x7f0c0122;
        public static final int cityname_218=0x7f0c0123;
        public static final int cityname_219=0x7f0c0124;
        public static final int cityname_22=0x7f0c005f;
        public static final int cityname_220=0x7f0c0125;
        public static final int cityname_221=0x7f0c0126;
        public static final int cityname_222=0x7f0c0127;
        public static final int cityname_223=0x7f0c0128;
        public static final int cityname_224=0x7f0c0129;
        public static final int cityname_225=0x7f0c012a;
        public static final int cityname_226=0x7f0c012b;
        public static final int cityname_227=0x7f0c012c;
        public static final int cityname_228=0x7f0c012d;
        public static final int cityname_229=0x7f0c012e;
        public static final int cityname_23=0x7f0c0060;
        public static final int cityname_230=0x7f0c012f;
        public static final int cityname_231=0x7f0c0130;
        public static final int cityname_232=0x7f0c0131;
        public static final int cityname_233=0x7f0c0132;
        public static final int cityname_234=0x7f0c0133;
        public static final int cityname_235=0x7f0c0134;
        public static final int cityname_236=0x7f0c0135;
        public static final int cityname_237=0x7f0c0136;
        public static final int cityname_238=0x7f0c0137;
        public static final int cityname_239=0x7f0c0138;
        public static final int cityname_24=0x7f0c0061;
        public static final int cityname_240=0x7f0c0139;
        public static final int cityname_241=0x7f0c013a;
        public static final int cityname_242=0x7f0c013b;
        public static final int cityname_243=0x7f0c013c;
        public static final int cityname_244=0x7f0c013d;
        public static final int cityname_245=0x7f0c013e;
        public static final int cityname_246=0x7f0c013f;
        public static final int cityname_247=0x7f0c0140;
        public static final int cityname_248=0x7f0c0141;
        public static final int cityname_249=0x7f0c0142;
        public static final int cityname_25=0x7f0c0062;
        public static final int cityname_250=0x7f0c0143;
        public static final int cityname_251=0x7f0c0144;
        public static final int cityname_252=0x7f0c0145;
        public static final int cityname_253=0x7f0c0146;
        public static final int cityname_254=0x7f0c0147;
        public static final int cityname_255=0x7f0c0148;
        public static final int cityname_256=0x7f0c0149;
        public static final int cityname_257=0x7f0c014a;
        public static final int cityname_258=0x7f0c014b;
        public static final int cityname_259=0x7f0c014c;
        public static final int cityname_26=0x7f0c0063;
        public static final int cityname_260=0x7f0c014d;
        public static final int cityname_261=0x7f0c014e;
        public static final int cityname_262=0x7f0c014f;
        public static final int cityname_263=0x7f0c0150;
        public static final int cityname_264=0x7f0c0151;
        public static final int cityname_265=0x7f0c0152;
        public static final int cityname_266=0x7f0c0153;
        public static final int cityname_267=0x7f0c0154;
        public static final int cityname_268=0x7f0c0155;
        public static final int cityname_269=0x7f0c0156;
        public static final int cityname_27=0x7f0c0064;
        public static final int cityname_270=0x7f0c0157;
        public static final int cityname_271=0x7f0c0158;
        public static final int cityname_272=0x7f0c0159;
        public static final int cityname_273=0x7f0c015a;
        public static final int cityname_274=0x7f0c015b;
        public static final int cityname_275=0x7f0c015c;
        public static final int cityname_276=0x7f0c015d;
        public static final int cityname_277=0x7f0c015e;
        public static final int cityname_278=0x7f0c015f;
        public static final int cityname_279=0x7f0c0160;
        public static final int cityname_28=0x7f0c0065;
        public static final int cityname_280=0x7f0c0161;
        public static final int cityname_281=0x7f0c0162;
        public static final int cityname_282=0x7f0c0163;
        public static final int cityname_283=0x7f0c0164;
        public static final int cityname_284=0x7f0c0165;
        public static final int cityname_285=0x7f0c0166;
        public static final int cityname_286=0x7f0c0167;
        public static final int cityname_287=0x7f0c0168;
        public static final int cityname_288=0x7f0c0169;
        public static final int cityname_289=0x7f0c016a;
        public static final int cityname_29=0x7f0c0066;
        public static final int cityname_290=0x7f0c016b;
        public static final int cityname_291=0x7f0c016c;
        public static final int cityname_292=0x7f0c016d;
        public static final int cityname_293=0x7f0c016e;
        public static final int cityname_294=0x7f0c016f;
        public static final int cityname_295=0x7f0c0170;
        public static final int cityname_296=0x7f0c0171;
        public static final int cityname_297=0x7f0c0172;
        public static final int cityname_298=0x7f0c0173;
        public static final int cityname_299=0x7f0c0174;
        public static final int cityname_3=0x7f0c004c;
        public static final int cityname_30=0x7f0c0067;
        public static final int cityname_300=0x7f0c0175;
        public static final int cityname_301=0x7f0c0176;
        public static final int cityname_302=0x7f0c0177;
        public static final int cityname_303=0x7f0c0178;
        public static final int cityname_304=0x7f0c0179;
        public static final int cityname_305=0x7f0c017a;
        public static final int cityname_306=0x7f0c017b;
        public static final int cityname_307=0x7f0c017c;
        public static final int cityname_308=0x7f0c017d;
        public static final int cityname_309=0x7f0c017e;
        public static final int cityname_31=0x7f0c0068;
        public static final int cityname_310=0x7f0c017f;
        public static final int cityname_311=0x7f0c0180;
        public static final int cityname_312=0x7f0c0181;
        public static final int cityname_313=0x7f0c0182;
        public static final int cityname_314=0x7f0c0183;
        public static final int cityname_315=0x7f0c0184;
        public static final int cityname_316=0x7f0c0185;
        public static final int cityname_317=0x7f0c0186;
        public static final int cityname_318=0x7f0c0187;
        public static final int cityname_319=0x7f0c0188;
        public static final int cityname_32=0x7f0c0069;
        public static final int cityname_320=0x7f0c0189;
        public static final int cityname_321=0x7f0c018a;
        public static final int cityname_322=0x7f0c018b;
        public static final int cityname_323=0x7f0c018c;
        public static final int cityname_324=0x7f0c018d;
        public static final int cityname_325=0x7f0c018e;
        public static final int cityname_326=0x7f0c018f;
        public static final int cityname_327=0x7f0c0190;
        public static final int cityname_328=0x7f0c0191;
        public static final int cityname_329=0x7f0c0192;
        public static final int cityname_33=0x7f0c006a;
        public static final int cityname_330=0x7f0c0193;
        public static final int cityname_331=0x7f0c0194;
        public static final int cityname_332=0x7f0c0195;
        public static final int cityname_333=0x7f0c0196;
        public static final int cityname_334=0x7f0c0197;
        public static final int cityname_335=0x7f0c0198;
        public static final int cityname_336=0x7f0c0199;
        public static final int cityname_337=0x7f0c019a;
        public static final int cityname_338=0x7f0c019b;
        public static final int cityname_339=0x7f0c019c;
        public static final int cityname_34=0x7f0c006b;
        public static final int cityname_340=0x7f0c019d;
        public static final int cityname_341=0x7f0c019e;
        public static final int cityname_342=0x7f0c019f;
        public static final int cityname_343=0x7f0c01a0;
        public static final int cityname_344=0x7f0c01a1;
        public static final int cityname_345=0x7f0c01a2;
        public static final int cityname_346=0x7f0c01a3;
        public static final int cityname_347=0x7f0c01a4;
        public static final int cityname_348=0x7f0c01a5;
        public static final int cityname_349=0x7f0c01a6;
        public static final int cityname_35=0x7f0c006c;
        public static final int cityname_350=0x7f0c01a7;
        public static final int cityname_351=0x7f0c01a8;
        public static final int cityname_352=0x7f0c01a9;
        public static final int cityname_353=0x7f0c01aa;
        public static final int cityname_354=0x7f0c01ab;
        public static final int cityname_355=0x7f0c01ac;
        public static final int cityname_356=0x7f0c01ad;
        public static final int cityname_357=0x7f0c01ae;
        public static final int cityname_358=0x7f0c01af;
        public static final int cityname_359=0x7f0c01b0;
        public static final int cityname_36=0x7f0c006d;
        public static final int cityname_360=0x7f0c01b1;
        public static final int cityname_361=0x7f0c01b2;
        public static final int cityname_362=0x7f0c01b3;
        public static final int cityname_363=0x7f0c01b4;
        public static final int cityname_364=0x7f0c01b5;
        public static final int cityname_365=0x7f0c01b6;
        public static final int cityname_366=0x7f0c01b7;
        public static final int cityname_367=0x7f0c01b8;
        public static final int cityname_368=0x7f0c01b9;
        public static final int cityname_369=0x7f0c01ba;
        public static final int cityname_37=0x7f0c006e;
        public static final int cityname_370=0x7f0c01bb;
        public static final int cityname_371=0x7f0c01bc;
        public static final int cityname_372=0x7f0c01bd;
        public static final int cityname_373=0x7f0c01be;
        public static final int cityname_374=0x7f0c01bf;
        public static final int cityname_375=0x7f0c01c0;
        public static final int cityname_38=0x7f0c006f;
        public static final int cityname_39=0x7f0c0070;
        public static final int cityname_4=0x7f0c004d;
        public static final int cityname_40=0x7f0c0071;
        public static final int cityname_41=0x7f0c0072;
        public static final int cityname_42=0x7f0c0073;
        public static final int cityname_43=0x7f0c0074;
        public static final int cityname_44=0x7f0c0075;
        public static final int cityname_45=0x7f0c0076;
        public static final int cityname_46=0x7f0c0077;
        public static final int cityname_47=0x7f0c0078;
        public static final int cityname_48=0x7f0c0079;
        public static final int cityname_49=0x7f0c007a;
        public static final int cityname_5=0x7f0c004e;
        public static final int cityname_50=0x7f0c007b;
        public static final int cityname_51=0x7f0c007c;
        public static final int cityname_52=0x7f0c007d;
        public static final int cityname_53=0x7f0c007e;
        public static final int cityname_54=0x7f0c007f;
        public static final int cityname_55=0x7f0c0080;
        public static final int cityname_56=0x7f0c0081;
        public static final int cityname_57=0x7f0c0082;
        public static final int cityname_58=0x7f0c0083;
        public static final int cityname_59=0x7f0c0084;
        public static final int cityname_6=0x7f0c004f;
        public static final int cityname_60=0x7f0c0085;
        public static final int cityname_61=0x7f0c0086;
        public static final int cityname_62=0x7f0c0087;
        public static final int cityname_63=0x7f0c0088;
        public static final int cityname_64=0x7f0c0089;
        public static final int cityname_65=0x7f0c008a;
        public static final int cityname_66=0x7f0c008b;
        public static final int cityname_67=0x7f0c008c;
        public static final int cityname_68=0x7f0c008d;
        public static final int cityname_69=0x7f0c008e;
        public static final int cityname_7=0x7f0c0050;
        public static final int cityname_70=0x7f0c008f;
        public static final int cityname_71=0x7f0c0090;
        public static final int cityname_72=0x7f0c0091;
        public static final int cityname_73=0x7f0c0092;
        public static final int cityname_74=0x7f0c0093;
        public static final int cityname_75=0x7f0c0094;
        public static final int cityname_76=0x7f0c0095;
        public static final int cityname_77=0x7f0c0096;
        public static final int cityname_78=0x7f0c0097;
        public static final int cityname_79=0x7f0c0098;
        public static final int cityname_8=0x7f0c0051;
        public static final int cityname_80=0x7f0c0099;
        public static final int cityname_81=0x7f0c009a;
        public static final int cityname_82=0x7f0c009b;
        public static final int cityname_83=0x7f0c009c;
        public static final int cityname_84=0x7f0c009d;
        public static final int cityname_85=0x7f0c009e;
        public static final int cityname_86=0x7f0c009f;
        public static final int cityname_87=0x7f0c00a0;
        public static final int cityname_88=0x7f0c00a1;
        public static final int cityname_89=0x7f0c00a2;
        public static final int cityname_9=0x7f0c0052;
        public static final int cityname_90=0x7f0c00a3;
        public static final int cityname_91=0x7f0c00a4;
        public static final int cityname_92=0x7f0c00a5;
        public static final int cityname_93=0x7f0c00a6;
        public static final int cityname_94=0x7f0c00a7;
        public static final int cityname_95=0x7f0c00a8;
        public static final int cityname_96=0x7f0c00a9;
        public static final int cityname_97=0x7f0c00aa;
        public static final int cityname_98=0x7f0c00ab;
        public static final int cityname_99=0x7f0c00ac;
        public static final int clear_local_photo_direction=0x7f0c028d;
        public static final int click_download_gif=0x7f0c02df;
        public static final int click_top_right=0x7f0c03a4;
        public static final int cloud_camera_display_name=0x7f0c0481;
        public static final int cloud_guide_auto_backup_title=0x7f0c03c8;
        public static final int cloud_guide_login_title=0x7f0c03cb;
        public static final int cloud_guide_slim_text=0x7f0c03cd;
        public static final int cloud_guide_slim_title=0x7f0c03cc;
        public static final int cloud_guide_welcome_title=0x7f0c03be;
        public static final int cloud_screenshots_display_name=0x7f0c0482;
        public static final int cloud_settings=0x7f0c03aa;
        public static final int cloud_space_full_button_text=0x7f0c04ca;
        public static final int cloud_storage_ok_append_desc=0x7f0c040d;
        public static final int cloud_storage_ok_desc=0x7f0c040c;
        public static final int cloud_storage_ok_title=0x7f0c040b;
        public static final int cloud_storage_photo_title=0x7f0c0409;
        public static final int cloud_storage_subtitle=0x7f0c0408;
        public static final int cloud_storage_title=0x7f0c0407;
        public static final int cloud_storage_video_title=0x7f0c040a;
        public static final int cloud_storage_warn_desc=0x7f0c040f;
        public static final int cloud_storage_warn_title=0x7f0c040e;
        public static final int cloudfolder_cannot_start_with=0x7f0c047f;
        public static final int cloudfolder_contain_invalidate_char=0x7f0c047e;
        public static final int cloudfolder_name_cannot_empty=0x7f0c047c;
        public static final int cloudfolder_name_reserved=0x7f0c047d;
        public static final int collaps_people=0x7f0c0229;
        public static final int com_qzonex_module_operation_ui_QZonePublishMoodActivity=0x7f0c0445;
        public static final int com_sina_weibo_composerinde_ComposerDispatchActivity=0x7f0c0447;
        public static final int com_tencent_mm_ui_tools_ShareImgUI=0x7f0c0443;
        public static final int com_tencent_mm_ui_tools_ShareToTimeLineUI=0x7f0c0444;
        public static final int com_tencent_mobileqq_activity_JumpActivity=0x7f0c0446;
        public static final int confirm=0x7f0c03a3;
        public static final int confirm_download_video_message=0x7f0c02e8;
        public static final int confirm_download_video_title=0x7f0c02e7;
        public static final int confirm_face=0x7f0c0204;
        public static final int confirm_hidden_recommend_group=0x7f0c01f5;
        public static final int confirm_hidden_recommend_group_message=0x7f0c01f7;
        public static final int confirm_hidden_recommend_group_title=0x7f0c01f6;
        public static final int confirm_merge_face_albums=0x7f0c01e5;
        public static final int confirm_merge_many_face_albums=0x7f0c01e6;
        public static final int confirm_not_face=0x7f0c0205;
        public static final int confirm_recommandation_face_is=0x7f0c020f;
        public static final int confirm_recommandation_face_not=0x7f0c0211;
        public static final int confirm_recommandation_multiple_faces_are=0x7f0c0210;
        public static final int confirm_recommandation_multiple_faces_not=0x7f0c0212;
        public static final int contact_tip=0x7f0c01e4;
        public static final int context_menu_add_contact=0x7f0c0349;
        public static final int context_menu_copy=0x7f0c0350;
        public static final int context_menu_copy_notice=0x7f0c034a;
        public static final int create_baby_album=0x7f0c0232;
        public static final int create_baby_album_dialog_msg=0x7f0c0240;
        public static final int create_baby_album_later_toast=0x7f0c020c;
        public static final int create_new_album=0x7f0c0332;
        public static final int create_new_album_failed=0x7f0c0334;
        public static final int create_new_face=0x7f0c01fc;
        public static final int create_quick_icon_on_desk=0x7f0c024c;
        public static final int creating_baby_album=0x7f0c0231;
        public static final int crop=0x7f0c0490;
        public static final int crop_and_rotate=0x7f0c0491;
        public static final int crop_label=0x7f0c01c6;
        public static final int custom_select_title_deselect_all=0x7f0c043e;
        public static final int custom_select_title_quickly_share=0x7f0c043c;
        public static final int custom_select_title_select_all=0x7f0c043d;
        public static final int custom_select_title_select_item=0x7f0c043b;
        public static final int debugging_tip=0x7f0c0440;
        public static final int default_album_name=0x7f0c0335;
        public static final int default_relation_name=0x7f0c0219;
        public static final int define_by_user=0x7f0c0216;
        public static final int delete=0x7f0c0323;
        public static final int delete_album_failed=0x7f0c0327;
        public static final int delete_album_msg_format=0x7f0c032f;
        public static final int delete_album_success=0x7f0c0326;
        public static final int delete_finish_format=0x7f0c0324;
        public static final int delete_from_album=0x7f0c032d;
        public static final int delete_from_album_no_account=0x7f0c032e;
        public static final int delete_from_all_devices=0x7f0c032a;
        public static final int delete_from_all_devices_and_cloud=0x7f0c032b;
        public static final int delete_from_cloud=0x7f0c0436;
        public static final int delete_from_devices=0x7f0c0433;
        public static final int delete_from_devices_album=0x7f0c0434;
        public static final int delete_from_homepage_album=0x7f0c0432;
        public static final int delete_from_this_album_and_cloud=0x7f0c032c;
        public static final int delete_from_web=0x7f0c0431;
        public static final int delete_in_album=0x7f0c0430;
        public static final int delete_in_home_page=0x7f0c042f;
        public static final int delete_in_process=0x7f0c0325;
        public static final int delete_origin=0x7f0c033d;
        public static final int delete_other_shared_images=0x7f0c0328;
        public static final int delete_owner_and_other_shared_images_format=0x7f0c0329;
        public static final int delete_third_party_photo=0x7f0c0330;
        public static final int delete_third_party_video=0x7f0c0331;
        public static final int delete_to_trash_tips=0x7f0c0435;
        public static final int deny=0x7f0c0364;
        public static final int detail_hms=0x7f0c031a;
        public static final int detail_ms=0x7f0c0319;
        public static final int detail_title=0x7f0c0314;
        public static final int disable_auto_upload_tip=0x7f0c02c5;
        public static final int disable_auto_upload_title=0x7f0c02c3;
        public static final int do_not_remind_me=0x7f0c0414;
        public static final int doodle=0x7f0c0494;
        public static final int doodle_big_size=0x7f0c0498;
        public static final int doodle_middle_size=0x7f0c0497;
        public static final int doodle_mosaic=0x7f0c049a;
        public static final int doodle_small_size=0x7f0c0496;
        public static final int doodle_super_big_size=0x7f0c0499;
        public static final int double_tap_to_higher_definition=0x7f0c0302;
        public static final int download_canceled=0x7f0c02fd;
        public static final int download_retry_message=0x7f0c0439;
        public static final int download_retry_text=0x7f0c043a;
        public static final int download_retry_title=0x7f0c0438;
        public static final int download_tip=0x7f0c02e9;
        public static final int download_title=0x7f0c0437;
        public static final int download_without_wifi_msg=0x7f0c02e6;
        public static final int download_without_wifi_title=0x7f0c02e5;
        public static final int edit_baby_info=0x7f0c0257;
        public static final int email_picker_title=0x7f0c0352;
        public static final int empty_query_text_msg=0x7f0c0456;
        public static final int empty_recommend_back=0x7f0c01fa;
        public static final int empty_recommend_face_page_view=0x7f0c01f9;
        public static final int empty_relation=0x7f0c021a;
        public static final int enable_auto_upload_tip=0x7f0c02c4;
        public static final int enable_auto_upload_title=0x7f0c02c2;
        public static final int enable_cloud_for_sharing=0x7f0c0365;
        public static final int enable_face_album_summary=0x7f0c03b0;
        public static final int enable_face_album_title=0x7f0c03af;
        public static final int enable_slim_title=0x7f0c03ce;
        public static final int enabling_face_feature=0x7f0c01d8;
        public static final int enter_email_hint=0x7f0c0342;
        public static final int error_album_not_exist=0x7f0c0390;
        public static final int error_cloud_not_active=0x7f0c0396;
        public static final int error_forbidden=0x7f0c0485;
        public static final int error_invalid_link=0x7f0c0391;
        public static final int error_link_has_expired=0x7f0c0392;
        public static final int error_not_acceptable=0x7f0c0486;
        public static final int error_repeat_apply=0x7f0c038f;
        public static final int error_share_not_support=0x7f0c0395;
        public static final int error_share_with_creator=0x7f0c0394;
        public static final int error_socket_timeout=0x7f0c0393;
        public static final int error_title=0x7f0c0483;
        public static final int error_unauthorized=0x7f0c0484;
        public static final int error_unknown_host=0x7f0c038e;
        public static final int exit=0x7f0c037b;
        public static final int exit_share=0x7f0c0359;
        public static final int exit_share_failed=0x7f0c035c;
        public static final int exit_share_in_process=0x7f0c035a;
        public static final int exit_share_successfully=0x7f0c035b;
        public static final int exit_video_play=0x7f0c0293;
        public static final int expand_people=0x7f0c0228;
        public static final int face_album_detecting_tip=0x7f0c01d3;
        public static final int face_album_empty=0x7f0c01d4;
        public static final int face_album_empty_syncing=0x7f0c01d5;
        public static final int face_album_empty_syncing_when_connect_wifi=0x7f0c01d6;
        public static final int face_album_long_tap_tip=0x7f0c0208;
        public static final int face_album_new_name_hint=0x7f0c0201;
        public static final int face_album_not_named=0x7f0c01dd;
        public static final int face_album_pending_enable_tip=0x7f0c01d9;
        public static final int face_album_rename_hint=0x7f0c01d1;
        public static final int face_album_title=0x7f0c01ed;
        public static final int face_album_use_tip=0x7f0c01d2;
        public static final int face_albumset_loading_data=0x7f0c01dc;
        public static final int face_choose_tip=0x7f0c0202;
        public static final int face_confirm=0x7f0c01f0;
        public static final int face_move_dialog_title=0x7f0c0203;
        public static final int face_name_edit=0x7f0c01f4;
        public static final int face_name_input=0x7f0c01f3;
        public static final int face_recommend=0x7f0c01f1;
        public static final int face_recommend_group_number=0x7f0c01f2;
        public static final int fail_hint=0x7f0c035e;
        public static final int fail_to_pick_email=0x7f0c0356;
        public static final int fail_to_sync_album=0x7f0c039b;
        public static final int family_member_invitation_text=0x7f0c0260;
        public static final int fast_share_auto_render=0x7f0c0441;
        public static final int fast_share_auto_render_finish=0x7f0c0442;
        public static final int fileSizeSuffix=0x7f0c030e;
        public static final int filter=0x7f0c048f;
        public static final int filter_a4_aesthetic=0x7f0c04ad;
        public static final int filter_clarendon_fresh=0x7f0c04af;
        public static final int filter_crema_elegant=0x7f0c04b5;
        public static final int filter_f2_classic=0x7f0c04b7;
        public static final int filter_food=0x7f0c04b3;
        public static final int filter_hudson_blues=0x7f0c04b6;
        public static final int filter_japan_style_cool=0x7f0c04ae;
        public static final int filter_loft_twilight=0x7f0c04b0;
        public static final int filter_original=0x7f0c04a8;
        public static final int filter_profoto_cloud=0x7f0c04ab;
        public static final int filter_rise_lomo=0x7f0c04aa;
        public static final int filter_skin_aki=0x7f0c04b2;
        public static final int filter_sweet=0x7f0c04b4;
        public static final int filter_velvia_film=0x7f0c04a9;
        public static final int filter_vine=0x7f0c04b1;
        public static final int filter_vista_retro=0x7f0c04ac;
        public static final int finish=0x7f0c048d;
        public static final int finish_create_baby_album_toast=0x7f0c0230;
        public static final int finish_fill_baby=0x7f0c023f;
        public static final int flash_off=0x7f0c0318;
        public static final int flash_on=0x7f0c0317;
        public static final int gallery_setting=0x7f0c03a9;
        public static final int gallery_sync_disable_toast=0x7f0c02d1;
        public static final int get_album_info_in_process=0x7f0c037d;
        public static final int gif_tip=0x7f0c02e0;
        public static final int gigabyteShort=0x7f0c030b;
        public static final int has_invalid_recipient=0x7f0c0347;
        public static final int have_known=0x7f0c0227;
        public static final int hidden_album_display_name=0x7f0c047b;
        public static final int home_page_empty=0x7f0c01ce;
        public static final int home_page_label=0x7f0c01c3;
        public static final int how_to_set_relation=0x7f0c0215;
        public static final int hybrid_check_network=0x7f0c026d;
        public static final int hybrid_data_error=0x7f0c0272;
        public static final int hybrid_locating_fail=0x7f0c0273;
        public static final int hybrid_network_access_denied=0x7f0c0270;
        public static final int hybrid_network_unavaliable=0x7f0c026f;
        public static final int hybrid_pull_to_refresh_pull_label=0x7f0c0274;
        public static final int hybrid_pull_to_refresh_refreshing_label=0x7f0c0276;
        public static final int hybrid_pull_to_refresh_release_label=0x7f0c0275;
        public static final int hybrid_service_unavailiable=0x7f0c0271;
        public static final int hybrid_try_again=0x7f0c026e;
        public static final int ignore_album=0x7f0c01ea;
        public static final int ignore_alert_title=0x7f0c01e9;
        public static final int ignore_face=0x7f0c01fe;
        public static final int image_decode_failed=0x7f0c049c;
        public static final int image_download_item_title=0x7f0c02e4;
        public static final int image_invalid_path=0x7f0c049d;
        public static final int image_not_found=0x7f0c049b;
        public static final int image_quota_fulfiled=0x7f0c038c;
        public static final int impunity_declaration_settings=0x7f0c03ba;
        public static final int impunity_declaration_summary=0x7f0c03bb;
        public static final int initializing_cloud=0x7f0c036d;
        public static final int initializing_sdk=0x7f0c04a6;
        public static final int input_a_name=0x7f0c01e0;
        public static final int input_baby_name=0x7f0c0246;
        public static final int input_baby_nick_name=0x7f0c0235;
        public static final int input_nickname_toast=0x7f0c0241;
        public static final int input_or_select_a_name=0x7f0c01e1;
        public static final int input_relation_name=0x7f0c0218;
        public static final int invalid_invition_url=0x7f0c0369;
        public static final int invalid_recipient_message=0x7f0c034d;
        public static final int invite_sharer_confirm_button_text=0x7f0c0263;
        public static final int invite_sharer_relation_tip=0x7f0c0262;
        public static final int invite_sharer_title=0x7f0c0261;
        public static final int invite_tip=0x7f0c0258;
        public static final int is=0x7f0c01e8;
        public static final int is_higher_definition=0x7f0c0301;
        public static final int kick_owner_user_positive_button_text=0x7f0c036c;
        public static final int kick_owner_user_title=0x7f0c036b;
        public static final int kick_sharer=0x7f0c035f;
        public static final int kick_sharer_failed=0x7f0c0361;
        public static final int kick_sharer_successfully=0x7f0c0360;
        public static final int kilobyteShort=0x7f0c0309;
        public static final int limit_height=0x7f0c003c;
        public static final int limit_width=0x7f0c003d;
        public static final int load_relations=0x7f0c0217;
        public static final int loading_dual_tip=0x7f0c0300;
    public static final int loading_fail=0x7f0c02e3;
    public static final int loading_fail_sync_off=0x7f0c02e2;
    public static final int loading_fail_sync_off_message=0x7f0c02fb;
    public static final int loading_gif=0x7f0c02dc;
    public static final int loading_gif_thumbnail=0x7f0c02db;
    public static final int loading_image=0x7f0c02de;
    public static final int loading_image_thumbnail=0x7f0c02d9;
    public static final int loading_members=0x7f0c0399;
    public static final int loading_suspend=0x7f0c02e1;
    public static final int loading_video=0x7f0c02dd;
    public static final int loading_video_thumbnail=0x7f0c02da;
    public static final int local_space_full_button_text=0x7f0c04cb;
    public static final int login_and_enable_service=0x7f0c03c7;
    public static final int long_press_to_refocus=0x7f0c02d8;
    public static final int main_discard_confirm_message=0x7f0c049f;
    public static final int main_discard_negative_btn=0x7f0c04a1;
    public static final int main_discard_positive_btn=0x7f0c04a0;
    public static final int main_save_error_msg=0x7f0c049e;
    public static final int megabyteShort=0x7f0c030a;
    public static final int menu_album_new_album=0x7f0c027d;
    public static final int menu_item_sort_date=0x7f0c0289;
    public static final int menu_item_sort_name=0x7f0c028a;
    public static final int menu_item_sort_size=0x7f0c0288;
    public static final int menu_view_contact=0x7f0c034c;
    public static final int merge_album=0x7f0c01eb;
    public static final int merge_album_title=0x7f0c01ec;
    public static final int messagelist_sender_self=0x7f0c0343;
    public static final int micloud_introduce=0x7f0c03c0;
    public static final int more_album_hint=0x7f0c01c8;
    public static final int more_face=0x7f0c01ef;
    public static final int more_face_album_name=0x7f0c0209;
    public static final int move_to_other_albums_tip=0x7f0c02c7;
    public static final int must_pick_file=0x7f0c0303;
    public static final int name_split=0x7f0c01c7;
    public static final int need_to_turn_on_network=0x7f0c042b;
    public static final int need_to_turn_on_sync=0x7f0c0429;
    public static final int need_to_turn_on_sync_first=0x7f0c042a;
    public static final int need_to_turn_on_wlan=0x7f0c042c;
    public static final int network_connected_rescan=0x7f0c0397;
    public static final int network_unsatisfied_button_text=0x7f0c04c8;
    public static final int new_album_invalid_char=0x7f0c0337;
    public static final int new_album_invalid_name=0x7f0c0338;
    public static final int new_album_invalid_prefix=0x7f0c0336;
    public static final int new_relation_invalid_char=0x7f0c021c;
    public static final int new_relation_invalid_name=0x7f0c021d;
    public static final int new_relation_invalid_prefix=0x7f0c021b;
    public static final int next=0x7f0c03c6;
    public static final int no=0x7f0c01cc;
    public static final int no_map_app=0x7f0c02d7;
    public static final int no_network_connected=0x7f0c0398;
    public static final int not_ask_any_more=0x7f0c020e;
    public static final int not_is=0x7f0c01e7;
    public static final int not_remind_again=0x7f0c01ca;
    public static final int not_remind_any_more=0x7f0c020d;
    public static final int ok=0x7f0c0452;
    public static final int open=0x7f0c039d;
    public static final int open_public_message=0x7f0c036f;
    public static final int open_public_title=0x7f0c036e;
    public static final int operation_add_album=0x7f0c02a9;
    public static final int operation_add_picture=0x7f0c02b2;
    public static final int operation_add_secret=0x7f0c02aa;
    public static final int operation_delete=0x7f0c02a6;
    public static final int operation_detail=0x7f0c02b0;
    public static final int operation_disable_auto_upload=0x7f0c02ba;
    public static final int operation_do_delete_local_thumnail=0x7f0c02b8;
    public static final int operation_download=0x7f0c02af;
    public static final int operation_edit=0x7f0c02a3;
    public static final int operation_edit_video=0x7f0c02a4;
    public static final int operation_enable_auto_upload=0x7f0c02b9;
    public static final int operation_enter_delete_local=0x7f0c02bf;
    public static final int operation_failed=0x7f0c0367;
    public static final int operation_force_top=0x7f0c02b4;
    public static final int operation_hide=0x7f0c02b6;
    public static final int operation_in_process=0x7f0c0366;
    public static final int operation_move_to_other_albums=0x7f0c02bc;
    public static final int operation_not_show_in_photos_tab=0x7f0c02be;
    public static final int operation_projection=0x7f0c02a5;
    public static final int operation_remove_face=0x7f0c022a;
    public static final int operation_remove_from_face_album=0x7f0c021e;
    public static final int operation_remove_from_other_albums=0x7f0c02bb;
    public static final int operation_remove_secret=0x7f0c02ab;
    public static final int operation_rename=0x7f0c02a7;
    public static final int operation_save=0x7f0c02a8;
    public static final int operation_send=0x7f0c02a2;
    public static final int operation_set_contact_photo=0x7f0c02ad;
    public static final int operation_set_wallpaper=0x7f0c02ac;
    public static final int operation_share=0x7f0c02b3;
    public static final int operation_show_in_photos_tab=0x7f0c02bd;
    public static final int operation_show_on_map=0x7f0c02b1;
    public static final int operation_slide_show=0x7f0c02ae;
    public static final int operation_successful=0x7f0c0368;
    public static final int operation_too_often=0x7f0c0379;
    public static final int operation_unforce_top=0x7f0c02b5;
    public static final int operation_unhide=0x7f0c02b7;
    public static final int orientation_lock_tip=0x7f0c02f6;
    public static final int orientation_unlock_tip=0x7f0c02f7;
    public static final int other_album=0x7f0c01c5;
    public static final int other_settings=0x7f0c03b9;
    public static final int owner_album_subtitle=0x7f0c0389;
    public static final int people_page_label=0x7f0c01cf;
    public static final int people_page_unname=0x7f0c01d0;
    public static final int percent_sign=0x7f0c0410;
    public static final int pet_album_display_name=0x7f0c047a;
    public static final int petabyteShort=0x7f0c030d;
    public static final int photo=0x7f0c02f5;
    public static final int photo_edit_file_not_exits_tip=0x7f0c02f9;
    public static final int photo_editor_label=0x7f0c01c2;
    public static final int photo_editor_saving=0x7f0c04a5;
    public static final int photo_page_save_uri_image_fail=0x7f0c02d6;
    public static final int photo_page_save_uri_image_ok=0x7f0c02d5;
    public static final int pick_from_contact=0x7f0c01fb;
    public static final int pick_too_many_recipients=0x7f0c0345;
    public static final int picker_cancel_download=0x7f0c029d;
    public static final int picker_continue_download=0x7f0c029e;
    public static final int picker_continue_with_exists=0x7f0c029b;
    public static final int picker_download=0x7f0c029c;
    public static final int picker_download_progress_message=0x7f0c02a1;
    public static final int picker_full_format=0x7f0c0297;
    public static final int picker_image_need_download=0x7f0c0298;
    public static final int picker_image_will_download=0x7f0c029a;
    public static final int picker_mobile_data_video=0x7f0c02a0;
    public static final int picker_no_network_message=0x7f0c029f;
    public static final int picker_origin_need_download=0x7f0c0299;
    public static final int picker_title_format=0x7f0c0295;
    public static final int picker_title_selection_format=0x7f0c0294;
    public static final int picker_title_unlimit=0x7f0c0296;
    public static final int preparing_data=0x7f0c01fd;
    public static final int projection_checkbox_text=0x7f0c02ee;
    public static final int projection_device_connection_failed=0x7f0c02f3;
    public static final int projection_local_mobile=0x7f0c02eb;
    public static final int projection_multi_title=0x7f0c02ec;
    public static final int projection_single_title=0x7f0c02ed;
    public static final int projection_slide_exit=0x7f0c02f0;
    public static final int projection_slide_fail_cause_loading=0x7f0c02f1;
    public static final int projection_slide_playing=0x7f0c02ef;
    public static final int projection_video_quit=0x7f0c02f2;
    public static final int public_url_descript=0x7f0c0376;
    public static final int publish_failed=0x7f0c0372;
    public static final int publish_succeeded=0x7f0c0371;
    public static final int publishing=0x7f0c0370;
    public static final int quotation=0x7f0c0480;
    public static final int recipient_editor_count_format=0x7f0c034b;
    public static final int recommanded_face_abandon_tip=0x7f0c0207;
    public static final int recommanded_face_added_tip=0x7f0c0206;
    public static final int relation_text_empty_alert=0x7f0c0264;
    public static final int relation_text_family=0x7f0c025f;
    public static final int relation_text_father=0x7f0c0259;
    public static final int relation_text_grandfather=0x7f0c025b;
    public static final int relation_text_grandmother=0x7f0c025c;
    public static final int relation_text_maternal_grandfather=0x7f0c025d;
    public static final int relation_text_maternal_grandmother=0x7f0c025e;
    public static final int relation_text_mother=0x7f0c025a;
    public static final int relation_with_you=0x7f0c024e;
    public static final int release_space_finish_format=0x7f0c028e;
    public static final int remind_face_recommend_confirm=0x7f0c01f8;
    public static final int remove_from_album_message=0x7f0c022e;
    public static final int remove_from_album_title=0x7f0c022d;
    public static final int remove_from_current_album=0x7f0c022b;
    public static final int remove_from_other_albums_tip=0x7f0c02c6;
    public static final int remove_from_secret_fail=0x7f0c041e;
    public static final int remove_from_secret_failed_with_reason=0x7f0c041f;
    public static final int remove_from_secret_failed_with_reason_and_count=0x7f0c0420;
    public static final int remove_from_secret_successful=0x7f0c041d;
    public static final int remove_to_album_title=0x7f0c022f;
    public static final int remove_to_other_album=0x7f0c022c;
    public static final int rename_album=0x7f0c0339;
    public static final int rename_album_failed=0x7f0c033b;
    public static final int rename_album_succeeded=0x7f0c033a;
    public static final int rename_face_album=0x7f0c01de;
    public static final int rename_fail_msg=0x7f0c01e2;
    public static final int rename_from_contact=0x7f0c01e3;
    public static final int renren_description=0x7f0c04c5;
    public static final int request_qr_code_failed=0x7f0c03a6;
    public static final int request_sms_url_failed=0x7f0c0353;
    public static final int request_sms_url_msg=0x7f0c0355;
    public static final int request_sms_url_title=0x7f0c0354;
    public static final int reset=0x7f0c048c;
    public static final int retry_to_create_album=0x7f0c03a8;
    public static final int retry_to_request_qr_code=0x7f0c03a7;
    public static final int return_from_clear_local_file_fragment_toast=0x7f0c028f;
    public static final int revert=0x7f0c048e;
    public static final int runtime_permission_ungranted=0x7f0c01c9;
    public static final int same_name_album_exist_and_toast=0x7f0c024b;
    public static final int scan_barcode_guide=0x7f0c03a2;
    public static final int scan_barcode_to_join=0x7f0c03a0;
    public static final int scan_qr_code_buttom_text=0x7f0c03a5;
    public static final int search_album_jump_failed=0x7f0c0471;
    public static final int search_backup_full_screen=0x7f0c0459;
    public static final int search_backup_now=0x7f0c045a;
    public static final int search_backup_sub_title=0x7f0c0458;
    public static final int search_backup_title=0x7f0c0457;
    public static final int search_connection_error=0x7f0c045f;
    public static final int search_connection_error_and_set=0x7f0c0461;
    public static final int search_error=0x7f0c0462;
    public static final int search_error_and_retry=0x7f0c0464;
    public static final int search_hint=0x7f0c0455;
    public static final int search_image_result_title=0x7f0c0465;
    public static final int search_load_complete=0x7f0c046a;
    public static final int search_load_failed=0x7f0c0469;
    public static final int search_loading=0x7f0c0467;
    public static final int search_loading_dots=0x7f0c0468;
    public static final int search_login_now=0x7f0c045e;
    public static final int search_login_sub_title=0x7f0c045c;
    public static final int search_login_title=0x7f0c045b;
    public static final int search_login_title_full_screen=0x7f0c045d;
    public static final int search_people_jump_failed=0x7f0c0470;
    public static final int search_result_empty=0x7f0c0466;
    public static final int search_retry=0x7f0c0463;
    public static final int search_set_network_connection=0x7f0c0460;
    public static final int search_title_location=0x7f0c046e;
    public static final int search_title_others=0x7f0c046f;
    public static final int search_title_people=0x7f0c046c;
    public static final int search_title_recommend=0x7f0c046b;
    public static final int search_title_tag=0x7f0c046d;
    public static final int search_transition_element_icon=0x7f0c0473;
    public static final int search_transition_element_input=0x7f0c0472;
    public static final int secret_album_display_name=0x7f0c0417;
    public static final int secret_album_password_first_use_msg=0x7f0c044f;
    public static final int secret_album_password_first_use_title=0x7f0c044e;
    public static final int secret_album_password_update_dialog_cancel=0x7f0c04cc;
    public static final int secret_album_password_update_dialog_msg=0x7f0c0449;
    public static final int secret_album_password_update_dialog_ok=0x7f0c04cd;
    public static final int secret_album_password_update_dialog_title=0x7f0c0448;
    public static final int secret_album_password_update_first_user_dialog_msg=0x7f0c044b;
    public static final int secret_album_password_update_first_user_dialog_title=0x7f0c044a;
    public static final int secret_album_set_pc_password_dialog_msg=0x7f0c044d;
    public static final int secret_album_set_pc_password_dialog_ok=0x7f0c0450;
    public static final int secret_album_set_pc_password_dialog_title=0x7f0c044c;
    public static final int secret_reason_space_full=0x7f0c0421;
    public static final int secret_reason_too_large=0x7f0c0423;
    public static final int secret_reason_type_not_support=0x7f0c0422;
    public static final int secret_reason_unknow_reasons=0x7f0c0424;
    public static final int select_item_face=0x7f0c021f;
    public static final int select_origin_tip=0x7f0c02fa;
    public static final int send_multiple_files_hint_format=0x7f0c0304;
    public static final int send_public_url=0x7f0c0375;
    public static final int send_too_many_files_error=0x7f0c0305;
    public static final int set_as_baby_lock_wallpaper=0x7f0c0256;
    public static final int set_as_wallpaper_description=0x7f0c02ff;
    public static final int set_as_wallpaper_title=0x7f0c02fe;
    public static final int set_face_group_toast_msg_new_user=0x7f0c0226;
    public static final int set_face_group_toast_msg_old_user=0x7f0c0224;
    public static final int set_face_group_toast_title_new_user=0x7f0c0225;
    public static final int set_face_group_toast_title_old_user=0x7f0c0223;
    public static final int set_face_image=0x7f0c026b;
    public static final int set_group=0x7f0c0214;
    public static final int set_wallpaper_get_image_failed=0x7f0c033e;
    public static final int share=0x7f0c03d2;
    public static final int share_album=0x7f0c0478;
    public static final int share_album_needs_auto_upload_tip=0x7f0c02d2;
    public static final int share_app_is_launching=0x7f0c0306;
    public static final int share_by_email_start=0x7f0c0358;
    public static final int share_by_email_successfully=0x7f0c0357;
    public static final int share_current_album=0x7f0c0475;
    public static final int share_public_url_text=0x7f0c0377;
    public static final int share_with_family=0x7f0c0220;
    public static final int sharer_quota_fulfiled=0x7f0c038d;
    public static final int show_hidden_album_title=0x7f0c03b4;
    public static final int slideshow_interval_dialog_title=0x7f0c03b7;
    public static final int slideshow_interval_invalid=0x7f0c03b8;
    public static final int slideshow_interval_title=0x7f0c03b5;
    public static final int slideshow_interval_value=0x7f0c03b6;
    public static final int slim_after_backuped_summary=0x7f0c03b2;
    public static final int slim_after_backuped_title=0x7f0c03b1;
    public static final int slim_introduce=0x7f0c03c2;
    public static final int slim_introduce_with_specific_size=0x7f0c03c3;
    public static final int slim_now=0x7f0c03cf;
    public static final int slim_result_size=0x7f0c03d1;
    public static final int slim_result_title=0x7f0c03d0;
    public static final int slim_tip_msg=0x7f0c03d4;
    public static final int slim_tip_title=0x7f0c03d3;
    public static final int slimming=0x7f0c03d5;
    public static final int start_debug=0x7f0c043f;
    public static final int start_to_use_face_albumset=0x7f0c01d7;
    public static final int sticker=0x7f0c0493;
    public static final int storage_no_space=0x7f0c0477;
    public static final int sub_discard_confirm_message=0x7f0c04a2;
    public static final int sub_discard_negative_btn=0x7f0c04a4;
    public static final int sub_discard_positive_btn=0x7f0c04a3;
    public static final int success_create_quick_icon_on_desk=0x7f0c024d;
    public static final int sync_album_in_proecess=0x7f0c039c;
    public static final int sync_battery_low=0x7f0c042e;
    public static final int sync_cloud_space_full=0x7f0c042d;
    public static final int sync_diabled_toast=0x7f0c02d0;
    public static final int sync_metatata_wait_title=0x7f0c0406;
    public static final int sync_off_button_text=0x7f0c04c9;
    public static final int sync_off_title=0x7f0c0404;
    public static final int sync_pending_title=0x7f0c03ff;
    public static final int sync_state_unknow=0x7f0c0405;
    public static final int synced_title=0x7f0c0403;
    public static final int syncing_gprs_title=0x7f0c0401;
    public static final int syncing_metadata_title=0x7f0c0402;
    public static final int syncing_normal_title=0x7f0c0400;
    public static final int system_album=0x7f0c0388;
    public static final int terabyteShort=0x7f0c030c;
    public static final int text_append=0x7f0c0495;
    public static final int text_append_color=0x7f0c04b9;
    public static final int text_append_font=0x7f0c04ba;
    public static final int text_append_font_example=0x7f0c04bd;
    public static final int text_append_hint=0x7f0c04bc;
    public static final int text_append_style=0x7f0c04b8;
    public static final int text_append_transparent=0x7f0c04bb;
    public static final int tip_capture_location=0x7f0c0313;
    public static final int tip_capture_params=0x7f0c0311;
    public static final int tip_capture_time=0x7f0c030f;
    public static final int tip_file_info=0x7f0c0310;
    public static final int tip_file_path=0x7f0c0312;
    public static final int tip_not_download=0x7f0c0316;
    public static final int tip_screenshot_package_info=0x7f0c0315;
    public static final int title_set_name=0x7f0c01df;
    public static final int title_warn=0x7f0c0307;
    public static final int to_count=0x7f0c0348;
    public static final int to_enable_gallery_sync_dialog_message=0x7f0c02cd;
    public static final int to_enable_sync_dialog_message=0x7f0c02cc;
    public static final int to_enable_sync_dialog_positive_button_text=0x7f0c02ce;
    public static final int to_enable_sync_dialog_title=0x7f0c02cb;
    public static final int too_many_recipients=0x7f0c034f;
    public static final int trash_bin=0x7f0c03bc;
    public static final int trash_bin_summary=0x7f0c03bd;
    public static final int try_to_send=0x7f0c0351;
    public static final int turn_off_and_move=0x7f0c02c9;
    public static final int turn_on_and_remove=0x7f0c02c8;
    public static final int turn_on_sync=0x7f0c02fc;
    public static final int unpublish_failed=0x7f0c0374;
    public static final int unpublish_succeeded=0x7f0c0373;
    public static final int unpublishing=0x7f0c0378;
    public static final int user_agree=0x7f0c0413;
    public static final int user_agreement2=0x7f0c0411;
    public static final int user_agreement4=0x7f0c0412;
    public static final int user_alias_self=0x7f0c036a;
    public static final int user_notice_identify_summary_format=0x7f0c0415;
    public static final int user_notice_title=0x7f0c0416;
    public static final int video_edit_file_not_exits_tip=0x7f0c02f8;
    public static final int video_editor_abandon_changes_tip_message=0x7f0c002e;
    public static final int video_editor_abandon_changes_tip_title=0x7f0c002d;
    public static final int video_editor_analyzing=0x7f0c0025;
    public static final int video_editor_audio=0x7f0c0005;
    public static final int video_editor_audio_custom=0x7f0c001f;
    public static final int video_editor_audio_dynamic=0x7f0c001a;
    public static final int video_editor_audio_love=0x7f0c001d;
    public static final int video_editor_audio_memory=0x7f0c001b;
    public static final int video_editor_audio_none=0x7f0c0018;
    public static final int video_editor_audio_rock=0x7f0c001c;
    public static final int video_editor_audio_sad=0x7f0c001e;
    public static final int video_editor_audio_young=0x7f0c0019;
    public static final int video_editor_auto_trim=0x7f0c0007;
    public static final int video_editor_auto_trim_tip=0x7f0c0026;
    public static final int video_editor_cancel=0x7f0c0000;
    public static final int video_editor_done=0x7f0c0001;
    public static final int video_editor_down_load_later=0x7f0c0035;
    public static final int video_editor_down_load_no_wifi_tips=0x7f0c0033;
    public static final int video_editor_down_load_now=0x7f0c0034;
    public static final int video_editor_encode_video=0x7f0c0024;
    public static final int video_editor_encode_video_error=0x7f0c0027;
    public static final int video_editor_fatal_error=0x7f0c0031;
    public static final int video_editor_filter=0x7f0c0002;
    public static final int video_editor_filter_black_and_white=0x7f0c0011;
    public static final int video_editor_filter_blue=0x7f0c000f;
    public static final int video_editor_filter_cloud=0x7f0c000d;
    public static final int video_editor_filter_gothic=0x7f0c0013;
    public static final int video_editor_filter_moon=0x7f0c0015;
    public static final int video_editor_filter_none=0x7f0c0009;
    public static final int video_editor_filter_old=0x7f0c000e;
    public static final int video_editor_filter_purple=0x7f0c0014;
    public static final int video_editor_filter_rainy=0x7f0c0016;
    public static final int video_editor_filter_rouge=0x7f0c0010;
    public static final int video_editor_filter_sunny=0x7f0c0012;
    public static final int video_editor_invalid_trim_arguments=0x7f0c0030;
    public static final int video_editor_loading_plugin=0x7f0c0032;
    public static final int video_editor_loading_warning_msg=0x7f0c003b;
    public static final int video_editor_loading_warning_title=0x7f0c003a;
    public static final int video_editor_more=0x7f0c0006;
    public static final int video_editor_not_support_tips=0x7f0c0008;
    public static final int video_editor_ok=0x7f0c002f;
    public static final int video_editor_res_download_failed_tips=0x7f0c0039;
    public static final int video_editor_res_download_mobil_network_confirm_msg=0x7f0c0038;
    public static final int video_editor_res_download_mobil_network_confirm_title=0x7f0c0037;
    public static final int video_editor_res_not_load_dialog_msg=0x7f0c0036;
    public static final int video_editor_template_family=0x7f0c000b;
    public static final int video_editor_template_forbidden_tips=0x7f0c0017;
      public static final int video_editor_template_oldfilm = 2131492876;
      public static final int video_editor_template_sports = 2131492874;
      public static final int video_editor_text = 2131492868;
      public static final int video_editor_text_edit_end = 2131492905;
      public static final int video_editor_text_edit_input_end_hint = 2131492907;
      public static final int video_editor_text_edit_input_hint = 2131492908;
      public static final int video_editor_text_edit_input_open_hint = 2131492906;
      public static final int video_editor_text_edit_start = 2131492904;
      public static final int video_editor_text_input_empty_tips = 2131492899;
      public static final int video_editor_text_none = 2131492897;
      public static final int video_editor_text_preview_text = 2131492898;
      public static final int video_editor_trim = 2131492867;
      public static final int video_editor_unsupport_audio_file = 2131492896;
      public static final int video_err = 2131493522;
      public static final int video_not_exist = 2131493610;
      public static final int view_by_gallery_tip = 2131493620;
      public static final int view_face_album = 2131493376;
      public static final int view_queuing_status = 2131493338;
      public static final int view_sharers = 2131494006;
      public static final int welcome_to_auto_backup = 2131493828;
      public static final int welcome_to_micloud = 2131493823;
      public static final int welcome_to_slim = 2131493825;
      public static final int where_is_barcode = 2131493793;
      public static final int who_is_this = 2131493375;
      public static final int xiaomi_account_not_exists_toast = 2131493583;
      public static final int yes = 2131493323;
      public static final int you_are = 2131493443;

      // Library IDs are assigned at class initialization, so they are not compile-time constants.
      static {
        __leak_canary_analysis_failed = 2131492926;
        __leak_canary_class_has_leaked = 2131492927;
        __leak_canary_delete = 2131492928;
        __leak_canary_delete_all = 2131492929;
        __leak_canary_failure_report = 2131492931;
        __leak_canary_leak_list_title = 2131492932;
        __leak_canary_notification_message = 2131492933;
        __leak_canary_share_heap_dump = 2131492934;
        __leak_canary_share_leak = 2131492935;
        __leak_canary_share_with = 2131492936;
      }
    }
    public static final class integer {
      public static final int __leak_canary_max_stored_leaks;
      public static final int face_page_recommend_header_columns = 2131427340;
      public static final int face_page_recommend_header_rows = 2131427341;
      public static final int max_span_of_adjust_menu = 2131427355;
      public static final int menu_slide_anim_duration = 2131427354;
      public static final int orientaion_lock_anim_duration = 2131427344;
      public static final int orientation_lock_click_anim_duration = 2131427345;
      public static final int people_face_grid_view_columns = 2131427336;
      public static final int people_face_grid_view_columns_land = 2131427337;
      public static final int recommend_face_page_columns = 2131427338;
      public static final int recommend_face_page_rows = 2131427339;
      public static final int search_activity_transition_duration = 2131427353;
      public static final int search_keyword_limit = 2131427352;
      public static final int search_navigation_people_column_count = 2131427348;
      public static final int search_navigation_people_item_count = 2131427349;
      public static final int search_navigation_recommend_column_count = 2131427346;
      public static final int search_navigation_recommend_item_count = 2131427347;
      public static final int search_navigation_tag_row_count = 2131427351;
      public static final int search_result_page_column_count = 2131427350;
      public static final int share_grid_column_count = 2131427342;
      public static final int share_grid_column_count_landscape = 2131427343;
      public static final int thumbnail_columns = 2131427330;
      public static final int thumbnail_columns_land = 2131427331;
      public static final int thumbnail_recent_columns = 2131427332;
      public static final int thumbnail_recent_columns_land = 2131427333;
      public static final int thumbnail_screenshot_columns = 2131427334;
      public static final int thumbnail_screenshot_columns_land = 2131427335;
      public static final int video_editor_anim_duration = 2131427328;

      // Library IDs are assigned at class initialization, so they are not compile-time constants.
      static {
        __leak_canary_max_stored_leaks = 2131427329;
      }
    }

    public static final class layout {
      public static final int __leak_canary_display_leak;
      public static final int __leak_canary_heap_dump_toast;
      public static final int __leak_canary_leak_row;
      public static final int __leak_canary_ref_row;
      public static final int __leak_canary_ref_top_row;
      public static final int action_bar_back_black = 2130968581;
      public static final int action_bar_more = 2130968582;
      public static final int activity_video_editor = 2130968583;
      public static final int adjust_editor = 2130968584;
      public static final int album_detail = 2130968585;
      public static final int album_detail_activity = 2130968586;
      public static final int album_detail_clear_local = 2130968587;
      public static final int album_detail_clear_local_activity = 2130968588;
      public static final int album_detail_grid_header_item = 2130968589;
      public static final int album_detail_grid_header_sortby_item = 2130968590;
      public static final int album_detail_grid_item = 2130968591;
      public static final int album_detail_pano_grid_item = 2130968592;
      public static final int album_detail_screenshot_grid_item = 2130968593;
      public static final int album_local_activity = 2130968594;
      public static final int album_new_photo_detail = 2130968595;
      public static final int album_new_photo_detail_activity = 2130968596;
      public static final int album_page = 2130968597;
      public static final int album_page_list_face_item = 2130968598;
      public static final int album_page_list_footview_title = 2130968599;
      public static final int album_page_list_four_pic_cover_item = 2130968600;
      public static final int album_page_list_local_item = 2130968601;
      public static final int album_page_list_normal_item = 2130968602;
      public static final int album_page_private_head = 2130968603;
      public static final int album_recent = 2130968604;
      public static final int album_selector_item = 2130968605;
      public static final int alert_dialog_loading = 2130968606;
      public static final int auto_backup_chooser_item = 2130968607;
      public static final int baby_album_auto_update_settings = 2130968608;
      public static final int baby_album_detail = 2130968609;
      public static final int baby_album_detail_activity = 2130968610;
      public static final int baby_album_detail_grid_header_item = 2130968611;
      public static final int baby_album_detail_page_face_header_item = 2130968612;
      public static final int baby_album_page_title = 2130968613;
      public static final int baby_album_settings = 2130968614;
      public static final int baby_album_share_invitation_dialog_layout = 2130968615;
      public static final int baby_album_share_user_item = 2130968616;
      public static final int baby_album_sharer_pref_view = 2130968617;
      public static final int baby_lock_wallpaper_item = 2130968618;
      public static final int baby_lock_wallpaper_settings = 2130968619;
      public static final int baby_name_input_dialog_view = 2130968620;
      public static final int baby_share_album_owner = 2130968621;
      public static final int backup_detail = 2130968622;
      public static final int backup_detail_activity = 2130968623;
      public static final int backup_title = 2130968624;
      public static final int backup_title_item = 2130968625;
      public static final int banner_search_bar_layout = 2130968626;
      public static final int base_activity = 2130968627;
      public static final int chooser_item = 2130968628;
      public static final int chooser_item_cell_dark = 2130968629;
      public static final int chooser_item_cell_light = 2130968630;
      public static final int chooser_layout = 2130968631;
      public static final int cloud_guide_auto_backup = 2130968632;
      public static final int cloud_guide_auto_backup_activity = 2130968633;
      public static final int cloud_guide_welcome = 2130968634;
      public static final int cloud_guide_welcome_activity = 2130968635;
      public static final int cloud_space_status = 2130968636;
      public static final int cloud_space_status_activity = 2130968637;
      public static final int cloud_space_status_item = 2130968638;
      public static final int crop_activity = 2130968639;
      public static final int crop_editor = 2130968640;
      public static final int custom_select_mode_title = 2130968641;
      public static final int default_suggestion_item = 2130968642;
      public static final int discovery_message_topbar = 2130968643;
      public static final int doodle_editor = 2130968644;
      public static final int doodle_top_menu = 2130968645;
      public static final int dual_camera_enter = 2130968646;
      public static final int edit_text_dialog = 2130968647;
      public static final int face_folder_item = 2130968648;
      public static final int face_page = 2130968649;
      public static final int face_page_activity = 2130968650;
      public static final int face_page_all_photos_header = 2130968651;
      public static final int face_page_face_cover_header = 2130968652;
      public static final int face_page_grid_item = 2130968653;
      public static final int face_page_recommend_group_header = 2130968654;
      public static final int filter_editor = 2130968655;
      public static final int filter_view = 2130968656;
      public static final int first_delete = 2130968657;
      public static final int fragment_loading = 2130968658;
      public static final int fragment_video_editor = 2130968659;
      public static final int frame_fragment = 2130968660;
      public static final int gallery_settings = 2130968661;
      public static final int home_page = 2130968662;
      public static final int home_page_grid_header_item = 2130968663;
      public static final int home_page_grid_item = 2130968664;
      public static final int home_page_topbar = 2130968665;
      public static final int hybrid_action_bar_custom_view = 2130968666;
      public static final int hybrid_activity = 2130968667;
      public static final int hybrid_loading_progress = 2130968668;
      public static final int hybrid_pull_to_refresh_header_vertical = 2130968669;
      public static final int hybrid_view = 2130968670;
      public static final int immersion_popup_menu_checkable_item = 2130968671;
      public static final int immersion_popup_menu_item = 2130968672;
      public static final int input_face_name_activity = 2130968673;
      public static final int input_face_name_activity_title = 2130968674;
      public static final int input_face_name_contact_header_item = 2130968675;
      public static final int input_face_name_fragment = 2130968676;
      public static final int input_face_name_item = 2130968677;
      public static final int list_divider_line = 2130968678;
      public static final int main_top_menu = 2130968679;
      public static final int menu_label_drawable_item = 2130968680;
      public static final int menu_label_item = 2130968681;
      public static final int message_thumb_item = 2130968682;
      public static final int micro_thumbnail_grid_item = 2130968683;
      public static final int navigation_fragment = 2130968684;
      public static final int navigation_location_item = 2130968685;
      public static final int navigation_people_item = 2130968686;
      public static final int navigation_people_more_item = 2130968687;
      public static final int navigation_people_section_content = 2130968688;
      public static final int navigation_recommend_item = 2130968689;
      public static final int navigation_recommend_section_content = 2130968690;
      public static final int navigation_section_header = 2130968691;
      public static final int navigation_tag_item = 2130968692;
      public static final int navigation_tag_section_content = 2130968693;
      public static final int navigator = 2130968694;
      public static final int navigator_item_view = 2130968695;
      public static final int not_remind_again_view = 2130968696;
      public static final int page_item_check = 2130968697;
      public static final int panel_item = 2130968698;
      public static final int partner_camera_360 = 2130968699;
      public static final int partner_renren = 2130968700;
      public static final int people_face_merge = 2130968701;
      public static final int people_face_merge_pager_item = 2130968702;
      public static final int people_page = 2130968703;
      public static final int people_page_activity = 2130968704;
      public static final int people_page_empty_view = 2130968705;
      public static final int people_page_grid_header_item = 2130968706;
      public static final int people_page_grid_item = 2130968707;
      public static final int people_page_initial_layout = 2130968708;
      public static final int people_suggestion_item = 2130968709;
      public static final int photo_detail = 2130968710;
      public static final int photo_detail_activity = 2130968711;
      public static final int photo_editor_loading_progress_view = 2130968712;
      public static final int photo_higher_definition_hint_view = 2130968713;
      public static final int photo_page = 2130968714;
      public static final int photo_page_activity = 2130968715;
      public static final int photo_page_download_progress = 2130968716;
      public static final int photo_page_face_item = 2130968717;
      public static final int photo_page_gif_item = 2130968718;
      public static final int photo_page_image_item = 2130968719;
      public static final int photo_page_top_bar = 2130968720;
      public static final int photo_page_video_item = 2130968721;
      public static final int photo_preview_select_layout = 2130968722;
      public static final int picker_album_custom_title = 2130968723;
      public static final int picker_album_detail_activity = 2130968724;
      public static final int picker_album_page = 2130968725;
      public static final int picker_custom_title = 2130968726;
      public static final int picker_face_detail_activity = 2130968727;
      public static final int picker_home_page = 2130968728;
      public static final int picker_people_page_activity = 2130968729;
      public static final int picker_recent_discovery_activity = 2130968730;
      public static final int progress_view = 2130968731;
      public static final int projection_slide = 2130968732;
      public static final int projection_video = 2130968733;
      public static final int recent_discovery_activity = 2130968734;
      public static final int recent_section_divider = 2130968735;
      public static final int recent_section_divider_transparent = 2130968736;
      public static final int recent_timeline_grid_header_item = 2130968737;
      public static final int recommend_face_cover_item_large = 2130968738;
      public static final int recommend_face_cover_item_small = 2130968739;
      public static final int recommend_face_page = 2130968740;
      public static final int recommend_face_page_activity = 2130968741;
      public static final int recommend_face_page_empty_layout = 2130968742;
      public static final int result_tag_item = 2130968743;
      public static final int search_activity = 2130968744;
      public static final int search_bar_hint_item = 2130968745;
      public static final int search_fragment = 2130968746;
      public static final int search_full_screen_empty_layout = 2130968747;
      public static final int search_full_screen_error_layout = 2130968748;
      public static final int search_full_screen_loading_layout = 2130968749;
      public static final int search_image_result_fragment = 2130968750;
      public static final int search_item_error_footer_layout = 2130968751;
      public static final int search_item_error_layout = 2130968752;
      public static final int search_item_load_complete_layout = 2130968753;
      public static final int search_item_loading_layout = 2130968754;
      public static final int search_result_activity = 2130968755;
      public static final int search_result_fragment = 2130968756;
      public static final int search_set_cloud_back_up_item = 2130968757;
      public static final int search_view_layout = 2130968758;
      public static final int section_divider_gray = 2130968759;
      public static final int section_suggestion_item = 2130968760;
      public static final int see_more_people_view = 2130968761;
      public static final int see_more_recommend_face_view = 2130968762;
      public static final int seek_bar_unidirection = 2130968763;
      public static final int seek_bar_unidirection_single = 2130968764;
      public static final int share_album_owner = 2130968765;
      public static final int share_album_preference_progress = 2130968766;
      public static final int share_album_public_descript_text = 2130968767;
      public static final int share_album_qr_code_view = 2130968768;
      public static final int share_album_sharer = 2130968769;
      public static final int share_album_user_grid_pref_view = 2130968770;
      public static final int share_user_item = 2130968771;
      public static final int slide_show_page = 2130968772;
      public static final int slim_activity = 2130968773;
      public static final int slim_layout = 2130968774;
      public static final int sticker_category_view = 2130968775;
      public static final int sticker_item_view = 2130968776;
      public static final int sticker_menu = 2130968777;
      public static final int sub_bottom_panel = 2130968778;
      public static final int sync_status_topbar = 2130968779;
      public static final int text_append_edit_text = 2130968780;
      public static final int text_append_editor = 2130968781;
      public static final int text_append_editor_linear_menu = 2130968782;
      public static final int text_list_item = 2130968783;
      public static final int time_line_time_and_location = 2130968784;
      public static final int trash = 2130968785;
      public static final int trash_activity = 2130968786;
      public static final int trash_grid_item = 2130968787;
      public static final int video_editor_dialog_auto_trim_progress = 2130968788;
      public static final int video_editor_effect_box = 2130968789;
      public static final int video_editor_filter_divider = 2130968790;
      public static final int video_editor_filter_download_item = 2130968791;
      public static final int video_editor_filter_item = 2130968792;
      public static final int video_editor_tab_item = 2130968793;
      public static final int video_editor_text_download_item = 2130968794;
      public static final int video_editor_text_item = 2130968795;
      public static final int video_editor_trim_edit_menu = 2130968796;
      public static final int video_editro_text_action_buttons = 2130968797;

      // Library IDs are assigned at class initialization, so they are not compile-time constants.
      static {
        __leak_canary_display_leak = 2130968576;
        __leak_canary_heap_dump_toast = 2130968577;
        __leak_canary_leak_row = 2130968578;
        __leak_canary_ref_row = 2130968579;
        __leak_canary_ref_top_row = 2130968580;
      }
    }

    public static final class menu {
      public static final int album_detail_delete_local_thumbnai_menu = 2131886080;
      public static final int album_detail_menu = 2131886081;
      public static final int album_detail_page_options = 2131886082;
      public static final int album_list_menu = 2131886083;
      public static final int album_page_options = 2131886084;
      public static final int baby_album = 2131886085;
      public static final int face_album_menu = 2131886086;
      public static final int face_page_action_menu = 2131886087;
      public static final int home_page_menu = 2131886088;
      public static final int people_page_menu = 2131886089;
      public static final int photo_page = 2131886090;
      public static final int secret_page_menu = 2131886091;
    }

    public static final class mipmap {
      public static final int ic_launcher_gallery = 2130903040;
    }

    public static final class plurals {
      public static final int add_to_album_cloud_photo_count_tip = 2131820561;
      public static final int age_day = 2131820548;
      public static final int age_month = 2131820547;
      public static final int age_year = 2131820546;
      public static final int album_already_share_user_count = 2131820551;
      public static final int album_count = 2131820566;
      public static final int album_count_and_size = 2131820567;
      public static final int album_item_msg_format = 2131820565;
      public static final int baby_album_sharer_recommand_new_pictures = 2131820550;
      public static final int baby_album_sharer_recommand_old_pictures = 2131820549;
      public static final int backup_after_hours = 2131820570;
      public static final int backup_pause_desc = 2131820571;
      public static final int backup_waiting = 2131820591;
      public static final int backuped = 2131820590;
      public static final int backuping_desc_gprs = 2131820569;
      public static final int backuping_desc_normal = 2131820568;
      public static final int cloud_space_full = 2131820594;
      public static final int cloud_storage_photo_num = 2131820574;
      public static final int cloud_storage_video_num = 2131820575;
      public static final int custom_select_title_items_selected = 2131820586;
      public static final int delete_media_msg_format = 2131820564;
      public static final int delete_photo_msg_format = 2131820562;
      public static final int delete_video_msg_format = 2131820563;
      public static final int download_error = 2131820584;
      public static final int download_retry_message = 2131820585;
      public static final int face_count = 2131820544;
      public static final int fast_share_auto_render_failed = 2131820587;
      public static final int file_count_format = 2131820588;
      public static final int local_space_full = 2131820595;
      public static final int network_unsatisfied = 2131820592;
      public static final int number_of_images_and_videos_to_upload = 2131820580;
      public static final int number_of_images_synced = 2131820576;
      public static final int number_of_images_to_upload = 2131820578;
      public static final int number_of_uploading_images = 2131820581;
      public static final int number_of_uploading_images_and_videos = 2131820583;
      public static final int number_of_uploading_videos = 2131820582;
      public static final int number_of_videos_synced = 2131820577;
      public static final int number_of_videos_to_upload = 2131820579;
      public static final int picker_all_image_need_download = 2131820552;
      public static final int picker_all_image_will_download = 2131820554;
      public static final int picker_all_origin_need_download = 2131820553;
      public static final int picker_cancel_confirm_message = 2131820560;
      public static final int picker_no_network_retry_image_confirm_message = 2131820557;
      public static final int picker_no_network_retry_origin_confirm_message = 2131820559;
      public static final int picker_retry_image_confirm_message = 2131820556;
      public static final int picker_retry_origin_confirm_message = 2131820558;
      public static final int picker_skip_unavailable_images = 2131820555;
      public static final int quickly_discovery_message_format = 2131820589;
      public static final int remind_face_recommend_confirm_text = 2131820545;
      public static final int sync_error_title = 2131820572;
      public static final int sync_off = 2131820593;
      public static final int sync_total_count = 2131820573;
    }

    public static final class raw {
      public static final int cloud_control = 2131165184;
      public static final int frontmodel1 = 2131165185;
      public static final int leftmodel1 = 2131165186;
      public static final int rightmodel1 = 2131165187;
      public static final int server_controlled_list = 2131165188;
    }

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
    public static final class fraction {
        public static final int private_entry_unlock_distance_percent = 0x7f100001;
        public static final int private_entry_view_height_percent = 0x7f100000;
    }

    public static final class drawable {
        public static final int __leak_canary_icon=0x7f020000;
        public static final int __leak_canary_notification=0x7f020001;
        public static final int __leak_canary_toast_background=0x7f020002;
        public static final int action_bar_back_black_custom=0x7f020003;
        public static final int action_bar_back_black_custom_normal=0x7f020004;
        public static final int action_bar_back_black_custom_pressed=0x7f020005;
        public static final int action_bar_back_search_normal_light=0x7f020006;
        public static final int action_bar_back_search_pressed_light=0x7f020007;
        public static final int action_bar_background=0x7f020008;
        public static final int action_bar_search_back=0x7f020009;
        public static final int action_bar_split_bg_expanded_dark=0x7f02000a;
        public static final int action_button_add_secret_dark=0x7f02000b;
        public static final int action_button_add_secret_disable_dark=0x7f02000c;
        public static final int action_button_add_secret_disable_light=0x7f02000d;
        public static final int action_button_add_secret_light=0x7f02000e;
        public static final int action_button_add_secret_normal_dark=0x7f02000f;
        public static final int action_button_add_secret_normal_light=0x7f020010;
        public static final int action_button_add_secret_pressed_dark=0x7f020011;
        public static final int action_button_add_secret_pressed_light=0x7f020012;
        public static final int action_button_album_share_light=0x7f020013;
        public static final int action_button_beautify_dark=0x7f020014;
        public static final int action_button_beautify_disable_dark=0x7f020015;
        public static final int action_button_beautify_disable_light=0x7f020016;
        public static final int action_button_beautify_light=0x7f020017;
        public static final int action_button_beautify_normal_dark=0x7f020018;
        public static final int action_button_beautify_normal_light=0x7f020019;
        public static final int action_button_beautify_pressed_dark=0x7f02001a;
        public static final int action_button_beautify_pressed_light=0x7f02001b;
        public static final int action_button_confirm_face_right_light=0x7f02001c;
        public static final int action_button_confirm_face_wrong_light=0x7f02001d;
        public static final int action_button_group_dark=0x7f02001e;
        public static final int action_button_group_disable_dark=0x7f02001f;
        public static final int action_button_group_disable_light=0x7f020020;
        public static final int action_button_group_light=0x7f020021;
        public static final int action_button_group_normal_dark=0x7f020022;
        public static final int action_button_group_normal_light=0x7f020023;
        public static final int action_button_group_pressed_dark=0x7f020024;
        public static final int action_button_group_pressed_light=0x7f020025;
        public static final int action_button_hide_disable_light=0x7f020026;
        public static final int action_button_hide_light=0x7f020027;
        public static final int action_button_hide_normal_light=0x7f020028;
        public static final int action_button_hide_pressed_light=0x7f020029;
        public static final int action_button_merge_face_disable_light=0x7f02002a;
        public static final int action_button_merge_face_light=0x7f02002b;
        public static final int action_button_merge_face_normal_light=0x7f02002c;
        public static final int action_button_merge_face_pressed_light=0x7f02002d;
        public static final int action_button_no_disable_light=0x7f02002e;
        public static final int action_button_no_normal_light=0x7f02002f;
        public static final int action_button_no_pressed_light=0x7f020030;
        public static final int action_button_project_active_dark=0x7f020031;
        public static final int action_button_project_active_normal_dark=0x7f020032;
        public static final int action_button_project_active_pressed_dark=0x7f020033;
        public static final int action_button_project_dark=0x7f020034;
        public static final int action_button_project_normal_dark=0x7f020035;
        public static final int action_button_project_pressed_dark=0x7f020036;
        public static final int action_button_remove_face_disable_light=0x7f020037;
        public static final int action_button_remove_face_light=0x7f020038;
        public static final int action_button_remove_face_normal_light=0x7f020039;
        public static final int action_button_remove_face_pressed_light=0x7f02003a;
        public static final int action_button_remove_photo=0x7f02003b;
        public static final int action_button_remove_photo_disable=0x7f02003c;
        public static final int action_button_remove_photo_normal=0x7f02003d;
        public static final int action_button_remove_photo_pressed=0x7f02003e;
        public static final int action_button_remove_secret_dark=0x7f02003f;
        public static final int action_button_remove_secret_disable_dark=0x7f020040;
        public static final int action_button_remove_secret_disable_light=0x7f020041;
        public static final int action_button_remove_secret_light=0x7f020042;
        public static final int action_button_remove_secret_normal_dark=0x7f020043;
        public static final int action_button_remove_secret_normal_light=0x7f020044;
        public static final int action_button_remove_secret_pressed_dark=0x7f020045;
        public static final int action_button_remove_secret_pressed_light=0x7f020046;
        public static final int action_button_share_disable_light=0x7f020047;
        public static final int action_button_share_normal_light=0x7f020048;
        public static final int action_button_share_pressed_light=0x7f020049;
        public static final int action_button_unhide_disable_light=0x7f02004a;
        public static final int action_button_unhide_light=0x7f02004b;
        public static final int action_button_unhide_normal_light=0x7f02004c;
        public static final int action_button_unhide_pressed_light=0x7f02004d;
        public static final int action_button_yes_disable_light=0x7f02004e;
        public static final int action_button_yes_normal_light=0x7f02004f;
        public static final int action_button_yes_pressed_light=0x7f020050;
        public static final int add_sharer=0x7f020051;
        public static final int adjust=0x7f020052;
        public static final int album_new_fab_bg=0x7f020053;
        public static final int album_page_empty_indicator=0x7f020054;
        public static final int album_share_invitation_stat=0x7f020055;
        public static final int angle_seekbar_indicator=0x7f020056;
        public static final int arrow_right=0x7f020057;
        public static final int auto_adjust=0x7f020058;
        public static final int baby_album_add_sharer_big=0x7f020059;
        public static final int baby_album_add_sharer_small=0x7f02005a;
        public static final int baby_album_sharer_default_big=0x7f02005b;
        public static final int baby_album_sharer_default_small=0x7f02005c;
        public static final int baby_album_sharer_invited_big=0x7f02005d;
        public static final int baby_album_sharer_invited_small=0x7f02005e;
        public static final int baby_default_icon=0x7f02005f;
        public static final int backup_icon_battery_low=0x7f020060;
        public static final int backup_icon_cloud_storage_low=0x7f020061;
        public static final int backup_icon_device_storage_low=0x7f020062;
        public static final int backup_icon_net_error=0x7f020063;
        public static final int backup_icon_sync_error=0x7f020064;
        public static final int backup_icon_sync_setting_off=0x7f020065;
        public static final int backup_icon_synced=0x7f020066;
        public static final int backup_icon_syncing=0x7f020067;
        public static final int backup_title_arrow=0x7f020068;
        public static final int blur=0x7f020069;
        public static final int blur_linear=0x7f02006a;
        public static final int blur_none=0x7f02006b;
        public static final int blur_radial=0x7f02006c;
        public static final int brightness=0x7f02006d;
        public static final int btn_bg_light=0x7f02006e;
        public static final int btn_bg_single_normal_light=0x7f02006f;
        public static final int btn_bg_single_pressed_light=0x7f020070;
        public static final int btn_bg_warn_light=0x7f020071;
        public static final int btn_bg_warn_single_disable_light=0x7f020072;
        public static final int btn_bg_warn_single_normal_light=0x7f020073;
        public static final int btn_bg_warn_single_pressed_light=0x7f020074;
        public static final int button_group_bg_first_n=0x7f020075;
        public static final int button_group_bg_first_p=0x7f020076;
        public static final int button_group_bg_last_n=0x7f020077;
        public static final int button_group_bg_last_p=0x7f020078;
        public static final int button_group_first_bg_dark=0x7f020079;
        public static final int button_group_last_bg_dark=0x7f02007a;
        public static final int checkable_grid_item_foreground=0x7f02007b;
        public static final int close_face_recommend_button=0x7f02007c;
        public static final int cloud=0x7f02007d;
        public static final int cloud_album_creator_mark=0x7f02007e;
        public static final int contrast=0x7f02007f;
        public static final int create_album=0x7f020080;
        public static final int create_new_face=0x7f020081;
        public static final int crop=0x7f020082;
        public static final int crop_and_rotate=0x7f020083;
        public static final int crop_mirror=0x7f020084;
        public static final int crop_mirror_n=0x7f020085;
        public static final int crop_mirror_p=0x7f020086;
        public static final int crop_rotate=0x7f020087;
        public static final int crop_rotate_n=0x7f020088;
        public static final int crop_rotate_p=0x7f020089;
        public static final int crop_window=0x7f02008a;
        public static final int custom_checkbox=0x7f02008b;
        public static final int custom_checkbox_normal=0x7f02008c;
        public static final int custom_checkbox_pressed=0x7f02008d;
        public static final int custom_list_item_background=0x7f02008e;
        public static final int decorate_line=0x7f02008f;
        public static final int defalut_face_album_cover=0x7f020090;
        public static final int default_album_cover=0x7f020091;
        public static final int default_face_album_cover=0x7f020092;
        public static final int default_face_cover=0x7f020093;
        public static final int default_video_ablum_cover=0x7f020094;
        public static final int default_video_album_cover=0x7f020095;
        public static final int delete_from_album_icon=0x7f020096;
        public static final int delete_from_devices_icon=0x7f020097;
        public static final int delete_from_web_icon=0x7f020098;
        public static final int desc_divider=0x7f020099;
        public static final int detail_location=0x7f02009a;
        public static final int dialog_bg_circular=0x7f02009b;
        public static final int dialog_bg_rectangle=0x7f02009c;
        public static final int discard=0x7f02009d;
        public static final int discard_n=0x7f02009e;
        public static final int discard_p=0x7f02009f;
        public static final int divider=0x7f0200a0;
        public static final int doodle=0x7f0200a1;
        public static final int doodle_brush=0x7f0200a2;
        public static final int doodle_mark=0x7f0200a3;
        public static final int doodle_mosaic=0x7f0200a4;
        public static final int doodle_pen=0x7f0200a5;
        public static final int doodle_pencil=0x7f0200a6;
        public static final int doodle_redo=0x7f0200a7;
        public static final int doodle_redo_d=0x7f0200a8;
        public static final int doodle_redo_n=0x7f0200a9;
        public static final int doodle_redo_p=0x7f0200aa;
        public static final int doodle_undo=0x7f0200ab;
        public static final int doodle_undo_d=0x7f0200ac;
        public static final int doodle_undo_n=0x7f0200ad;
        public static final int doodle_undo_p=0x7f0200ae;
        public static final int dualcamera_3d_btn=0x7f0200af;
        public static final int dualcamera_fancycolor_btn=0x7f0200b0;
        public static final int dualcamera_icon_3d_normal=0x7f0200b1;
        public static final int dualcamera_icon_3d_pressed=0x7f0200b2;
        public static final int dualcamera_icon_fancycolor_normal=0x7f0200b3;
        public static final int dualcamera_icon_fancycolor_pressed=0x7f0200b4;
        public static final int dualcamera_icon_refocus_normal=0x7f0200b5;
        public static final int dualcamera_icon_refocus_pressed=0x7f0200b6;
        public static final int dualcamera_refocus_btn=0x7f0200b7;
        public static final int edit_text_search_input_bg_light=0x7f0200b8;
        public static final int face_border=0x7f0200b9;
        public static final int face_contact_btn=0x7f0200ba;
        public static final int face_empty_image=0x7f0200bb;
        public static final int face_new_name=0x7f0200bc;
        public static final int face_page_background=0x7f0200bd;
        public static final int face_page_divider=0x7f0200be;
        public static final int face_page_line=0x7f0200bf;
        public static final int face_pick_from_contract=0x7f0200c0;
        public static final int face_rename_confirm_button=0x7f0200c1;
        public static final int face_rename_confirm_button_normal=0x7f0200c2;
        public static final int face_rename_confirm_button_pressed=0x7f0200c3;
        public static final int face_rename_edit_bg=0x7f0200c4;
        public static final int face_tag=0x7f0200c5;
        public static final int fast_scroll_thumb=0x7f0200c6;
        public static final int fast_share_render_background=0x7f0200c7;
        public static final int filter=0x7f0200c8;
        public static final int filter_label_bg=0x7f0201ca;
        public static final int first_delete_icon=0x7f0200c9;
        public static final int go_contact_normal=0x7f0200ca;
        public static final int go_contact_pressed=0x7f0200cb;
        public static final int grid_item_checkbox=0x7f0200cc;
        public static final int grid_item_checkbox_checked=0x7f0200cd;
        public static final int grid_item_checkbox_normal=0x7f0200ce;
        public static final int hidden_album_mask=0x7f0200cf;
        public static final int higher_definition_bg=0x7f0200d0;
        public static final int home_page_empty_indicator=0x7f0200d1;
        public static final int home_page_topbar_single_bg=0x7f0200d2;
        public static final int hybrid_action_bar_close=0x7f0200d3;
        public static final int hybrid_action_bar_close_normal=0x7f0200d4;
        public static final int hybrid_action_bar_close_pressed=0x7f0200d5;
        public static final int hybrid_default_ptr_flip=0x7f0200d6;
        public static final int hybrid_loading_list_empty=0x7f0200d7;
        public static final int hybrid_loading_network_error=0x7f0200d8;
        public static final int hybrid_loading_view_bg=0x7f0200d9;
        public static final int hybrid_progress_determinate=0x7f0200da;
        public static final int hybrid_progressbar_determinate=0x7f0200db;
        public static final int ic_baby_album_sharer_effect=0x7f0200dc;
        public static final int ic_baby_album_sharer_effect_p=0x7f0200dd;
        public static final int ic_contact_photo_bg=0x7f0200de;
        public static final int ic_contact_photo_default=0x7f0200df;
        public static final int ic_contact_photo_effect=0x7f0200e0;
        public static final int ic_contact_photo_effect_n=0x7f0200e1;
        public static final int ic_contact_photo_effect_p=0x7f0200e2;
        public static final int ic_contact_photo_fg=0x7f0200e3;
        public static final int ic_contact_photo_mask=0x7f0200e4;
        public static final int ic_control_play=0x7f0200e5;
        public static final int ic_focus_failed=0x7f0200e6;
        public static final int ic_focus_failed_cross=0x7f0200e7;
        public static final int ic_focus_focused=0x7f0200e8;
        public static final int ic_focus_focused_cross=0x7f0200e9;
        public static final int ic_focus_focusing=0x7f0200ea;
        public static final int ic_focus_focusing_cross=0x7f0200eb;
        public static final int ic_gallery_play=0x7f0200ec;
        public static final int ic_menu_save_holo_light=0x7f0200ed;
        public static final int ic_pan_thumb=0x7f0200ee;
        public static final int ic_recent=0x7f0200ef;
        public static final int ic_share_qq=0x7f0200f0;
        public static final int ic_share_wechat=0x7f0200f1;
        public static final int ic_share_wechat_moments=0x7f0200f2;
        public static final int ic_share_weibo=0x7f0200f3;
        public static final int ignore_face=0x7f0200f4;
        public static final int image_default_cover=0x7f0200f5;
        public static final int indicator_container_bg=0x7f0200f6;
        public static final int info_divider=0x7f0200f7;
        public static final int initial_face_image=0x7f0200f8;
        public static final int input_face_name_list_divider=0x7f0200f9;
        public static final int list_item_btn_bg_light=0x7f0200fa;
        public static final int list_item_btn_normal=0x7f0200fb;
        public static final int list_item_btn_pressed=0x7f0200fc;
        public static final int local_folder=0x7f0200fd;
        public static final int long_screenshot_cut_corner=0x7f0200fe;
        public static final int long_screenshot_cut_photo_border=0x7f0200ff;
        public static final int long_screenshot_cut_photo_shadow=0x7f020100;
        public static final int long_screenshot_cut_scissor=0x7f020101;
        public static final int mosaic_normal=0x7f020102;
        public static final int mosaic_triangle=0x7f020103;
        public static final int mosaic_triangle_reverse=0x7f020104;
        public static final int navigation_people_item_black_cover=0x7f020105;
        public static final int navigation_recommend_item_bg=0x7f020106;
        public static final int navigation_recommend_item_fg=0x7f020107;
        public static final int navigation_tag_item_bg=0x7f020108;
        public static final int no_more_recommends=0x7f020109;
        public static final int orientation_locked=0x7f02010a;
        public static final int orientation_rotate_lock=0x7f02010b;
        public static final int orientation_unlock=0x7f02010c;
        public static final int people_album_bg=0x7f02010d;
        public static final int people_grid_item_checkbox=0x7f02010e;
        public static final int people_item_select=0x7f02010f;
        public static final int people_item_unselect=0x7f020110;
        public static final int photo_bar_divider=0x7f020111;
        public static final int photo_download_bg=0x7f020112;
        public static final int photo_download_progress_bg=0x7f020113;
        public static final int photo_download_progress_second=0x7f020114;
        public static final int photo_status_sync_succ=0x7f020115;
        public static final int photo_status_syncable=0x7f020116;
        public static final int photo_status_unsyncable=0x7f020117;
        public static final int private_lock_icon=0x7f020118;
        public static final int project_slide_exit=0x7f020119;
        public static final int projection_pause_normal=0x7f02011a;
        public static final int projection_pause_pressed=0x7f02011b;
        public static final int projection_play_normal=0x7f02011c;
        public static final int projection_play_pressed=0x7f02011d;
        public static final int projection_progress_bar=0x7f02011e;
        public static final int projection_seekbar_progress=0x7f02011f;
        public static final int projection_seekbar_thumb=0x7f020120;
        public static final int projection_video_icon=0x7f020121;
        public static final int projection_video_pause=0x7f020122;
        public static final int projection_video_play=0x7f020123;
        public static final int qr_error_bg=0x7f020124;
        public static final int recommend_checkbox_confirm_right=0x7f020125;
        public static final int recommend_checkbox_confirm_wrong=0x7f020126;
        public static final int recommend_face_checkbox=0x7f020127;
        public static final int result_tag_item_fg=0x7f020128;
        public static final int right_arrow=0x7f020129;
        public static final int right_arrow_pressed=0x7f02012a;
        public static final int saturation=0x7f02012b;
        public static final int save=0x7f02012c;
        public static final int save_n=0x7f02012d;
        public static final int save_p=0x7f02012e;
        public static final int search_banner_bg=0x7f02012f;
        public static final int search_bar_search_icon=0x7f020130;
        public static final int search_big_btn_bg=0x7f020131;
        public static final int search_card_item_bg=0x7f020132;
        public static final int search_cloud_setting_bg=0x7f020133;
        public static final int search_connection_error_icon=0x7f020134;
        public static final int search_error_cloud=0x7f020135;
        public static final int search_error_common=0x7f020136;
        public static final int search_error_no_source=0x7f020137;
        public static final int search_location_icon=0x7f020138;
        public static final int search_people_more_icon=0x7f020139;
        public static final int search_suggestion_icon_default=0x7f02013a;
        public static final int section_divider_bg_with_stroke=0x7f02013b;
        public static final int seekbar_bg=0x7f02013c;
        public static final int seekbar_progress=0x7f02013d;
        public static final int seekbar_progress_bg=0x7f02013e;
        public static final int seekbar_progress_mask=0x7f02013f;
        public static final int seekbar_thumb=0x7f020140;
        public static final int seekbar_thumb_n=0x7f020141;
        public static final int seekbar_thumb_p=0x7f020142;
        public static final int seekbar_thumb_with_padding=0x7f020143;
        public static final int seekbar_thumb_with_padding_n=0x7f020144;
        public static final int seekbar_thumb_with_padding_p=0x7f020145;
        public static final int select_all=0x7f020146;
        public static final int select_all_button=0x7f020147;
        public static final int select_all_pressed=0x7f020148;
        public static final int selected_point=0x7f020149;
        public static final int sharpen=0x7f02014a;
        public static final int slim_done_icon=0x7f02014b;
        public static final int sort_by_item_arrow_down=0x7f02014c;
        public static final int sort_by_item_arrow_down_normal=0x7f02014d;
        public static final int sort_by_item_arrow_down_pressed=0x7f02014e;
        public static final int sort_by_item_arrow_up=0x7f02014f;
        public static final int sort_by_item_arrow_up_normal=0x7f020150;
        public static final int sort_by_item_arrow_up_pressed=0x7f020151;
        public static final int sort_by_item_left_bg=0x7f020152;
        public static final int sort_by_item_left_bg_normal=0x7f020153;
        public static final int sort_by_item_left_bg_pressed=0x7f020154;
        public static final int sort_by_item_middle_bg=0x7f020155;
        public static final int sort_by_item_middle_bg_normal=0x7f020156;
        public static final int sort_by_item_middle_bg_pressed=0x7f020157;
        public static final int sort_by_item_right_bg=0x7f020158;
        public static final int sort_by_item_right_bg_normal=0x7f020159;
        public static final int sort_by_item_right_bg_pressed=0x7f02015a;
        public static final int sticker=0x7f02015b;
        public static final int sticker_delete=0x7f02015c;
        public static final int sticker_delete_n=0x7f02015d;
        public static final int sticker_delete_p=0x7f02015e;
        public static final int sticker_mirror=0x7f02015f;
        public static final int sticker_mirror_n=0x7f020160;
        public static final int sticker_mirror_p=0x7f020161;
        public static final int sticker_scale=0x7f020162;
        public static final int sticker_scale_n=0x7f020163;
        public static final int sticker_scale_p=0x7f020164;
        public static final int sticker_window=0x7f020165;
    public static final int sticker_window_correction = 0x7f020166;
    public static final int sticky_header_bg = 0x7f020167;
    public static final int sync_icon_error = 0x7f020168;
    public static final int sync_status_scroll_divider = 0x7f020169;
    public static final int text = 0x7f02016a;
    public static final int text_append_color = 0x7f02016b;
    public static final int text_append_edit_text_delete_n = 0x7f02016c;
    public static final int text_append_edit_text_delete_p = 0x7f02016d;
    public static final int text_append_edit_text_ensure_n = 0x7f02016e;
    public static final int text_append_edit_text_ensure_p = 0x7f02016f;
    public static final int text_append_font = 0x7f020170;
    public static final int text_append_stroke = 0x7f020171;
    public static final int text_append_style = 0x7f020172;
    public static final int text_append_style_circular = 0x7f020173;
    public static final int text_append_style_rectangle = 0x7f020174;
    public static final int text_append_style_t = 0x7f020175;
    public static final int text_append_transparent = 0x7f020176;
    public static final int text_cursor_light = 0x7f020177;
    public static final int text_edit_n = 0x7f020178;
    public static final int text_edit_p = 0x7f020179;
    public static final int text_editor = 0x7f02017a;
    public static final int text_editor_delete = 0x7f02017b;
    public static final int text_editor_ensure = 0x7f02017c;
    public static final int text_select_handle_left = 0x7f02017d;
    public static final int text_select_handle_right = 0x7f02017e;
    public static final int time_line_title_divider = 0x7f02017f;
    public static final int top_bar_background = 0x7f020180;
    public static final int topbar_single_bg_n = 0x7f020181;
    public static final int topbar_single_bg_p = 0x7f020182;
    public static final int transparent_background = 0x7f020183;
    public static final int type_indicator_recent_album = 0x7f020184;
    public static final int type_indicator_unsync = 0x7f020185;
    public static final int type_indicator_video = 0x7f020186;
    public static final int type_indicator_video_album = 0x7f020187;
    public static final int unselected_point_dark = 0x7f020188;
    public static final int unselected_point_light = 0x7f020189;
    public static final int video_editor_atuo_trim_button_normal = 0x7f02018a;
    public static final int video_editor_atuo_trim_button_pressed = 0x7f02018b;
    public static final int video_editor_auto_trim_button_selector = 0x7f02018c;
    public static final int video_editor_auto_trim_cancel_button_selector = 0x7f02018d;
    public static final int video_editor_cancel_action_button_selector = 0x7f02018e;
    public static final int video_editor_dialog_cancel_button_nomal = 0x7f02018f;
    public static final int video_editor_dialog_cancel_button_pressed = 0x7f020190;
    public static final int video_editor_dialog_cancel_button_selector = 0x7f020191;
    public static final int video_editor_done_action_button_selector = 0x7f020192;
    public static final int video_editor_download_icon = 0x7f020193;
    public static final int video_editor_font_fzlt = 0x7f020194;
    public static final int video_editor_font_fzse = 0x7f020195;
    public static final int video_editor_icon_audio = 0x7f020196;
    public static final int video_editor_icon_audio_none_nomal = 0x7f020197;
    public static final int video_editor_icon_audio_none_selected = 0x7f020198;
    public static final int video_editor_icon_audio_none_selector = 0x7f020199;
    public static final int video_editor_icon_autio_donggan = 0x7f02019a;
    public static final int video_editor_icon_autio_guliter = 0x7f02019b;
    public static final int video_editor_icon_autio_huiyi = 0x7f02019c;
    public static final int video_editor_icon_autio_love = 0x7f02019d;
    public static final int video_editor_icon_autio_shanggan = 0x7f02019e;
    public static final int video_editor_icon_autio_yaogun = 0x7f02019f;
    public static final int video_editor_icon_cancel_nomal = 0x7f0201a0;
    public static final int video_editor_icon_cancel_pressed = 0x7f0201a1;
    public static final int video_editor_icon_done_nomal = 0x7f0201a2;
    public static final int video_editor_icon_done_pressed = 0x7f0201a3;
    public static final int video_editor_icon_filter = 0x7f0201a4;
    public static final int video_editor_icon_filter_danya = 0x7f0201a5;
    public static final int video_editor_icon_filter_fugu = 0x7f0201a6;
    public static final int video_editor_icon_filter_getefeng = 0x7f0201a7;
    public static final int video_editor_icon_filter_heibai = 0x7f0201a8;
    public static final int video_editor_icon_filter_landiao = 0x7f0201a9;
    public static final int video_editor_icon_filter_none = 0x7f0201aa;
    public static final int video_editor_icon_filter_xunyicao = 0x7f0201ab;
    public static final int video_editor_icon_filter_yanzhi = 0x7f0201ac;
    public static final int video_editor_icon_filter_yueguang = 0x7f0201ad;
    public static final int video_editor_icon_filter_yunduan = 0x7f0201ae;
    public static final int video_editor_icon_filter_yutian = 0x7f0201af;
    public static final int video_editor_icon_more = 0x7f0201b0;
    public static final int video_editor_icon_pause_disable = 0x7f0201b1;
    public static final int video_editor_icon_pause_normal = 0x7f0201b2;
    public static final int video_editor_icon_play_disable = 0x7f0201b3;
    public static final int video_editor_icon_play_normal = 0x7f0201b4;
    public static final int video_editor_icon_source_audio_disable = 0x7f0201b5;
    public static final int video_editor_icon_source_audio_enable = 0x7f0201b6;
    public static final int video_editor_icon_text = 0x7f0201b7;
    public static final int video_editor_icon_trim = 0x7f0201b8;
    public static final int video_editor_item_selectd_icon = 0x7f0201b9;
    public static final int video_editor_middle_action_button_selector = 0x7f0201ba;
    public static final int video_editor_pause_button_icon_selector = 0x7f0201bb;
    public static final int video_editor_play_button_icon_selector = 0x7f0201bc;
    public static final int video_editor_plugin_template_family = 0x7f0201bd;
    public static final int video_editor_progress = 0x7f0201be;
    public static final int video_editor_progress_bar_background_res = 0x7f0201bf;
    public static final int video_editor_progress_bar_progress = 0x7f0201c0;
    public static final int video_editor_progress_bar_style = 0x7f0201c1;
    public static final int video_editor_template_family = 0x7f0201c2;
    public static final int video_editor_template_old_film = 0x7f0201c3;
    public static final int video_editor_template_sports = 0x7f0201c4;
    public static final int video_editor_text_selector = 0x7f0201c5;
    public static final int video_icon = 0x7f0201c6;
    public static final int video_icon_small = 0x7f0201c7;
    public static final int vignette = 0x7f0201c8;
    public static final int window_background = 0x7f0201c9;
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
  public static final class color {
    public static final int action_bar_background=0x7f080027;
    public static final int action_bar_title_text_color_dark=0x7f080029;
    public static final int action_bar_title_text_color_light=0x7f080028;
    public static final int album_detail_file_size_color=0x7f08004b;
    public static final int album_page_local_view_title_background=0x7f080049;
    public static final int album_selector_dialog_secondary=0x7f08005e;
    public static final int album_selector_dialog_title=0x7f08005d;
    public static final int baby_album_action_bar_mask=0x7f080064;
    public static final int backup_cloud_storage_progress_back=0x7f08006b;
    public static final int backup_cloud_storage_progress_fore=0x7f08006a;
    public static final int black_100_transparent=0x7f080022;
    public static final int black_10_transparent=0x7f080018;
    public static final int black_15_transparent=0x7f080019;
    public static final int black_20_transparent=0x7f08001a;
    public static final int black_30_transparent=0x7f08001b;
    public static final int black_40_transparent=0x7f08001c;
    public static final int black_50_transparent=0x7f08001d;
    public static final int black_60_transparent=0x7f08001e;
    public static final int black_70_transparent=0x7f08001f;
    public static final int black_80_transparent=0x7f080020;
    public static final int black_90_transparent=0x7f080021;
    public static final int black_translucent=0x7f080009;
    public static final int border=0x7f08000a;
    public static final int button_text_color_light=0x7f080060;
    public static final int button_text_color_warning_light=0x7f080063;
    public static final int corner=0x7f08000c;
    public static final int crop_view_foreground_mask=0x7f080080;
    public static final int custom_list_divider_color=0x7f080047;
    public static final int custom_list_item_pressed_color=0x7f080048;
    public static final int custom_list_primary_color=0x7f080044;
    public static final int custom_list_secondary_color=0x7f080045;
    public static final int custom_list_value_color=0x7f080046;
    public static final int default_highlight_color=0x7f08007e;
    public static final int default_linear_color=0x7f080083;
    public static final int edit_text_color_light=0x7f08003a;
    public static final int empty_button_text_color=0x7f080062;
    public static final int empty_text_color=0x7f080061;
    public static final int fab_album_create=0x7f08004a;
    public static final int face_folder_item_primary=0x7f080058;
    public static final int face_folder_item_secondary=0x7f080059;
    public static final int face_page_background=0x7f080053;
    public static final int face_page_divider_stroke=0x7f080052;
    public static final int face_recommend_color=0x7f080054;
    public static final int face_recommend_divider_color=0x7f080055;
    public static final int first_delete_dialog_sub_title_color=0x7f08005b;
    public static final int first_delete_dialog_text_color=0x7f08005c;
    public static final int grid_item_foreground_checked=0x7f08003c;
    public static final int grid_item_foreground_normal=0x7f08003d;
    public static final int guideline=0x7f08000b;
    public static final int highlighted_text=0x7f08002c;
    public static final int highlighted_text_color=0x7f080084;
    public static final int hint_edit_text_color_light=0x7f08003b;
    public static final int image_default_cover_color=0x7f08000e;
    public static final int image_pressed_color=0x7f080026;
    public static final int image_stroke_color=0x7f080025;
    public static final int info_highlight_color=0x7f080031;
    public static final int info_subtitle_color=0x7f080030;
    public static final int info_tip_color=0x7f08002e;
    public static final int info_title_color=0x7f08002f;
    public static final int input_face_name_contact_header_color=0x7f08007c;
    public static final int list_group_header_black=0x7f080042;
    public static final int list_group_header_dark_gray=0x7f080043;
    public static final int list_group_header_light=0x7f080041;
    public static final int list_secondary_text_color_disable_light=0x7f080037;
    public static final int list_secondary_text_color_normal_light=0x7f080038;
    public static final int list_secondary_text_color_pressed_light=0x7f080039;
    public static final int list_secondary_text_light=0x7f080085;
    public static final int list_text_color_disable_light=0x7f080034;
    public static final int list_text_color_normal_light=0x7f080035;
    public static final int list_text_color_pressed_light=0x7f080036;
    public static final int list_text_light=0x7f080086;
    public static final int normal_text=0x7f08002d;
    public static final int pager_indicator_selected=0x7f080056;
    public static final int pager_indicator_unselected=0x7f080057;
    public static final int partner_label_text_color=0x7f08007f;
    public static final int people_footer_divider_color=0x7f08007d;
    public static final int people_text_color_100=0x7f080079;
    public static final int people_text_color_60=0x7f08007b;
    public static final int people_text_color_80=0x7f08007a;
    public static final int remove_recommend_header_dialog_button=0x7f08005a;
    public static final int search_nav_recommend_item_bg=0x7f080073;
    public static final int search_nav_recommend_item_fg_pressed=0x7f080074;
    public static final int search_nav_recommend_item_stroke=0x7f080072;
    public static final int search_nav_tag_item_bg=0x7f080076;
    public static final int search_nav_tag_item_bg_pressed=0x7f080077;
    public static final int search_nav_tag_item_stroke=0x7f080075;
    public static final int search_page_bg=0x7f08006e;
    public static final int search_secondary_text_color=0x7f080071;
    public static final int search_section_divider_color=0x7f08006f;
    public static final int search_section_divider_line_color=0x7f080070;
    public static final int section_divider_gray=0x7f08004d;
    public static final int section_divider_stroke=0x7f08004f;
    public static final int share_album_public_descript_detail=0x7f080033;
    public static final int share_album_public_descript_title=0x7f080032;
    public static final int share_album_qr_code_background=0x7f08005f;
    public static final int space_progress_back=0x7f08006d;
    public static final int space_progress_back_warn=0x7f080078;
    public static final int space_progress_fore=0x7f08006c;
    public static final int status_ok_color=0x7f080068;
    public static final int status_warning_color=0x7f080069;
    public static final int sticky_header_default=0x7f08004c;
    public static final int surrounding_area=0x7f08000d;
    public static final int sync_status_highlight_bg_color=0x7f080040;
    public static final int sync_status_highlight_text_color_light=0x7f08003e;
    public static final int sync_status_normal_text_color_light=0x7f08003f;
    public static final int tab_text_color_focused=0x7f08002b;
    public static final int tab_text_color_unfocused=0x7f08002a;
    public static final int text_append_edit_text_bg=0x7f080081;
    public static final int text_append_edit_text_content_color=0x7f080082;
    public static final int text_blue=0x7f080024;
    public static final int thumb_stroke_light_gray=0x7f080050;
    public static final int title_confirm_button_background=0x7f080067;
    public static final int title_divider_color=0x7f080066;
    public static final int title_stroke_color=0x7f080065;
    public static final int top_bar_background=0x7f08004e;
    public static final int top_bar_divider=0x7f080051;
    public static final int transparent=0x7f080023;
    public static final int video_deitor_selected_color=0x7f080000;
    public static final int video_editor_black_50_transparent=0x7f080005;
    public static final int video_editor_black_55_transparent=0x7f080006;
    public static final int video_editor_transparent=0x7f080007;
    public static final int video_editor_white_100_transparent=0x7f080004;
    public static final int video_editor_white_20_transparent=0x7f080001;
    public static final int video_editor_white_40_transparent=0x7f080002;
    public static final int video_editor_white_80_transparent=0x7f080003;
    public static final int white_100_transparent=0x7f080017;
    public static final int white_20_transparent=0x7f08000f;
    public static final int white_30_transparent=0x7f080010;
    public static final int white_40_transparent=0x7f080011;
    public static final int white_50_transparent=0x7f080012;
    public static final int white_60_transparent=0x7f080013;
    public static final int white_70_transparent=0x7f080014;
    public static final int white_80_transparent=0x7f080015;
    public static final int white_90_transparent=0x7f080016;
    public static final int white_translucent=0x7f080008;
  }

  public static final class bool {
    public static final int priority_storage=0x7f0f0000;
    public static final int search_should_jump_when_single_suggestion=0x7f0f0001;
  }

  public static final class attr {
    public static final int aspectRatioX=0x7f010002;
    public static final int aspectRatioY=0x7f010003;
    public static final int backgroundColor=0x7f010035;
    public static final int borderColor=0x7f01001e;
    public static final int borderOverlay=0x7f010020;
    public static final int borderWidth=0x7f01001f;
    public static final int circle_radius=0x7f010033;
    public static final int circle_spacing=0x7f010032;
    public static final int clearColor=0x7f010018;
    public static final int colorInterval=0x7f010037;
    public static final int contentView=0x7f010029;
    public static final int cornerMargin=0x7f010047;
    public static final int cornerText=0x7f010044;
    public static final int cornerTextColor=0x7f010046;
    public static final int cornerTextSize=0x7f010045;
    public static final int dragEnabled=0x7f01002d;
    public static final int fillColor=0x7f010021;
    public static final int fixAspectRatio=0x7f010001;
    public static final int fixLastItem=0x7f01003c;
    public static final int fixedSideSlipDis=0x7f01001d;
    public static final int foregroundColor=0x7f010034;
    public static final int guidelines=0x7f010000;
    public static final int heightSlipScale=0x7f010025;
    public static final int icon=0x7f010028;
    public static final int itemDisplayDuration=0x7f010038;
    public static final int layoutManager=0x7f010048;
    public static final int leftOffsetLimit=0x7f010022;
    public static final int marginSlipScale=0x7f010026;
    public static final int maxLines=0x7f01003b;
    public static final int ptrAdapterViewBackground=0x7f010015;
    public static final int ptrAnimationStyle=0x7f010010;
    public static final int ptrDrawable=0x7f01000a;
    public static final int ptrDrawableBottom=0x7f010017;
    public static final int ptrDrawableEnd=0x7f01000c;
    public static final int ptrDrawableStart=0x7f01000b;
    public static final int ptrDrawableTop=0x7f010016;
    public static final int ptrHeaderBackground=0x7f010005;
    public static final int ptrHeaderSubTextColor=0x7f010007;
    public static final int ptrHeaderTextAppearance=0x7f01000e;
    public static final int ptrHeaderTextColor=0x7f010006;
    public static final int ptrListViewExtrasEnabled=0x7f010012;
    public static final int ptrMaximumPullScroll=0x7f010014;
    public static final int ptrMode=0x7f010008;
    public static final int ptrOverScroll=0x7f01000d;
    public static final int ptrRefreshableViewBackground=0x7f010004;
    public static final int ptrRotateDrawableWhilePulling=0x7f010013;
    public static final int ptrScrollingWhileRefreshingEnabled=0x7f010011;
    public static final int ptrShowIndicator=0x7f010009;
    public static final int ptrSubHeaderTextAppearance=0x7f01000f;
    public static final int reverseLayout=0x7f01004a;
    public static final int rightOffsetLimit=0x7f010023;
    public static final int ringThickness=0x7f010036;
    public static final int scrollDivider=0x7f01002c;
    public static final int scrollableView=0x7f01002b;
    public static final int selected_color=0x7f010030;
    public static final int slipMode=0x7f01001a;
    public static final int slippedBackground=0x7f01001b;
    public static final int slippedWhenEnter=0x7f01001c;
    public static final int spanCount=0x7f010049;
    public static final int stackFromEnd=0x7f01004b;
    public static final int strokeColor=0x7f01002e;
    public static final int strokeWidth=0x7f01002f;
    public static final int tagHorizontalMargin=0x7f010039;
    public static final int tagVerticalMargin=0x7f01003a;
    public static final int targetView=0x7f01002a;
    public static final int title=0x7f010027;
    public static final int tsdContentViewBackground=0x7f010043;
    public static final int tsdDragEnabled=0x7f010042;
    public static final int tsdPrimaryContentView=0x7f01003d;
    public static final int tsdScrollDivider=0x7f010041;
    public static final int tsdScrollableView=0x7f010040;
    public static final int tsdSecondaryContentView=0x7f01003e;
    public static final int tsdTargetView=0x7f01003f;
    public static final int unselected_color=0x7f010031;
    public static final int whRatio=0x7f010019;
    public static final int widthSlipScale=0x7f010024;
  }

  public static final class array {
    public static final int baby_sexy=0x7f0e0000;
    public static final int baby_sexy_value=0x7f0e0001;
    public static final int backup_pause_hours=0x7f0e0006;
    public static final int owner_relation=0x7f0e0002;
    public static final int owner_relation_value=0x7f0e0003;
    public static final int relation_with_me=0x7f0e0004;
    public static final int relation_with_me_value=0x7f0e0005;
  }

  public static final class anim {
    public static final int appear=0x7f050000;
    public static final int disappear=0x7f050001;
    public static final int menu_bar_slide_in_bottom=0x7f050002;
    public static final int menu_bar_slide_out_bottom=0x7f050003;
    public static final int orientation_lock_appear=0x7f050004;
    public static final int orientation_lock_disappear=0x7f050005;
    public static final int photo_status_sync_succ_disappear_anim=0x7f050006;
    public static final int photo_status_syncing_rotate_anim=0x7f050007;
    public static final int slide_in_up=0x7f050008;
    public static final int slide_out_down=0x7f050009;
    public static final int video_editor_anim_botom_in=0x7f05000a;
    public static final int video_editor_anim_botom_in_p=0x7f05000b;
    public static final int video_editor_anim_botom_out=0x7f05000c;
    public static final int video_editor_anim_left_in=0x7f05000d;
    public static final int video_editor_anim_left_in_p=0x7f05000e;
    public static final int video_editor_anim_left_out=0x7f05000f;
    public static final int video_editor_anim_left_out_p=0x7f050010;
    public static final int video_editor_anim_right_in=0x7f050011;
    public static final int video_editor_anim_right_in_p=0x7f050012;
    public static final int video_editor_anim_right_out=0x7f050013;
    public static final int video_editor_anim_right_out_p=0x7f050014;
  }
}
