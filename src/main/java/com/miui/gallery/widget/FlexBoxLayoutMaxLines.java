/*
 * Limits a flexbox layout to a number of lines by trimming the computed lines itself rather than
 * through the base class limit. The constructor moves the base limit into maxLines and resets the
 * base one to -1, and getFlexLinesInternal then drops the extra lines.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class FlexBoxLayoutMaxLines extends FlexboxLayout {
    public int maxLines = -1;

    public FlexBoxLayoutMaxLines(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexBoxLayoutMaxLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // get max lines and cancel the layout default max lines
        setMaxLine(super.getMaxLine());
        super.setMaxLine(-1);
    }

    @Override
    public void setMaxLine(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public List<FlexLine> getFlexLinesInternal() {
        List<FlexLine> lines = super.getFlexLinesInternal();
        int lineSize = lines.size();
        if (maxLines > 0 && lineSize > maxLines) {
            // With maxLines 2 and five lines, the lines at index 2 to 4 are cleared from the
            // returned list in place.
            lines.subList(maxLines, lineSize).clear();
        }
        return lines;
    }

    @Override
    @Deprecated
    public int getMaxLine() {
        return -1;
    }
}
