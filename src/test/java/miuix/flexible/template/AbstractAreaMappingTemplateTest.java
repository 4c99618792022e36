package miuix.flexible.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.gallery.R;

import miuix.flexible.view.HyperCellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of the area-mapping template (a library piece that the app does not use): the cell layout's child moves
 * into the template area of its area id, the template layout joins the cell, and the cell takes the template's size.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractAreaMappingTemplateTest {

    /** A template whose layout has one area, the wrapper's container. */
    public static class OneAreaTemplate extends AbstractAreaMappingTemplate {
        @Override
        public int getTemplateResId() {
            return R.layout.fragment_pick_base_wrapper;
        }
    }

    @Test
    public void childMovesIntoItsAreaAndTheCellTakesTheTemplateSize() {
        Context context = RuntimeEnvironment.getApplication();
        TemplateFactory.registerTemplate("one_area", OneAreaTemplate.class);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(generated.resources.R.attr.template, "one_area")
                .addAttribute(generated.resources.R.attr.viewStub, "false")
                .build();
        HyperCellLayout cell = new HyperCellLayout(context, attrs);
        TextView title = new TextView(context);
        HyperCellLayout.LayoutParams lp = new HyperCellLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setAreaId(R.id.pick_base_wrapper_fragment_container);
        cell.addView(title, lp);

        cell.getTemplate().onFinishInflate(cell);

        ViewGroup area = cell.findViewById(R.id.pick_base_wrapper_fragment_container);
        assertSame(area, title.getParent());
        assertEquals(1, cell.getChildCount());
        cell.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        cell.layout(0, 0, 200, 100);
        assertEquals(200, cell.getMeasuredWidth());
        assertEquals(200, title.getWidth());
        assertEquals(100, title.getHeight());
    }

    /** A child measured anew while the host keeps its bounds is laid out at its new size. */
    @Test
    public void childIsLaidOutAgainWhenTheBoundsStayTheSame() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(root.getContext());
        root.addView(child);
        child.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        new OneAreaTemplate().onLayout(root, false, 0, 0, 200, 100);
        assertEquals(50, child.getWidth());
        assertEquals(30, child.getHeight());
    }
}
