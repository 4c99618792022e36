/*
 * An ImageView that shows a thumbnail for a BaseMeta, centring, scaling and rotating it through
 * its own matrix. setMeta shows a placeholder, and the first updateMatrix with a real size
 * triggers fetchThumbnail, which takes an image from the meta directly or from
 * ThumbnailCacheManager. Asynchronous results arrive in onThumbnailReady and go through
 * updateThumbnail, which only accepts images at least as wide as the current one. onDraw adds a
 * warning text for loaded images with no drawable and a play icon for videos.
 */
package com.miui.gallery.StorageExplorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.gallery.R;

public class AutoFitImageView extends ImageView implements ThumbnailCacheManager.ThumbnailReadyListener{

	protected boolean mForceLowPriority;
	
	/**
	 * Set when the layout asked for CENTER_CROP: the image then fills the view and is cut off,
	 * instead of fitting inside it.
	 */
	private boolean mCropOutside = false;
	
	protected boolean mLoaded;
	
	protected boolean mRequested;

	protected BaseMeta mMeta;
	protected Matrix mBaseMatrix = new Matrix();
	
	protected int mMatrixOrientation;
	
	protected boolean mSuppressLayout = false;
	
	protected Drawable mEmpty;
	
	public AutoFitImageView(Context context) {
		super(context);
		init();
	}

