/*
 * Builds the dialog from the stored JSON order. A missing, unreadable or empty list falls back to
 * the default list, which is copied into a new ArrayList before the adapter gets it. An
 * ItemTouchHelper driven by SimpleItemTouchHelperCallback moves the rows, and only the OK button
 * writes the adapter's current order back and signals the parent fragment manager. Cancel leaves
 * the stored order untouched.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.miui.gallery.R;
import com.miui.gallery.model.CustomOrderItem;
import com.miui.gallery.preference.CustomOrderConstants;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.featured.type.ItemTypeSortManager;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.miai.api.common.APIUtils;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;

/**
 * The order of the featured page's sections ({@link IntentUtil#goToCustomOrderDialog}): the stored order (the
 * default one when none is stored) in a list whose rows a long press drags, the last row restoring the default
 * order; OK stores the order and sets the fragment result {@link IntentUtil#CUSTOM_ORDER_RESULT}.
 */
public class CustomOrderDialogFragment extends DialogFragment {
    private static final String TAG = "CustomOrderDialogFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null when nothing is stored or when parsing throws, and either case selects the
        // default below.
        List<CustomOrderItem> items = null;
        String json = GalleryPreferences.HomePage.getCustomOrderList();
        if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // CustomOrderItem objects instead of maps.
                items = APIUtils.getGson().fromJson(json, new TypeToken<List<CustomOrderItem>>() {}.getType());
            } catch (RuntimeException e) {
                DefaultLogger.w(TAG, "custom order unreadable: %s", e.getMessage());
            }
        }
        // A stored empty array parses to an empty list, which is treated the same as no stored
        // order.
        if (items == null || items.isEmpty()) {
            items = CustomOrderConstants.getDefaultCustomOrderList();
        }
        DraggableCardAdapter adapter = new DraggableCardAdapter(requireContext(), new ArrayList<>(items));
        // Without arguments the title is null.
        adapter.setPeopleAndPetTitle(getArguments() != null ? getArguments().getString("people_and_pet_title") : null);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        new ItemTouchHelper(new SimpleItemTouchHelperCallback()).attachToRecyclerView(list);
        return new AlertDialog.Builder(requireContext())
                .setView(list)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    ItemTypeSortManager.setCustomOrderList(adapter.getData());
                    // The bundle carries no data; the new order exists only in what
                    // setCustomOrderList stored.
                    getParentFragmentManager().setFragmentResult(IntentUtil.CUSTOM_ORDER_RESULT, new Bundle());
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
