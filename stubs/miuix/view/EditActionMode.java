package miuix.view;

/**
 * Stand-in for the vendor UI SDK's edit action mode: an action mode with a button at each end
 * ({@code android.R.id.button1}, {@code android.R.id.button2}) whose text the screen sets.
 */
public interface EditActionMode {
    void setButton(int id, CharSequence text);
}
