/*
 * The contract for a media-collection page helper. The fragment hands it a rename listener, and it
 * can also take delete ids, relationship LiveData and a menu. The fragment reads back the face
 * mode, menu resource, data and collection id.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.MutableLiveData;

import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRenameDialogFragment;

public interface IMediaCollectionFragmentHelper {
    //重命名弹窗监听
    void setRenamemListener(PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener);

    //传递一些基本信息，标题、按钮状态等
    void setDeleteMediaIds(long[] mediaIds);
    void setRelationShip(MutableLiveData<String> relationShip);
    void initMenuItem(Menu item);

    /**
     * 初始化一些设置
     */
    void initSetting(BaseFragment fragment);

    /**
     * 是否是人脸图
     */
    MutableLiveData<Boolean> getIsFaceMode();

    /**
     * The defaults report every click as handled and give menu resource 0, null data and an empty
     * id, so implementers override only what their page needs.
     */
    default boolean onMenuItemClick(MenuItem item,int itemId){

        return true;
    };
    default int getMenuResId(){
        return 0;
    }
    default MediaCollectionBean getData(){
        return null;
    }

    default String getMediaCollectionId(){
        return "";
    };
}
