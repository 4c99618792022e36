package miuix.navigator.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import miuix.navigator.Navigator;
import miuix.navigator.navigatorinfo.NavigatorInfo;

/**
 * Stand-in for the vendor UI SDK's adapter of a category of the side navigation: a list adapter whose item taps
 * navigate the navigator of its category; the edit config says what the user may edit (the vendor's edit mode is
 * not drawn here).
 */
public abstract class CategoryAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final EditConfig mEditConfig;
    private Navigator mNavigator;

    protected CategoryAdapter(EditConfig editConfig) {
        mEditConfig = editConfig;
    }

    public EditConfig getEditConfig() {
        return mEditConfig;
    }

    public void setNavigator(Navigator navigator) {
        mNavigator = navigator;
    }

    /**
     * Hands the tapped item's target to the navigator.
     */
    protected boolean navigate(NavigatorInfo info) {
        return mNavigator != null && info != null && mNavigator.navigate(info);
    }

    public static class EditConfig {
        private final boolean mEditable;
        private final boolean mAllowReorder;

        public EditConfig(boolean editable, boolean allowReorder) {
            mEditable = editable;
            mAllowReorder = allowReorder;
        }

        public boolean isEditable() {
            return mEditable;
        }

        public boolean allowReorder() {
            return mAllowReorder;
        }

        public boolean multiChoiceMode() {
            return false;
        }

        public boolean showEditWidget() {
            return mEditable;
        }

        public boolean showEmptyCategoryEditWidget() {
            return false;
        }

        public boolean hideWhenEmpty() {
            return true;
        }

        public List<EditMenu> getEditMenu() {
            return null;
        }
    }

    /**
     * An entry of the edit menu: its id and title.
     */
    public static class EditMenu {
        public final int id;
        public final CharSequence title;

        public EditMenu(int id, CharSequence title) {
            this.id = id;
            this.title = title;
        }
    }
}
