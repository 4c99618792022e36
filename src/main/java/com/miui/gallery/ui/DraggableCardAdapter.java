/*
 * Shows an editable list of home-page sections in a RecyclerView, with one card per
 * CustomOrderItem and a restore card after them. Checking a card's box writes the new display
 * state straight into the held list. The restore card replaces the list with the default order
 * through setData, which diffs the old list against the new one before copying. The list object is
 * kept and changed in place, so getData returns the same live list the adapter displays. View type
 * 1 marks the restore card, and types 0 and 2 share one card holder.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.model.CustomOrderItem;
import com.miui.gallery.preference.CustomOrderConstants;
import com.miui.gallery.ui.featured.type.MultiItemType;
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils;
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.RomUtils;

public class DraggableCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Changed in place by setData and by the checkbox listener, so it must be a modifiable list;
     * its size also fixes the position of the restore card.
     */
    public List<CustomOrderItem> mCustomOrderItems;
    public Context mContext;
    /**
     * Optional replacement title for the people-and-pets card; when it is empty, bind uses the
     * default people label instead.
     */
    public String peopleAndPetTitle;

    public DraggableCardAdapter(Context context, List<CustomOrderItem> customOrderItems) {
        mContext = context;
        mCustomOrderItems = customOrderItems;
    }

    public List<CustomOrderItem> getData() {
        return mCustomOrderItems;
    }

    public String getPeopleAndPetTitle() {
        return peopleAndPetTitle;
    }

    public void setPeopleAndPetTitle(String peopleAndPetTitle) {
        this.peopleAndPetTitle = peopleAndPetTitle;
    }

    public void setData(List<CustomOrderItem> customOrderItems) {
        // The diff is computed before the clear because the callback holds a reference to this
        // same list; clearing first would leave it diffing an emptied old list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CustomOrderDiffCallback(mCustomOrderItems, customOrderItems));
        // Contents are copied into the existing list rather than swapping the reference, so
        // callers holding the result of getData still see the displayed data.
        this.mCustomOrderItems.clear();
        this.mCustomOrderItems.addAll(customOrderItems);
        diffResult.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0 and 2 both get the same card layout; only type 1 gets the restore layout.
        if (viewType == 1) {
            View restoreButtonView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_custom_order_restore, parent, false);
            setBackground(restoreButtonView);
            return new RestoreButtonViewHolder(restoreButtonView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.draggable_custom_order_item_view, parent, false);
            setBackground(view);
            return new ViewHolder(view);
        }
    }

    public final void setBackground(@Nullable View view) {
        if (view == null) {
            return;
        }

        // The blurred background is used only when the HyperMaterial feature is on and the HyperOS
        // version is 2 or higher; for example, version 1 with the feature on still gets
        // item_card_bg.
        int drawableId = (!HyperMaterialUtils.isFeatureEnable(mContext)
                || RomUtils.getHyperOsVersion() < 2) ? R.drawable.item_card_bg : R.drawable.item_card_bg_blur;

        View cardLayout = view.findViewById(R.id.card_layout);
        // If the inflated layout has no card_layout view, its background is left unchanged.
        if (cardLayout != null) {
            cardLayout.setBackground(mContext.getResources().getDrawable(drawableId));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            RestoreButtonViewHolder restoreButtonViewHolder = (RestoreButtonViewHolder) holder;
            // Restore resets the list to the default order through the diffing setData and records
            // a tracking event for the dialog.
            restoreButtonViewHolder.restoreButton.setOnClickListener(v -> {
                setData(CustomOrderConstants.getDefaultCustomOrderList());
                FeaturedTrackUtils.INSTANCE.trackCustomDialog("还原");
            });
        } else {
            CustomOrderItem customOrderItem = mCustomOrderItems.get(position);
            ViewHolder customHoler = (ViewHolder) holder;
            // The listener is removed before bind so that setChecked on a recycled holder does not
            // fire the previous item's listener and overwrite that item's state.
            customHoler.checkBox.setOnCheckedChangeListener(null);
            customHoler.bind(customOrderItem, getPeopleAndPetTitle());
            customHoler.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The position is read when the box is toggled, not captured at bind time, because
                // drags and diffs can move the holder after binding; the checks skip holders that
                // are no longer bound or lie past the end of the list.
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && mCustomOrderItems != null && adapterPosition < mCustomOrderItems.size()) {
                    mCustomOrderItems.get(adapterPosition).setDisplayStatus(isChecked);
                    // Rebinding runs bind again, which clears and sets the listener first, so the
                    // refresh does not trigger this listener again.
                    notifyItemChanged(adapterPosition);
                    DefaultLogger.d("CheckBoxChangedCustomOrderItems",
                            "Position: " + adapterPosition + ", isChecked: " + isChecked);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot at the end for the restore button
        return mCustomOrderItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 1: restore button, 2: sticky item, 0: regular item
        if (position == mCustomOrderItems.size()) {
            // With five items, positions 0 to 4 are cards and position 5 equals the list size, so
            // it is the restore card.
            return 1;
        } else {
            return mCustomOrderItems.get(position).getItemType() == MultiItemType.STICKY ? 2 : 0;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public CheckBox checkBox;
        public ImageButton moveButton;
        public View mRootView;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            titleTextView = itemView.findViewById(R.id.title_text_view);
            moveButton = itemView.findViewById(R.id.move_button);
            checkBox = itemView.findViewById(R.id.CheckBox);
            // Reports the move button to accessibility services as a plain View rather than by its
            // ImageButton class, which changes how it is announced.
            moveButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(View.class.getName());
                }
            });

            // With a fixed font size, the title's start margin is replaced by the landscape
            // dimension; posting defers the change to a later pass of the UI thread's message
            // queue.
            if (FeaturedUiUtils.isFixedFontSize(mRootView.getContext())) {
                titleTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
                        layoutParams.setMarginStart(ResourceUtils.getDimentionPixelsSize(R.dimen.custom_order_item_margin_start_land));
                        titleTextView.setLayoutParams(layoutParams);
                    }
                });
            }
        }

        public void bind(CustomOrderItem item, String peopleAndPetTitle) {
            String rootViewDescriptionForPeopleAndPets = "";
            // People-and-pets cards take their title from the adapter and may get a description
            // tied to that title; all other cards use their item type's title.
            if (item.getItemType().getType() == MultiItemType.PEOPLE_AND_PETS.getType()) {
                if (TextUtils.isEmpty(peopleAndPetTitle)) {
                    titleTextView.setText(ResourceUtils.getString(R.string.people_page_label));
                } else {
                    titleTextView.setText(peopleAndPetTitle);
                }
                rootViewDescriptionForPeopleAndPets = getRootViewDescriptionForPeopleAndPets(peopleAndPetTitle);
            } else {
                titleTextView.setText(item.getItemType().getTitle());
            }
            checkBox.setChecked(item.getDisplayStatus());
            moveButton.setContentDescription(item.getDragDescription());
            // The item's own root description is used unless a people-and-pets description was
            // found.
            mRootView.setContentDescription(TextUtils.isEmpty(rootViewDescriptionForPeopleAndPets) ? item.getRootViewDescription() :
                    rootViewDescriptionForPeopleAndPets);
        }

        public final String getRootViewDescriptionForPeopleAndPets(String peopleAndPetTitle) {
            String rootViewDescriptionForPeopleAndPets = "";
            // Only two exact titles produce a talkback string, the people-and-pets string and the
            // pet string; any other or empty title produces none, and bind then falls back to the
            // item's description.
            if (!TextUtils.isEmpty(peopleAndPetTitle)) {
                if (TextUtils.equals(peopleAndPetTitle, ResourceUtils.getString(R.string.people_and_pets))) {
                    rootViewDescriptionForPeopleAndPets = ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_people_and_pet);
                } else if (TextUtils.equals(peopleAndPetTitle, ResourceUtils.getString(R.string.search_sub_pet))) {
                    rootViewDescriptionForPeopleAndPets = ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_pet);
                }
            }
            return rootViewDescriptionForPeopleAndPets;
        }
    }

    public static class RestoreButtonViewHolder extends RecyclerView.ViewHolder {
        public TextView restoreButton;

        public RestoreButtonViewHolder(View itemView) {
            super(itemView);
            restoreButton = itemView.findViewById(R.id.restore_button);
        }
    }

    public static class CustomOrderDiffCallback extends DiffUtil.Callback {

        public final List<CustomOrderItem> oldList;
        public final List<CustomOrderItem> newList;

        public CustomOrderDiffCallback(List<CustomOrderItem> oldList, List<CustomOrderItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items count as the same card when their item type matches, so a reordered list is
            // seen as moves; equals then decides whether a moved card needs a rebind.
            return oldList.get(oldItemPosition).getItemType().equals(newList.get(newItemPosition).getItemType());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }
    }
}
