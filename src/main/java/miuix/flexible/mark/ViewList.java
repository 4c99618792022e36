/*
 * Holds an ordered, mutable list of child ViewNode entries and an orientation that starts as
 * LinearLayout.VERTICAL; getList returns the live list itself.
 */
package miuix.flexible.mark;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewList extends ViewNode {
    public int orientation = LinearLayout.VERTICAL;

    public final List<ViewNode> list = new ArrayList<>();

    public List<ViewNode> getList() {
        return this.list;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
