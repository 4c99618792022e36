package com.miui.gallery.ui.photoPage.bars.data;

import com.miui.gallery.picker.helper.BasePickItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The photo page's data for its bars. This is the smallest version that the picking photo page needs: the
 * data that the page's view model keeps across a recreation ({@link ViewModelData}).
 */
public class DataProvider {

    /**
     * What the photo page keeps in its view model: the picked items with the slot that each fills (-1 when
     * the picker has no slots), in the order they were picked, and the time limit of each slot.
     */
    public static class ViewModelData {
        private LinkedHashMap<BasePickItem, Integer> mSelectedMap = new LinkedHashMap<>();
        private ArrayList<Integer> mTimeLimitList = new ArrayList<>();

        /** Keeps a copy, so that later changes of the caller's map do not reach it. */
        public void setSelectedMap(Map<BasePickItem, Integer> selectedMap) {
            mSelectedMap = new LinkedHashMap<>(selectedMap);
        }

        public LinkedHashMap<BasePickItem, Integer> getmSelectedMap() {
            return mSelectedMap;
        }

        public ArrayList<Integer> getTimeLimitList() {
            return mTimeLimitList;
        }

        public void setTimeLimitList(ArrayList<Integer> timeLimitList) {
            mTimeLimitList = timeLimitList;
        }
    }
}
