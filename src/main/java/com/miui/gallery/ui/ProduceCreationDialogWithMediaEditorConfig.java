/*
 * Builds and runs a bottom-sheet list of creation functions for a set of selected media items.
 * setCheckedItems must run before the view is inflated. It reads the editor's function map, the
 * cloud creation strategy and the installer switches, and sorts the entries into a single-item
 * list and a multi-item list. onInflateView then joins those two lists, single first, into the
 * list the adapter shows. A tapped card is either passed straight to OnOperationSelectedListener
 * or first goes through a background check that the editor library is present, with a delayed
 * loading dialog shown meanwhile. The static checkCreationCondition methods test a chosen model
 * against the selection and the function's availability, and show a toast when they refuse it.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.cloudcontrol.strategies.CreationStrategy;
import com.miui.gallery.provider.processing.ProcessingMediaHelper;
import com.miui.gallery.share.tapshare.TapShareListener;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.Scheme;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.ViewUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.creation.CreationCardAdapter;
import com.miui.gallery.util.creation.CreationModel;
import com.miui.gallery.util.creation.CreationModelAndTitle;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.market.MacaronInstaller;
import com.miui.gallery.util.market.PrintInstaller;
import com.miui.gallery.widget.recyclerview.CustomScrollerLinearLayoutManager;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;
import com.miui.gallery.widget.recyclerview.OnItemClickListener;
import com.miui.mediaeditor.api.FunctionModel;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;
import com.miui.mediaeditor.api.ReEditorFunctionCache;
import com.miui.mediaeditor.api.ReEditorUtils;
import com.miui.mediaeditor.utils.MediaEditorUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import miuix.appcompat.app.ProgressDialog;
import miuix.bottomsheet.BottomSheetModal;
import miuix.recyclerview.card.CardItemDecoration;

/**
 * Acts as the host fragment for the sheet content and as the click listener for its cancel button;
 * the TapShareListener part gives no insert view and keeps the default tap-share support.
 */
public class ProduceCreationDialogWithMediaEditorConfig extends BaseFragment implements View.OnClickListener, TapShareListener {
    public View mContentView;
    public View mTitleBar;
    public Button mCancelButton;
    public GalleryRecyclerView mRecyclerView;

    /**
     * Created in onInflateView over mCreationModelAndTitles, so adapter positions match indexes
     * into that list; the print install listener and onInflateView later change its information
     * slot 8.
     */
    public CreationCardAdapter mCreationAdapter;
    /**
     * Combined list built from the two lists below; it is null until setCheckedItems runs, and the
     * click handler indexes it by adapter position.
     */
    public List<CreationModelAndTitle> mCreationModelAndTitles;
    /**
     * Holds type 2 entries: editor functions whose maximum selection size is exactly 1, plus the
     * macaron entry.
     */
    public List<CreationModelAndTitle> mSingleCreationModelAndTitles;
    /**
     * Holds type 4 entries: the paste-points entry, editor functions with any other maximum size,
     * and the print and PDF entries.
     */
    public List<CreationModelAndTitle> mMultiCreationModelAndTitles;
    public CardItemDecoration cardItemDecoration;

    /**
     * Closed by dismissModal; while it is unset, every dismissal request does nothing.
     */
    public BottomSheetModal mBottomSheetModal;
    public OnOperationSelectedListener mOnOperationSelectedListener;
    /**
     * Subscription of the latest checkLibrary run; it is disposed when the loading dialog is
     * dismissed and in onDestroy, so a result can't arrive after the user cancels.
     */
    public Disposable mCheckEditorLibraryDisposable;
    /**
     * Created lazily by mShowLoadingRunnable and reused for later checks.
     */
    public ProgressDialog mProcessingDialog;

