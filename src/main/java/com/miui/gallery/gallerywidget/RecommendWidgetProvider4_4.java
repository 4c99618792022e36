/*
 * Recommend widget provider that overrides only getWidgetType, reporting the 4x4 size to its base.
 */
package com.miui.gallery.gallerywidget;

import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;

public class RecommendWidgetProvider4_4 extends RecommendWidgetProviderBase{

  @Override
  public IWidgetProviderConfig.WidgetSize getWidgetType() {
    return IWidgetProviderConfig.WidgetSize.SIZE_4_4;
  }
}
