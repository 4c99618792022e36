/*
 * Declares one hook that fills the gaps between groups in a grouped data result.
 */
package com.miui.gallery.ui.album.main.utils.splitgroup;

import com.miui.gallery.ui.album.common.GroupDatasResult;
import com.miui.gallery.ui.album.common.base.BaseViewBean;

public interface IGroupSettingInfo {
    <T extends BaseViewBean>  void fillGroupGap(GroupDatasResult<T> ressult);
}
