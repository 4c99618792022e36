/*
 * Collects a batch of persist events and merges their action flags per item local id.
 */
package com.miui.gallery.bus.persist;

import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZippedModuleItemEvent {
    public Map<String,Integer> mItemLocalIdActionFlagMap;
    public List<IPersistEvent> mModulePersistEventList;

    public ZippedModuleItemEvent() {
        this.mModulePersistEventList = new ArrayList<>();
        this.mItemLocalIdActionFlagMap = new LinkedHashMap<>();
    }

    public void addEvent(IPersistEvent moduleEvent) {
        mModulePersistEventList.add(moduleEvent);
        List<String> moduleItemLocalIdList = moduleEvent.getModuleItemLocalIdList();
        // Events without a valid local id list are still kept in the event list but add no flags.
        if(BaseMiscUtil.isValid(moduleItemLocalIdList)){
            for (String moduleItemLocalId : moduleItemLocalIdList) {
                // Flags for a repeated id are OR-ed together, so id "7" seen with update (1) and
                // then delete (2) ends at 3. The LinkedHashMap keeps ids in first-seen order.
                Integer oldFlag = this.mItemLocalIdActionFlagMap.get(moduleItemLocalId);
                if(oldFlag == null){
                    this.mItemLocalIdActionFlagMap.put(moduleItemLocalId,moduleEvent.getModuleItemActionFlag());
                }else{
                    this.mItemLocalIdActionFlagMap.put(moduleItemLocalId,oldFlag | moduleEvent.getModuleItemActionFlag());
                }
            }
        }
    }

    /**
     * Returns the live map, so later addEvent calls show through to callers.
     */
    public Map<String,Integer> getItemLocalIdActionMap() {
        return mItemLocalIdActionFlagMap;
    }
}
