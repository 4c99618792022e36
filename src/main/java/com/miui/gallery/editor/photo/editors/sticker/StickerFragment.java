/*
 * Runs the photo editor's sticker screen. Once the sticker SDK is installed, it shows a strip of
 * categories; the first category tap enters edit mode, which moves that strip into the bottom menu
 * and fades in a pager with one horizontal sticker row per category. Tapping a sticker decodes its
 * full image in the background, caches it and adds it to the StickerEditor, and the tapped ids
 * feed isModified and the stat samples. Exiting moves the strip back, resets the editor to the
 * draft preview and clears the selection, and onSave exports the editor's result. One screen-sized
 * PopupWindow and the shared mStart/mEnd rects carry the strip during both moves.
 */
package com.miui.gallery.editor.photo.editors.sticker;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.util.Pools;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.EditorFragment;
import com.miui.gallery.editor.photo.core.SDKProvider;
import com.miui.gallery.editor.photo.editors.base.EditorView;
import com.miui.gallery.editor.photo.utils.ViewUtils;
import com.miui.gallery.editor.photo.widget.RectEvaluator;
import com.miui.gallery.editor.photo.widget.SimpleRecyclerView;
import com.miui.gallery.editor.photo.widget.menu.OnItemSelectedListener;
import com.miui.gallery.editor.photo.widget.menu.RecyclerMenu;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StickerFragment extends EditorFragment {
	private static final String TAG = "StickerFragment";

	/**
	 * Shared length in milliseconds of the strip move, both fades and the icon appear/disappear
	 * animations.
	 */
	private static final long TRANSITION_DURATION = 600;

	private ObjectAnimator mTransitionAnimator;
	private ViewGroup mBottomMenu;
	private LayoutInflater mInflater;
	private ViewPager mItemContainer;
	private RecyclerMenu mCategoryNavi;
	private EditorView mEditorView;
	private LayoutTransition mIconTransition;
	private ShapeDrawable mCandidateMask;
	private Rect mStart;
	private Rect mEnd;
	private PopupWindow mAnimatorHolder;
	private boolean mAnimInitialized;
	private View mProgressView;
	private int[] mLocation;

	/**
	 * Sticker ids tapped since the last exit, whether or not their decode has finished; a set, so
	 * repeat taps count once.
	 */
	private Set<Integer> mSelectedItems = new HashSet<>();
	private ObjectAnimator mAlphaInAnimator;
	private ObjectAnimator mAlphaOutAnimator;

	private StickerSDK mStickerSDK;
	private StickerEditor mStickerEditor;
	private CategoryAdapter mCategoryAdapter;
	private RecyclerView.ItemDecoration mDivider;

	/**
	 * Full-size sticker bitmaps keyed by sticker id. LruCache counts entries by default, so at
	 * most 10 bitmaps are kept.
	 */
	private LruCache<Integer, Bitmap> mStickers;
	/**
	 * Thumbnail bitmaps keyed by sticker id, filled by every ItemAdapter page, so all pages share
	 * these 10 entries.
	 */
	private LruCache<Integer, Bitmap> mIcons;
	/**
	 * Sticker ids whose full decode is running; a tap on one of these starts no second decode.
	 */
	private ArraySet<Integer> mPendingStickers;

	public StickerFragment() {
		super("_sticker");
	}

	private SDKProvider.InstallCallback mInstallCallback = new SDKProvider.InstallCallback() {
		@Override
		public void onDone(int status) {
			initialize();
		}
	};

	/**
	 * The first category tap while not entered starts edit mode; every tap then pages the pager to
	 * that category, whose page index matches the strip position because both adapters use the
	 * same list.
	 */
	private OnItemSelectedListener mNaviClickedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int position) {
			if (!isEntered()) {
				enter();
			}

			mItemContainer.setCurrentItem(position);
		}
	};

	private SimpleRecyclerView.OnItemClickListener mApplyStickerListener = new SimpleRecyclerView.OnItemClickListener() {
		@Override
		public void onItemClick(SimpleRecyclerView recyclerView, View view, int position, long id) {
			ItemAdapter adapter = (ItemAdapter) recyclerView.getAdapter();
			StickerItem item = adapter.getItem(position);
			// The click id is used directly as the cache key, so it must be the sticker id and fit
			// in an int.
			int stickerId = (int) id;
			Bitmap sticker = mStickers.get(stickerId);

			// Cache miss: decode in the background and let mDecodeCallback add the sticker; a
			// cache hit is added at once.
			if (sticker == null) {
				if (!mPendingStickers.contains(stickerId)) {
					mPendingStickers.add(stickerId);
					new DecodeTask(stickerId, item.getMain(), mDecodeCallback)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				mStickerEditor.add(sticker);
			}

			mSelectedItems.add(stickerId);
		}
	};

	private Callback mDecodeCallback = new Callback() {
		@Override
		public void onDone(int id, Bitmap bitmap) {
			// A false remove means the id is no longer pending, for example because onDestroyView
			// cleared the set, so late results after teardown are dropped along with failed
			// decodes.
			if (!mPendingStickers.remove(id) || bitmap == null) {
				return;
			}
			mStickers.put(id, bitmap);
			mStickerEditor.add(bitmap);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets up state that outlives the view: the SDK install, the caches, the reusable rects
		// and the animators. The view-bound parts are built in onViewCreated.
		mInflater = LayoutInflater.from(getActivity());
		mStickerSDK = new StickerSDK(getActivity());
		mStickerSDK.install();

		mStickers = new LruCache<>(10);
		mIcons = new LruCache<>(10);
		mPendingStickers = new ArraySet<>();

		mLocation = new int[2];
		mStart = new Rect();
		mEnd = new Rect();

		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		// The popup covers the whole screen and may lay out in screen space, so the strip can be
		// placed at absolute screen coordinates while it moves between parents.
		mAnimatorHolder = new PopupWindow(dm.widthPixels, dm.heightPixels);
		mAnimatorHolder.setLayoutInScreenEnabled(true);

		// Target, values and listener are set on each enter or exit; only the duration and the
		// frame listener are fixed here.
		mTransitionAnimator = new ObjectAnimator();
		mTransitionAnimator.setDuration(TRANSITION_DURATION);
		mTransitionAnimator.addUpdateListener(mAnimatorUpdateListener);

		// Only cells being added or removed animate, scaling and fading from 0 to 1 on appear and
		// back on disappear; size-change animations are off so the other cells jump to their
		// places.
		mIconTransition = new LayoutTransition();

		mIconTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
		mIconTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		mIconTransition.disableTransitionType(LayoutTransition.CHANGING);

		ObjectAnimator anim = new ObjectAnimator();
		PropertyValuesHolder inAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
		PropertyValuesHolder inScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
		PropertyValuesHolder inScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
		anim.setValues(inAlpha, inScaleX, inScaleY);
		mIconTransition.setAnimator(LayoutTransition.APPEARING, anim);

		anim = new ObjectAnimator();
		PropertyValuesHolder outAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
		PropertyValuesHolder outScaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
		PropertyValuesHolder outScaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
		anim.setValues(outAlpha, outScaleX, outScaleY);
		mIconTransition.setAnimator(LayoutTransition.DISAPPEARING, anim);

		mIconTransition.setDuration(TRANSITION_DURATION);

		// The fade-in listener makes the target visible when it starts, and the fade-out listener
		// hides it when it ends or is cancelled.
		mAlphaInAnimator = new ObjectAnimator();
		mAlphaInAnimator.setFloatValues(0F, 1F);
		mAlphaInAnimator.setPropertyName("alpha");
		mAlphaInAnimator.setDuration(TRANSITION_DURATION);
		mAlphaInAnimator.addListener(mFadeInListener);

		mAlphaOutAnimator = new ObjectAnimator();
		mAlphaOutAnimator.setFloatValues(1F, 0F);
		mAlphaOutAnimator.setPropertyName("alpha");
		mAlphaOutAnimator.setDuration(TRANSITION_DURATION);
		mAlphaOutAnimator.addListener(mFadeOutListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.sticker_menu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mCategoryNavi = (RecyclerMenu) view.findViewById(R.id.category_navi);
		// Presumably a span limit for the strip's menu; its effect lies inside RecyclerMenu.
		mCategoryNavi.setMaxSpan(5);
		mItemContainer = (ViewPager) view.findViewById(R.id.item_container);
		mCategoryNavi.setItemSelectedListener(mNaviClickedListener);

		mProgressView = view.findViewById(R.id.progress_view);

		mCandidateMask = new ShapeDrawable();
		// ARGB colour: black at alpha 0xb0, about 69% opaque. SRC_ATOP draws it only over pixels
		// that are already drawn, so it darkens content and leaves transparent areas alone.
		mCandidateMask.getPaint().setColor(0xb0000000);
		mCandidateMask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.divider);
		mDivider = new DividerDecoration(drawable);
		mCategoryNavi.addItemDecoration(mDivider);

		// initialize needs the installed SDK's categories, so it waits for the install callback
		// unless the install is already done.
		if (!mStickerSDK.isInstalled()) {
			mStickerSDK.addInstallCallback(mInstallCallback);
		} else {
			initialize();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removing the callback stops initialize from running against the views that are released
		// below.
		mStickerSDK.removeInstallCallback(mInstallCallback);

		if (mTransitionAnimator.isRunning() || mTransitionAnimator.isStarted()) {
			mTransitionAnimator.cancel();
		}

		// Evicting drops the cached bitmaps now rather than leaving them held until the fragment
		// is gone.
		mStickers.evictAll();
		mIcons.evictAll();

		mCategoryNavi.setEnabled(false);
		mCategoryNavi.setItemSelectedListener(null);
		mCategoryNavi = null;
		mItemContainer = null;
		mProgressView = null;
		mCandidateMask = null;
		mDivider = null;
		mCategoryAdapter = null;
		mBottomMenu = null;
		mStickerEditor = null;
		mEditorView = null;

		// Clearing the pending set makes mDecodeCallback ignore any decode that finishes after the
		// view is gone.
		mPendingStickers.clear();
	}

	@Override
	protected boolean isModified() {
		return mSelectedItems != null && !mSelectedItems.isEmpty();
	}

	/**
	 * Both adapters get the same category list, so strip position i and pager page i name the same
	 * category. The progress view is swapped for the strip once the data is ready.
	 */
	private void initialize() {
		List<StickerCategory> categories = mStickerSDK.getStickerCategory();

		mCategoryAdapter = new CategoryAdapter(categories);
		mCategoryNavi.setAdapter(mCategoryAdapter);
		mItemContainer.setAdapter(new CategoryPagerAdapter(categories));

		mProgressView.setVisibility(View.GONE);
		mCategoryNavi.setVisibility(View.VISIBLE);
	}

	/**
	 * Enter: fades the pager in, hides the cell titles, swaps the divider for the candidate mask,
	 * then animates the strip from its current screen bounds to the bottom menu.
	 */
	@Override
	protected void onPreEnter() {
		super.onPreEnter();

		// Cancelling the fade-out first lets its cancel listener set GONE before the fade-in's
		// start sets VISIBLE, so the pager ends up visible.
		if (mAlphaOutAnimator.isRunning() || mAlphaOutAnimator.isStarted()) {
			mAlphaOutAnimator.cancel();
		}

		mAlphaInAnimator.setTarget(mItemContainer);
		mAlphaInAnimator.start();

		// Cells made later read this flag in onCreateViewHolder; the loop below updates the cells
		// already on screen.
		mCategoryAdapter.mShowTitle = false;

		for (int i = 0; i < mCategoryNavi.getChildCount(); i++) {
			CategoryHolder holder = (CategoryHolder) mCategoryNavi.getChildViewHolder(mCategoryNavi.getChildAt(i));
			if (holder != null) {
				holder.hideTitle();
			}
		}

		mCategoryNavi.removeItemDecoration(mDivider);
		mCategoryNavi.setCandidateMask(mCandidateMask);

		// Cancelling fires the previous run's cancel listener, which removes itself, so only the
		// listener added below is attached to the new run.
		if (mTransitionAnimator.isRunning() || mTransitionAnimator.isStarted()) {
			mTransitionAnimator.cancel();
		}

		mCategoryNavi.getLocationOnScreen(mLocation);
		mStart.set(mLocation[0], mLocation[1], mLocation[0] + mCategoryNavi.getWidth(), mLocation[1] + mCategoryNavi.getHeight());
		// The end rect starts equal to the start rect, so the first frames do not move the strip.
		// The frame listener replaces it with the target's screen bounds once that target is laid
		// out.
		mEnd.set(mStart);

		// The bottom menu is the target only so its final screen bounds can be measured; the strip
		// is what gets laid out on each frame.
		mTransitionAnimator.setTarget(mBottomMenu);
		mTransitionAnimator.setObjectValues(mStart, mEnd);
		mTransitionAnimator.setEvaluator(new RectEvaluator());
		mTransitionAnimator.addListener(mEnterListener);

		mTransitionAnimator.start();
	}

	/**
	 * Exit mirrors onPreEnter: it fades the pager out, shows titles and the divider again, and
	 * animates the strip back to the fragment's root view. It then resets the editor to the draft
	 * preview and forgets the tapped stickers.
	 */
	@Override
	protected void onPreExit() {
		super.onPreExit();

		if (mAlphaInAnimator.isRunning() || mAlphaInAnimator.isStarted()) {
			mAlphaInAnimator.cancel();
		}

		mAlphaOutAnimator.setTarget(mItemContainer);
		mAlphaOutAnimator.start();

		mCategoryAdapter.mShowTitle = true;

		for (int i = 0; i < mCategoryNavi.getChildCount(); i++) {
			CategoryHolder holder = (CategoryHolder) mCategoryNavi.getChildViewHolder(mCategoryNavi.getChildAt(i));
			holder.showTitle();
		}

		mCategoryNavi.addItemDecoration(mDivider);
		mCategoryNavi.setCandidateMask(null);

		if (mTransitionAnimator.isRunning() || mTransitionAnimator.isStarted()) {
			mTransitionAnimator.cancel();
		}

		mCategoryNavi.getLocationOnScreen(mLocation);
		mStart.set(mLocation[0], mLocation[1], mLocation[0] + mCategoryNavi.getWidth(), mLocation[1] + mCategoryNavi.getHeight());
		mEnd.set(mStart);

		// On exit the fragment's own root view is measured as the end bounds.
		mTransitionAnimator.setTarget(getView());
		mTransitionAnimator.setObjectValues(mStart, mEnd);
		mTransitionAnimator.setEvaluator(new RectEvaluator());
		mTransitionAnimator.addListener(mExitListener);
		mTransitionAnimator.start();

		mStickerEditor.clearSelection();
		mStickerEditor.stop();
		// The draft preview is installed as the editor's image between stop and start.
		mEditorView.setBitmap(getDraftManager().getPreview());
		mStickerEditor.start();

		mSelectedItems.clear();
	}

	@Override
	public void onSave() {
		super.onSave();
		// The selection is cleared before export, so export runs with no sticker selected.
		mStickerEditor.clearSelection();
		getDraftManager().save(mStickerEditor.export());
	}

	/**
	 * One entry per tapped sticker id; ids 3 and 7 give "sticker(3)" and "sticker(7)". Locale.US
	 * keeps the digits ASCII on any device locale.
	 */
	@Override
	protected List<String> onCreateStatSample() {
		List<String> samples = new ArrayList<>();
		for (Integer selectedItem : mSelectedItems) {
			samples.add(String.format(Locale.US, "sticker(%d)", selectedItem));
		}
		return samples;
	}

	@Override
	public View onCreateEditorView(ViewGroup container) {
		mEditorView = new EditorView(getActivity());
		mStickerEditor = new StickerEditor();
		// The editor is installed into the view before the bitmap is set and the editor started,
		// the same order that onPreExit uses.
		mEditorView.install(mStickerEditor);
		mEditorView.setBitmap(getDraftManager().getPreview());
		mStickerEditor.start();
		return mEditorView;
	}

	@Override
	public View onCreateBottomMenu(ViewGroup container) {
		int height = getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_navi_bottom_height);
		mBottomMenu = new FrameLayout(getActivity());
		mBottomMenu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
				Gravity.CENTER));
		return mBottomMenu;
	}

	@Override
	public View onCreatePartner(ViewGroup container) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.partner_renren, container, false);
	}

	/**
	 * Returning null leaves the bottom menu without the base class's animator; the strip move in
	 * onPreEnter and onPreExit takes its place.
	 */
	@Override
	protected Animator onCreateBottomMenuAnimator(boolean enter) {
		return null;
	}

	/**
	 * Lifts the strip out of the fragment's root into the full-screen popup for the move, then
	 * puts it into the bottom menu when the move ends or is cancelled.
	 */
	private Animator.AnimatorListener mEnterListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			((ViewGroup) getView()).removeView(mCategoryNavi);
			// Cleared so the frame listener measures the new target again before moving anything.
			mAnimInitialized = false;
			mAnimatorHolder.setContentView(mCategoryNavi);
			mAnimatorHolder.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
			ViewUtils.setEnabled(mItemContainer, false);
			mCategoryNavi.setEnabled(false);
			// Placed at its old screen bounds so the first frames look unchanged. Layout is then
			// suppressed so a layout pass in the popup cannot undo the manual placement.
			mCategoryNavi.layout(mStart.left, mStart.top, mStart.right, mStart.bottom);
			ViewUtils.suppressLayout(mCategoryNavi, true);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The listener removes itself, so the next enter or exit can add its own without two
			// running together.
			animation.removeListener(this);
			mAnimatorHolder.dismiss();
			ViewUtils.suppressLayout(mCategoryNavi, false);
			ViewUtils.setEnabled(mItemContainer, true);
			mCategoryNavi.setEnabled(true);
			mCategoryNavi.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// MATCH_PARENT params replace the ones left from the previous parent, so the strip
			// fills the bottom menu.
			mBottomMenu.addView(mCategoryNavi);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			animation.removeListener(this);
			mAnimatorHolder.dismiss();
			ViewUtils.suppressLayout(mCategoryNavi, false);
			mCategoryNavi.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mBottomMenu.addView(mCategoryNavi);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	/**
	 * Mirror of mEnterListener: the strip is lifted from the bottom menu and, when the move ends
	 * or is cancelled, put back into the fragment's root view.
	 */
	private Animator.AnimatorListener mExitListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			mBottomMenu.removeView(mCategoryNavi);
			mAnimInitialized = false;
			mAnimatorHolder.setContentView(mCategoryNavi);
			mAnimatorHolder.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
			ViewUtils.setEnabled(mItemContainer, false);
			mCategoryNavi.setEnabled(false);
			mCategoryNavi.layout(mStart.left, mStart.top, mStart.right, mStart.bottom);
			ViewUtils.suppressLayout(mCategoryNavi, true);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			animation.removeListener(this);
			mAnimatorHolder.dismiss();
			ViewUtils.suppressLayout(mCategoryNavi, false);
			mCategoryNavi.setEnabled(true);
			ViewUtils.setEnabled(mItemContainer, true);
			mCategoryNavi.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup)getView()).addView(mCategoryNavi);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			animation.removeListener(this);
			mAnimatorHolder.dismiss();
			ViewUtils.suppressLayout(mCategoryNavi, false);
			mCategoryNavi.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup)getView()).addView(mCategoryNavi);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	private Animator.AnimatorListener mFadeOutListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		// The target is hidden on both end and cancel, so an interrupted fade-out still leaves the
		// pager gone.
		@Override
		public void onAnimationEnd(Animator animation) {
			((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.GONE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	private Animator.AnimatorListener mFadeInListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animator animation) {

		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	/**
	 * Each frame either measures the end bounds or moves the strip. Until the target has been laid
	 * out, nothing moves; after that, each frame places the strip at the evaluated rect.
	 */
	private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (!mAnimInitialized) {
				View view = (View) ((ObjectAnimator) animation).getTarget();
				if (view.isLaidOut()) {
					view.getLocationOnScreen(mLocation);
					// Writes the target's screen bounds into mEnd, the same Rect object that was
					// handed to setObjectValues.
					mEnd.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight());
					mAnimInitialized = true;
				}
			} else {
				Rect rect = (Rect) animation.getAnimatedValue();
				// Layout is briefly unsuppressed so that layout() takes effect, then suppressed
				// again so no other layout pass moves the strip between frames.
				ViewUtils.suppressLayout(mCategoryNavi, false);
				mCategoryNavi.layout(rect.left, rect.top, rect.right, rect.bottom);
				ViewUtils.suppressLayout(mCategoryNavi, true);
			}
		}
	};

	/**
	 * Category strip adapter. Icons are decoded on demand and kept in its own SparseArray by
	 * position, which hides the fragment's mIcons inside this class.
	 */
	private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
		private List<StickerCategory> mCategories;
		private SparseArray<Bitmap> mIcons;
		private boolean mShowTitle = true;
		private Callback mDecodeCallback = new Callback() {
			@Override
			public void onDone(int position, Bitmap bitmap) {
				// A failed decode leaves the cell with a null icon; the next bind of that position
				// starts a new decode.
				if (bitmap == null) {
					return;
				}
				mIcons.put(position, bitmap);
				// Rebinding the position finds the cached icon and shows it without decoding
				// again.
				CategoryAdapter.this.notifyItemChanged(position);
			}
		};

		CategoryAdapter(List<StickerCategory> items) {
			mCategories = items;
			mIcons = new SparseArray<>();
		}

		@Override
		public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CategoryHolder((ViewGroup) mInflater.inflate(R.layout.sticker_category_view, parent, false), mShowTitle);
		}

		@Override
		public void onBindViewHolder(CategoryHolder holder, int position) {
			// Icon cached: bind it. Otherwise bind the title with no icon and start a decode whose
			// callback refreshes this position.
			if (mIcons.get(position) != null) {
				holder.bind(mIcons.get(position), mCategories.get(position).getCategoryName());
			} else {
				StickerCategory item = mCategories.get(position);
				holder.bind(null, item.getCategoryName());
				new DecodeTask(position, item.getIcon(), mDecodeCallback)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public int getItemCount() {
			return mCategories.size();
		}

		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			super.onDetachedFromRecyclerView(recyclerView);
			// Icons are freed once the strip no longer uses this adapter.
			mIcons.clear();
		}
	}

	private class CategoryHolder extends RecyclerView.ViewHolder {
		private TextView mTitle;
		private ImageView mIcon;

		CategoryHolder(ViewGroup view, boolean showTitle) {
			super(view);
			mTitle = (TextView) view.findViewById(R.id.title);
			mIcon = (ImageView) view.findViewById(R.id.image);
			// The title is hidden only at creation; later changes go through hideTitle and
			// showTitle.
			if (!showTitle) {
				mTitle.setVisibility(View.GONE);
			}
			// The shared icon transition animates any child that is added or removed in this cell.
			view.setLayoutTransition(mIconTransition);
		}

		void bind(Bitmap bitmap, String title) {
			mIcon.setImageBitmap(bitmap);
			mTitle.setText(title);
		}

		void hideTitle() {
			mTitle.setVisibility(View.GONE);
		}

		void showTitle() {
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pager adapter for the sticker rows. Each page is a horizontal SimpleRecyclerView with a
	 * fresh ItemAdapter for its category, and views from removed pages are pooled.
	 */
	private class CategoryPagerAdapter extends PagerAdapter {
		private Pools.Pool<SimpleRecyclerView> mRecyclerViewPools;
		private List<StickerCategory> mCategories;

		CategoryPagerAdapter(List<StickerCategory> items) {
			// Up to 5 released row views are kept for reuse; past that, release refuses the view
			// and it is dropped.
			mRecyclerViewPools = new Pools.SimplePool<>(5);
			mCategories = items;
		}

		@Override
		public int getCount() {
			return mCategories.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, as returned by instantiateItem.
			return object == view;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A pooled row already has its params, layout manager and click listener, so only a
			// new view needs that setup.
			SimpleRecyclerView recyclerView = mRecyclerViewPools.acquire();
			if (recyclerView == null) {
				recyclerView = new SimpleRecyclerView(container.getContext());
				recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				recyclerView.setLayoutManager(new LinearLayoutManager(
						container.getContext(), LinearLayoutManager.HORIZONTAL, false));
				recyclerView.setOnItemClickListener(mApplyStickerListener);
			}
			recyclerView.setVisibility(View.VISIBLE);
			ItemAdapter adapter = new ItemAdapter(mCategories.get(position).getStickers());
			recyclerView.setAdapter(adapter);
			container.addView(recyclerView);
			return recyclerView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			SimpleRecyclerView recyclerView = (SimpleRecyclerView) object;
			// The adapter is detached before pooling, so a reused row never shows the old
			// category.
			recyclerView.setAdapter(null);
			container.removeView(recyclerView);
			recyclerView.setVisibility(View.GONE);
			mRecyclerViewPools.release(recyclerView);
		}
	}

	/**
	 * Adapter for one category's sticker row. Thumbnails go in the fragment's shared mIcons cache,
	 * keyed by sticker id, not by position.
	 */
	private class ItemAdapter extends RecyclerView.Adapter<ImageHolder> {
		private List<StickerItem> mStickerItems;
		private Callback mDecodeIconCallback = new Callback() {
			@Override
			public void onDone(int position, Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				// The decode reports the row position, which is turned back into the sticker id
				// for the shared cache.
				int id = mStickerItems.get(position).getId();
				mIcons.put(id, bitmap);
				ItemAdapter.this.notifyItemChanged(position);
			}
		};

		ItemAdapter(List<StickerItem> items) {
			mStickerItems = items;
		}

		@Override
		public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ImageHolder(mInflater.inflate(R.layout.sticker_item_view, parent, false));
		}

		@Override
		public void onBindViewHolder(ImageHolder holder, int position) {
			StickerItem item = mStickerItems.get(position);
			// Hit: bind at once. Miss: bind empty and decode the tiny image, keyed by position so
			// the callback can refresh that exact row.
			Bitmap icon = mIcons.get(item.getId());
			if (icon != null) {
				holder.bind(icon);
			} else {
				holder.bind(null);
				new DecodeTask(position, item.getTiny(), mDecodeIconCallback)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public int getItemCount() {
			return mStickerItems.size();
		}

		public StickerItem getItem(int position) {
			return mStickerItems.get(position);
		}

		/**
		 * Row ids are sticker ids, which mApplyStickerListener uses as cache keys.
		 */
		@Override
		public long getItemId(int position) {
			return mStickerItems.get(position).getId();
		}
	}

	private class ImageHolder extends RecyclerView.ViewHolder {
		private ImageView mIconView;

		ImageHolder(View itemView) {
			super(itemView);
			mIconView = (ImageView) itemView.findViewById(R.id.image);
		}

		void bind(Bitmap bitmap) {
			mIconView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Decodes one image file off the main thread and passes the bitmap, or null, with the caller's
	 * id to the callback on the main thread. The id means a position or a sticker id, depending on
	 * the caller.
	 */
	private static class DecodeTask extends AsyncTask<Void, Void, Bitmap> {
		private int mId;
		private String mPath;
		private Callback mCallback;

		/**
		 * The callback is checked here so that onPostExecute can call it without a null check.
		 */
		DecodeTask(int id, String path, Callback callback) {
			if (callback == null) {
				throw new NullPointerException("callback can't be null");
			}
			mId = id;
			mPath = path;
			mCallback = callback;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Log.d(TAG, "decoding sticker of %s[%d]", mPath, mId);
			// Decoded at full file size, with no sampling options.
			return BitmapFactory.decodeFile(mPath);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A failed decode calls back with null. The callback is dropped after its single
			// use.
			mCallback.onDone(mId, bitmap);
			mCallback = null;
		}
	}

	/**
	 * Gets the id given to DecodeTask and the decoded bitmap, or null when decoding failed.
	 */
	private interface Callback {
		void onDone(int id, Bitmap bitmap);
	}

	/**
	 * Puts a 1-pixel divider before every strip cell except the first.
	 */
	private static class DividerDecoration extends RecyclerView.ItemDecoration {
		private Drawable mDrawable;

		private DividerDecoration(Drawable drawable) {
			mDrawable = drawable;
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
			int top = 0;
			int bottom = parent.getHeight();
			// For each cell after the first, fills the 1-pixel gap from its decorated left to its
			// own left, full height: decorated left 100 and left 101 draw across x 100 to 101.
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				int position = parent.getChildLayoutPosition(child);
				if (position != 0) {
					int left = layoutManager.getDecoratedLeft(child);
					int right = child.getLeft();
					mDrawable.setBounds(left, top, right, bottom);
					mDrawable.draw(c);
				}
			}
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildLayoutPosition(view);
			if (position != 0) {
				// The 1-pixel left inset is the gap that onDrawOver fills with the drawable.
				outRect.set(1, 0, 0, 0);
			}
		}
	}

}