    /**
     * Mirrors print installation progress onto the adapter entry keyed 8, which is the creation id
     * addAdditionalItems gives the print card.
     */
    public PrintInstaller.InstallStateListener mInstallStateListener = new PrintInstaller.InstallStateListener() {
        @Override
        public void onInstalling() {
            // Shows the loading text on the print card while its install runs.
            mCreationAdapter.setInformation(8, GalleryApp.sGetAndroidContext().getString(R.string.loading));
            mCreationAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish(boolean hasInstalled, int errorCode, int index) {
            // Passing null clears the loading text, whether or not the install succeeded.
            mCreationAdapter.setInformation(8, null);
            mCreationAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInstallLimited() {

        }
    };

    private static final String TAG = "ProduceCreationDialogWithMediaEditorConfig";

    /**
     * Upper bound on selected items for creation id 11, the paste-edit-points entry.
     */
    private static final int PASTE_EDIT_ITEM_MAX_COUNT = 100;

    /**
     * Upper bound on selected items that checkCreationCondition enforces for creation id 9, the
     * entry titled as picture-to-PDF.
     */
    private static final int PRINT_MAX_COUNT = 50;

    /**
     * Posted with a one-second delay by showProgressLoading, so a library check that finishes
     * sooner removes it before any dialog appears.
     */
    public final Runnable mShowLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // The dialog needs an attached context, so a detached fragment skips creating it;
            // dismissing the dialog cancels the pending library check.
            if (mProcessingDialog == null && getContext() != null) {
                mProcessingDialog = new ProgressDialog(getContext());
                mProcessingDialog.setMessage(getContext().getResources().getString(R.string.loading));
                mProcessingDialog.setOnDismissListener(dialog -> disposeCheckEditorLibrary());
            }
            // The isShowing guard stops a second post from showing the same dialog twice.
            if (mProcessingDialog != null && !mProcessingDialog.isShowing()) {
                DefaultLogger.d(TAG, "showLoadingDialog");
                mProcessingDialog.show();
            }
        }
    };

    /**
     * A true return means the host accepted the operation, and the sheet is then closed.
     */
    public interface OnOperationSelectedListener {
        boolean onOperationSelected(CreationModel creationModel);
    }

