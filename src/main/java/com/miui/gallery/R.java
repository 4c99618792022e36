package com.miui.gallery;

public final class R {
    public static final class styleable {
        public static final int[] ActionMenuItemView = {
            0x7f010027, 0x7f010028
        };
        public static final int ActionMenuItemView_icon = 1;
        public static final int ActionMenuItemView_title = 0;
        public static final int[] BannerView = {
            0x7f010038
        };
        public static final int BannerView_itemDisplayDuration = 0;
        public static final int[] CircleImageView = {
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021
        };
        public static final int CircleImageView_borderColor = 0;
        public static final int CircleImageView_borderOverlay = 2;
        public static final int CircleImageView_borderWidth = 1;
        public static final int CircleImageView_fillColor = 3;
        public static final int[] ColorRingProgress = {
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037
        };
        public static final int ColorRingProgress_backgroundColor = 1;
        public static final int ColorRingProgress_colorInterval = 3;
        public static final int ColorRingProgress_foregroundColor = 0;
        public static final int ColorRingProgress_ringThickness = 2;
        public static final int[] CropImageView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int[] GLRootView = {
            0x7f010018
        };
        public static final int GLRootView_clearColor = 0;
        public static final int[] PagerIndicator = {
            0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033
        };
        public static final int PagerIndicator_circle_radius = 3;
        public static final int PagerIndicator_circle_spacing = 2;
        public static final int PagerIndicator_selected_color = 0;
        public static final int PagerIndicator_unselected_color = 1;
        public static final int[] PullToRefresh = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017
        };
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
        /** The first entry is the framework attribute android:orientation. */
        public static final int[] RecyclerView = {
            0x010100c4, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] RightTopCornerTextView = {
            0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047
        };
        public static final int RightTopCornerTextView_cornerMargin = 3;
        public static final int RightTopCornerTextView_cornerText = 0;
        public static final int RightTopCornerTextView_cornerTextColor = 2;
        public static final int RightTopCornerTextView_cornerTextSize = 1;
        public static final int[] ScrollableViewDrawer = {
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d
        };
        public static final int ScrollableViewDrawer_contentView = 0;
        public static final int ScrollableViewDrawer_dragEnabled = 4;
        public static final int ScrollableViewDrawer_scrollDivider = 3;
        public static final int ScrollableViewDrawer_scrollableView = 2;
        public static final int ScrollableViewDrawer_targetView = 1;
        public static final int[] StrokeImageView = {
            0x7f01002e, 0x7f01002f
        };
        public static final int StrokeImageView_strokeColor = 0;
        public static final int StrokeImageView_strokeWidth = 1;
        public static final int[] SuggestionTagView = {
            0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c
        };
        public static final int SuggestionTagView_fixLastItem = 3;
        public static final int SuggestionTagView_maxLines = 2;
        public static final int SuggestionTagView_tagHorizontalMargin = 0;
        public static final int SuggestionTagView_tagVerticalMargin = 1;
        public static final int[] TwoStageDrawer = {
            0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042,
            0x7f010043
        };
        public static final int TwoStageDrawer_tsdContentViewBackground = 6;
        public static final int TwoStageDrawer_tsdDragEnabled = 5;
        public static final int TwoStageDrawer_tsdPrimaryContentView = 0;
        public static final int TwoStageDrawer_tsdScrollDivider = 4;
        public static final int TwoStageDrawer_tsdScrollableView = 3;
        public static final int TwoStageDrawer_tsdSecondaryContentView = 1;
        public static final int TwoStageDrawer_tsdTargetView = 2;
        public static final int[] VerticalSlipLayout = {
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        public static final int VerticalSlipLayout_fixedSideSlipDis = 3;
        public static final int VerticalSlipLayout_slipMode = 0;
        public static final int VerticalSlipLayout_slippedBackground = 1;
        public static final int VerticalSlipLayout_slippedWhenEnter = 2;
        public static final int[] ViewPager = {
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026
        };
        public static final int ViewPager_heightSlipScale = 3;
        public static final int ViewPager_leftOffsetLimit = 0;
        public static final int ViewPager_marginSlipScale = 4;
        public static final int ViewPager_rightOffsetLimit = 1;
        public static final int ViewPager_widthSlipScale = 2;
        public static final int[] WHRatioImageView = {
            0x7f010019
        };
        public static final int WHRatioImageView_whRatio = 0;
    }
    public static final class xml {
        public static final int baby_album_auto_update_preferences=0x7f060000;
        public static final int baby_lock_wallpaper_preferences=0x7f060001;
        public static final int baby_share_album_preference=0x7f060002;
        public static final int cloud_guide_welcome=0x7f060003;
        public static final int enable_slim=0x7f060004;
        public static final int gallery_preferences=0x7f060005;
        public static final int owner_baby_album_preferences=0x7f060006;
        public static final int share_album_owner=0x7f060007;
        public static final int share_album_sharer=0x7f060008;
        public static final int sharer_baby_album_preferences=0x7f060009;
        public static final int syncadapter_gallery=0x7f06000a;
    }
    public static final class style {
        public static final int Gallery=0x7f0d0063;
        public static final int GalleryTheme=0x7f0d0013;
        public static final int GalleryTheme_NoActionBar=0x7f0d0014;
        public static final int GalleryTheme_Dialog=0x7f0d0015;
        public static final int GalleryTheme_NoDisplay=0x7f0d0016;
        public static final int GalleryTheme_Settings=0x7f0d0017;
        public static final int GalleryTheme_Tab=0x7f0d0018;
        public static final int GalleryTheme_Dark_ActionBar_Fullscreen=0x7f0d001e;
        public static final int GalleryTheme_Dark_ActionBar_Fullscreen_Base=0x7f0d001d;
        public static final int GalleryTheme_Dark_ActionBar_NoTitle=0x7f0d001a;
        public static final int GalleryTheme_Dark_ActionBar_NoTitle_Base=0x7f0d0019;
        public static final int GalleryTheme_Dark_ActionBar_NoTitle_Transparent=0x7f0d001b;
        public static final int GalleryTheme_Dark_ActionBar_Transparent=0x7f0d0087;
        public static final int GalleryTheme_Dark_NoTitle=0x7f0d0020;
        public static final int GalleryTheme_Dark_NoTitle_Base=0x7f0d001f;
        public static final int GalleryTheme_HomePage=0x7f0d0091;
        public static final int GalleryTheme_OverlayActionBar=0x7f0d0060;
        public static final int GalleryTheme_SearchActivity=0x7f0d008f;
        public static final int Gallery_Theme_ActionBar_Large=0x7f0d0021;
        public static final int Gallery_Widget=0x7f0d0023;
        public static final int Gallery_Widget_ActionBar=0x7f0d000e;
        public static final int Gallery_Widget_ActionBar_DisplayCustom=0x7f0d0011;
        public static final int Gallery_Widget_ActionBar_Large=0x7f0d0042;
        public static final int Gallery_Widget_ActionBar_NoDisplay=0x7f0d000f;
        public static final int Gallery_Widget_ActionBar_NoDisplay_CustomBackground=0x7f0d0010;
        public static final int Gallery_Widget_ActionBar_PhotoPage=0x7f0d0012;
        public static final int Gallery_Widget_ActionButton=0x7f0d003a;
        public static final int Gallery_Widget_ActionMode_Button=0x7f0d0043;
        public static final int Gallery_Widget_ActionMode_Button_Default=0x7f0d0044;
        public static final int Gallery_Widget_Button=0x7f0d0039;
        public static final int Gallery_Widget_Button_Default=0x7f0d003b;
        public static final int Gallery_Widget_Button_ListItem=0x7f0d0086;
        public static final int Gallery_Widget_Button_Warning=0x7f0d003c;
        public static final int Gallery_Widget_CheckBox=0x7f0d0077;
        public static final int Gallery_Widget_Dark_ProgressBar=0x7f0d0041;
        public static final int Gallery_Widget_GridView=0x7f0d002b;
        public static final int Gallery_Widget_GridView_Empty=0x7f0d002f;
        public static final int Gallery_Widget_GridView_People=0x7f0d002e;
        public static final int Gallery_Widget_GridView_Recent=0x7f0d002d;
        public static final int Gallery_Widget_GridView_ThumbNail=0x7f0d002c;
        public static final int Gallery_Widget_GroupHeader=0x7f0d0030;
        public static final int Gallery_Widget_GroupHeader_People=0x7f0d0031;
        public static final int Gallery_Widget_ListView=0x7f0d0024;
        public static final int Gallery_Widget_ListView_AlbumList_Item=0x7f0d0027;
        public static final int Gallery_Widget_ListView_Divider=0x7f0d008e;
        public static final int Gallery_Widget_ListView_Item=0x7f0d0025;
        public static final int Gallery_Widget_ListView_Item_DoubleLine=0x7f0d002a;
        public static final int Gallery_Widget_ListView_Item_Immersion_DoubleLine=0x7f0d0026;
        public static final int Gallery_Widget_ListView_Item_SingleLine=0x7f0d0029;
        public static final int Gallery_Widget_ListView_Item_TripleLine=0x7f0d0028;
        public static final int Gallery_Widget_Panel=0x7f0d0084;
        public static final int Gallery_Widget_Panel_Item=0x7f0d0085;
        public static final int Gallery_Widget_ProgressBar=0x7f0d0040;
        public static final int Gallery_Widget_ThumbNail=0x7f0d0032;
        public static final int Gallery_Widget_ThumbNail_Landscape=0x7f0d003d;
        public static final int Gallery_Widget_ThumbNail_People=0x7f0d0033;
        public static final int Gallery_Widget_ThumbNail_People_Middle=0x7f0d0035;
        public static final int Gallery_Widget_ThumbNail_People_Normal=0x7f0d0034;
        public static final int Gallery_Widget_ThumbNail_People_Small=0x7f0d0036;
        public static final int Gallery_Widget_ThumbNail_Portrait=0x7f0d003e;
        public static final int Gallery_Widget_ThumbNail_Small=0x7f0d0037;
        public static final int Gallery_Widget_ThumbNail_Tiny=0x7f0d0038;
        public static final int Gallery_Widget_TopSearchView=0x7f0d0090;
        public static final int Gallery_ActionBar_TabText=0x7f0d0022;
        public static final int Gallery_TextAppearance_Info=0x7f0d0065;
        public static final int Gallery_TextAppearance_Info_DoubleTapHint=0x7f0d0070;
        public static final int Gallery_TextAppearance_Info_Highlight=0x7f0d006b;
        public static final int Gallery_TextAppearance_Info_Primary=0x7f0d0066;
        public static final int Gallery_TextAppearance_Info_Second=0x7f0d0067;
        public static final int Gallery_TextAppearance_Info_Shadow=0x7f0d006c;
        public static final int Gallery_TextAppearance_Info_Shadow_Blue=0x7f0d006f;
        public static final int Gallery_TextAppearance_Info_Shadow_White=0x7f0d006d;
        public static final int Gallery_TextAppearance_Info_Shadow_White_SmallVideoIcon=0x7f0d006e;
        public static final int Gallery_TextAppearance_Info_Subtitle=0x7f0d006a;
        public static final int Gallery_TextAppearance_Info_Tip=0x7f0d0068;
        public static final int Gallery_TextAppearance_Info_Title=0x7f0d0069;
        public static final int Gallery_Widget_ProgressBar_Small=0x7f0d003f;
        public static final int Gallery_TextAppearance_ActionBar_Title=0x7f0d0061;
        public static final int Gallery_TextAppearance_ActionMode_Title=0x7f0d0054;
        public static final int Gallery_TextAppearance_Small_Inverse=0x7f0d0045;
        public static final int Gallery_TextAppearance_List_GroupHeader=0x7f0d0047;
        public static final int Gallery_TextAppearance_List_GroupHeader_SortBy=0x7f0d0048;
        public static final int Gallery_TextAppearance_List_GroupHeader_Date=0x7f0d0049;
        public static final int Gallery_TextAppearance_List_GroupHeader_Location=0x7f0d004a;
        public static final int Gallery_TextAppearance_List_GroupHeader_DateTime=0x7f0d004b;
        public static final int Gallery_TextAppearance_List_GroupHeader_FileCount=0x7f0d004c;
        public static final int Gallery_TextAppearance_List_GroupHeader_AlbumFrom=0x7f0d004d;
        public static final int Gallery_TextAppearance_List_Primary=0x7f0d004e;
        public static final int Gallery_TextAppearance_List_Primary_Custom=0x7f0d0055;
        public static final int Gallery_TextAppearance_List_Primary_Custom_Etc=0x7f0d0058;
        public static final int Gallery_TextAppearance_List_Secondary=0x7f0d004f;
        public static final int Gallery_TextAppearance_List_Secondary_Custom=0x7f0d0056;
        public static final int Gallery_TextAppearance_List_Secondary_Preference=0x7f0d0051;
        public static final int Gallery_TextAppearance_List_Value_Custom=0x7f0d0059;
        public static final int Gallery_TextAppearance_Dialog_List_Primary=0x7f0d0052;
        public static final int Gallery_TextAppearance_Dialog_List_Secondary=0x7f0d0053;
        public static final int Gallery_Widget_EditText=0x7f0d005d;
        public static final int Gallery_Widget_EditText_InputFaceNameBase=0x7f0d005e;
        public static final int Gallery_Widget_EditText_InputFaceName=0x7f0d005f;
        public static final int Gallery_Widget_EditText_Search=0x7f0d0088;
        public static final int Gallery_TextAppearance=0x7f0d0064;
        public static final int Gallery_TextAppearance_ActionBar_Subtitle=0x7f0d0062;
        public static final int Gallery_TextAppearance_AlbumSelectorDialog_Secondary=0x7f0d0076;
        public static final int Gallery_TextAppearance_AlbumSelectorDialog_Title=0x7f0d0075;
        public static final int Gallery_TextAppearance_BlankPage=0x7f0d0046;
        public static final int Gallery_TextAppearance_FirstDelete=0x7f0d0074;
        public static final int Gallery_TextAppearance_FirstDelete_SubTitle=0x7f0d0073;
        public static final int Gallery_TextAppearance_IconDesc=0x7f0d005a;
        public static final int Gallery_TextAppearance_IconDesc_Dark=0x7f0d005b;
        public static final int Gallery_TextAppearance_IconDesc_Light=0x7f0d005c;
        public static final int Gallery_TextAppearance_LoadingDialog=0x7f0d0079;
        public static final int Gallery_TextAppearance_Panel=0x7f0d007b;
        public static final int Gallery_TextAppearance_PeopleName=0x7f0d0057;
        public static final int Gallery_TextAppearance_People_List=0x7f0d007c;
        public static final int Gallery_TextAppearance_People_List_ContactHeader=0x7f0d0083;
        public static final int Gallery_TextAppearance_People_List_Large=0x7f0d007d;
        public static final int Gallery_TextAppearance_People_List_Middle=0x7f0d007f;
        public static final int Gallery_TextAppearance_People_List_Middle_Secondary=0x7f0d0080;
        public static final int Gallery_TextAppearance_People_List_Normal=0x7f0d007e;
        public static final int Gallery_TextAppearance_People_List_Small=0x7f0d0081;
        public static final int Gallery_TextAppearance_People_List_Small_Secondary=0x7f0d0082;
        public static final int Gallery_TextAppearance_PickingNumber=0x7f0d007a;
        public static final int Gallery_TextAppearance_PreferenceList=0x7f0d0050;
        public static final int Gallery_TextAppearance_ProgressTitle=0x7f0d0078;
        public static final int Gallery_TextAppearance_Search_List_Primary=0x7f0d0089;
        public static final int Gallery_TextAppearance_Search_List_Primary_Middle=0x7f0d008a;
        public static final int Gallery_TextAppearance_Search_List_Primary_Small=0x7f0d008b;
        public static final int Gallery_TextAppearance_Search_List_Primary_Suggestion=0x7f0d008c;
        public static final int Gallery_TextAppearance_Search_List_Secondary=0x7f0d008d;
        public static final int Gallery_TextAppearance_SyncState=0x7f0d0071;
        public static final int Gallery_TextAppearance_SyncState_White=0x7f0d0072;
        public static final int LabelView=0x7f0d0094;
        public static final int TextAppearance=0x7f0d0092;
        public static final int TextAppearance_Partner=0x7f0d0093;
        public static final int Theme_Editor=0x7f0d0095;
        public static final int VideoEditor=0x7f0d0000;
        public static final int VideoEditorDialogAnimStyle=0x7f0d000b;
        public static final int VideoEditor_Dialog=0x7f0d000c;
        public static final int VideoEditor_TextAppearance=0x7f0d0001;
        public static final int VideoEditor_TextAppearance_VideoEffectButton=0x7f0d0002;
        public static final int VideoEditor_TextAppearance_MiddleActionButton=0x7f0d0003;
        public static final int VideoEditor_TextAppearance_AutoTrimButton=0x7f0d0004;
        public static final int VideoEditor_TextAppearance_FilterName=0x7f0d0005;
        public static final int VideoEditor_TextAppearance_TextItem=0x7f0d0006;
        public static final int VideoEditor_TextAppearance_TextEditActionButton=0x7f0d0007;
        public static final int VideoEditor_TextAppearance_VideoeEitorTextEditInputEditTextTextStyle=0x7f0d0008;
        public static final int VideoEditor_TextAppearance_ProgressDialogMsgTextStyle=0x7f0d0009;
        public static final int WhiteDividingLineStyle=0x7f0d000a;
        public static final int __LeakCanary_Base=0x7f0d000d;
        public static final int Animation_Fade=0x7f0d001c;
    }
    public static final class string {
        public static final int add_automatically_alert_title=0x7f0c0269;
        public static final int add_automatically_alert_msg=0x7f0c026a;
        public static final int accept_or_deny=0x7f0c0362;
        public static final int accept=0x7f0c0363;
        /** Leak Canary */
        public static final int __leak_canary_analysis_failed=0x7f0c003e;
        public static final int __leak_canary_class_has_leaked=0x7f0c003f;
        public static final int __leak_canary_delete=0x7f0c0040;
        public static final int __leak_canary_delete_all=0x7f0c0041;
        public static final int __leak_canary_display_activity_label=0x7f0c0042;
        public static final int __leak_canary_failure_report=0x7f0c0043;
        public static final int __leak_canary_leak_list_title=0x7f0c0044;
        public static final int __leak_canary_notification_message=0x7f0c0045;
        public static final int __leak_canary_share_heap_dump=0x7f0c0046;
        public static final int __leak_canary_share_leak=0x7f0c0047;
        public static final int __leak_canary_share_with=0x7f0c0048;
        public static final int __leak_canary_toast_heap_dump=0x7f0c0049;
    }
}
