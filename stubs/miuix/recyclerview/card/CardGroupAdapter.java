/*
 * Stand-in for the vendor UI SDK's card list adapter (miuix.recyclerview.card), which no registry serves:
 * an AndroidX RecyclerView adapter whose rows fall into card groups by getItemViewGroup (the vendor's card
 * decoration draws one card a group; Integer.MIN_VALUE is a row outside any card). setHasStableIds() is
 * the vendor's hook for its own stable ids; here it does nothing.
 */
package miuix.recyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CardGroupAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public void setHasStableIds() {
    }

    public abstract int getItemViewGroup(int position);
}
