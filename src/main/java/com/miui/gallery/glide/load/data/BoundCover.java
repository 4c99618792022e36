/*
 * Wraps a cover byte array; obtain and getData neither copy nor check it, so a null array passes
 * through.
 */
package com.miui.gallery.glide.load.data;

public class BoundCover {
  public final byte[] cover;

  public BoundCover(byte[] cover) {
    this.cover = cover;
  }

  public byte[] getData() {
    return cover;
  }

  public static BoundCover obtain(byte[] cover) {
    return new BoundCover(cover);
  }
}
