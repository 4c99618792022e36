/*
 * Turns a ParamBean into the repository's album query: the query flags go to the repository as
 * they are, while the extra selection and its arguments are wrapped into a QueryParam. The
 * repository's flow is returned unchanged. A ParamBean keeps its values in final fields and can
 * only be made through its Builder.
 */
package com.miui.gallery.ui.album.common.usecase;

import com.miui.gallery.base_optimization.clean.HotUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The albums that the param's query flags give, narrowed by its extra selection (e.g. "_id IN (3,7)"); they
 * come again after each change of the gallery's data while the flow runs.
 */
public class QueryAlbumsCase extends HotUseCase<PageResults<List<Album>>, QueryAlbumsCase.ParamBean> {
    private final AbstractAlbumRepository mAlbumRepository;

    public QueryAlbumsCase(AbstractAlbumRepository albumRepository) {
        mAlbumRepository = albumRepository;
    }

    @Override
    public Flowable<PageResults<List<Album>>> buildFlowable(ParamBean param) {
        // Only the selection goes into the QueryParam; the flags are passed to queryAlbums as a
        // separate argument.
        QueryParam queryParam = new QueryParam.Builder()
                .selection(param.getExtraSelection(), param.getExtraSelectionArgs()).build();
        return mAlbumRepository.queryAlbums(param.getQueryFlags(), queryParam);
    }

    /** The query flags (QueryFlagsBuilder) and the extra selection with its arguments. */
    public static class ParamBean {
        private final long mQueryFlags;
        private final String mExtraSelection;
        private final String[] mExtraSelectionArgs;

        /**
         * The constructor is private, so build() is the only way to make a ParamBean.
         */
        private ParamBean(Builder builder) {
            mQueryFlags = builder.mQueryFlags;
            mExtraSelection = builder.mSelection;
            mExtraSelectionArgs = builder.mSelectionArgs;
        }

        public long getQueryFlags() {
            return mQueryFlags;
        }

        public String getExtraSelection() {
            return mExtraSelection;
        }

        public String[] getExtraSelectionArgs() {
            return mExtraSelectionArgs;
        }

        public static class Builder {
            /**
             * Setters left uncalled keep Java's defaults: flags 0, and a null selection and
             * selection arguments.
             */
            private long mQueryFlags;
            private String mSelection;
            private String[] mSelectionArgs;

            public Builder queryFlags(long queryFlags) {
                mQueryFlags = queryFlags;
                return this;
            }

            public Builder selection(String selection) {
                mSelection = selection;
                return this;
            }

            /**
             * The bean copies the builder's values at this moment, so later setter calls on the
             * builder leave a built bean as it was.
             */
            public ParamBean build() {
                return new ParamBean(this);
            }
        }
    }
}
