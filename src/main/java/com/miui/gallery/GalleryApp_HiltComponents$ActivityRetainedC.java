/*
 * Declares the activity-retained Hilt component as an abstract class joining Hilt's retained
 * component contract with the entry points that hand out activity component builders and expose
 * the retained lifecycle.
 */
package com.miui.gallery;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class GalleryApp_HiltComponents$ActivityRetainedC implements
    ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    GeneratedComponent {
}