    /**
     * Routes a tapped card either directly to the listener or through checkLibrary when the
     * function needs an editor library check. It always returns true, even for ignored taps.
     */
    public OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public boolean OnItemClick(RecyclerView parent, View view, int position) {
            // The bounds check guards against a position beyond the list; nothing happens while no
            // listener is set.
            if (position < mCreationModelAndTitles.size() && mOnOperationSelectedListener != null) {
                CreationModelAndTitle creationModelAndTitle = mCreationModelAndTitles.get(position);
                int type = creationModelAndTitle.getType();
                // Only the type 2 (single) and type 4 (multi) entries carry actions, so any other
                // type is ignored.
                if (type != 2 && type != 4) {
                    return true;
                }

                CreationModel creationModel = creationModelAndTitle.getCreationModel();
                if (creationModel == null) {
                    return true;
                }
                FunctionModel functionModel = creationModel.functionModel;
                // Multi entries tagged vlog, auto, free or collage need the library check. Any
                // other multi entry, or one with no function model (paste points, print, PDF),
                // goes straight to the listener.
                if (type == 4) {
                    if (functionModel != null) {
                        if ("vlog".equals(functionModel.getFunctionTag())
                                || "auto".equals(functionModel.getFunctionTag())
                                || "free".equals(functionModel.getFunctionTag())
                                || "collage".equals(functionModel.getFunctionTag())) {
                            checkLibrary(creationModel, functionModel);
                        } else {
                            if (ProduceCreationDialogWithMediaEditorConfig.this.mOnOperationSelectedListener.onOperationSelected(creationModel)) {
                                dismissModal();
                            }
                        }
                    } else {
                        if (ProduceCreationDialogWithMediaEditorConfig.this.mOnOperationSelectedListener.onOperationSelected(creationModel)) {
                            dismissModal();
                        }
                    }
                } else {
                    // Single entries tagged vlog, magicMatting, artStill, springFestival,
                    // videoPost or idPhoto need the library check. Other single entries, such as
                    // the macaron entry with no function model, go straight to the listener.
                    if (functionModel != null) {
                        switch (functionModel.getFunctionTag()) {
                            case "vlog":
                            case "magicMatting":
                            case "artStill":
                            case "springFestival":
                            case "videoPost":
                            case "idPhoto":
                                checkLibrary(creationModel, functionModel);
                                break;
                            default:
                                if (ProduceCreationDialogWithMediaEditorConfig.this.mOnOperationSelectedListener.onOperationSelected(creationModel)) {
                                    dismissModal();
                                }
                                break;
                        }
                    } else {
                        if (ProduceCreationDialogWithMediaEditorConfig.this.mOnOperationSelectedListener.onOperationSelected(creationModel)) {
                            dismissModal();
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Resets all three lists on every call, then fills the single and multi lists; the combined
     * list stays empty until onInflateView merges them.
     */
    public void setCheckedItems(List<CheckableAdapter.CheckedItem> checkedItems) {
        mCreationModelAndTitles = new ArrayList<>();

        mSingleCreationModelAndTitles = new ArrayList<>();
        mMultiCreationModelAndTitles = new ArrayList<>();

        // Editor API version 8 or higher makes processFunctionModelEntry skip the vlog function,
        // and 16 or higher skips magicMatting.
        boolean hasSupportedVlogLibrary = MediaEditorUtils.getMediaEditorApiForGalleryVersionCode() >= 8;
        boolean hasSupportedMagicMatting = MediaEditorUtils.getMediaEditorApiForGalleryVersionCode() >= 16;
        CreationStrategy strategy = CloudControlStrategyHelper.getCreationStrategy();
        // Function entries are added first, so the macaron, print and PDF entries from
        // addAdditionalItems come after them in their lists.
        addFunctionModels(checkedItems, hasSupportedVlogLibrary, hasSupportedMagicMatting, MediaEditorApiHelper.getFunctionModelMap());

        addAdditionalItems(strategy);

    }

    /**
     * Adds the paste-points entry first, so it heads the multi list, then feeds each map entry
     * through processFunctionModelEntry; the map's iteration order sets the order of the cards.
     */
    public final void addFunctionModels(List<CheckableAdapter.CheckedItem> checkedItems, boolean hasSupportedVlogLibrary, boolean hasSupportedMagicMatting, Map<String, FunctionModel> functionModelMap) {
        addPastePointIfNeeded(checkedItems);

        for (Map.Entry<String, FunctionModel> item : functionModelMap.entrySet()) {
            processFunctionModelEntry(checkedItems, hasSupportedVlogLibrary, hasSupportedMagicMatting, item);
        }
    }

    /**
     * The paste-points entry appears only when re-edit is supported, a paste point is cached, and
     * the non-empty selection holds at least one re-editable item.
     */
    public final void addPastePointIfNeeded(List<CheckableAdapter.CheckedItem> checkedItems) {
        if (MediaEditorApiHelper.canSupportReEditFunction() &&
                ReEditorFunctionCache.INSTANCE.hasPastePoint()
                && !checkedItems.isEmpty()
                && ReEditorUtils.INSTANCE.containReEditItem(checkedItems)) {
            mMultiCreationModelAndTitles.add(new CreationModelAndTitle(4, null,
                    new CreationModel(11, R.string.operation_paste_edit_points, R.drawable.creation_paste_points)));
        }
    }

    /**
     * Decides per map entry whether a card is made; the key is compared against fixed tags, so the
     * map's keys act as function tags.
     */
    public final void processFunctionModelEntry(List<CheckableAdapter.CheckedItem> checkedItems,
                                                boolean hasSupportedVlogLibrary,
                                                boolean hasSupportedMagicMatting,
                                                Map.Entry<String, FunctionModel> item) {

        String key = item.getKey();
        FunctionModel model = item.getValue();

        // For example, with API version 16 both the vlog and magicMatting keys return here and get
        // no card.
        if ((hasSupportedVlogLibrary && key.equals("vlog"))
                || (hasSupportedMagicMatting && key.equals("magicMatting"))) {
            return;
        }

        // A null model in the map is skipped rather than dereferenced.
        if (model != null && shouldAddModel(checkedItems, key, model)) {
            addModelToProperList(model);
        }
    }

    /**
     * A function is shown only if the device supports it and it isn't the composite-video function
     * being filtered out for this selection.
     */
    public final boolean shouldAddModel(List<CheckableAdapter.CheckedItem> checkedItems, String key, FunctionModel model) {
        return model.isDeviceSupport() && !isFilterOutCompositeVideo(checkedItems, key, model);
    }

    /**
     * Sorts one function into the single list or the multi list, based on its maximum selection
     * size.
     */
    public final void addModelToProperList(FunctionModel model) {
        boolean shouldAddToSingle = false;
        // Only a maximum of exactly 1 counts as single; for example, a maximum of 2 or 0 puts the
        // entry into the multi list.
        if (model.getFunctionLimitMaxSize() == 1) {
            shouldAddToSingle = true;
        }

        // The icon comes from getIconRes, which gives -1 for a tag outside its switch; the model's
        // own icon is passed as well.
        CreationModel creationModel = new CreationModel(
                model.getFunctionName(),
                getIconRes(model.getFunctionTag()),
                model.getFunctionIcon(), model, true);

        if (shouldAddToSingle) {
            mSingleCreationModelAndTitles.add(new CreationModelAndTitle(2, null, creationModel));
        } else {
            mMultiCreationModelAndTitles.add(new CreationModelAndTitle(4, null, creationModel));
        }
    }

    /**
     * Adds the fixed non-editor entries: macaron (id 4, single), print (id 8, multi) and PDF (id
     * 9, multi).
     */
    public final void addAdditionalItems(CreationStrategy strategy) {
        if (MacaronInstaller.isFunctionOn()) {
            mSingleCreationModelAndTitles.add(new CreationModelAndTitle(2, null,
                    new CreationModel(4, R.string.home_menu_macarons, R.drawable.assitant_page_macaron)));
        }

        // Print needs both the installer's photo-print switch and the cloud strategy's print-entry
        // switch.
        if (PrintInstaller.getInstance().isPhotoPrintEnable() && strategy.isPrintEntryEnable()) {
            mMultiCreationModelAndTitles.add(new CreationModelAndTitle(4, null,
                    new CreationModel(8, R.string.home_menu_print, R.drawable.assitant_page_macaron)));
        }

        // The PDF entry is left out on global builds.
        if (!BuildUtil.isGlobal()) {
            mMultiCreationModelAndTitles.add(new CreationModelAndTitle(4, null,
                    new CreationModel(9, R.string.operation_pic_to_pdf, R.drawable.assistant_creation_pdf)));
        }

    }


    /**
     * Composite video is kept only when the selection size fits the function limits
     * and every checked item carries a supported video flag.
     */
    public static boolean isFilterOutCompositeVideo(List<CheckableAdapter.CheckedItem> checkedItems, String functionKey, FunctionModel functionModel) {
        // Only the composeVideo key can be filtered; every other key returns false.
        if (functionKey.equals("composeVideo")) {
            // A null selection filters the function out.
            if (checkedItems == null)
                return true;

            int version = MediaEditorUtils.getMediaEditorApiForGalleryVersionCode();
            // Editor API below 10 hides composite video whatever the selection.
            if (version < 10) {
                return true;
            }

            int itemNumb = checkedItems.size();
            // For example, with a minimum of 2 and a maximum of 10, a one-item selection or an
            // eleven-item selection returns true here.
            if (functionModel.getFunctionLimitMinSize() > itemNumb || functionModel.getFunctionLimitMaxSize() < itemNumb) {
                return true;
            }
            boolean reject = false;
            for (CheckableAdapter.CheckedItem item : checkedItems) {
                String specialFlag = item.getSpecialFlags();

                // An item passes if its flag string contains the text of 1006, 1071 or 1073. When
                // it contains 1071 or 1073, the API version must also be 13 or higher. contains is
                // a substring test. For example, at version 12 a flag holding only 1006 passes,
                // but one holding 1073 rejects the whole selection.
                if (!(specialFlag != null
                        && ((specialFlag.contains(String.valueOf(1006))
                        || specialFlag.contains(String.valueOf(1071))
                        || specialFlag.contains(String.valueOf(1073)))
                        && (!(specialFlag.contains(String.valueOf(1071))
                        || specialFlag.contains(String.valueOf(1073))) || version >= 13)))) {
                    reject = true;
                    break;
                }
            }
            return reject;
        } else {
            return false;
        }
    }

    /**
     * Maps a function tag to its card drawable; magicMatting shares the macaron drawable.
     */
    public static int getIconRes(String functionTag) {
        switch (functionTag) {
            case "magicMatting":
                return R.drawable.assitant_page_macaron;
            case "free":
                return R.drawable.assistant_creation_free;
            case "auto":
                return R.drawable.icon_creation_aifilm;
            case "vlog":
                return R.drawable.assistant_page_vlog;
            case "artStill":
                return R.drawable.assistant_page_artphoto;
            case "photoMovie":
                return R.drawable.assistant_page_photomovie;
            case "collage":
                return R.drawable.assistant_page_collage;
            case "springFestival":
                return R.drawable.assistant_page_spring_feastival;
            case "videoPost":
                return R.drawable.assistant_page_videopost;
            case "idPhoto":
                return R.drawable.assistant_page_idphoto;
            case "composeVideo":
                return R.drawable.creation_composite_video;
        }

        // Unknown tags fall through to -1.
        return -1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and removed in onDestroyView.
        PrintInstaller.getInstance().addInstallStateListener(mInstallStateListener);
        super.onCreate(savedInstanceState);
        // A restored instance would lack the lists and listeners that setCheckedItems and the
        // setters supply, so it removes itself.
        if (savedInstanceState != null) {
            removeSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PrintInstaller.getInstance().removeInstallStateListener(mInstallStateListener);
    }

    public void setOnOperationSelectedListener(OnOperationSelectedListener listener) {
        mOnOperationSelectedListener = listener;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the sheet that hosts this fragment places the returned view.
        mContentView = View.inflate(getActivity(), R.layout.produce_dialog_layout, null);

        // Pads and fold internal screens get a larger top padding from a dimension resource.
        if (BaseBuildUtil.isPad() || BaseBuildUtil.isFoldInternalScreen()) {
            mContentView.setPadding(mContentView.getPaddingLeft(),
                    getResources().getDimensionPixelSize(R.dimen.produce_creation_padding_top),
                    mContentView.getPaddingRight(), mContentView.getPaddingBottom());
        }

        mTitleBar = mContentView.findViewById(R.id.create_actionbar);
        mCancelButton = mContentView.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        mRecyclerView = mContentView.findViewById(R.id.creation_dialog_recycler_view);

        CustomScrollerLinearLayoutManager linearLayoutManager = new CustomScrollerLinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScroller(new StartEndSmoothScrollerController(getActivity()));
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Single entries are appended before multi ones, so one-item functions sit at the top of
        // the sheet; this needs setCheckedItems to have created mCreationModelAndTitles.
        if (mSingleCreationModelAndTitles != null && !mSingleCreationModelAndTitles.isEmpty()) {
            mCreationModelAndTitles.addAll(mSingleCreationModelAndTitles);
        }
        if (mMultiCreationModelAndTitles != null && !mMultiCreationModelAndTitles.isEmpty()) {
            mCreationModelAndTitles.addAll(mMultiCreationModelAndTitles);
        }

        ReEditorUtils.INSTANCE.trackCreationModel(mCreationModelAndTitles);

        mCreationAdapter = new CreationCardAdapter(mCreationModelAndTitles);
        mRecyclerView.setAdapter(mCreationAdapter);

        initCardItemDecoration();
        mRecyclerView.addItemDecoration(cardItemDecoration);

        // The click listener is attached after the adapter takes the list, so positions match the
        // indexes mOnItemClickListener reads.
        mCreationAdapter.setOnItemClickListener(mOnItemClickListener);
        mCreationAdapter.notifyDataSetChanged();
        // Catches an install that began before this view existed, since the listener only reports
        // later changes.
        if (PrintInstaller.getInstance().isPrintInstalling()) {
            mCreationAdapter.setInformation(8, GalleryApp.sGetAndroidContext().getString(R.string.loading));
        }

        ViewUtils.setOnApplyWindowInsetsListener(mRecyclerView);

        return mContentView;
    }

    /**
     * Gives every card the same start and end margins, with separate top and bottom margins, all
     * taken from dimension resources.
     */
    public final void initCardItemDecoration() {
        cardItemDecoration = new CardItemDecoration(getActivity());

        cardItemDecoration.setCardMarginStart((int) getResources().getDimension(R.dimen.produce_card_item_padding_horizontal));
        cardItemDecoration.setCardMarginEnd((int) getResources().getDimension(R.dimen.produce_card_item_padding_horizontal));
        cardItemDecoration.setCardMarginTop((int) getResources().getDimension(R.dimen.produce_card_item_padding_top));
        cardItemDecoration.setCardMarginBottom((int) getResources().getDimension(R.dimen.produce_card_item_padding_bottom));

    }

    public final void removeSelf() {
        if (isAdded()) {
            // State-loss commit lets the removal run even during onCreate of a restored fragment,
            // where state may already be saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void setBottomSheetModal(BottomSheetModal bottomSheetModal) {
        mBottomSheetModal = bottomSheetModal;
    }

    /**
     * Removing before posting keeps at most one pending show, so repeated checks restart the
     * one-second delay.
     */
    public final void showProgressLoading() {
        ThreadManager.getMainHandler().removeCallbacks(mShowLoadingRunnable);
        ThreadManager.getMainHandler().postDelayed(mShowLoadingRunnable, 1000L);
    }

    /**
     * Cancels a pending show as well as hiding a visible dialog, so fast results never flash the
     * dialog.
     */
    public final void dismissProgressLoading() {
        ThreadManager.getMainHandler().removeCallbacks(mShowLoadingRunnable);
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            DefaultLogger.d(TAG, "hideLoadingDialog");
            mProcessingDialog.dismiss();
        }
    }


    /**
     * Dispose is guarded, so calling this from both the dialog's dismiss listener and onDestroy is
     * harmless.
     */
    public final void disposeCheckEditorLibrary() {
        if (mCheckEditorLibraryDisposable != null && !mCheckEditorLibraryDisposable.isDisposed()) {
            mCheckEditorLibraryDisposable.dispose();
        }
    }

    /**
     * Returns no insert view for tap share.
     */
    @Override
    public View getCompatInsertView() {
        return null;
    }

    @Override
    public boolean isSupportTapShare() {
        return TapShareListener.super.isSupportTapShare();
    }

    /**
     * Tolerates no modal having been set through setBottomSheetModal.
     */
    private void dismissModal() {
        if (mBottomSheetModal != null) {
            mBottomSheetModal.dismiss();
        }
    }

    /**
     * Runs the availability query on the misc thread pool and delivers the result on the main
     * thread. The onSubscribe hook schedules the loading dialog, and each outcome path dismisses
     * it. The Disposable replaces any earlier one in mCheckEditorLibraryDisposable.
     */
    public final void checkLibrary(CreationModel creationModel, FunctionModel functionModel) {
        mCheckEditorLibraryDisposable = Observable
                .create((ObservableOnSubscribe<Boolean>) emitter -> {
                    // Emits one Boolean per run, without calling onComplete; vlog and collage both
                    // query video-collage availability.
                    switch (functionModel.getFunctionTag()) {
                        case "free":
                            emitter.onNext(MediaEditorApiHelper.isVlogAvailable());
                            break;
                        case "auto":
                            emitter.onNext(MediaEditorApiHelper.isAutoVideoAvailable());
                            break;
                        case "magicMatting":
                            emitter.onNext(MediaEditorApiHelper.isMagicMattingAvailable());
                            break;
                        case "artStill":
                            emitter.onNext(MediaEditorApiHelper.isArtStillAvailable());
                            break;
                        case "vlog":
                        case "collage":
                            emitter.onNext(MediaEditorApiHelper.isVideoCollageAvailable());
                            break;
                        case "springFestival":
                            emitter.onNext(MediaEditorApiHelper.isSpringFestivalAvailable());
                            break;
                        case "videoPost":
                            emitter.onNext(MediaEditorApiHelper.isVideoPostAvailable());
                            break;
                        case "idPhoto":
                            emitter.onNext(MediaEditorApiHelper.isIDPhotoAvailable());
                            break;
                        default:
                            break;
                    }
                })
                .subscribeOn(Schedulers.from(ThreadManager.getMiscPool().asExecutorService()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(functionAvailable -> {
                            // The loading dialog is cleared first, on the main thread, before any
                            // listener call or navigation.
                            dismissProgressLoading();
                            // The result is stored on the model, so later code that receives this
                            // model can read whether the editor function was available.
                            creationModel.isFunctionAvailableInMediaEditor = functionAvailable;
                            if (functionAvailable) {
                                if (mOnOperationSelectedListener.onOperationSelected(creationModel)) {
                                    dismissModal();
                                }
                            } else {
                                // When the library is missing, the sheet closes before the editor
                                // is asked to load that library for the tag.
                                dismissModal();

                                switch (functionModel.getFunctionTag()) {
                                    case "artStill":
                                    case "magicMatting":
                                    case "vlog":
                                    case "auto":
                                    case "videoPost":
                                    case "idPhoto":
                                    case "composeVideo":
                                    case "free":
                                        MediaEditorIntentUtils.loadLibraryInMediaEditor(getActivity(), functionModel.getFunctionTag());
                                        break;
                                    case "collage":
                                        // Collage without video support in the editor falls back
                                        // to the normal listener path instead of loading a
                                        // library.
                                        if (!MediaEditorIntentUtils.isCollageSupportVideoType()) {
                                            if (mOnOperationSelectedListener.onOperationSelected(creationModel)) {
                                                dismissModal();
                                            }
                                        } else {
                                            MediaEditorIntentUtils.loadLibraryInMediaEditor(getActivity(), functionModel.getFunctionTag());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, throwable -> {
                            // Any error in the query closes both the dialog and the sheet without
                            // calling the listener.
                            dismissProgressLoading();
                            dismissModal();
                        },
                        () -> {
                        },
                        disposable -> showProgressLoading()
                );


    }

    /**
     * 检测创作功能的开关以及前置条件.<br>
     *
     * @param activity     Context for getString.
     * @param creationModel 创作模型.
     * @param checkedItems 选择的媒体列表.
     */
    public static boolean checkCreationCondition(Context activity, CreationModel creationModel, List<CheckableAdapter.CheckedItem> checkedItems) {
        // 创作功能的数据为空，不进行处理
        if (!BaseMiscUtil.isValid(checkedItems)) {
            // An invalid selection is rejected before any id-based check.
            DefaultLogger.e(TAG, "Checked Items is null");
            return false;
        }
        // Non-editor entries are checked by creation id; editor entries are checked by a per-tag
        // filter.
        if (!creationModel.isMediaEditorFunction) {
            // Print (id 8) refuses any video and more images than the cloud strategy's print
            // maximum; for example, a maximum of 30 with 31 items shows the plural toast.
            if (creationModel.creationId == 8) {
                // 包含视频 弹窗提示仅支持图片
                if (containVideo(checkedItems)) {
                    ToastUtils.makeText(activity, activity.getString(R.string.unsupport_video,
                            getCreationName(activity, creationModel.creationId)));
                    return false;
                }
                // 超过最大长度
                int maxCount = CloudControlStrategyHelper.getCreationStrategy().getPrintMaxImageCount();
                if (checkedItems.size() > maxCount) {
                    ToastUtils.makeText(activity, activity.getResources().getQuantityString(R.plurals.creation_max_image,
                            maxCount, maxCount));
                    return false;
                }
            } else if (creationModel.creationId == 4) {
                // Macaron (id 4) accepts exactly one image of a supported MIME type, then returns
                // true at once, skipping the processing check and the availability check below.
                if (containVideo(checkedItems)) {
                    ToastUtils.makeText(activity, activity.getString(R.string.unsupport_video,
                            getCreationName(activity, creationModel.creationId)));
                    return false;
                }
                // 超过最大长度
                if (checkedItems.size() > 1) {
                    ToastUtils.makeText(activity, R.string.macarons_select_image_range);
                    return false;
                }

                // Index 0 is safe here because the list was checked as valid above and holds at
                // most one item.
                String mimeType = checkedItems.get(0).getMimeType();
                if (!MacaronInstaller.isMimeTypeSupport(mimeType)) {
                    ToastUtils.makeText(activity, activity.getString(R.string.prompt_not_support_format));
                    return false;
                }

                return true;
            } else if (creationModel.creationId == 9) {
                // For example, 51 items exceed the limit of 50 and are refused with a plural
                // toast.
                if (checkedItems.size() > PRINT_MAX_COUNT) {
                    ToastUtils.makeText(activity, activity.getResources().getQuantityString(R.plurals.pic_to_pdf_support_max_count,
                            PRINT_MAX_COUNT, PRINT_MAX_COUNT));
                    return false;
                }
            } else if (creationModel.creationId == 11) {
                // 超过最大长度
                if (checkedItems.size() > PASTE_EDIT_ITEM_MAX_COUNT) {
                    // For example, 101 items exceed the limit of 100 for paste points.
                    ToastUtils.makeText(activity, activity.getResources().getQuantityString(R.plurals.re_edit_paste_points_too_many_files_error, PASTE_EDIT_ITEM_MAX_COUNT, PASTE_EDIT_ITEM_MAX_COUNT));
                    return false;
                }
            }
        } else {
            // The tag picks a filter built over the selection; a tag with no filter, such as
            // composeVideo, passes this stage.
            BaseMediaEditorProduceFilter produceFilter = null;
            switch (creationModel.functionModel.getFunctionTag()) {
                case "magicMatting":
                    produceFilter = new ProduceMediaEditorMagicMattingFilter(checkedItems);
                    break;
                case "photoMovie":
                    produceFilter = new ProduceMediaEditorPhotoMovieFilter(checkedItems);
                    break;
                case "auto":
                    produceFilter = new ProduceMediaEditorAutoFilter(checkedItems);
                    break;
                case "free":
                    produceFilter = new ProduceMediaEditorFreeFilter(checkedItems);
                    break;
                case "vlog":
                    produceFilter = new ProduceMediaEditorVlogFilter(checkedItems);
                    break;
                case "artStill":
                    produceFilter = new ProduceMediaEditorArtStillFilter(checkedItems);
                    break;
                case "collage":
                    produceFilter = new ProduceMediaEditorCollageFilter(checkedItems);
                    break;
                case "springFestival":
                    produceFilter = new ProduceMediaEditorSpringFestivalFilter(checkedItems);
                    break;
                case "videoPost":
                    produceFilter = new ProduceMediaEditorVideoPostFilter(checkedItems);
                    break;
                case "idPhoto":
                    produceFilter = new ProduceMediaEditorIDPhotoFilter(checkedItems);
                    break;
                default:
                    break;
            }
            // Any refusal comes from the filter's isSupported; this method shows no toast of its
            // own for it.
            if (produceFilter != null && !produceFilter.isSupported()) {
                return false;
            }
        }

        // Every non-video item that has an origin path is refused while that file is still being
        // processed; videos and items without an origin path are not checked.
        for (CheckableAdapter.CheckedItem item : checkedItems) {
            String originPath = item.getOriginFile();
            String mime = item.getMimeType();
            // The origin path is wrapped in the file scheme before the processing lookup.
            if (!StringUtils.isEmpty(originPath) && !BaseFileMimeUtil.isVideoFromMimeType(mime)) {
                if (ProcessingMediaHelper.getInstance().isMediaInProcessing(Scheme.FILE.wrap(originPath))) {
                    DefaultLogger.i(TAG, "block creation cause processing image %s", originPath);
                    ToastUtils.makeText(activity, activity.getResources().getString(R.string.operate_processing_file_error));
                    return false;
                }
            }
        }

        // The context must be a FragmentActivity for this cast to work; the overload then checks
        // whether the function itself is available.
        return checkCreationCondition((FragmentActivity) activity, creationModel);
    }

    /**
     * 检测创作功能的开关以及前置条件.<br>
     *
     * @param activity     Context for getString.
     * @param creationModel 创作模型.
     */
    public static boolean checkCreationCondition(FragmentActivity activity, CreationModel creationModel) {
        // Macaron, paste points and PDF are always available here; print depends on the installer.
        switch (creationModel.creationId) {
            case 4:
                return true;
            case 8:
                PrintInstaller printInstaller = PrintInstaller.getInstance();
                // The installer's result decides whether print can go ahead.
                return printInstaller.ensurePrintFucntionAvailable();
            case 11:
                return true;
            case 9:
                return true;
            default:
                // Every other id is treated as an editor function, so a non-null functionModel is
                // needed here.
                String functionTag = creationModel.functionModel.getFunctionTag();
                if (functionTag.equals("photoMovie")) {
                    // photoMovie also needs device support, on top of the general editor
                    // availability check.
                    return MediaEditorApiHelper.isDeviceSupportPhotoMovie()
                            && MediaEditorUtils.isMediaEditorAvailable();
                }

                return MediaEditorUtils.isMediaEditorAvailable();
        }
    }

    /**
     * Returns true as soon as one item has a video MIME type; an empty list gives false.
     */
    public static boolean containVideo(List<CheckableAdapter.CheckedItem> items) {
        for (CheckableAdapter.CheckedItem item : items) {
            if (BaseFileMimeUtil.isVideoFromMimeType(item.getMimeType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the title used in the unsupported-video toast; id 8 and any unknown id fall back to
     * the print title.
     */
    public static String getCreationName(Context activity, int creationId) {
        switch (creationId) {
            case 4:
                return activity.getString(R.string.home_menu_macarons);
            case 11:
                return activity.getString(R.string.operation_paste_edit_points);
            case 8:
            default:
                return activity.getString(R.string.home_menu_print);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a check still running, so its callbacks can't touch the fragment after
        // destruction.
        disposeCheckEditorLibrary();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button is handled; it closes the sheet without calling the listener.
        if (id == R.id.cancel_button) {
            dismissModal();
        }
    }
}
