/*
 * Checks the burst pager in two stages: before a set is given it reports the shot count passed to
 * its constructor, and after setDataSet it counts the set's items instead. A choice mode started
 * on the adapter then gets repeated and out-of-range checks, and the listener records each
 * notification as position:id:checked so the exact sequence of notifications can be compared.
 */
package com.miui.gallery.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The burst page's pager: before its set loads it counts the caller's shots; in choice mode each shot checked or
 * unchecked is told to the page once, and a position outside the set is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstPhotoPageAdapterTest {

    /**
     * Builds a set of count items whose keys are 100 plus their position, so position 2 carries
     * key 102; bindItem does nothing because the test only reads keys.
     */
    private static BaseDataSet shots(int count) {
        return new BaseDataSet() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            protected BaseDataItem createItem(int position) {
                BaseDataItem item = new BaseDataItem();
                item.setKey(100 + position);
                return item;
            }

            @Override
            protected void bindItem(BaseDataItem item, int position) {
            }
        };
    }

    @Test
    public void choiceModeTellsEachCheckedShotOnce() {
        List<String> told = new ArrayList<>();
        // The 5 here is what getCount reports until a data set arrives.
        BurstPhotoPageAdapter adapter = new BurstPhotoPageAdapter(RuntimeEnvironment.getApplication(), 5, null, null,
                null, null);
        assertEquals(5, adapter.getCount());

        // Once a set is attached, its count of 3 replaces the constructor's 5.
        adapter.setDataSet(shots(3));
        assertEquals(3, adapter.getCount());
        PhotoPageAdapter.MultiChoiceModeListener listener = new PhotoPageAdapter.MultiChoiceModeListener() {
            @Override
            public void onAllItemsCheckedStateChanged(boolean checked) {
            }

            @Override
            public void onItemCheckedStateChanged(int position, long id, boolean checked) {
                told.add(position + ":" + id + ":" + checked);
            }
        };
        PhotoPageAdapter.ChoiceMode mode = adapter.startActionMode(listener);
        mode.setChecked(0, adapter.getDataItem(0).getKey(), true);
        // Checking the same shot again must not notify, so the expected list holds only one
        // 0:100:true.
        mode.setChecked(0, adapter.getDataItem(0).getKey(), true);
        mode.setChecked(2, adapter.getDataItem(2).getKey(), true);
        // Position 3 is past the last shot of a three-shot set, so nothing is added to told even
        // though 103 follows the key pattern.
        mode.setChecked(3, 103, true);
        // Unchecking position 0 leaves only position 2 checked, hence a single checked position at
        // the end.
        mode.setChecked(0, adapter.getDataItem(0).getKey(), false);

        assertEquals(Arrays.asList("0:100:true", "2:102:true", "0:100:false"), told);
        assertTrue(mode.isChecked(2));
        assertEquals(1, mode.getCheckedPositions().size());
    }
}
