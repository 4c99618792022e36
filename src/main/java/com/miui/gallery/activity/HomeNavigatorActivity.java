/*
 * Runs the gallery home screen inside a navigator layout. Two bottom tabs (ids 1000 and 1001) both
 * open the home content fragment, each with its own page index. A side category lists detail pages
 * (ids 3001 to 3007); one switch builds their menu items and another maps each id to a fragment
 * class. onCreate wires up the people-title view model, the album-creation menu, fragment resume
 * tracking and a local broadcast receiver, then posts the action bar setup and a one-time home
 * start-up that retries on each resume until storage can be read. Lifecycle and action mode events
 * go to a strategy template, and the two album-creation dialogs report back to callbacks that add
 * photos and send one tracking event.
 */
package com.miui.gallery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.adapter.CustomDetailFragmentNavInfo;
import com.miui.gallery.adapter.CustomFragmentNavInfo;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.base_optimization.clean.HotUseCase;
import com.miui.gallery.biz.journey.ui.list.JourneyCollectionListFragment;
import com.miui.gallery.biz.story.all.ui.StoryListFragment;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.people.PeopleAndPetTitleViewModel;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.pinned.fragment.GalleryPinnedFragment;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.share.AlbumShareUIManager;
import com.miui.gallery.share.ShareAlbumCacheManager;
import com.miui.gallery.share.UIHelper;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.share.tapshare.TapShareListener;
import com.miui.gallery.share.utils.HomeInfoUtils;
import com.miui.gallery.share.utils.ShareAlbumContract;
import com.miui.gallery.strategy.ActivityStrategyTemplateImpl;
import com.miui.gallery.strategy.IStrategyFollower;
import com.miui.gallery.ui.AddPhotosFragment;
import com.miui.gallery.ui.AlbumCreatorDialogFragment;
import com.miui.gallery.ui.CreateAlbumImmersionMenuHelper;
import com.miui.gallery.ui.CreationMoreFragment;
import com.miui.gallery.ui.HomeContentFragment;
import com.miui.gallery.ui.PeoplePageFragment;
import com.miui.gallery.ui.ProgressDialogFragment;
import com.miui.gallery.ui.ShareAlbumCreatorDialogFragment;
import com.miui.gallery.ui.album.main.AlbumTabFragment;
import com.miui.gallery.ui.album.main.usecase.QueryAlbumsByAlbumTabScene;
import com.miui.gallery.ui.album.main.utils.AlbumGroupByAlbumTypeFunction;
import com.miui.gallery.ui.album.main.viewbean.AlbumDataListResult;
import com.miui.gallery.ui.thatyear.fragment.ThatYearTodayPageFragment;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.ColorGamutUtil;
import com.miui.gallery.util.FeatureUtil;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.SharedElementAnimationUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import miuix.appcompat.app.ActionBar;
import miuix.navigator.Navigator;
import miuix.navigator.NavigatorStrategy;
import miuix.navigator.adapter.CategoryAdapter;
import miuix.navigator.adapter.ListCategoryAdapter;
import miuix.navigator.app.NavigatorActivity;
import miuix.navigator.navigatorinfo.NavigatorInfo;
import miuix.navigator.navigatorinfo.NavigatorInfoProvider;

public class HomeNavigatorActivity extends NavigatorActivity implements IStrategyFollower, TapShareListener {
    private static final String TAG = "HomeNavigatorActivity";

    // Navigation ids of the side menu items
    private static final int ITEM_POSITION_TODAY_OF_YEAR = 3001;
    private static final int ITEM_POSITION_PINNED = 3002;
    private static final int ITEM_POSITION_PEOPLE = 3003;
    private static final int ITEM_POSITION_ALBUM = 3004;
    private static final int ITEM_POSITION_JOURNEY = 3005;
    private static final int ITEM_POSITION_STORY = 3006;
    /**
     * These ids key both getMenuItemInfo and getOtherNavigatorInfo and become the navigation id of
     * the built page info; the people-title observer in onCreate matches 3003 as a literal, so it
     * must stay equal to ITEM_POSITION_PEOPLE.
     */
    private static final int ITEM_POSITION_MORE = 3007;

