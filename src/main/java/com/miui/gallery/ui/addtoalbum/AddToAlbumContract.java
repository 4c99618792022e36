package com.miui.gallery.ui.addtoalbum;

import android.os.Bundle;
import android.util.Pair;

import com.miui.epoxy.EpoxyModel;
import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.ui.album.common.base.BaseViewBean;

import java.util.List;

/**
 * The add-to-album page's view and presenter. The view (an activity) makes its presenter when it is created,
 * which makes its use cases there; the presenter queries the albums and hands them (beans and their cells) to
 * the view; the view's end releases the presenter.
 */
public interface AddToAlbumContract {

    abstract class V extends GalleryActivity {
        private P mPresenter;

        public abstract P createPresenter();

        /** The selected items' first cover (path, secret key) and their number. */
        public abstract void bindHeaderInfo(Pair<String, Byte[]> albumInfo, int selectCount);

        public abstract void dispatchAlbums(List<BaseViewBean<?, ?>> dataList, List<EpoxyModel<?>> dataModels);

        public P getPresenter() {
            return mPresenter;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            mPresenter = createPresenter();
            mPresenter.attachView(this);
            mPresenter.initUsecase();
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onDestroy() {
            if (mPresenter != null) {
                mPresenter.release();
            }
            super.onDestroy();
        }
    }

    abstract class P {
        private V mView;

        void attachView(V view) {
            mView = view;
        }

        public V getView() {
            return mView;
        }

        public abstract void initUsecase();

        public abstract void onInitData();

        /** Remembers the album that the items were added to. */
        public abstract void onRecordLastSelectedAlbum(long albumId);

        public abstract void refresh();

        public abstract void release();
    }
}
