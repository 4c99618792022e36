package miuix.navigator.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import miuix.navigator.navigatorinfo.NavigatorInfo;

/**
 * Stand-in for the vendor UI SDK's list category: a row for each item (its icon and title); a tap navigates to
 * the item's target and marks the row selected.
 */
public class ListCategoryAdapter extends CategoryAdapter<ListCategoryAdapter.ViewHolder> {
    private final List<Item> mList;
    private int mSelected = RecyclerView.NO_POSITION;

    public ListCategoryAdapter(List<Item> list, EditConfig editConfig) {
        super(editConfig);
        mList = list;
    }

    public List<Item> getList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = mList.get(position);
        holder.title.setText(item.getTitle());
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        holder.title.setSelected(position == mSelected);
        holder.title.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION && navigate(mList.get(at).getNavigatorInfo())) {
                int old = mSelected;
                mSelected = at;
                notifyItemChanged(old);
                notifyItemChanged(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public ViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }

    /**
     * An entry of the list: title, icon and the target it navigates to.
     */
    public static class Item {
        private final CharSequence mTitle;
        private final int mIcon;
        private NavigatorInfo mNavigatorInfo;

        public Item(CharSequence title, int icon) {
            mTitle = title;
            mIcon = icon;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public int getIcon() {
            return mIcon;
        }

        public NavigatorInfo getNavigatorInfo() {
            return mNavigatorInfo;
        }

        public void setNavigatorInfo(NavigatorInfo navigatorInfo) {
            mNavigatorInfo = navigatorInfo;
        }
    }
}
