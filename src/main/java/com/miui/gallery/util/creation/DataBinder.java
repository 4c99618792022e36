/*
 * Binds creation list rows to their view holders. Title holders get the title text, while creation
 * holders get the model, a click listener and a touch animation. bindData picks the path by holder
 * type and leaves any other holder type untouched.
 */
package com.miui.gallery.util.creation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.util.anim.FolmeUtil;
import com.miui.gallery.widget.recyclerview.OnItemClickListener;

public class DataBinder {

    public void bindData(RecyclerView.ViewHolder holder,
                         CreationModelAndTitle creationModelAndTitle,
                         OnItemClickListener itemClickListener) {
        if (holder instanceof CreationHolders.TitleHolder) {
            bindTitleData((CreationHolders.TitleHolder) holder, creationModelAndTitle);
        } else if (holder instanceof CreationHolders.CreationHolder) {
            bindContentData((CreationHolders.CreationHolder) holder, creationModelAndTitle, itemClickListener);
        }
    }

    public final void bindTitleData(CreationHolders.TitleHolder holder, CreationModelAndTitle creationModelAndTitle) {
        holder.bindView(creationModelAndTitle.getTitle());
    }

    public final void bindContentData(CreationHolders.CreationHolder holder,
                                 CreationModelAndTitle creationModelAndTitle,
                                 OnItemClickListener itemClickListener) {
        // A row without a model is left unbound and gets no click listener or animation.
        CreationModel creationModel = creationModelAndTitle.getCreationModel();
        if (creationModel != null) {
            holder.bindView(creationModel);
            setupClickListener(holder, itemClickListener);
            setupTouchAnim(holder);
        }
    }

    public final void setupClickListener(CreationHolders.CreationHolder holder, OnItemClickListener itemClickListener) {
        // The adapter position is read at click time rather than bind time, so it stays correct
        // after items move. Clicks with no listener, or with NO_POSITION as during a pending
        // layout change, are dropped.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener == null) {
                return;
            }

            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The parent is passed only when it is a RecyclerView, otherwise null.
                itemClickListener.OnItemClick(
                        holder.itemView.getParent() instanceof RecyclerView ? (RecyclerView) holder.itemView.getParent() : null,
                        view,
                        position);
            }
        });
    }

    public final void setupTouchAnim(CreationHolders.CreationHolder holder) {
        AnimationUtil.setDefaultTouchAnim(holder.itemView);
    }
    /**
     * 动画效果工具
     */
    public static class AnimationUtil {
        /**
         * Attaches the default touch feedback to the row, passing its child with id icon as well.
         */
        public static void setDefaultTouchAnim(View rootView) {
            FolmeUtil.setDefaultTouchAnim(
                    rootView,
                    rootView.findViewById(R.id.icon),
                    null,
                    false,
                    true,
                    true);
        }
    }
}