	public AutoFitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AutoFitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The requested scale type is read before being replaced by MATRIX, since every placement
		// is done by mBaseMatrix.
		mCropOutside = ScaleType.CENTER_CROP == getScaleType();
		setScaleType(ScaleType.MATRIX);
	}
	
	public void setMeta(BaseMeta meta, Drawable empty){
		setMeta(meta, empty, false);
	}
	
	public void setMeta(BaseMeta meta, Drawable empty, boolean force){
		// A new meta resets state and shows the placeholder; the fetch then follows from
		// updateMatrix once the view has a size. The same meta only refreshes the priority and
		// fetches again.
		if(mMeta != meta || mMeta == null){
			mMeta = meta;
			mEmpty = empty;
			mLoaded = false;
			mRequested = false;
			mForceLowPriority = force;
			mBaseMatrix.reset();
			mMatrixOrientation = 0;
			setImageMatrix(mBaseMatrix);
			setImageDrawableWithoutLayout(empty);
		}
		else{
			mForceLowPriority = force;
			fetchThumbnail();
		}
	}
	
	private void fetchThumbnail() {
		mRequested = true;
		if (mMeta != null) {
			if(mMeta instanceof UriMeta){
				Drawable image = mMeta.getRawImage();
				updateThumbnail(image);
			}
			else{
				int w = getWidth() - mPaddingLeft - mPaddingRight;
				int h = getHeight() - mPaddingTop - mPaddingBottom;
				// Content areas up to 40000 px use the micro size, e.g. 180x200 = 36000 gives 1
				// and 300x300 = 90000 gives 0.
				int is_micro = w * h <= 200 * 200 ? 1 : 0;
				Drawable thumb = ThumbnailCacheManager.getThumbnail(mMeta, is_micro);
				
				if(thumb == null){
					// On a cache miss the load is queued with this view as listener, and a second
					// lookup with other flags may give an interim image to show meanwhile.
					ThumbnailCacheManager.fetchThumbnail(mMeta, is_micro, this, mForceLowPriority);
					thumb = ThumbnailCacheManager.getThumbnail(mMeta, is_micro, false, true);
				}
				
				if(thumb != null){
					updateThumbnail(thumb);
				}
			}
		}
	}
	
	/**
	 * Returns false when the view has no content size yet or no meta.
	 */
	protected boolean updateMatrix(){
		int w = getWidth() - mPaddingLeft - mPaddingRight;
		int h = getHeight() - mPaddingTop - mPaddingBottom;
		boolean b = true;
		if (w <= 0 || h <= 0 || mMeta == null) {
			b = false;
		}
		else{
			if(!mRequested){
				fetchThumbnail();
			}

			Drawable d = getDrawable();
			if(d != null){
				mBaseMatrix.reset();
				float dwidth = d.getIntrinsicWidth();
				float dheight = d.getIntrinsicHeight();
				
				// The drawable centre is moved to the origin so that scale and rotation pivot on
				// it; the final translate moves it to the middle of the content area.
				mBaseMatrix.preTranslate(-dwidth / 2, -dheight / 2);
				
				// The placeholder is not scaled or rotated and stays at its intrinsic size.
				if(mLoaded){
					mMatrixOrientation = mMeta.mOrientation;
					// 旋转 90/270 度时宽高互换
					float scaleW;
					float scaleH;
					// At 90 or 270 degrees the sides are swapped. For example with orientation 90,
					// a 400x300 area and a 200x100 drawable, scaleW = 300/200 = 1.5 and scaleH =
					// 400/100 = 4, so fit gives 1.5 and crop gives 4.
					if((mMatrixOrientation / 90) % 2 == 0){
						scaleW = (float) w / dwidth;
						scaleH = (float) h / dheight;
					}else{
						scaleW = (float) h / dwidth;
						scaleH = (float) w / dheight;
					}
					
					float scalefac;
					if (mCropOutside) {
						scalefac = Math.max(scaleW, scaleH);
					} else {
						scalefac = Math.min(scaleW, scaleH);
					}
					
					// This caps the scale at the meta's width over the drawable width, e.g. a meta
					// width of 240 against a drawable width of 200 caps it at 1.2.
					scalefac = Math.min(scalefac,  (float) mMeta.getWidth() / (float) dwidth);
					
					mBaseMatrix.postScale(scalefac, scalefac);
					if(mMatrixOrientation != 0){
						mBaseMatrix.postRotate(mMatrixOrientation);
					}
				}
				
				mBaseMatrix.postTranslate(w / 2, h / 2);
				
				setImageMatrix(mBaseMatrix);
			}
		}
		return b;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable){
		super.setImageDrawable(drawable);
		// Stopping before starting restarts an animated drawable from its first frame.
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) drawable;
			ad.stop();
			ad.start();
		}
		updateMatrix();
	}
	
	private void setImageDrawableWithoutLayout(Drawable drawable){
		mSuppressLayout = true;
		setImageDrawable(drawable);
		mSuppressLayout = false;
	}
	
	/**
	 * Layout requests are dropped during internal drawable swaps, so replacing the placeholder or
	 * thumbnail triggers no layout pass.
	 */
	public void requestLayout(){
		if(!mSuppressLayout){
			super.requestLayout();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// If the meta's orientation changed since the matrix was built, this frame only rebuilds
		// the matrix and draws nothing.
		if(mLoaded && getDrawable() != null && mMatrixOrientation != mMeta.mOrientation){
			updateMatrix();
		}
		else{
			int saved_layer = canvas.save();
			super.onDraw(canvas);
			canvas.restoreToCount(saved_layer);
			
			Drawable thumbnail = getDrawable();
			if(thumbnail == null && mLoaded && !mMeta.isVideo()){

				String warnings = (String) getContext().getResources().getText(R.string.image_not_visible);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				paint.setTextAlign(Align.CENTER);
				int width = getWidth();
				int height = getHeight();
				float textSize = 20;
				paint.setTextSize(textSize);
				// Text size drops one step at a time from 20 until the text fits in 80% of the
				// width, e.g. 160 px on a 200 px view.
				while(paint.measureText(warnings) > width * 0.8){
					textSize--;
					paint.setTextSize(textSize);
				}
				
				canvas.drawText(warnings, width / 2, height / 2, paint);
			}else if (mMeta != null && mMeta.isVideo()){
				
				Drawable indicator = mContext.getResources().getDrawable(R.drawable.ic_btn_playvideo);
				int width = getWidth();
				int height = getHeight();
				// The play icon is a centred square of 2/5 of the shorter side, e.g. 500x300 gives
				// 120 at x=190, y=90.
				int widthindi = Math.min(width, height) * 2 / 5;
				int heightindi = widthindi;
				int x = (width - widthindi) / 2;
				int y = (height - heightindi) / 2;
				
				indicator.setBounds(x, y, x + widthindi, y + heightindi);
				indicator.draw(canvas);
			}
		}
	}

	@Override
	public void onThumbnailReady(final BaseMeta meta, final Drawable thumb) {
		// The result is handled on the view's UI thread, and it is dropped if the view has since
		// been given another meta.
		post(new Runnable(){
			public void run() {
				if(mMeta == meta){
					updateThumbnail(thumb);
				}
			}
		});
	}
	
	private void updateThumbnail(Drawable thumbnail){
		boolean update = true;
		// The first result is always applied, even null, which makes onDraw show the warning.
		// After that, a null or narrower image never replaces a wider one already shown.
		if(mLoaded){
			Drawable old = getDrawable();
			if(thumbnail == null || (old != null && old.getIntrinsicWidth() > thumbnail.getIntrinsicWidth())){
				update = false;
			}
		}
		
		if(update){
			mLoaded = true;
			setImageDrawableWithoutLayout(thumbnail);
		}
	}

}
