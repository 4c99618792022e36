package com.squareup.leakcanary;

/**
 * Generated resource-constants class. Declares the drawable identifiers.
 */
public final class R {

  public static final class drawable {
    public static final int __leak_canary_notification;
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

    static {
      __leak_canary_notification = 0x7f020001;
    }
  }
}
