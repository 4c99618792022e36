/*
 * Holds one album grid cell: its media item, slot position, size, and GL textures for the
 * thumbnail and caption. The state field is 0 before a bitmap arrives, 2 once a matching bitmap is
 * turned into a texture, and 3 when the decoded bitmap was invalid. setBitmap only accepts a
 * bitmap whose micro-thumbnail path matches the current item, so late decodes for a reused cell
 * are dropped. render draws a loading colour, the thumbnail with an optional caption, or a
 * placeholder, depending on that state.
 */
package com.miui.gallery.ui;

import android.graphics.Bitmap;

import com.miui.gallery.common.Log;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.GalleryUtils;

public class AlbumDisplayItem extends DisplayItem {
    private BitmapTexture mBitmapTexture = null;
    public MediaItem cacheItem = null;
    public int mCacheType = 3;
    public PositionRepository.Position mFromPosition;
    public float mHeight;
    public float mWidth;
    public int slotIndex;
    public SlotView.ItemPoint slotPoint;
    public int state = 0;
    private StringTexture mTextureName = null;
    private StringTexture mTextureSize = null;
    public ColorTexture waitLoadingTexture = new ColorTexture(1442840575);
    public float x;
    public float y;

    public AlbumDisplayItem() {
        // A slot index of -1 is what isInvalid treats as an unused cell.
        setSlotIndex(-1);
        this.state = 0;
        this.mFromPosition = new PositionRepository.Position();
    }

    public void invalidateBitmap() {
        this.state = 0;
        // Each texture is recycled before its reference is dropped; the caption textures are
        // rebuilt lazily by render.
        if (this.mBitmapTexture != null) {
            this.mBitmapTexture.recycle();
            this.mBitmapTexture = null;
        }
        if (this.mTextureSize != null) {
            this.mTextureSize.recycle();
            this.mTextureSize = null;
        }
        if (this.mTextureName != null) {
            this.mTextureName.recycle();
            this.mTextureName = null;
        }
        // With no item, render falls back to the loading texture until a new item is set.
        this.cacheItem = null;
        setSlotIndex(-1);
    }

    public boolean isjustNotReady() {
        return this.state == 0;
    }

    void setCacheItem(MediaItem curItem) {
        this.cacheItem = curItem;
    }

    void setSlotIndex(int aSlotIndex) {
        this.slotIndex = aSlotIndex;
        // The first call builds the point from the index; later calls keep the existing group
        // index and replace only the item index.
        if (this.slotPoint == null) {
            this.slotPoint = SlotView.ItemPoint.createByItemIndex(this.slotIndex);
        } else {
            this.slotPoint.set(this.slotPoint.groupIndex, aSlotIndex);
        }
    }

    public boolean isInvalid() {
        return this.slotIndex == -1;
    }

    private boolean isFilePathChanged(MediaItem decodedMediaItem) {
        MediaItem tempCacheItem = this.cacheItem;
        // A missing item on either side counts as changed, so setBitmap then ignores the bitmap.
        if (tempCacheItem == null || decodedMediaItem == null) {
            return true;
        }
        // Paths are compared ignoring case, so ".../A.JPG" and ".../a.jpg" count as the same file.
        return !decodedMediaItem.getMicroThumbnailFilePath().equalsIgnoreCase(tempCacheItem.getMicroThumbnailFilePath());
    }

    public void setBitmap(Bitmap aBitmap, MediaItem decodedMediaItem) {
        if (!GalleryUtils.isValidBitmap(aBitmap)) {
            // Render then shows the placeholder and reports busy for this cell.
            this.state = 3;
        } else if (!isFilePathChanged(decodedMediaItem)) {
            if (this.mBitmapTexture == null) {
                this.mBitmapTexture = new BitmapTexture(aBitmap, false, true);
            } else {
                this.mBitmapTexture.recycle();
                Log.v("RECYCLE", "create a new texture");
                this.mBitmapTexture = new BitmapTexture(aBitmap, false, true);
            }
            this.mBitmapTexture.useLinearFilter = true;
            if (!isFilePathChanged(decodedMediaItem)) {
                this.state = 2;
            }
        }
    }

    @Override
    public long getIdentity() {
        MediaItem tempCacheItem = this.cacheItem;
        // Identity follows the path object, so items sharing one Path instance get the same
        // identity; an empty cell uses its own identity hash.
        return tempCacheItem != null ? (long) System.identityHashCode(tempCacheItem.getPath()) : (long) System.identityHashCode(this);
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        // The pass argument is ignored and 0 is always returned.
        render(canvas, false);
        return 0;
    }

    /**
     * The scroll offsets and visible start are ignored.
     */
    public boolean render(GLCanvas canvas, boolean showDetails, float scrollx, float scrolly, int curVisibleStart) {
        return render(canvas, showDetails);
    }

    public boolean render(GLCanvas canvas, boolean showDetails) {
        boolean busyStart = false;
        AlbumShowManager showManager = AlbumShowManager.getInstance();
        SelectionDrawer drawer = AlbumShowManager.getInstance().getSelectionDrawer();
        if (drawer != null) {
            float draww = this.mWidth;
            float drawh = this.mHeight;
            int coverHeight = showManager.getBlurHeight();
            int fontSize = showManager.getFontSize();
            MediaItem tmpItem = this.cacheItem;
            if (tmpItem == null) {
                drawer.draw(canvas, this.waitLoadingTexture, draww, drawh, 0);
            } else if (this.state == 2 && this.mBitmapTexture != null) {
                drawer.draw(canvas, this.mBitmapTexture, draww, drawh, tmpItem.getRotation(), tmpItem.getPath(), tmpItem.getMediaType(), false);
                if (showDetails) {
                    // Coordinates are relative to the cell centre: with width and height 200, the
                    // detail strip starts at (-100, 60).
                    drawer.draw(canvas, showManager.getDetailBackground(), (-draww) / 2.0f, (drawh / 2.0f) - 40.0f, draww, (float) coverHeight, 0);
                    if (showManager.isShowSize()) {
                        // Both caption textures are built from the same title and kept until
                        // invalidateBitmap, so a title change is not shown until the cell is
                        // invalidated.
                        if (this.mTextureSize == null) {
                            this.mTextureSize = StringTexture.newInstance(showManager.getShowTitle(tmpItem), (float) fontSize, -1, draww, false);
                        }
                        this.mTextureSize.draw(canvas, (-draww) / 2.0f, (drawh / 2.0f) - ((float) fontSize));
                    } else {
                        if (this.mTextureName == null) {
                            this.mTextureName = StringTexture.newInstance(showManager.getShowTitle(tmpItem), (float) fontSize, -1, draww, false);
                        }
                        this.mTextureName.draw(canvas, (-draww) / 2.0f, (drawh / 2.0f) - ((float) fontSize));
                    }
                }
            } else {
                // A cell that is not ready gets the loading colour, then an overlay drawn without
                // a texture that still uses the item's rotation, path and media type.
                drawer.draw(canvas, this.waitLoadingTexture, draww, drawh, 0);
                drawer.draw(canvas, null, draww, drawh, tmpItem.getRotation(), tmpItem.getPath(), tmpItem.getMediaType(), false);
                if (this.state == 3) {
                    // Only a failed bitmap (state 3) makes render return true.
                    busyStart = true;
                }
            }
        } else {
            // Without a drawer nothing is drawn and false is returned.
            Log.e("ERROR", "the drawer is null !!!!!!!!!");
        }
        return busyStart;
    }
}
