/*
 * Stand-in for the vendor UI SDK's card decoration (miuix.recyclerview.card), which no registry serves: an
 * AndroidX item decoration that sets each row of a CardGroupAdapter in from the list's sides by the card's
 * start and end margins, and keeps the card's top and bottom margins above the first and below the last row of
 * each card group. The vendor's rounded card background is not drawn.
 */
package miuix.recyclerview.card;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardItemDecoration extends RecyclerView.ItemDecoration {
    private int mCardMarginStart;
    private int mCardMarginEnd;
    private int mCardMarginTop;
    private int mCardMarginBottom;

    public CardItemDecoration(Context context) {
    }

    public void setCardMarginStart(int margin) {
        mCardMarginStart = margin;
    }

    public void setCardMarginEnd(int margin) {
        mCardMarginEnd = margin;
    }

    public void setCardMarginTop(int margin) {
        mCardMarginTop = margin;
    }

    public void setCardMarginBottom(int margin) {
        mCardMarginBottom = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || !(adapter instanceof CardGroupAdapter)) {
            return;
        }
        CardGroupAdapter<?> cards = (CardGroupAdapter<?>) adapter;
        int group = cards.getItemViewGroup(position);
        if (group == Integer.MIN_VALUE) {
            return;
        }
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        outRect.left = rtl ? mCardMarginEnd : mCardMarginStart;
        outRect.right = rtl ? mCardMarginStart : mCardMarginEnd;
        if (position == 0 || cards.getItemViewGroup(position - 1) != group) {
            outRect.top = mCardMarginTop;
        }
        if (position == cards.getItemCount() - 1 || cards.getItemViewGroup(position + 1) != group) {
            outRect.bottom = mCardMarginBottom;
        }
    }
}
