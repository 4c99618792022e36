/*
 * Declares the injection entry point that fills a StoryAlbumFragment's dependencies.
 */
package com.miui.gallery.biz.story;

public interface StoryAlbumFragment_GeneratedInjector {
  void injectStoryAlbumFragment(StoryAlbumFragment storyAlbumFragment);
}
