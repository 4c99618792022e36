/*
 * Turns resource-style label references in effect and theme metadata into fixed English display
 * text. A static map from internal keys to labels is filled once when the class initializes, and
 * resolveString is its only reader. That method turns an "@string/" reference into a "__kedl_" key
 * and any other "@" reference into a "__" key, looks the key up, and keeps any trailing "#"
 * suffix. A reference with no matching key gives null rather than the original text.
 */
package com.lanlaza.nexeditorsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance members, so callers use the static resolveString directly.
 */
final class KedlStringResolver {

    /**
     * Keys are full internal names with their "__kedl_" or "__pmgr_" prefix and are matched
     * case-sensitively. The map is written only in the static block below, so lookups after class
     * initialization see the complete table. A second put with the same key would replace the
     * earlier label.
     */
    static private Map<String, String> labels = new HashMap<String, String>();

    static {
        // Category labels: "@string/category_color_fx" becomes the key "__kedl_category_color_fx"
        // and resolves to "Color Effects".
        labels.put("__kedl_category_3d_trans","3D Transitions");
        labels.put("__kedl_category_basic_title","Basic Title Effects");
        labels.put("__kedl_category_classic_trans","Classic Transitions");
        labels.put("__kedl_category_clip_effects","Clip Effects");
        labels.put("__kedl_category_color_fx","Color Effects");
        labels.put("__kedl_category_fun_trans","Fun Transitions");
        labels.put("__kedl_category_more_title","More Title Effects");
        labels.put("__kedl_category_other","Other");
        labels.put("__kedl_category_pip_trans","Picture-in-Picture and Multivideo");
        labels.put("__kedl_category_pres_trans","Presentation");
        labels.put("__kedl_category_transitions","Transitions");
        labels.put("__kedl_category_text_transitions","Text Transitions");
        labels.put("__kedl_category_accent", "Accent");
        // Effect and title labels are resolved from "@string/fx_<name>", so "@string/fx_sepia"
        // gives "Sepia".
        labels.put("__kedl_fx_alien_invasion","Alien Invasion");
        labels.put("__kedl_fx_bam","Bam!");
        // Returned exactly as stored: the "&amp;" entity is not unescaped here.
        labels.put("__kedl_fx_black_and_white","Black &amp; White");
        labels.put("__kedl_fx_bulletin","Bulletin");
        labels.put("__kedl_fx_center_low","Center Low");
        labels.put("__kedl_fx_center","Center");
        labels.put("__kedl_fx_comic_title","Comic Book");
        labels.put("__kedl_fx_cool","Cool");
        labels.put("__kedl_fx_credits","Credits");
        labels.put("__kedl_fx_deepblue","Deep Blue");
        labels.put("__kedl_fx_elegant","Elegant");
        labels.put("__kedl_fx_flip_title","Flip Title");
        labels.put("__kedl_fx_ghost_story","Ghost Story");
        labels.put("__kedl_fx_manuscript","Manuscript");
        labels.put("__kedl_fx_modern","Modern");
        labels.put("__kedl_fx_pink","Pink");
        labels.put("__kedl_fx_redalert","Red Alert");
        labels.put("__kedl_fx_sepia","Sepia");
        labels.put("__kedl_fx_subtitle","Subtitle");
        labels.put("__kedl_fx_sunny","Sunny");
        labels.put("__kedl_fx_sylish_finale","Stylish Finale");
        labels.put("__kedl_fx_sylish_main_title","Stylish Main Title");
        labels.put("__kedl_fx_sylish_subtitle","Stylish Subtitle");
        labels.put("__kedl_fx_thriller","Thriller");
        labels.put("__kedl_fx_slideacross","Slide Across");
        labels.put("__kedl_fx_floatingbraces", "Floating Braces");
        labels.put("__kedl_fx_poem", "Poem");
        // Overlay, theme and theme-effect labels follow the same "@string/<group>_<name>" pattern.
        labels.put("__kedl_overlay_handwriting","Handwriting");
        labels.put("__kedl_overlay_stickers","Stickers");
        labels.put("__kedl_theme_album","Album");
        labels.put("__kedl_theme_baby","Baby");
        labels.put("__kedl_theme_basic","Basic");
        labels.put("__kedl_theme_cloudy","Cloudy");
        labels.put("__kedl_theme_energy","Energy");
        labels.put("__kedl_theme_fun","Fun");
        labels.put("__kedl_theme_love","Love");
        labels.put("__kedl_theme_museum","Museum");
        labels.put("__kedl_theme_nature","Nature");
        labels.put("__kedl_theme_onstage","On-Stage");
        labels.put("__kedl_theme_serene","Serene");
        labels.put("__kedl_theme_snow","Snow");
        labels.put("__kedl_theme_travel","Travel");
        labels.put("__kedl_themefx_accent","Accent (Theme)");
        labels.put("__kedl_themefx_ending","Ending (Theme)");
        labels.put("__kedl_themefx_middle","Middle (Theme)");
        labels.put("__kedl_themefx_opening","Opening (Theme)");
        labels.put("__kedl_themefx_trans","Theme Transition");
        // Transition labels. "@string/trans_zoom_out" and "@string/trans_zoom_out_in" are separate
        // keys because a lookup matches whole keys, not prefixes.
        labels.put("__kedl_trans_3dflip","3D Flip");
        labels.put("__kedl_trans_3dzoomflip","3D Zoom Flip");
        labels.put("__kedl_trans_bouncy_box","Bouncy Box");
        labels.put("__kedl_trans_captioned_inset","Captioned Inset");
        labels.put("__kedl_trans_checkerflip","Checker Flip");
        labels.put("__kedl_trans_circlewipe","Circle Wipe");
        labels.put("__kedl_trans_color_tiles","Color Tiles");
        labels.put("__kedl_trans_corners","Corners");
        labels.put("__kedl_trans_crossfade","Crossfade");
        labels.put("__kedl_trans_fade_through_color","Fade Through Color");
        labels.put("__kedl_trans_inset_video","Inset Video");
        labels.put("__kedl_trans_knock_aside","Knock Aside");
        labels.put("__kedl_trans_manycircles","Many Circles");
        labels.put("__kedl_trans_none","None");
        labels.put("__kedl_trans_retro_pastel","Retro Pastel Title");
        labels.put("__kedl_trans_retro_terminal","Retro Terminal Title");
        labels.put("__kedl_trans_slide_left","Slide Left");
        labels.put("__kedl_trans_slide_right","Slide Right");
        labels.put("__kedl_trans_split_screen","Split-screen");
        labels.put("__kedl_trans_split_title","Split Title");
        labels.put("__kedl_trans_square_title","Square Title");
        labels.put("__kedl_trans_strips","Strips");
        labels.put("__kedl_trans_video_tiles","Video Tiles");
        labels.put("__kedl_trans_zoom_out_in","Zoom out, then in");
        labels.put("__kedl_trans_zoom_out","Zoom out");
        // User-field labels for editable effect settings such as colors, text and positions.
        // "None" also appears under trans_none, so a label alone does not identify its key.
        labels.put("__kedl_userfld_bg_color","Background Color");
        labels.put("__kedl_userfld_burst_color_1","Burst Color 1");
        labels.put("__kedl_userfld_burst_color_2","Burst Color 2");
        labels.put("__kedl_userfld_credits_text","Credits Text");
        labels.put("__kedl_userfld_dark_color","Dark Color");
        labels.put("__kedl_userfld_fade_color","Fade Color");
        labels.put("__kedl_userfld_first_letter","First Letter");
        labels.put("__kedl_userfld_first_line","First Line");
        labels.put("__kedl_userfld_light_color","Light Color");
        labels.put("__kedl_userfld_line_color","Line Color");
        labels.put("__kedl_userfld_pos_bottom","Bottom");
        labels.put("__kedl_userfld_pos_middle","Middle");
        labels.put("__kedl_userfld_pos_top","Top");
        labels.put("__kedl_userfld_reverse_color","Reverse Color");
        labels.put("__kedl_userfld_reverse_text","Reverse Text");
        labels.put("__kedl_userfld_second_line","Second Line");
        labels.put("__kedl_userfld_text_color","Text Color");
        labels.put("__kedl_userfld_text_fill_color","Text Fill");
        labels.put("__kedl_userfld_text_outline_color","Text Outline");
        labels.put("__kedl_userfld_title_text","Title Text");
        labels.put("__kedl_userfld_text_shadow","Text Shadow");
        labels.put("__kedl_userfld_wipe_in_out","Wipe in and out");
        labels.put("__kedl_userfld_wipe_in","Wipe inward");
        labels.put("__kedl_userfld_wipe_out","Wipe outward");
        labels.put("__kedl_userfld_brace_color", "Brace Color");
        // These are the only "__pmgr_" keys. An "@string/" reference always adds "__kedl_", so
        // these can be reached only through the bare "@" form: "@pmgr_overlay_img_start_share"
        // gives "Share".
        labels.put("__pmgr_overlay_img_start_here", "Start Here");
        labels.put("__pmgr_overlay_img_start_share", "Share");
        labels.put("__pmgr_overlay_img_start_tap_to_edit", "Tap to Edit");
        labels.put("__kedl_userfld_direction_left", "Leftward");
        labels.put("__kedl_userfld_direction_right", "Rightward");
        labels.put("__kedl_userfld_direction_up", "Upward");
        labels.put("__kedl_userfld_direction_down", "Downward");
        labels.put("__kedl_userfld_direction_in", "Inward");
        labels.put("__kedl_userfld_direction_out", "Outward");
        labels.put("__kedl_userfld_style_fade", "Fade");
        labels.put("__kedl_userfld_style_pop", "Pop");
        labels.put("__kedl_userfld_style_drop", "Drop");
        labels.put("__kedl_userfld_style_spin", "Spin");
        labels.put("__kedl_userfld_style_slide", "Slide");
        labels.put("__kedl_userfld_style_none", "None");

        // More transition and direction labels in the same table. The order of insertion does not
        // affect lookups.
        labels.put("__kedl_trans_clockwipe", "Clock Wipe");
        labels.put("__kedl_trans_cover", "Cover");
        labels.put("__kedl_trans_uncover", "Uncover");
        labels.put("__kedl_trans_double_split", "Double Split");
        labels.put("__kedl_trans_slide", "Slide");
        labels.put("__kedl_trans_split", "Split");
        labels.put("__kedl_trans_spin", "Spin");
        labels.put("__kedl_trans_wipe", "Wipe");
        labels.put("__kedl_trans_block_in","Block In");
        labels.put("__kedl_trans_stripwipe","Strip Wipe");
        labels.put("__kedl_userfld_direction_cw","Clockwise");
        labels.put("__kedl_userfld_direction_ccw","Counter-clockwise");
        labels.put("__kedl_userfld_split_horizontal","Horizontal");
        labels.put("__kedl_userfld_split_vertical","Vertical");
        labels.put("__kedl_userfld_split_corners","Corners");
        labels.put("__kedl_trans_heartwipe","Heart Wipe");
        labels.put("__kedl_trans_starwipe","Star Wipe");

    }

