/*
 * Shows a media collection as a pull-zoom header, with a slideshow and title, above a tile grid
 * that supports multi-choice editing. onCreate gets the view model, lets its helper configure the
 * page, starts loading and subscribes to the view model's LiveData. onInflateView then builds the
 * binding, action bar and grid. Observers push data into the adapter, slideshow and titles, and
 * close the page when the list becomes empty or the view model asks to finish. How far the header
 * has scrolled decides whether the title sits in the header or in a coloured action bar.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.TileLayoutManager;

import com.miui.gallery.R;
import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.card.model.BaseMedia;
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo;
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem;
import com.miui.gallery.databinding.MediaColletionFragmentBinding;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRenameDialogFragment;
import com.miui.gallery.ui.renameface.FaceAlbumHandlerBase;
import com.miui.gallery.ui.renameface.InputFaceNameFragment;
import com.miui.gallery.ui.renameface.RemoveFromFaceAlbumHandler;
import com.miui.gallery.util.ThrottleClickListener;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.widget.GalleryPullZoomLayout;
import com.miui.gallery.widget.editwrapper.EditableListViewItemAnimHelper;
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper;
import com.miui.gallery.widget.recyclerview.ItemClickSupport;
import com.miui.gallery.widget.recyclerview.SimpleHeaderFooterWrapperAdapter;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;
import com.miui.mediaeditor.config.MediaEditorAlbumType;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.core.util.MiuixUIUtils;

@Deprecated
public class MediaCollectionFragment extends BaseFragment {
    public ActionBar actionBar;
    /**
     * Created on the first remove-from-face-album request and reused afterwards; the
     * activity-result callback passes picked contacts to it.
     */
    public RemoveFromFaceAlbumHandler mRemoveFromFaceAlbumHandler;
    /**
     * Comes from this fragment's ViewModelProvider, so it survives configuration changes;
     * observers, the adapter and click handling all share its state.
     */
    public MediaCollectionViewModel viewModel = null;
    /**
     * Set in onInflateView. Observers registered in onCreate use it, which works because LiveData
     * bound to this fragment delivers only once the fragment is started, after inflation.
     */
    public MediaColletionFragmentBinding dataBinding;//databing实例
    /**
     * Built once and kept if the view is inflated again; the grid receives it wrapped in a
     * header/footer adapter.
     */
    public TileAdapter mTileAdapter;
    public EditableListViewWrapper mEditableWrapper;
    public ItemOnClickListener mItemClickListener;
    /**
     * Must be registered in onCreate, because the activity-result API rejects registration after
     * the fragment is started.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getAppCompatActivity().getAppCompatActionBar() != null) {
            getAppCompatActivity().getAppCompatActionBar().hide(true);
        }
        setThemeRes(R.style.GalleryTheme_Fragment_SecondaryContent_ActionBar);
        // initData must run first, because initListener reads the helper and the LiveData from the
        // view model that initData obtains.
        initData();
        initListener();
        activityResultLauncher = registerActivityResultLauncher();
    }

    public final ActivityResultLauncher<Intent> registerActivityResultLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent intent = result.getData();
                        PeopleContactInfo peopleInfo = null;
                        // A cancelled or empty result leaves peopleInfo null. The handler is still
                        // called with null so that it can close its flow.
                        if (intent != null && result.getResultCode() == Activity.RESULT_OK) {
                            peopleInfo = InputFaceNameFragment.getContactInfo(getContext(), intent);
                        }
                        if (mRemoveFromFaceAlbumHandler != null) {
                            mRemoveFromFaceAlbumHandler.finishWhenGetContact(peopleInfo);
                        }
                    }
                }
        );
    }

    private void initData() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(MediaCollectionViewModel.class);
        }
        //初始化设置
        viewModel.getHelper();
        // Without a helper the page loads with no helper-specific setup, and initListener also
        // skips the helper listeners.
        if (viewModel.getHelper() != null) {
            viewModel.getHelper().initSetting(this);
        }
        // Loading starts before any view exists; the LiveData keeps the latest values until
        // observers become active.
        viewModel.loadData();
    }

    public final void initListener() {
        if (viewModel.getHelper() != null) {
            viewModel.getHelper().setRenamemListener(new PeopleRenameDialogFragment.OnPeopleRenameDoneListener() {

                @Override
                public void onRenameDone(final String name, final boolean giveupRename) {
                    // Giving up the rename closes the activity, but the returned name is still
                    // written into the title.
                    if (giveupRename && mActivity != null) {
                        mActivity.finish();
                    }
                    dataBinding.titleName.setText(name);
                }
            });
            viewModel.getHelper().getIsFaceMode().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    // A change in face mode rebinds every tile, because the adapter renders each
                    // tile from the view model's state.
                    mTileAdapter.notifyDataSetChanged();
                }
            });

        }

        viewModel.mRecyclerViewData.observe(this, new Observer<List<MediaCollectionInfo>>() {
            @Override
            public void onChanged(List<MediaCollectionInfo> mediaCollectionData) {
                // Only a non-null empty list closes the page; a null list just refreshes the grid.
                if (mediaCollectionData != null && mediaCollectionData.isEmpty()) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        finish();
                    }
                }

                mTileAdapter.notifyDataSetChanged();
            }
        });
        viewModel.mSliderData.observe(this, new Observer<List<BaseMedia>>() {
            @Override
            public void onChanged(List<BaseMedia> baseMedia) {
                if (baseMedia == null) {
                    return;
                }
                List<ImagePreferInfo> stringCollection = new ArrayList<>();
                // Each media item becomes one carousel entry carrying its URI as the file path and
                // its item id.
                for (BaseMedia media : baseMedia) {
                    // The carousel of this version takes the media as ImagePreferInfo (path and id).
                    ImagePreferInfo info = new ImagePreferInfo();
                    info.setFilePath(media.getUri());
                    info.setMediaId(media.getItemId());
                    stringCollection.add(info);
                }

                // The header is started, then given the converted list, then the slideshow begins.
                dataBinding.slideShowHeaderView.bindStart(true);
                dataBinding.slideShowHeaderView.updateMedias(stringCollection);
                dataBinding.slideShowHeaderView.startSliderShow();
            }
        });

        viewModel.mCollectionName.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dataBinding.titleName.setText(s);
            }
        });

        viewModel.relationShip.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Empty text leaves the relation label as it was; the label becomes visible only
                // once there is text for it.
                if (!TextUtils.isEmpty(s)) {
                    if (dataBinding.titleRelation.getVisibility() != View.VISIBLE) {
                        dataBinding.titleRelation.setVisibility(View.VISIBLE);
                    }
                    dataBinding.titleRelation.setText(s);
                }
            }
        });
        viewModel.isFinishActivity.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                if (s) {
                    finishActivity();
                }
            }
        });
        viewModel.mAdapterNotifyItemMoved.observe(this, new Observer<int[]>() {
            @Override
            public void onChanged(int[] movedResult) {
                // The array holds adapter positions as [from, to]; for example {2, 5} animates the
                // tile at position 2 to position 5.
                if (movedResult == null) {
                    return;
                }
                int from = movedResult[0];
                int to = movedResult[1];

                if (mTileAdapter != null) {
                    mTileAdapter.notifyItemMoved(from, to);
                }
            }
        });

        viewModel.mRemoveFromFaceAlbumListener.observe(this, new Observer<FaceAlbumHandlerBase.FaceAlbumHandlerListener>() {
            @Override
            public void onChanged(FaceAlbumHandlerBase.FaceAlbumHandlerListener s) {
                // Each listener the view model emits opens the remove-from-face-album dialog.
                startRemoveFromFaceAlbum(s);
            }
        });
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater
                , R.layout.media_colletion_fragment, container, false);
        // With this fragment as lifecycle owner, the LiveData expressions in the layout keep
        // updating.
        dataBinding.setLifecycleOwner(this);

        // The play icon opens the album editor with the slideshow media; the lambda returns null
        // because the listener expects a value back.
        dataBinding.iconPlay.setOnClickListener(new ThrottleClickListener(view -> {
            jumpMediaCollectionEditer();
            return null;
        }));

        initActionBar();
        initTileRecyclerView();
        // Passing null makes the height come from the context's current configuration.
        initAndChangeHeight(null);
        return dataBinding.getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation picks the landscape or the other dimension again from the new configuration.
        initAndChangeHeight(newConfig);
    }

    /**
     * Header, pull-zoom original height and slideshow all get the same height so they stay in
     * step. With neither a configuration nor a context, orientation stays undefined and the non-landscape
     * size is used.
     */
    public final void initAndChangeHeight(@Nullable Configuration configuration) {
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (configuration != null) {
            orientation = configuration.orientation;
        } else if (getContext() != null) {
            orientation = getContext().getResources().getConfiguration().orientation;
        }

        // Landscape uses one dimension and any other orientation, including undefined, uses the
        // other; the float is cut to whole pixels, so 640.7 becomes 640.
        float finalHeaderHeight = orientation == Configuration.ORIENTATION_LANDSCAPE ? getResources().getDimension(R.dimen.featured_single_common_item_pad_ver_width) : getResources().getDimension(R.dimen.people_dialog_width);

        // Before onInflateView there is no binding, so nothing is resized.
        if (dataBinding != null) {
            ViewGroup.LayoutParams layoutParams = dataBinding.headerLayout.getLayoutParams();
            layoutParams.height = (int) finalHeaderHeight;
            dataBinding.headerLayout.setLayoutParams(layoutParams);
            dataBinding.scrollingLayout.setOriginalHeight((int) finalHeaderHeight);

            ViewGroup.LayoutParams imageStoryHeaderViewLayoutParams = dataBinding.slideShowHeaderView.getLayoutParams();
            imageStoryHeaderViewLayoutParams.height = (int) finalHeaderHeight;
            dataBinding.slideShowHeaderView.setLayoutParams(imageStoryHeaderViewLayoutParams);
        }
    }

    private void initActionBar() {
        actionBar = getActionBar();
        // The bar starts untitled because the expanded header already shows the name.
        setActionBarTitle("");
        //进页面后延迟设置初始的actionbar
        ThreadManager.getMainHandler().postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            updateActionBar(false);
        }, 300);
        if (mActivity != null && !mActivity.isFinishing() && getActionBar() != null) {
            dataBinding.scrollingLayout.setActionBarHeight(getActionBar().getHeight());
        }
        // Scroll progress drives the header title LiveData, and its observer below applies the bar
        // style.
        dataBinding.scrollingLayout.setOnScrollListener(new GalleryPullZoomLayout.OnScrollListener() {
            @Override
            public void onScrolled(GalleryPullZoomLayout.ScrollBy scrollBy, float progress) {
                refreshActionBar(progress);
            }
        });
        viewModel.isVisibilityTitle.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean s) {
                // A visible title means the header is expanded: name and relation show there, and
                // the bar stays transparent and untitled. A hidden title moves the name into the
                // bar and gives the bar a background.
                dataBinding.titleName.setVisibility(s ? View.VISIBLE : View.INVISIBLE);
                dataBinding.titleRelation.setVisibility(s ? View.VISIBLE : View.INVISIBLE);
                /*
                 * 表头收起后actionBar显示背景，展开则无
                 */
                viewModel.setShowBar(!s);
                // During a long press the bar stays coloured whatever the scroll state.
                if (viewModel.isLongPress) {
                    updateActionBar(true);
                } else {
                    updateActionBar(!s);
                }
                if (s) {
                    setActionBarTitle("");
                } else {
                    // The bar title copies the header text as it currently reads.
                    setActionBarTitle(dataBinding.titleName.getText().toString());
                }
            }
        });
        viewModel.isVisibilityActionBar.observe(this, s -> {
            // This lets the view model set the bar style directly, without any scrolling.
            updateActionBar(s);
        });
    }

    /**
     * True gives the home and menu icons the action-bar icon colour and a solid background; false
     * makes them white on a transparent bar. The home icon is read as the first child of the up
     * frame, and a missing menu icon is skipped.
     */
    public final void updateActionBar(boolean value) {
        FrameLayout frameUp = (FrameLayout) actionBar.getActionBarView().findViewById(R.id.up);
        ImageView childAt = (ImageView) frameUp.getChildAt(0);
        ImageView icon = (ImageView) actionBar.getActionBarView().findViewById(R.id.action_menu_item_child_icon);
        if (value) {
            childAt.setImageTintList(ContextCompat.getColorStateList(mActivity, R.color.action_bar_home_icon_color));
            if (icon != null) {
                icon.setImageTintList(ContextCompat.getColorStateList(mActivity, R.color.action_bar_home_icon_color));
            }
            final int color = getContext().getColor(R.color.media_collection_actionbar_bg);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        } else {
            childAt.setImageTintList(ContextCompat.getColorStateList(mActivity, R.color.white));
            if (icon != null) {
                icon.setImageTintList(ContextCompat.getColorStateList(mActivity, R.color.white));
            }
            final int color = getContext().getColor(R.color.transparent);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public final void initTileRecyclerView() {
        // The view model supplies the grid's layout manager; tiles then get gaps of 1 dp between
        // rows and between columns.
        TileLayoutManager layoutManager = viewModel.getTileLayoutManager(dataBinding.grid);
        layoutManager.setColumnSpacing(MiuixUIUtils.dp2px(getContext(), 1));
        layoutManager.setRowSpacing(MiuixUIUtils.dp2px(getContext(), 1));
        mEditableWrapper = new EditableListViewWrapper(dataBinding.grid, this);

        mEditableWrapper.setLayoutManager(layoutManager);
        if (mTileAdapter == null) {
            mTileAdapter = new TileAdapter(getContext(), viewModel);
        }

        mEditableWrapper.setAdapter(new SimpleHeaderFooterWrapperAdapter(mTileAdapter));
        // Choice mode is enabled and can be entered by a long click; the view model's listener
        // handles the selection.
        mEditableWrapper.enableChoiceMode(true);
        mEditableWrapper.enterChoiceModeWithLongClick(true);

        if (mItemClickListener == null) {
            mItemClickListener = new ItemOnClickListener();
        }
        mEditableWrapper.setOnItemClickListener(mItemClickListener);
        mEditableWrapper.setMultiChoiceModeListener(viewModel.getMultiChoiceModeListener(this, mTileAdapter, mEditableWrapper));
        EditableListViewItemAnimHelper helper = new EditableListViewItemAnimHelper.Builder().withDownAlphaEnlargeAnim().withUpAlphaNarrowAnim().build();
        // The press animation helper receives a one-element array naming StoryRecyclerViewItem's
        // simple class name as the card type.
        String[] mItemsCardTypeNeedAdaptee = new String[1];
        mItemsCardTypeNeedAdaptee[0] = StoryRecyclerViewItem.class.getSimpleName();
        mEditableWrapper.setEditableListViewItemAnimHelper(helper, mItemsCardTypeNeedAdaptee);

    }

    public final void refreshActionBar(float progress) {
        // Progress up to and including 0.8 counts as expanded. For example, 0.5 keeps the title in
        // the header and 0.85 moves it to the bar. setValue notifies even when the value has not
        // changed, so the bar styling is applied again on every scroll callback.
        if (progress <= 0.8f) {
            viewModel.isVisibilityTitle.setValue(true);
        } else {
            viewModel.isVisibilityTitle.setValue(false);
        }
    }

    //跳转到相册编辑页
    public final void jumpMediaCollectionEditer() {
        // Without slideshow media there is nothing to edit, so the editor is not opened.
        if (viewModel.mSliderData.getValue() == null) {
            return;
        }
        List<BaseMedia> baseMediaArrayList = viewModel.mSliderData.getValue();
        String mCollectionName = viewModel.mCollectionName.getValue();
        String mediaCollectionId = viewModel.getHelper().getMediaCollectionId();
        MediaEditorAlbumType mediaEditorAlbumType;
        // PEOPLE_GROUP and JOURNEY_DETAIL map to their editor types, and any other album type
        // string opens the editor as PEOPLE.
        switch (viewModel.getAlbumType()) {
            case "PEOPLE_GROUP":
                mediaEditorAlbumType = MediaEditorAlbumType.PEOPLE_GROUP;
                break;
            case "JOURNEY_DETAIL":
                mediaEditorAlbumType = MediaEditorAlbumType.JOURNEY;
                break;
            default:
                mediaEditorAlbumType = MediaEditorAlbumType.PEOPLE;
        }

        MediaEditorIntentUtils.startAlbumEdit(getActivity(), baseMediaArrayList, mCollectionName, mediaCollectionId, mediaEditorAlbumType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The helper chooses the menu resource; the view model then prepares the inflated items
        // and the relationship text, which needs the menu to exist first.
        inflater.inflate(viewModel.getHelper().getMenuResId(), menu);
        viewModel.initMenuItem(menu);
        viewModel.setRelationShip();
        requestDisableStrategy(StrategyContext.DisableStrategyType.NAVIGATION_BAR);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Home goes straight to the base class. Other items go to the view model first and fall
        // back to the base class if it returns false.
        if (itemId == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else if (viewModel.menuItemClick(item, itemId)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ItemOnClickListener implements ItemClickSupport.OnItemClickListener {

        @Override
        public boolean onItemClick(RecyclerView parent, View view, int position, long id, float xInParent, float yInParent) {
            // The view model gets the current adapter item count before it handles the click.
            viewModel.setmItemCount(mTileAdapter.getItemCount());
            return viewModel.itemClickListener(MediaCollectionFragment.this, mEditableWrapper, parent, view, position, xInParent, yInParent);
        }
    }

    private void setActionBarTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public final void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
            // The flag is set back to false so that the stored value no longer asks for the
            // activity to finish.
            viewModel.isFinishActivity.setValue(false);
        }
    }

    public final void startRemoveFromFaceAlbum(FaceAlbumHandlerBase.FaceAlbumHandlerListener listener) {
        if (mRemoveFromFaceAlbumHandler == null) {
            // The handler is built from the first item of the media list and the collection name:
            // the media id is parsed as a long and the server id is turned into text. Later calls
            // reuse it together with the listener it was built with.
            mRemoveFromFaceAlbumHandler = new RemoveFromFaceAlbumHandler(getActivity(), new NormalPeopleFaceMediaSet(Long.parseLong(viewModel.getMediaList().get(0).getMediaId()), String.valueOf(viewModel.getMediaList().get(0).getServerId()), viewModel.getName()), listener);
        }
        if (activityResultLauncher != null) {
            // The launcher is attached before the handler is shown, so contact picks come back
            // through the callback set up in registerActivityResultLauncher.
            mRemoveFromFaceAlbumHandler.setActivityResultLauncher(activityResultLauncher);
        }
        mRemoveFromFaceAlbumHandler.show();
    }
}
