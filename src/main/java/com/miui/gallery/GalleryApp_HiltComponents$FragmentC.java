/*
 * Declares the fragment-scoped Hilt component as an abstract class combining member injection for
 * AlbumPermissionFragment and StoryAlbumFragment with Hilt's fragment component contract and its
 * default view-model factory entry point.
 */
package com.miui.gallery;

import com.miui.gallery.biz.albumpermission.AlbumPermissionFragment_GeneratedInjector;
import com.miui.gallery.biz.story.StoryAlbumFragment_GeneratedInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

public abstract class GalleryApp_HiltComponents$FragmentC implements
    AlbumPermissionFragment_GeneratedInjector,
    StoryAlbumFragment_GeneratedInjector,
    FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    GeneratedComponent {
}
