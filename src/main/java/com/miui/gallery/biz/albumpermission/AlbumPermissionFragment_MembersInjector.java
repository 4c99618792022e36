/*
 * Writes the supplied view-model factory straight into the fragment's vmFactory field, which must
 * be reachable from this package.
 */
package com.miui.gallery.biz.albumpermission;

public final class AlbumPermissionFragment_MembersInjector {
  public static void injectVmFactory(AlbumPermissionFragment instance,
      AlbumPermissionViewModel.AssistedVMFactory vmFactory) {
    instance.vmFactory = vmFactory;
  }
}
