package com.miui.gallery.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A story card: a titled set of media that a scenario picked, kept in the Card table of the
 * gallery's entity database (rowId is the card's local id). The media are held by sha1: the
 * selected ones that the card shows and all that the scenario found; the covers are media items,
 * and the image that the quality assessment chose is kept as the card's IAA cover. A card that the
 * user or its expiry removed stays as a row marked locally deleted until the cloud knows.
 */
public class Card extends Entity {
    private static final String TAG = "Card";

    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String SCENARIO_ID = "scenarioId";
    public static final String RECORD_START_TIME = "recordStartTime";
    public static final String SERVER_ID = "serverId";
    public static final String CREATE_TIME = "createTime";
    public static final String UPDATE_TIME = "updateTime";
    public static final String LOCAL_DELETED = "localDeleted";
    public static final String SELECTED_MEDIA_SHA1S = "selectedMediaSha1s";
    public static final String ALL_MEDIA_SHA1S = "allMediaSha1s";
    public static final String COVER_MEDIA_FEATURE_ITEMS = "coverMediaFeatureItems";
    public static final String IMAGE_IAA_COVER = "imageIaaCover";

    /** The cards that the screens show: those not deleted here. */
    public static final String BASE_UI_CARD_SELECTION = LOCAL_DELETED + " = 0";

    /** The cards that the screens show (not deleted here) and that have cover images to show. */
    public static final String BASE_UI_IMAGE_CARD_SELECTION = LOCAL_DELETED + " = 0 AND "
            + COVER_MEDIA_FEATURE_ITEMS + " IS NOT NULL AND " + COVER_MEDIA_FEATURE_ITEMS + " != '[]'";

