/*
 * Assigns the given assisted view-model factory directly to the fragment's vmFactory field.
 */
package com.miui.gallery.biz.story;

public final class StoryAlbumFragment_MembersInjector {
  public static void injectVmFactory(StoryAlbumFragment instance,
      StoryAlbumViewModel.AssistedVMFactory2 vmFactory) {
    instance.vmFactory = vmFactory;
  }
}
