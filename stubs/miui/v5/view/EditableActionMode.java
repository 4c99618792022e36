package miui.v5.view;

/**
 * Stand-in for the old vendor SDK's editable action mode (an action mode with two text buttons,
 * android.R.id.button1 and button2). Only the member that the gallery calls.
 */
public interface EditableActionMode {
    void setButtonText(int buttonId, int textId);
}
