package com.miui.gallery.gallerywidget.ui.editor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity;

import java.util.List;

/**
 * The widget editor's photo strip: a thumbnail a photo, the edited one selected. In editor mode (more
 * than one photo) each photo shows its delete button and a long press drags it to another place; the
 * listener hears the moves and deletes (the view model's list changes by them).
 */
public class WidgetEditorPhotoAdapter extends BaseAdapter<ImageEntity> {

    public interface OnActionListener {
        void onMove(int from, int to);

        void onDelete(int position);
    }

    private final RecyclerView mRecyclerView;
    private OnActionListener mOnActionListener;
    private boolean mEditorMode;

    /** Drags along the strip while in editor mode; no swipes. */
    private final ItemTouchHelper.Callback mCallBack = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return mEditorMode ? makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    public WidgetEditorPhotoAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        mRecyclerView = recyclerView;
    }

    public ItemTouchHelper.Callback getCallBack() {
        return mCallBack;
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public void setEditorMode(boolean editorMode) {
        mEditorMode = editorMode;
    }

    public boolean isEditorMode() {
        return mEditorMode;
    }

    /**
     * The photo at from moves to to in the list (the view model's own list); the selection stays on
     * the photo it was on, and the listener hears the move.
     */
    public boolean moveItem(int from, int to) {
        List<ImageEntity> list = getList();
        if (list == null || from == to || from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return false;
        }
        list.add(to, list.remove(from));
        if (mSelectedItemPosition == from) {
            mSelectedItemPosition = to;
        } else if (from < mSelectedItemPosition && to >= mSelectedItemPosition) {
            mSelectedItemPosition--;
        } else if (from > mSelectedItemPosition && to <= mSelectedItemPosition) {
            mSelectedItemPosition++;
        }
        notifyItemMoved(from, to);
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(to);
        }
        if (mOnActionListener != null) {
            mOnActionListener.onMove(from, to);
        }
        return true;
    }

    @Override
    public BaseHolder<ImageEntity> getHolder(View itemView) {
        return new PhotoHolder(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.widget_editor_photo_list_item;
    }

    public class PhotoHolder extends BaseHolder<ImageEntity> {
        public final ImageView mImage;
        public final View mDelete;

        public PhotoHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mDelete = itemView.findViewById(R.id.iv_delete);
            mDelete.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mOnActionListener != null) {
                    mOnActionListener.onDelete(position);
                }
            });
        }

        @Override
        public void bindView(ImageEntity item, int position) {
            mDelete.setVisibility(mEditorMode ? View.VISIBLE : View.GONE);
            Glide.with(mContext).load(item.getPicPath()).centerCrop().into(mImage);
        }
    }
}
