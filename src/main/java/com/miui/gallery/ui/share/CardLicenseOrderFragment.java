/*
 * Shows the card licence types as a vertical list with a done button beneath it, inside a bottom
 * sheet. The owner hands over the sheet, the completion callback and the starting order before the
 * view is made. Dragging a row up or down moves it in the adapter's full list. Done copies that
 * list and saves it on a background pool, then on the main thread refreshes the card licence page
 * and closes the sheet.
 */
package com.miui.gallery.ui.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl;
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseOrderType;
import com.miui.gallery.ui.OnOrderCompletedCallBack;
import com.miui.gallery.ui.bottomsheet.CustomBottomSheetModel;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The card licence types in the user's order, in a bottom sheet: a type is dragged to its place; done saves the
 * order through the card licence repository, refreshes the card licence page and closes the sheet. Written from
 * its caller.
 */
public class CardLicenseOrderFragment extends Fragment {
    private CustomBottomSheetModel mBottomSheetModal;
    private OnOrderCompletedCallBack mCompleteCallBack;
    private List<CardLicenseOrderType> mCustomOrderList = new ArrayList<>();
    private CardLicenseDraggableAdapter mAdapter;

    public void setBottomSheetModal(CustomBottomSheetModel bottomSheetModal) {
        mBottomSheetModal = bottomSheetModal;
    }

    public void setCompleteCallBack(OnOrderCompletedCallBack callBack) {
        mCompleteCallBack = callBack;
    }

    /**
     * Call this before the view is created, since onCreateView hands this list to the adapter; the
     * copy leaves the caller's list untouched, and null gives an empty list.
     */
    public void setCustomOrderList(List<CardLicenseOrderType> list) {
        mCustomOrderList = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new CardLicenseDraggableAdapter(requireContext(), mCustomOrderList);
        list.setAdapter(mAdapter);
        // A swipe direction of 0 turns swiping off, so rows can only be dragged up or down and
        // onSwiped is never used.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                    @NonNull RecyclerView.ViewHolder to) {
                // The adapter's list is changed before the move is announced, so the rows on
                // screen match what done will save.
                mAdapter.updateFullList(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                mAdapter.notifyItemMoved(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(list);
        // A height of 0 with weight 1 gives the list all the height the button does not need.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(requireContext());
        done.setText(R.string.ok);
        done.setOnClickListener(v -> saveOrder());
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void saveOrder() {
        // Copied on the main thread, so drags made while the save runs do not change what is
        // written.
        final List<CardLicenseOrderType> order = new ArrayList<>(mAdapter.getFullList());
        ThreadManager.getMiscPool().asExecutorService().execute(() -> {
            CardLicenseRepositoryImpl.getInstance().updateCardLicenseSortOrder(order);
            // The refresh and dismiss touch views, so they run on the main thread and only once
            // the new order is stored.
            ThreadManager.runOnMainThread(() -> {
                if (mCompleteCallBack != null) {
                    mCompleteCallBack.refreshCardLicenseFragment();
                }
                if (mBottomSheetModal != null) {
                    mBottomSheetModal.dismiss();
                }
            });
        });
    }
}
