package com.miui.gallery.ui.album.aialbum.usecase;

import com.miui.gallery.base_optimization.clean.HotUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractCloudRepository;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean;
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import io.reactivex.Flowable;

/**
 * 查询多媒体类型分组: the media groups (one view bean per media type that has media, in the scene's order).
 */
public class QueryMediaTypeGroupCase extends HotUseCase<Optional<List<MediaGroupTypeViewBean>>, QueryMediaTypeGroupCase.RequestBean> {
    private final AbstractCloudRepository mCloudRepository;

    public QueryMediaTypeGroupCase(AbstractCloudRepository cloudRepository) {
        mCloudRepository = cloudRepository;
    }

    /** Always a present Optional; no media of the scene's types gives an empty list. */
    @Override
    public Flowable<Optional<List<MediaGroupTypeViewBean>>> buildFlowable(RequestBean requestBean) {
        return mCloudRepository
                .queryMediaTypeGroup(requestBean.scene, requestBean.filterType, requestBean.filterMimeTypes,
                        requestBean.coverOnly)
                .map(groups -> {
                    List<MediaGroupTypeViewBean> beans = new ArrayList<>(groups.size());
                    for (Map.Entry<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>> group : groups.entrySet()) {
                        beans.add(new MediaGroupTypeViewBean(group.getKey(), group.getValue()));
                    }
                    return Optional.of(beans);
                });
    }

    public static class RequestBean {
        /** The media types to group by. */
        public final AlbumConstants.MedidTypeScene.MediaType[] scene;
        /** 1 the images only, 2 the videos only, -1 both. */
        public final int filterType;
        /** The MIME types to keep; null for all. */
        public final String[] filterMimeTypes;
        /** Only the cover (the newest medium) of each group. */
        public final boolean coverOnly;

        public RequestBean(AlbumConstants.MedidTypeScene.MediaType[] scene, boolean coverOnly) {
            this(scene, -1, null, coverOnly);
        }

        public RequestBean(AlbumConstants.MedidTypeScene.MediaType[] scene, int filterType, String[] filterMimeTypes,
                boolean coverOnly) {
            this.scene = scene;
            this.filterType = filterType;
            this.filterMimeTypes = filterMimeTypes;
            this.coverOnly = coverOnly;
        }
    }
}
