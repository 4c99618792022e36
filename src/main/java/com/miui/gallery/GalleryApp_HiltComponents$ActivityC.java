/*
 * Declares the activity-scoped Hilt component as an abstract class that combines the
 * member-injector interfaces for AlbumPermissionActivity and StoryAlbumActivity with Hilt's
 * activity component contract and its entry points for default view-model factories and fragment
 * component builders.
 */
package com.miui.gallery;

import com.miui.gallery.activity.AlbumPermissionActivity_GeneratedInjector;
import com.miui.gallery.card.ui.detail.StoryAlbumActivity_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class GalleryApp_HiltComponents$ActivityC implements
    AlbumPermissionActivity_GeneratedInjector,
    StoryAlbumActivity_GeneratedInjector,
    ActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    GeneratedComponent {
}
