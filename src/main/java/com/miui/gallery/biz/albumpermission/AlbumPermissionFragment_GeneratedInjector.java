/*
 * Declares the injection entry point that fills an AlbumPermissionFragment's dependencies.
 */
package com.miui.gallery.biz.albumpermission;

public interface AlbumPermissionFragment_GeneratedInjector {
  void injectAlbumPermissionFragment(AlbumPermissionFragment albumPermissionFragment);
}
