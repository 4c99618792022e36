/*
 * Declares the single method that injects dependencies into a given StoryAlbumActivity instance.
 */
package com.miui.gallery.card.ui.detail;

public interface StoryAlbumActivity_GeneratedInjector {
  void injectStoryAlbumActivity(StoryAlbumActivity storyAlbumActivity);
}
