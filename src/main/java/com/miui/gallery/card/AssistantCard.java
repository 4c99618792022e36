package com.miui.gallery.card;

/**
 * A story card as the assistant page's banner shows it. Written from its callers (AssistantBannerBgView,
 * CardTitleLayoutView), which take it and read no member of their own.
 */
public class AssistantCard extends Card {
}