    /**
     * Receives the configuration, restart, focus, action mode and multi-window events that the
     * overrides below forward after calling super.
     */
    public ActivityStrategyTemplateImpl mStrategyTemplate;
    public FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycleCallback;
    public ActionBar mActionBar;
    public CreateAlbumImmersionMenuHelper createAlbumImmersionMenuHelper;
    /**
     * Side category ids start here; onCreateOtherNavigation takes the current value and then adds
     * 2, so the first category gets 2000 and a second call would get 2002.
     */
    public int mIdCreator = 2000;
    /**
     * Both creator dialogs are built lazily on first use, reused on later shows, and dropped in
     * onDestroy.
     */
    public ShareAlbumCreatorDialogFragment mShareAlbumCreatorDialog;
    public AlbumCreatorDialogFragment mAlbumCreatorDialog;
    /**
     * True between onResume and onPause; read through resumed().
     */
    public boolean mIsResumed;
    /**
     * Built in onCreate over the album repository; onDestroy destroys it only if it is not already
     * disposed.
     */
    public HotUseCase mQueryAllAlbumList;
    public AbstractAlbumRepository mAlbumRepository;
    public FunctionSwitchReceiver mReceiver;
    /**
     * Backing list of the side menu, handed by reference to mItemListAdapter, so set, add or
     * remove on either changes the same data the adapter draws from.
     */
    public List<ListCategoryAdapter.Item> mList = new ArrayList<>();
    /**
     * Recomputed in onCreate and onConfigurationChanged, and true only when both the large-screen
     * and the large-horizontal-window checks pass.
     */
    public boolean isLargeScreenAndWindow = false;
    public ListCategoryAdapter mItemListAdapter;
    /**
     * onProcessStart edits the incoming album list in place, removing every album whose id is one
     * of three fixed values; onSplitGroupFinish does nothing.
     */
    public AlbumGroupByAlbumTypeFunction.OnDataProcessingCallback mOnDataProcessingCallback = new AlbumGroupByAlbumTypeFunction.OnDataProcessingCallback() {
        @Override
        public void onProcessStart(List<Album> albumList) {
            // removeIf needs a mutable list; the caller sees the shortened list afterwards.
            albumList.removeIf(album -> {
                long id = album.getAlbumId();
                if (id == 2147483639L ||
                        id == 2147483638L ||
                        id == 2147483641L) {
                    return true;
                }
                return false;
            });
        }

        @Override
        public void onSplitGroupFinish(AlbumDataListResult dataListResult) {

        }
    };

    /**
     * Set when the activity is recreated from saved state, and cleared on the next resume when the
     * shared-element branch runs, or on stop.
     */
    public boolean isReCreatedOnChangeUiMode = false;

    /**
     * Filled in onCreate with three localized labels, in the order people-and-pets, pet, people.
     */
    public List<String> peopleAndPetTitles = null;
    public PeopleAndPetTitleViewModel mViewModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each run of onCreate gets a new instance straight from the activity's default factory.
        mViewModel = getDefaultViewModelProviderFactory().create(PeopleAndPetTitleViewModel.class);
        // Ignores empty titles and titles equal to the stored one, since newMenuItems already
        // shows the stored title. Otherwise it swaps the side item whose navigation id is 3003 for
        // a new item with the new title and fresh page info, then saves the title. If no item has
        // that id, for example in a global build, nothing is saved, so the check runs again on the
        // next emission.
        mViewModel.getPeopleAndPetTitle().observe(this, peopleAndPetTitle -> {
            if (TextUtils.isEmpty(peopleAndPetTitle)) {
                return;
            }
            if (GalleryPreferences.Face.getPeopleAndPetTitle().equals(peopleAndPetTitle)) {
                return;
            }
            // Only the first matching item is replaced; the break stops the scan once it is found.
            for (int i = 0; i < mList.size(); ++i) {
                ListCategoryAdapter.Item item = mList.get(i);
                if (item != null && item.getNavigatorInfo() != null && item.getNavigatorInfo().getNavigationId() == 3003) {
                    ListCategoryAdapter.Item newItem = new ListCategoryAdapter.Item(peopleAndPetTitle, R.drawable.icon_menu_people);
                    newItem.setNavigatorInfo(getOtherNavigatorInfo(3003));
                    int finalI = i;
                    // The swap and notifyItemChanged run together on the UI thread, so the adapter
                    // never sees the list change without being told; the preference write below
                    // can happen before this posted swap runs.
                    runOnUiThread(() -> {
                        mList.set(finalI, newItem);
                        mItemListAdapter.notifyItemChanged(finalI);
                    });
                    GalleryPreferences.Face.setPeopleAndPetTitle(peopleAndPetTitle);
                    break;
                }
            }
        });
        // Starts the load whose result reaches the observer registered above.
        mViewModel.getPeopleAndGroupTitle();
        peopleAndPetTitles = Arrays.asList(getString(R.string.people_and_pets),
                getString(R.string.search_sub_pet),
                getString(R.string.people_page_label));