    // Maps "@string/name[#suffix]" and "@name" references to their built-in labels; other strings pass through.
    static public String resolveString(String text) {
        // A null input skips both branches and comes back as null.
        if (text != null)
            if (text.startsWith("@string/")) {
                // Uses the last '#', so "@string/a#b#c" looks up "__kedl_a#b" and keeps "#c" as
                // the suffix. The prefix holds no '#', so a match is always at index 8 or later.
                int pos = text.lastIndexOf('#');
                if ( pos == -1 ) {
                    // Index 8 is the length of "@string/", so "@string/trans_crossfade" becomes
                    // "__kedl_trans_crossfade" and returns "Crossfade". "@string/" alone looks up
                    // "__kedl_", which is absent, so it returns null.
                    text = labels.get("__kedl_" + text.substring(8));
                } else {
                    String label = labels.get("__kedl_" + text.substring(8,pos));
                    // The suffix keeps its '#', so "@string/trans_slide#2" returns "Slide#2". A
                    // missing base key makes the whole result null.
                    text = label == null ? null : label + text.substring(pos);
                }
            } else if (text.startsWith("@")) {
                // Every other leading '@' comes here. "@kedl_fx_pink" returns "Pink", but
                // "@String/x" becomes "__String/x", which is absent, so it returns null.
                text = labels.get("__" + text.substring(1));
            }
        // Empty text, or text not starting with '@', reaches here unchanged.
        return text;
    }

}
