package miuix.androidbasewidget.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Stand-in for the vendor UI SDK's page transformer: a margin between the pages of a pager, handed to
 * AndroidX's {@link androidx.viewpager2.widget.MarginPageTransformer} (which is final).
 */
public class MarginPageTransformer implements ViewPager2.PageTransformer {
    private final androidx.viewpager2.widget.MarginPageTransformer mDelegate;

    public MarginPageTransformer(int marginPx) {
        mDelegate = new androidx.viewpager2.widget.MarginPageTransformer(marginPx);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        mDelegate.transformPage(page, position);
    }
}
