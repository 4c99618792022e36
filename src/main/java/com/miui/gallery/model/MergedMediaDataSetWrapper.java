/*
 * Merges several cursor-backed data sets into one ordered view without duplicates. The constructor
 * merges their cursors with the given comparator into a list of (data set index, row) pairs. It
 * then drops each later pair whose lowercased item path was already seen. Every position-based
 * call looks up its pair, moves the owning set's cursor to that row and delegates to that set with
 * the inner row. A rename cache keyed by item key overrides title and path on items built
 * afterwards.
 */
package com.miui.gallery.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MergedMediaDataSetWrapper extends CursorDataSet {

    private static final String TAG = "MergedMediaDataSetWrapper";

    /**
     * Maps item key to (new title, new path); renameReplaceDirect writes it and createItem applies
     * it to every item it builds with that key.
     */
    public final Map<Long, Pair<String, String>> mRenameCache = new HashMap<>();

    /**
     * The first value of each pair in mPositions indexes this list, so its order must not change
     * after construction.
     */
    public final List<CursorDataSet> mDataSets;
    /**
     * Maps each merged position to (data set index, row in that set's cursor); its size is what
     * getCount() reports.
     */
    public List<Pair<Integer, Integer>> mPositions;

    public MergedMediaDataSetWrapper(List<CursorDataSet> dataSets, Pair<Integer, Integer> initPosition, Comparator<Cursor> comparator) {
        // No cursor is passed here; moveToPosition later points mCursor at the cursor of the set
        // that holds the current row.
        super(null, 0);
        //noinspection DataFlowIssue
        dataSets.removeIf(Objects::isNull);
        this.mDataSets = dataSets;
        mPositions = sort(dataSets, comparator);
        // Deduplication reads paths through getItemPath, which looks pairs up in mPositions, so
        // the sorted list must be assigned first.
        mPositions = deduplication(mPositions);
        if (initPosition != null && mPositions != null) {
            // indexOf gives -1 when the start pair is absent or was dropped as a duplicate.
            setInitPosition(mPositions.indexOf(initPosition));
            DefaultLogger.d(TAG, "mPositions size = " + mPositions.size());
        }
    }

    /**
     * Keeps the first pair for each lowercased path in merge order, and every pair whose key is
     * null stays. indexOf maps a pair back to its sorted index, which works because each (set,
     * row) pair is unique. For example, "/DCIM/A.jpg" followed by "/dcim/a.jpg" keeps only the
     * first.
     */
    public final List<Pair<Integer, Integer>> deduplication(List<Pair<Integer, Integer>> sortPairList) {
        return sortPairList.stream().filter(distinctByKey(pair -> getDistinctItemPath(getItemPath(sortPairList.indexOf(pair))))).collect(Collectors.toList());
    }

    /**
     * The predicate is stateful: putIfAbsent returns null only for the first occurrence of a key,
     * so later equal keys fail the test. Build a fresh predicate for each stream.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> {
            Object key = keyExtractor.apply(t);
            return key == null || map.putIfAbsent(key, Boolean.TRUE) == null;
        };
    }

    /**
     * Each pass takes the smallest current row across all cursors. For example, if the comparator
     * ranks row 0 of set 1 below row 0 of set 0, the first pair is (1, 0) and only set 1's cursor
     * advances. Each cursor is first moved to its first row, which changes the cursor positions of
     * the wrapped sets.
     */
    public final List<Pair<Integer, Integer>> sort(List<CursorDataSet> dataSets, Comparator<Cursor> comparator) {
        int size = dataSets.size();
        Cursor[] cursors = new Cursor[size];
        int length = 0;
        for (int i = 0; i < dataSets.size(); i++) {
            CursorDataSet dataSet = dataSets.get(i);
            cursors[i] = dataSet.mCursor;
            cursors[i].moveToFirst();
            length += cursors[i].getCount();
        }

        // init the result array list size
        List<Pair<Integer, Integer>> result = new ArrayList<Pair<Integer, Integer>>(length) {
            @Override
            public Pair<Integer, Integer> get(int index) {
                if (index < 0 || index >= getCount()) {
                    DefaultLogger.w(TAG, "access bounds error");
                    DefaultLogger.verbosePrintStackMsg(TAG);
                    return null;
                }
                return super.get(index);
            }
        };

        // The loop runs until every cursor is past its last row and adds one pair per pass.
        while (check(cursors)) {
            Cursor theLittlet = cursors[0];
            int dataSetIndex = 0;
            for (int i = 1; i < size; i++) {
                // Only a strictly greater result switches the choice, so on ties the set with the
                // lower index wins.
                if (comparator.compare(theLittlet, cursors[i]) > 0) {
                    theLittlet = cursors[i];
                    dataSetIndex = i;
                }
            }
            result.add(new Pair<>(dataSetIndex, theLittlet.getPosition()));
            theLittlet.moveToNext();
        }
        return result;
    }

    /**
     * True while any cursor still has a row left.
     */
    public final boolean check(Cursor[] cursors) {
        for (Cursor cursor : cursors) {
            if (!cursor.isAfterLast()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercasing makes paths that differ only in case count as duplicates; empty paths are
     * returned unchanged.
     */
    public final String getDistinctItemPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return path;
        } else {
            return path.toLowerCase();
        }
    }

    @Override
    public boolean foldBurst() {
        return true;
    }

    @Override
    public int getCount() {
        return mPositions.size();
    }

    @Override
    public void onRelease() {
        // Releases every wrapped set.
        for (CursorDataSet dataSet : mDataSets) {
            dataSet.onRelease();
        }
    }

    @Override
    public BaseDataItem createItem(int position) {
        if (!moveToPosition(position)) {
            return null;
        }
        Pair<Integer, Integer> spec = mPositions.get(position);
        if (spec == null) {
            return null;
        }
        CursorDataSet dataSet = mDataSets.get(spec.first);
        BaseDataItem displayItem = dataSet.createItem(spec.second);
        if (displayItem != null && mRenameCache.containsKey(displayItem.getKey())) {
            Pair<String, String> pair = mRenameCache.get(displayItem.getKey());
            //noinspection DataFlowIssue
            displayItem.setTitle(pair.first);
            displayItem.setFilePath(pair.second);
        }
        return displayItem;
    }

    @Override
    public boolean isValidate() {
        for (CursorDataSet dataSet : mDataSets) {
            // The merged view is usable only while every wrapped cursor is open.
            if (dataSet.mCursor == null || dataSet.mCursor.isClosed()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int burstKeyIndex() {
        // The first set's setting stands for the whole view; with no data sets, get(0) throws.
        return mDataSets.get(0).burstKeyIndex();
    }

    @Override
    public boolean isValidate(int position) {
        for (CursorDataSet dataSet : mDataSets) {
            Cursor cursor = dataSet.mCursor;
            if (cursor == null || cursor.isClosed()) {
                return false;
            }
        }
        return position >= 0 && position < getCount();
    }

    @Override
    public boolean deletingIncludeCloud() {
        // As with burstKeyIndex, the first set decides for every position.
        return mDataSets.get(0).deletingIncludeCloud();
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position <= -1 || position >= mPositions.size()) {
            return false;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return false;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        if (dataSet.moveToPosition(pair.second)) {
            mCursor = dataSet.mCursor;
            return true;
        }
        return false;
    }

    @Override
    public void bindItem(BaseDataItem item, int position) {
        if (!moveToPosition(position)) {
            return;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        dataSet.bindItem(item, pair.second);
    }

    @Override
    public long getItemKey(int position) {
        if (!moveToPosition(position)) {
            return -1;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return -1;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        return dataSet.getItemKey(pair.second);
    }

    @Override
    public String getItemPath(int position) {
        if (!moveToPosition(position)) {
            return null;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return null;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        return dataSet.getItemPath(pair.second);
    }

    @Override
    public int doDelete(int position, BaseDataItem item, boolean includeCloud) {
        moveToPosition(position);
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return 0;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        return dataSet.doDelete(pair.second, item, includeCloud);
    }

    @Override
    public boolean addToAlbum(FragmentActivity activity, int position, boolean moreStart, boolean moreAlbum, MediaAndAlbumOperations.OnAddAlbumListener listener) {
        if (!moveToPosition(position)) {
            return false;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return false;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        return dataSet.addToAlbum(activity, pair.second, moreStart, moreAlbum, listener);
    }

    @Override
    public boolean addToFavorites(FragmentActivity activity, int position, MediaAndAlbumOperations.OnCompleteListener listener) {
        if (!moveToPosition(position)) {
            return false;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return false;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        return dataSet.addToFavorites(activity, pair.second, listener);
    }

    @Override
    public boolean removeFromFavorites(FragmentActivity activity, int position, MediaAndAlbumOperations.OnCompleteListener listener) {
        if (!moveToPosition(position)) {
            return false;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return false;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        return dataSet.removeFromFavorites(activity, pair.second, listener);
    }

    @Override
    public boolean renameReplaceDirect(int position, String oldTitle, String newTitle, String newPath){
        BaseDataItem displayItem = getItem(null, position);
        if (displayItem != null && !TextUtils.isEmpty(displayItem.getTitle()) && displayItem.getTitle().equals(oldTitle)) {
            displayItem.setTitle(newTitle);
            displayItem.setFilePath(newPath);
            boolean result = renameRealDataItem(position, oldTitle, newTitle, newPath);
            mRenameCache.put(displayItem.getKey(), new Pair<>(newTitle, newPath));
            DefaultLogger.i(TAG, "renameReplaceDirect key = %s, displayItem success, realItem result[%s]", displayItem.getKey(), result);
        } else {
            DefaultLogger.w(TAG, "renameReplaceDirect failed, position[%s]", position);
        }
        return true;
    }

    /**
     * Applies the same title check to the item held by the owning data set and reports whether
     * that item was changed.
     */
    public final boolean renameRealDataItem(int position, String oldTitle, String newTitle, String newPath) {
        if (!moveToPosition(position)) {
            return false;
        }
        Pair<Integer, Integer> pair = mPositions.get(position);
        if (pair == null) {
            return false;
        }
        CursorDataSet dataSet = mDataSets.get(pair.first);
        BaseDataItem item = dataSet.getItem(null, pair.second);
        boolean result = false;
        if (item != null && !TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(oldTitle)) {
            item.setTitle(newTitle);
            item.setFilePath(newPath);
            DefaultLogger.d(TAG, "renameReplaceDirect dataSet[%s] success, key = %s", dataSet.getClass().getSimpleName(), item.getKey());
            result = true;
        }
        return result;
    }

}
