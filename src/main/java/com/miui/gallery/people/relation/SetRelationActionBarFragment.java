/*
 * Header fragment for the relation picker sheet. onCreate reads the group id, current relation and
 * person name from the arguments built by newInstance and creates the presenter. onViewInflated
 * embeds a SetRelationContentFragment, builds the back and confirm buttons, and asks the presenter
 * for the relation list to feed that child. The chosen title is kept in mClickItemTitle, updated
 * by child clicks and sent on confirm. Dismissing is delegated to the listener passed to
 * setOnRelationActionBarListener.
 */
package com.miui.gallery.people.relation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;
import com.miui.gallery.compat.view.WindowCompat;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.people.operation.PickerSetRelationOperation;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ScreenUtils;

import java.util.List;

import miuix.appcompat.app.ActionBar;

public class SetRelationActionBarFragment extends BaseFragment implements SetRelationActionBarContract.View {
    public FragmentManager childFragmentManager;
    public SetRelationActionBarContract.Presenter mPresenter;
    /**
     * The empty default is replaced in onCreate, with the default relation text whenever it is
     * still empty.
     */
    public String mCurrentRelationName = "";
    public String mCurrentPeopleName = "";
    public String mGroupId;
    public SetRelationContentFragment setRelationContentFragment;
    public PickerSetRelationOperation.OnRelationSetListener mListener;
    /**
     * Current selection. It starts as the current relation name and changes on every content
     * click.
     */
    public String mClickItemTitle = "";
    public SetRelationActionBarListener mSetRelationActionBarListener;

    /**
     * These keys must match the ones read in onCreate.
     */
    public static SetRelationActionBarFragment newInstance(String mGroupId, String mCurrentRelationName, String mCurrentPeopleName ) {
        SetRelationActionBarFragment setRelationActionBarFragment = new SetRelationActionBarFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_id", mGroupId);
        bundle.putString("relation_name", mCurrentRelationName);
        bundle.putString("people_name", mCurrentPeopleName);
        setRelationActionBarFragment.setArguments(bundle);
        return setRelationActionBarFragment ;
    }

