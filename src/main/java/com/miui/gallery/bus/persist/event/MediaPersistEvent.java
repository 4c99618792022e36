/*
 * A Media-module event keyed by numeric row ids, which are converted to strings to fit the shared
 * id list, with an optional set of updated columns.
 */
package com.miui.gallery.bus.persist.event;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MediaPersistEvent extends BasePersistEvent {
    public Set<String> mUpdatedColumnSet;

    public MediaPersistEvent(List<Long> itemIds) {
        mModule = IGalleryEventContract.Module.Media;
        mItemIds = itemIds.stream().map(String::valueOf).collect(Collectors.toList());
    }

    public void addUpdatedColumns(List<String> updateColumns) {
        if(!BaseMiscUtil.isValid(updateColumns)){
            return;
        }
        // The column set is created on first use and stays null until some columns are added;
        // duplicates across calls collapse.
        if(mUpdatedColumnSet == null){
            mUpdatedColumnSet = new HashSet<>();
        }
        mUpdatedColumnSet.addAll(updateColumns);
    }
}
