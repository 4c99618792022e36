package miuix.recyclerview.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Stand-in for the vendor UI SDK's animator of tile grids: the AndroidX default item animator. */
public class TileItemAnimator extends DefaultItemAnimator {
}