    /**
     * Both listeners may be null. With no action-bar listener the sheet cannot close itself, and
     * with no relation listener the presenter skips onDone.
     */
    public void setOnRelationActionBarListener( PickerSetRelationOperation.OnRelationSetListener listener , SetRelationActionBarListener actionBarListener){
        this.mListener = listener;
        this.mSetRelationActionBarListener = actionBarListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.GalleryTheme_people_set_relation_ActionBar);
        mPresenter = new SetRelationActionBarPresenter(this);
        // Without arguments the name fields keep their empty defaults and mGroupId stays null.
        if(getArguments() != null){
            mGroupId = getArguments().getString("group_id");
            mCurrentRelationName = getArguments().getString("relation_name");
            mCurrentPeopleName = getArguments().getString("people_name");
        }
        // An empty relation shows as the default entry, so the sheet opens with that entry
        // selected.
        if(TextUtils.isEmpty(mCurrentRelationName)){
            mCurrentRelationName = getString(R.string.default_set_relation_content);
        }
        mClickItemTitle = mCurrentRelationName;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_relation_contain_action_bar_fragment, container, false);
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        setRelationContentFragment = new SetRelationContentFragment();
        childFragmentManager = getChildFragmentManager();
        // replace keeps a single content child in the container even if the view is inflated
        // again.
        childFragmentManager.beginTransaction().replace(R.id.set_relation_action_bar_fragment_container, setRelationContentFragment).commit();
        ActionBar actionBar = getActionBar();
        // Without an action bar there are no back or confirm buttons, but the relation list is
        // still loaded below.
        if(actionBar != null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            ImageView mBackButton = new ImageView(getFragmentActivity());
            mBackButton.setImageResource(R.drawable.top_floating_window_actionbar_back);
            mBackButton.setContentDescription(getString(R.string.cancel));
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     disMissBottomSheet();
                }
            });
            actionBar.setStartView(mBackButton);
            ImageView mOkButton = new ImageView(getFragmentActivity());
            mOkButton.setImageResource(R.drawable.edit_mode_title_button_confirm);
            mOkButton.setContentDescription(getString(R.string.ok));
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet closes first. The relation is then applied by presenter jobs that
                    // do not depend on this view staying visible.
                    disMissBottomSheet();
                    // An empty selection falls back to the default text, which
                    // clickConfirmRelation maps to the unknown relation.
                    if(TextUtils.isEmpty(mClickItemTitle)){
                        mClickItemTitle = getString(R.string.default_set_relation_content);
                    }
                    mPresenter.clickConfirmRelation(mClickItemTitle ,mGroupId,mListener);
                }
            });
            actionBar.setEndView(mOkButton);
            actionBar.setTitle(R.string.set_relation);
            actionBar.setExpandState(0);
            actionBar.setResizable(false);
        } else {
            DefaultLogger.i("SetRelationActionBarFragment","actionBar == nul");
        }
        // Computed once, on this thread, including the database query in getMyselfMessage. The
        // listener below captures the value.
        boolean mIsDisPlayMySelf = mPresenter.isDisPlayMySelf(mPresenter.getMyselfMessage(), mCurrentPeopleName, mCurrentRelationName);
        mPresenter.getRelationData(new SetRelationActionBarContract.OnRelationDataListener() {
            @Override
            public void loadDataSuccess(List<String> data) {
                // The child may have been cleared by clearSetRelationContentFragment before the
                // list arrives, in which case the update is skipped.
                if(setRelationContentFragment != null){
                    setRelationContentFragment.updateData(data, mCurrentRelationName, mGroupId, mIsDisPlayMySelf, new SetRelationContentFragment.SetRelationContentListener() {
                        @Override
                        public void clickContent(String title) {
                            mClickItemTitle = title;
                        }

                        @Override
                        public void confirmAddCustomContent(String inputContent) {
                             // Custom text bypasses the title lookup in clickConfirmRelation and
                             // is applied directly with the user-define relation value.
                             mPresenter.addCustomRelation(inputContent , PeopleContactInfo.getUserDefineRelation(),mGroupId, mListener);
                        }

                        @Override
                        public void clickAddCustomContent() {
                            disMissBottomSheet();
                        }
                    });
                }
            }
        });
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    public interface SetRelationActionBarListener {
        void onDismissBottomModal();
    }

    /**
     * Does nothing when no action-bar listener was set.
     */
    public void disMissBottomSheet(){
        if(mSetRelationActionBarListener != null){
            mSetRelationActionBarListener.onDismissBottomModal();
        }
    }

    /**
     * Removes the child synchronously with commitNow and nulls the reference so late list loads
     * are ignored, then recolours the navigation bar. If the transaction throws
     * IllegalStateException, it is logged and the colour is not applied.
     */
    public void clearSetRelationContentFragment(Fragment fragment) {
        if (mActivity == null) {
            return;
        }
        if (setRelationContentFragment == null || childFragmentManager == null) {
            return;
        }
        try {
            if (setRelationContentFragment != null && setRelationContentFragment.isAdded()) {
                childFragmentManager.beginTransaction().remove(setRelationContentFragment).commitNow();
            }
            setRelationContentFragment = null;
            final boolean haveNavBar = ScreenUtils.haveNavigation(mActivity);
            // Black only with a navigation bar in night mode, otherwise transparent. Flip tiny
            // screens are forced to black regardless.
            int navColor = haveNavBar && MiscUtil.isNightMode(mActivity) ? Color.BLACK : Color.TRANSPARENT;
            if (BaseBuildUtil.isFlipTinyScreen()) {
                navColor = Color.BLACK;
            }
            Window window = mActivity.getWindow();
            if (window != null) {
                WindowCompat.setNavigationBarColor(window, navColor);
            }
        } catch (IllegalStateException e) {
            DefaultLogger.e("SetRelationActionBarFragment", e.getMessage());
        }
    }


    @Override
    public View getCompatInsertView() {
        return null;
    }

}
