package miuix.popupwidget.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor UI SDK's drop-down single-choice menu: the framework's ListPopupWindow, anchored to a view,
 * showing the items with the selected one checked; picking one selects it, tells the listener and closes the menu.
 */
public class DropDownSingleChoiceMenu {
    public interface OnMenuListener {
        void onShow();

        void onDismiss();

        void onItemSelected(DropDownSingleChoiceMenu menu, int position);
    }

    private final Context mContext;
    private List<String> mItems = new ArrayList<>();
    private View mAnchorView;
    private int mSelectedItem = -1;
    private OnMenuListener mListener;
    private ListPopupWindow mPopup;

    public DropDownSingleChoiceMenu(Context context) {
        mContext = context;
    }

    public List<String> getItems() {
        return mItems;
    }

    public void setItems(List<String> items) {
        mItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public void setAnchorView(View anchorView) {
        mAnchorView = anchorView;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }

    public void setOnMenuListener(OnMenuListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mAnchorView == null || mItems.isEmpty()) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(mContext);
        popup.setAnchorView(mAnchorView);
        popup.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, mItems));
        popup.setModal(true);
        popup.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            mSelectedItem = position;
            if (mListener != null) {
                mListener.onItemSelected(this, position);
            }
            dismiss();
        });
        popup.setOnDismissListener(() -> {
            mPopup = null;
            if (mListener != null) {
                mListener.onDismiss();
            }
        });
        mPopup = popup;
        popup.show();
        ListView list = popup.getListView();
        if (list != null) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (mSelectedItem >= 0 && mSelectedItem < mItems.size()) {
                list.setItemChecked(mSelectedItem, true);
            }
        }
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }
}
