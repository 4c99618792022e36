package androidx.databinding;

import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.databinding.HyperGridItemBinding;
import com.miui.gallery.databinding.MediaColletionFragmentBinding;

/**
 * The app's data binder mapper, as the binding compiler makes it: the binding of each binding layout of the
 * app, found by the layout id or by the tag that the compiler puts on the layout's root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.media_colletion_fragment) {
            if ("layout/media_colletion_fragment_0".equals(view.getTag())) {
                return MediaColletionFragmentBinding.bind(view);
            }
            throw new IllegalArgumentException("The tag for media_colletion_fragment is invalid. Received: "
                    + view.getTag());
        }
        if (layoutId == R.layout.hyper_grid_item) {
            if ("layout/hyper_grid_item_0".equals(view.getTag())) {
                return HyperGridItemBinding.bind(view);
            }
            throw new IllegalArgumentException("The tag for hyper_grid_item is invalid. Received: " + view.getTag());
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/media_colletion_fragment_0".equals(tag)) {
            return R.layout.media_colletion_fragment;
        }
        if ("layout/hyper_grid_item_0".equals(tag)) {
            return R.layout.hyper_grid_item;
        }
        return 0;
    }
}