        mAlbumRepository = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        mQueryAllAlbumList = new QueryAlbumsByAlbumTabScene(mAlbumRepository);
        // Cached action bar of the compat activity; the fields below are set in order before any
        // posted work runs.
        mActionBar = getAppCompatActionBar();
        mStrategyTemplate = new ActivityStrategyTemplateImpl(this);
        isLargeScreenAndWindow = BaseBuildUtil.isLargeScreenDevice() && BaseBuildUtil.isLargeHorizontalWindow();
        // Reports a resumed fragment to auto tracking only when its canonical class name is on the
        // tracked list and its user-visible hint is set.
        mFragmentLifecycleCallback = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentResumed(fm, f);
                if (AutoTracking.contains(f.getClass().getCanonicalName())) {
                    if (f.getUserVisibleHint()) {
                        AutoTracking.track(f.getClass().getCanonicalName());
                    }
                }
            }
        };
        createAlbumImmersionMenuHelper = new CreateAlbumImmersionMenuHelper(this, getSupportFragmentManager());
        // Routes the two creation menu ids to their dialogs; any other id is ignored.
        createAlbumImmersionMenuHelper.setOnItemClickListener(id -> {
            if (id == R.id.menu_create_album) {
                doCreateAlbum();
            } else if (id == R.id.menu_create_share_album) {
                doCreateShareAlbum();
            }
        });


        // Registered recursively (true), so resumes of nested child fragments are reported as
        // well; unregistered in onDestroy.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentLifecycleCallback, true);

        initSwitchReceiver();

        // A non-null saved state marks a recreation, such as a UI mode change, which onResume may
        // use to cancel the shared-element back animation.
        if (savedInstanceState != null) {
            this.isReCreatedOnChangeUiMode = true;
            DefaultLogger.d(TAG, "the activity onCreate, and savedInstanceState is not null..");
        }
        // Once the first frame is up the pager's action bar gets its views (search, sort, more, the floating date),
        // then the start-up of the home pager runs (again on a resume until the photos may be read).
        getWindow().getDecorView().post(() -> {
            HomeContentFragment homeContentFragment = getHomeContentFragment();
            if (homeContentFragment != null && !isFinishing() && homeContentFragment.getHomePageActionBarHelper() != null) {
                homeContentFragment.getHomePageActionBarHelper().setupActionBar();
            }
        });
        // Posted after the action-bar setup above, so on the first frame the action bar is
        // prepared before the home start-up runs.
        getWindow().getDecorView().post(this::startUpHome);
    }

    /**
     * Guards startUpHome so the home fragment's onStartup runs at most once per activity instance.
     */
    private boolean mHomeStartedUp;

    /**
     * Runs only if start-up has not happened, the home fragment exists, the activity is not
     * finishing and storage access is granted. On success it warms the album cache on the work
     * thread with a null filter and then starts the home fragment. If any check fails the flag
     * stays false, and onResume posts another attempt.
     */
    private void startUpHome() {
        HomeContentFragment homeContentFragment = getHomeContentFragment();
        if (!mHomeStartedUp && homeContentFragment != null && !isFinishing() && PermissionUtils.canAccessStorage(this, true)) {
            mHomeStartedUp = true;
            // The flag is set before the cache query and onStartup, so a second posted call that
            // runs later finds it true and returns.
            ThreadManager.getWorkHandler().post(() -> AlbumCacheManager.getInstance().internalQueryByFilter(null));
            homeContentFragment.onStartup();
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process arrive. Three
     * actions are registered, but onReceive acts only on the today-of-year one. The receiver is
     * unregistered in onDestroy.
     */
    public final void initSwitchReceiver() {
        mReceiver = new FunctionSwitchReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.miui.gallery.action.SWITCH_CREATIVITY_FUNCTION");
        intentFilter.addAction("com.miui.gallery.action.SWITCH_STORY_FUNCTION");
        intentFilter.addAction("com.miui.gallery.action.TODAY_OF_YEAR_FUNCTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public boolean isSupportTapShare() {
        if (!FragmentJumpUtil.isNCMode(this)) {
            return getHomeContentFragment() != null;
        } else {
            if (getSecondContentFragment() instanceof TapShareListener) {
                return true;
            } else {
                return getHomeContentFragment() != null;
            }
        }
    }

    @Nullable
    @Override
    public TapShareData getTapShareData() {
        if (FragmentJumpUtil.isNCMode(this)) {
            DefaultLogger.d(TAG, "getTapShareData isNCMode");
            GalleryFragment secondContentFragment = getSecondContentFragment();
            if (secondContentFragment instanceof TapShareListener) {
                return ((TapShareListener) secondContentFragment).getTapShareData();
            }
            HomeContentFragment homeContentFragment = getHomeContentFragment();
            return homeContentFragment == null ? null : homeContentFragment.getTapShareData();
        } else {
            HomeContentFragment homeContentFragment = getHomeContentFragment();
            DefaultLogger.d(TAG, "getTapShareData getHomeContentFragment");
            return homeContentFragment == null ? null : homeContentFragment.getTapShareData();
        }
    }

    /**
     * The dialog and its listener binding are created once; later calls only show the same dialog
     * again, with state loss allowed.
     */
    public void doCreateAlbum() {
        if (null == mAlbumCreatorDialog) {
            mAlbumCreatorDialog = AlbumCreatorDialogFragment.newInstance();
            mAlbumCreatorDialog.setOnAlbumOperationListener(this::onCreateAlbumOperationDone);
        }
        mAlbumCreatorDialog.showAllowingStateLoss(getSupportFragmentManager(), "AlbumCreatorDialogFragment");
    }

    /**
     * Does nothing, apart from a log line, when share albums are unsupported or the share album
     * count is already too high.
     */
    public void doCreateShareAlbum() {
        boolean isSupportShareAlbum = FeatureUtil.isSupportShareAlbum(getActivity(), Boolean.TRUE);
        boolean tooManyShareAlbums = ShareAlbumHelper.isTooManyShareAlbums();
        if (!isSupportShareAlbum || tooManyShareAlbums) {
            DefaultLogger.i(TAG, "cannot create share album local, since support: " + isSupportShareAlbum + " num: " + tooManyShareAlbums);
            return;
        }
        if (null == mShareAlbumCreatorDialog) {
            mShareAlbumCreatorDialog = ShareAlbumCreatorDialogFragment.newInstance();
            mShareAlbumCreatorDialog.setOnAlbumOperationListener(this::onCreateShareAlbumOperationDone);
        }

        mShareAlbumCreatorDialog.showAllowingStateLoss(getSupportFragmentManager(), "ShareAlbumCreatorDialogFragment");
    }

    /**
     * A positive id means the album was created. The add-photos picker then opens for it, and the
     * Album from the info bundle gets its photo count set to the number of picked ids. A zero or
     * negative id is tracked as a failure. Exactly one tracking event is sent either way. Info
     * must be non-null when the id is positive.
     */
    public void onCreateAlbumOperationDone(long id, String operation, Bundle info) {
        Map<String, Object> params = ShareAlbumHelper.getShareAlbumGlobalParams("403.100.1.1.28266");
        params.put("new_source", ShareAlbumContract.TRACK_CONTENT.SOURCE_ALBUM_PAGE.getType());
        params.put("album_id", id);
        if (id > 0) {
            // May be null; the picker callback checks for that before setting the count.
            Album album = info.getParcelable("album_source");
            AddPhotosFragment.addPhotos(this, id, (ids, hidden) -> {
                if (album != null && ids != null && ids.length > 0){
                    album.setPhotoCount(ids.length);
                }
            });
            params.put("result", ShareAlbumContract.TRACK_CONTENT.SUCCESS.getType());
        } else {
            params.put("result", ShareAlbumContract.TRACK_CONTENT.FAIL.getType());
        }
        TrackController.trackCreate(params);
    }

    /**
     * For a positive id this shows a blocking progress dialog, requests a home sync, marks the
     * local id as to be shared, and starts cloud creation. The async callback dismisses the dialog
     * and takes the success or failure branch. A non-positive id skips all of this and tracks a
     * failure at once.
     */
    public void onCreateShareAlbumOperationDone(long id, String operation, Bundle info) {
        Map<String, Object> params = ShareAlbumHelper.getShareAlbumGlobalParams("403.7.0.1.25200");
        params.put("new_source", ShareAlbumContract.TRACK_CONTENT.SOURCE_ALBUM_PAGE.getType());
        params.put("album_id", id);
        if (id > 0) {
            Album album = info.getParcelable("album_source");
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setIndeterminate(true);
            fragment.setMessage(getResources().getString(R.string.share_album_create_processing));
            fragment.setCancelable(false);
            // getActivity() returns this activity, so the dialog goes into its own support
            // fragment manager.
            fragment.showAllowingStateLoss(getActivity().getSupportFragmentManager(), TAG);
            SyncUtil.requestSyncHome(GalleryApp.sGetAndroidContext());
            HomeInfoUtils.Companion.setAlbumToBeSharedByID(this, String.valueOf(id), true);
            // Each branch of this callback sets the result entry, and the single trackCreate at
            // its end sends it.
            AlbumShareUIManager.tryToCreateCloudAlbumAsync(String.valueOf(id), (localId, cloudId, resultCode, hintShown) -> {
                fragment.dismissSafely();
                DefaultLogger.i(TAG, "tryToCreateCloudAlbumAsync result: " + resultCode);
                // Only result code 0 counts as success; any other code is passed to the failure
                // toast and the local to-be-shared mark is cleared.
                if (resultCode == 0) {
                    // Even with code 0, a missing Album or cloud id is treated as failure and
                    // shown with code -2.
                    if (album == null || cloudId == null) {
                        DefaultLogger.w(TAG, "create share album success but no album and serverId found");
                        UIHelper.toastCreateShareAlbumFail(this, -2);
                        HomeInfoUtils.Companion.setAlbumToBeSharedByID(this, String.valueOf(id), false);
                        params.put("result", ShareAlbumContract.TRACK_CONTENT.FAIL.getType());
                    } else {
                        // The album detail page opens after picking whether or not any ids came
                        // back; the photo count changes only for a non-empty selection.
                        AddPhotosFragment.addPhotos(this, id, true, (ids, hidden) -> {
                            if (ids != null && ids.length > 0){
                                album.setPhotoCount(ids.length);
                            }
                            IntentUtil.gotoAlbumDetailPage(this, album, Boolean.TRUE, null);
                        });

                        // On success the to-be-shared mark is keyed by cloud id, while on failure
                        // the mark is cleared by local id.
                        HomeInfoUtils.Companion.setAlbumToBeShared(this, cloudId, true);

                        // mark the album as shared
                        album.setAttributes(album.getAttributes() | 0x2000L);
                        album.setServerId(cloudId);
                        // Registers the new album in the share cache under its local id, with the
                        // current account and the owner label.
                        ShareAlbumCacheManager.getInstance().addAlbum(String.valueOf(id), GalleryCloudUtils.getAccountName(), 1, GalleryApp.sGetAndroidContext().getString(R.string.album_owner_share), cloudId);
                        // Replaces the local album_id set earlier; for example account "a" and
                        // cloud id "123" give "a-123".
                        params.put("album_id", String.format("%s-%s", GalleryCloudUtils.getAccountName(), cloudId));
                        params.put("result", ShareAlbumContract.TRACK_CONTENT.SUCCESS.getType());
                    }
                } else {
                    UIHelper.toastCreateShareAlbumFail(this, resultCode);
                    DefaultLogger.w(TAG, "create share album fail, server error code: " + resultCode);
                    HomeInfoUtils.Companion.setAlbumToBeSharedByID(this, String.valueOf(id), false);
                    params.put("result", ShareAlbumContract.TRACK_CONTENT.FAIL.getType());
                }
                TrackController.trackCreate(params);
            });
        } else {
            params.put("result", ShareAlbumContract.TRACK_CONTENT.FAIL.getType());
            TrackController.trackCreate(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wide color gamut setting is reapplied on every resume as well as on configuration
        // changes.
        ColorGamutUtil.changeWCG(this);
        mIsResumed = true;
        // Retries the home start-up, for example after storage permission was granted while the
        // activity was in the background.
        if (!mHomeStartedUp) {
            getWindow().getDecorView().post(this::startUpHome);
        }
        // needCancelSharedElementAnimationOnChangedUiMode returns false in this class, so this
        // branch acts only if a subclass overrides it to return true.
        if (needCancelSharedElementAnimationOnChangedUiMode()) {
            if (isReCreatedOnChangeUiMode) {
                SharedElementAnimationUtils.Companion.cancelBackAnimation(this);
                isReCreatedOnChangeUiMode = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag on stop means only the first resume after a recreation can cancel the
        // back animation.
        isReCreatedOnChangeUiMode = false;
    }

    /**
     * Hook for subclasses; this class returns false.
     */
    public boolean needCancelSharedElementAnimationOnChangedUiMode() {
        return false;
    }

    public final boolean resumed() {
        return mIsResumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
        // The creation menu is dismissed on pause so it is not left open while the activity is in
        // the background.
        if (createAlbumImmersionMenuHelper != null
                && createAlbumImmersionMenuHelper.isShowing()) {
            createAlbumImmersionMenuHelper.dismissMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The color gamut is changed before super handles the new configuration.
        ColorGamutUtil.changeWCG(this);
        super.onConfigurationChanged(newConfig);
        // The same two checks as in onCreate are run again, since window size can change with the
        // configuration.
        isLargeScreenAndWindow = BaseBuildUtil.isLargeScreenDevice() && BaseBuildUtil.isLargeHorizontalWindow();
        mStrategyTemplate.onConfigurationChanged(newConfig);
        if (createAlbumImmersionMenuHelper != null) {
            createAlbumImmersionMenuHelper.dismissMenu();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mStrategyTemplate.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mStrategyTemplate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        mStrategyTemplate.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mStrategyTemplate.onActionModeFinished(mode);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        mStrategyTemplate.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    /**
     * Hands the navigator strategy to the navigator base under its init-argument key.
     */
    @Override
    public Bundle getNavigatorInitArgs() {
        Bundle args = new Bundle();
        args.putParcelable("miuix:navigatorStrategy", createNavigatorStrategy());
        return args;
    }

    /**
     * Regular-size windows get the modes NC and C, and large windows get NC only.
     */
    public final NavigatorStrategy createNavigatorStrategy() {
        NavigatorStrategy strategy = new NavigatorStrategy();
        strategy.setRegularMode(Navigator.Mode.NC, Navigator.Mode.C);
        strategy.setLargeMode(Navigator.Mode.NC);
        return strategy;
    }

    /**
     * Both bottom tabs use this class; a subclass can override it to supply another content
     * fragment.
     */
    public Class<? extends miuix.appcompat.app.Fragment> getDefaultContentFragment() {
        return HomeContentFragment.class;
    }

    @Override
    public NavigatorInfoProvider getBottomTabMenuNavInfoProvider() {
        // Only ids 1000 and 1001 produce info, with page 0 and page 1 respectively; any other id
        // returns null.
        return navigationId -> {
            Bundle args = new Bundle();
            if (navigationId == 1000 || navigationId == 1001) {
                args.putInt("page", navigationId - 1000);
            } else {
                return null;
            }
            DefaultLogger.d(TAG, "getBottomTabMenuNavInfoProvider");
            return new CustomFragmentNavInfo(navigationId, getDefaultContentFragment(), args);
        };
    }

    @Override
    public void onCreatePrimaryNavigation(Navigator navigator, @Nullable Bundle savedInstanceState) {
        // Both tabs are registered with the same page-offset rule. The return value of the second
        // call is not needed, because only the home tab is navigated to, and only on a fresh start
        // rather than a restore.
        NavigatorInfo homeInfo = newLabel(R.string.home_page_label, R.drawable.icon_nav_bar_photos_select, 1000);
        newLabel(R.string.featured_page_label, R.drawable.icon_nav_bar_recommend_select, 1001);
        if (savedInstanceState == null) {
            getNavigator().navigate(homeInfo);
        }
    }

    // The page index is the navigation id's offset from the home tab id
    public final NavigatorInfo newLabel(int labelResId, int iconResId, int navigatorId) {
        Bundle args = new Bundle();
        args.putInt("page", navigatorId - 1000);
        CustomFragmentNavInfo navInfo = new CustomFragmentNavInfo(navigatorId, getDefaultContentFragment(), args);
        newLabel(getResources().getString(labelResId), iconResId, navInfo);
        return navInfo;
    }

    /**
     * Looks up the content fragment through the fragment manager of the navigator entry tagged as
     * content. Returns null when that fragment is not a HomeContentFragment.
     */
    public HomeContentFragment getHomeContentFragment() {
        Fragment fragment = getNavigator().getByTag("miuix.content").getFragmentManager()
                .findFragmentByTag("miuix.content");
        return fragment instanceof HomeContentFragment ? (HomeContentFragment) fragment : null;
    }

    /**
     * Returns only a visible GalleryFragment from the secondary content slot, otherwise null.
     */
    public GalleryFragment getSecondContentFragment() {
        Fragment fragment = getNavigator().getByTag("miuix.secondaryContent").getFragmentManager()
                .findFragmentByTag("miuix.secondaryContent");
        if (fragment instanceof GalleryFragment && fragment.isVisible()) {
            return (GalleryFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void onCreateOtherNavigation(Navigator navigator, @Nullable Bundle savedInstanceState) {
        // The category id is taken before the counter advances, so this category uses the
        // pre-increment value.
        int categoryId = mIdCreator;
        mIdCreator += 2;
        Navigator.Category category = navigator.newCategory(categoryId);
        List<ListCategoryAdapter.Item> list = mList;
        // Fills mList, which is the same list the adapter below is given.
        newMenuItems(list);
        // Turns off every edit feature: no editing, reordering, multi-choice or edit widgets. The
        // category stays shown when empty, and there is no edit menu.
        CategoryAdapter.EditConfig editConfig = new CategoryAdapter.EditConfig(false, false) {
            @Override
            public boolean isEditable() {
                return false;
            }

            @Override
            public boolean allowReorder() {
                return false;
            }

            @Override
            public boolean multiChoiceMode() {
                return false;
            }

            @Override
            public boolean showEditWidget() {
                return false;
            }

            @Override
            public boolean showEmptyCategoryEditWidget() {
                return false;
            }

            @Override
            public boolean hideWhenEmpty() {
                return false;
            }

            @Override
            public List<CategoryAdapter.EditMenu> getEditMenu() {
                return null;
            }
        };
        // Kept in a field so the title observer and refreshSingleMenuItems can notify it after
        // changing the shared list.
        mItemListAdapter = new ListCategoryAdapter(list, editConfig);
        category.setAdapter(mItemListAdapter);
        navigator.addCategory(category);
    }

    /**
     * Items are added in this order, each only under its condition: today-of-year (preference on),
     * pinned, people (story generation on and not a global build), album, journey (not a global
     * build), story (story generation on), and more. For example, a non-global build with
     * everything on gets seven items with today-of-year at index 0; with that preference off,
     * pinned is at index 0.
     */
    public final void newMenuItems(List<ListCategoryAdapter.Item> list) {
        if (GalleryPreferences.Assistant.isTodayOfYearFunctionOn()) {
            newListItemWithNavigatorInfo(list, getString(R.string.today_of_year), R.drawable.icon_menu_today_of_year, ITEM_POSITION_TODAY_OF_YEAR);
        }
        newListItemWithNavigatorInfo(list, getString(R.string.gallery_common), R.drawable.icon_menu_pin, ITEM_POSITION_PINNED);
        if ((MediaFeatureManager.isStoryGenerateEnable() && !BuildUtil.isGlobal())) {
            // A stored people title, set earlier by the view-model observer, is used over the
            // default label when it is not empty.
            String storedTitle = GalleryPreferences.Face.getPeopleAndPetTitle();
            if (!TextUtils.isEmpty(storedTitle)) {
                newListItemWithNavigatorInfo(list, storedTitle, R.drawable.icon_menu_people, ITEM_POSITION_PEOPLE);
            } else {
                newListItemWithNavigatorInfo(list, getString(R.string.people_page_label), R.drawable.icon_menu_people, ITEM_POSITION_PEOPLE);
            }
        }

        newListItemWithNavigatorInfo(list, getString(R.string.album_page_label), R.drawable.icon_menu_album, ITEM_POSITION_ALBUM);
        if (!BuildUtil.isGlobal()) {
            newListItemWithNavigatorInfo(list, getString(R.string.journey), R.drawable.icon_nav_map_select, ITEM_POSITION_JOURNEY);
        }

        if (MediaFeatureManager.isStoryGenerateEnable()) {
            newListItemWithNavigatorInfo(list, getString(R.string.assistant_page_label), R.drawable.icon_menu_assistant, ITEM_POSITION_STORY);
        }
        newListItemWithNavigatorInfo(list, getString(R.string.more), R.drawable.icon_menu_more, ITEM_POSITION_MORE);
    }

    /**
     * Compares, ignoring case, the title at pos with the title of a fresh item for itemId. A match
     * while turned off removes the item; no match while turned on inserts the fresh item at pos.
     * For example, if today-of-year is off and pinned sits at 0, turning it on finds different
     * titles and inserts at 0. pos must be a valid index of the adapter's list.
     */
    public final void refreshSingleMenuItems(int itemId, boolean isOn, int pos) {
        ListCategoryAdapter.Item itemInfo = getMenuItemInfo(itemId);

        if (mItemListAdapter != null) {
            boolean isItemIdEqual = StringUtils.equalsIgnoreCase(mItemListAdapter.getList().get(pos).getTitle().toString(),
                    itemInfo.getTitle().toString());

            if (isItemIdEqual && !isOn) {
                mItemListAdapter.getList().remove(pos);
                mItemListAdapter.notifyItemRemoved(pos);
            }

            if (!isItemIdEqual && isOn) {
                mItemListAdapter.getList().add(pos, itemInfo);
                mItemListAdapter.notifyItemInserted(pos);
            }
        }
    }

    /**
     * Builds a single item for an id; the people entry always uses the default label rather than
     * the stored title. An unknown id returns null.
     */
    public final ListCategoryAdapter.Item getMenuItemInfo(int pos) {
        ListCategoryAdapter.Item listItemWithNavigatorInfo = null;
        switch (pos) {
            case ITEM_POSITION_TODAY_OF_YEAR:
                ListCategoryAdapter.Item todayOfYearItem = new ListCategoryAdapter.Item(getString(R.string.today_of_year), R.drawable.icon_menu_today_of_year);
                todayOfYearItem.setNavigatorInfo(getOtherNavigatorInfo(ITEM_POSITION_TODAY_OF_YEAR));
                listItemWithNavigatorInfo = todayOfYearItem;
                break;
            case ITEM_POSITION_PINNED:
                ListCategoryAdapter.Item pinnedItem = new ListCategoryAdapter.Item(getString(R.string.gallery_common), R.drawable.icon_menu_pin);
                pinnedItem.setNavigatorInfo(getOtherNavigatorInfo(ITEM_POSITION_PINNED));
                listItemWithNavigatorInfo = pinnedItem;
                break;
            case ITEM_POSITION_PEOPLE:
                ListCategoryAdapter.Item peopleItem = new ListCategoryAdapter.Item(getString(R.string.people_page_label), R.drawable.icon_menu_people);
                peopleItem.setNavigatorInfo(getOtherNavigatorInfo(ITEM_POSITION_PEOPLE));
                listItemWithNavigatorInfo = peopleItem;
                break;
            case ITEM_POSITION_ALBUM:
                ListCategoryAdapter.Item albumItem = new ListCategoryAdapter.Item(getString(R.string.album_page_label), R.drawable.icon_menu_album);
                albumItem.setNavigatorInfo(getOtherNavigatorInfo(ITEM_POSITION_ALBUM));
                listItemWithNavigatorInfo = albumItem;
                break;
            case ITEM_POSITION_STORY:
                ListCategoryAdapter.Item storyItem = new ListCategoryAdapter.Item(getString(R.string.assistant_page_label), R.drawable.icon_menu_assistant);
                storyItem.setNavigatorInfo(getOtherNavigatorInfo(ITEM_POSITION_STORY));
                listItemWithNavigatorInfo = storyItem;
                break;
            case ITEM_POSITION_MORE:
                ListCategoryAdapter.Item moreItem = new ListCategoryAdapter.Item(getString(R.string.more), R.drawable.icon_menu_more);
                moreItem.setNavigatorInfo(getOtherNavigatorInfo(ITEM_POSITION_MORE));
                listItemWithNavigatorInfo = moreItem;
                break;
            case ITEM_POSITION_JOURNEY:
                ListCategoryAdapter.Item journeyItem = new ListCategoryAdapter.Item(getString(R.string.journey), R.drawable.icon_nav_map_select);
                journeyItem.setNavigatorInfo(getOtherNavigatorInfo(ITEM_POSITION_JOURNEY));
                listItemWithNavigatorInfo = journeyItem;
                break;
        }
        return listItemWithNavigatorInfo;
    }

    /**
     * The item created for the list gets the page info for the given id attached.
     */
    public final void newListItemWithNavigatorInfo(List<ListCategoryAdapter.Item> list, String title, int resId, int position) {
        newListItem(list, title, resId).setNavigatorInfo(getOtherNavigatorInfo(position));
    }

    /**
     * Every page gets is_from_navigator set to true, and the more page also gets page_type "more".
     * An unknown id falls back to the today-of-year fragment class. The id is also used as the
     * navigation id of the returned info.
     */
    public final NavigatorInfo getOtherNavigatorInfo(int position) {
        Bundle pageInfo = new Bundle();
        pageInfo.putBoolean("is_from_navigator", true);
        Class classInfo = ThatYearTodayPageFragment.class;
        switch (position) {
            case ITEM_POSITION_TODAY_OF_YEAR:
                classInfo = ThatYearTodayPageFragment.class;
                break;
            case ITEM_POSITION_PINNED:
                classInfo = GalleryPinnedFragment.class;
                break;
            case ITEM_POSITION_PEOPLE:
                classInfo = PeoplePageFragment.class;
                break;
            case ITEM_POSITION_ALBUM:
                classInfo = AlbumTabFragment.class;
                break;
            case ITEM_POSITION_STORY:
                classInfo = StoryListFragment.class;
                break;
            case ITEM_POSITION_MORE:
                pageInfo.putString("page_type", "more");
                classInfo = CreationMoreFragment.class;
                break;
            case ITEM_POSITION_JOURNEY:
                classInfo = JourneyCollectionListFragment.class;
                break;
            default:
                break;
        }
        return new CustomDetailFragmentNavInfo(position, classInfo, pageInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the fragment callback registered in onCreate before the activity's references
        // are released.
        if (mFragmentLifecycleCallback != null) {
            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallback);
        }
        mAlbumRepository = null;
        mAlbumCreatorDialog = null;
        mShareAlbumCreatorDialog = null;
        // Destroyed only when it has not already been disposed; in that case the field is left
        // set.
        if (mQueryAllAlbumList != null && !mQueryAllAlbumList.isDispose()) {
            mQueryAllAlbumList.onDestroy();
            mQueryAllAlbumList = null;
        }
        if (mItemListAdapter != null) {
            mItemListAdapter = null;
        }
        // Matches the registration in initSwitchReceiver, so the receiver stops receiving once the
        // activity is destroyed.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and app-switch key presses open gallery settings and are consumed; all other keys
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            IntentUtil.enterGallerySetting(getActivity());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public int getBottomTabMenu() {
        return R.menu.home_bottom_nav_menu;
    }

    @Override
    public int getNavigationOptionMenu() {
        return R.menu.navigation_option_menu;
    }

    /**
     * Lets another component take over back presses for this activity.
     */
    public interface BackPressedListener{
        void onBackPressed();
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    public HomeNavigatorActivity.BackPressedListener backPressedListener;

    /**
     * A set listener fully replaces the default back handling, and super is not called in that
     * case.
     */
    @Override
    public void onBackPressed() {
        if (backPressedListener != null) {
            backPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inner class, so it calls the activity's menu refresh directly.
     */
    public class FunctionSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.miui.gallery.action.TODAY_OF_YEAR_FUNCTION")) {
                // Position 0 is where newMenuItems places today-of-year when the preference is on,
                // so the current preference decides whether that item is added or removed there.
                refreshSingleMenuItems(ITEM_POSITION_TODAY_OF_YEAR, GalleryPreferences.Assistant.isTodayOfYearFunctionOn(), 0);
            }
        }
    }
}