    private String mTitle;
    private String mDescription;
    private int mScenarioId;
    private long mRecordStartTime;
    private String mServerId;
    private long mCreateTime;
    private long mUpdateTime;
    private boolean mLocalDeleted;
    private boolean mIgnored;
    private List<String> mSelectedMediaSha1s;
    private List<String> mAllMediaSha1s;
    private List<MediaFeatureItem> mCoverMediaFeatureItems;
    private ImagePreferInfo mImageIaaCover;

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, TITLE, "TEXT");
        addColumn(columns, DESCRIPTION, "TEXT");
        addColumn(columns, SCENARIO_ID, "INTEGER");
        addColumn(columns, RECORD_START_TIME, "INTEGER");
        addColumn(columns, SERVER_ID, "TEXT");
        addColumn(columns, CREATE_TIME, "INTEGER");
        addColumn(columns, UPDATE_TIME, "INTEGER");
        addColumn(columns, LOCAL_DELETED, "INTEGER");
        addColumn(columns, SELECTED_MEDIA_SHA1S, "TEXT");
        addColumn(columns, ALL_MEDIA_SHA1S, "TEXT");
        addColumn(columns, COVER_MEDIA_FEATURE_ITEMS, "TEXT");
        addColumn(columns, IMAGE_IAA_COVER, "TEXT");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mTitle = getString(cursor, TITLE);
        mDescription = getString(cursor, DESCRIPTION);
        mScenarioId = getInt(cursor, SCENARIO_ID);
        mRecordStartTime = getLong(cursor, RECORD_START_TIME);
        mServerId = getString(cursor, SERVER_ID);
        mCreateTime = getLong(cursor, CREATE_TIME);
        mUpdateTime = getLong(cursor, UPDATE_TIME);
        mLocalDeleted = getInt(cursor, LOCAL_DELETED) == 1;
        mSelectedMediaSha1s = sha1List(getString(cursor, SELECTED_MEDIA_SHA1S));
        mAllMediaSha1s = sha1List(getString(cursor, ALL_MEDIA_SHA1S));
        String covers = getString(cursor, COVER_MEDIA_FEATURE_ITEMS);
        mCoverMediaFeatureItems = covers == null ? null : GsonUtils.getArray(covers, MediaFeatureItem.class);
        String iaaCover = getString(cursor, IMAGE_IAA_COVER);
        mImageIaaCover = iaaCover == null ? null : GsonUtils.safefromJson(iaaCover, ImagePreferInfo.class);
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put(TITLE, mTitle);
        values.put(DESCRIPTION, mDescription);
        values.put(SCENARIO_ID, mScenarioId);
        values.put(RECORD_START_TIME, mRecordStartTime);
        values.put(SERVER_ID, mServerId);
        values.put(CREATE_TIME, mCreateTime);
        values.put(UPDATE_TIME, mUpdateTime);
        values.put(LOCAL_DELETED, mLocalDeleted ? 1 : 0);
        values.put(SELECTED_MEDIA_SHA1S, mSelectedMediaSha1s == null ? null : GsonUtils.toJson(mSelectedMediaSha1s));
        values.put(ALL_MEDIA_SHA1S, mAllMediaSha1s == null ? null : GsonUtils.toJson(mAllMediaSha1s));
        values.put(COVER_MEDIA_FEATURE_ITEMS, mCoverMediaFeatureItems == null ? null : GsonUtils.toJson(mCoverMediaFeatureItems));
        values.put(IMAGE_IAA_COVER, mImageIaaCover == null ? null : GsonUtils.toJson(mImageIaaCover));
    }

    private static List<String> sha1List(String json) {
        return json == null ? null : GsonUtils.getArray(json, String.class);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getScenarioId() {
        return mScenarioId;
    }

    public void setScenarioId(int scenarioId) {
        mScenarioId = scenarioId;
    }

    public long getRecordStartTime() {
        return mRecordStartTime;
    }

    public void setRecordStartTime(long recordStartTime) {
        mRecordStartTime = recordStartTime;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    public boolean isLocalDeleted() {
        return mLocalDeleted;
    }

    public void setLocalDeleted(boolean localDeleted) {
        mLocalDeleted = localDeleted;
    }

    /**
     * Whether the card is set aside for this run (the search then offers it to no one); not a column of
     * the card's table, so a card read from the table is not ignored.
     */
    public boolean isIgnored() {
        return mIgnored;
    }

    public void setIgnored(boolean ignored) {
        mIgnored = ignored;
    }

    /**
     * The media that the card shows, by sha1; the list is the card's own, callers edit it in place
     * and hand it back through {@link #setSelectedMediaSha1s}.
     */
    public List<String> getSelectedMediaSha1s() {
        return mSelectedMediaSha1s;
    }

    /**
     * Replaces the shown media; the reason is logged with the change.
     */
    public void setSelectedMediaSha1s(List<String> selectedMediaSha1s, String reason) {
        DefaultLogger.d(TAG, "card %d selected media %d -> %d, reason %s", getRowId(),
                mSelectedMediaSha1s == null ? 0 : mSelectedMediaSha1s.size(),
                selectedMediaSha1s == null ? 0 : selectedMediaSha1s.size(), reason);
        mSelectedMediaSha1s = selectedMediaSha1s;
    }

    public List<String> getAllMediaSha1s() {
        return mAllMediaSha1s;
    }

    public void setAllMediaSha1s(List<String> allMediaSha1s) {
        mAllMediaSha1s = allMediaSha1s;
    }

    public List<MediaFeatureItem> getCoverMediaFeatureItems() {
        return mCoverMediaFeatureItems;
    }

    public void setCoverMediaFeatureItems(List<MediaFeatureItem> coverMediaFeatureItems) {
        mCoverMediaFeatureItems = coverMediaFeatureItems;
    }

    public ImagePreferInfo getImageIaaCover() {
        return mImageIaaCover;
    }

    public void setImageIaaCover(ImagePreferInfo imageIaaCover) {
        mImageIaaCover = imageIaaCover;
    }

    /**
     * A card with no media left to show.
     */
    public boolean isEmpty() {
        return mSelectedMediaSha1s == null || mSelectedMediaSha1s.isEmpty();
    }

    /**
     * Whether the card shows or covers a media item with this sha1.
     */
    boolean containsSha1(String sha1) {
        if (TextUtils.isEmpty(sha1)) {
            return false;
        }
        if (mSelectedMediaSha1s != null && mSelectedMediaSha1s.contains(sha1)) {
            return true;
        }
        if (mCoverMediaFeatureItems != null) {
            for (MediaFeatureItem item : mCoverMediaFeatureItems) {
                if (sha1.equals(item.getSha1())) {
                    return true;
                }
            }
        }
        return false;
    }
}
