package miuix.recyclerview.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Stand-in for the vendor UI SDK's list item animator: the AndroidX default item animator. */
public class MiuiDefaultItemAnimator extends DefaultItemAnimator {
}
