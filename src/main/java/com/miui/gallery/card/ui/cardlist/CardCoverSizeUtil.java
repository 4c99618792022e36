package com.miui.gallery.card.ui.cardlist;

import android.content.res.Configuration;

import com.miui.gallery.util.StaticContext;

/**
 * The sizes of the card lists: how many card columns the window's width holds.
 */
public class CardCoverSizeUtil {
    /** The narrowest a card column gets (dp). */
    private static final int MIN_CARD_WIDTH_DP = 360;

    private CardCoverSizeUtil() {
    }

    /**
     * The number of card columns for the current window width: as many columns of at least 360dp as fit, at least one
     * (a phone held upright has one, held sideways two).
     */
    public static int getSpanCount() {
        Configuration configuration = StaticContext.sGetAndroidContext().getResources().getConfiguration();
        return Math.max(1, configuration.screenWidthDp / MIN_CARD_WIDTH_DP);
    }

    /**
     * What a card list keeps per card between binds: the title region (0 to 5) that the card's title layout chose for
     * its cover, -1 until one is chosen.
     */
    public static class CardData {
        private int mCardCoverTitleRegion = -1;

        public int getCardCoverTitleRegion() {
            return mCardCoverTitleRegion;
        }

        public void setCardCoverTitleRegion(int cardCoverTitleRegion) {
            mCardCoverTitleRegion = cardCoverTitleRegion;
        }
    }
}
