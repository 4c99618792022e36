/*
 * Builds the cloud album list as a media set whose children are the individual album media sets.
 * When the change notifier reports dirty, reload calls loadSubMediaSets, which collects bucket
 * entries (the two default groups, then owner and shared albums sorted together), fills in each
 * entry's latest modification date, and turns each entry into a child media set through the data
 * manager. While children are being created, the entries are parked in a temporary cache so
 * findOwnerBucketEntry and findSharerBucketEntry can resolve them; the cache is cleared before the
 * children reload. Both reload paths take the global media-object lock before this object's lock.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.ChangeNotifier;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.provider.GalleryCloudProvider;
import com.miui.gallery.util.PerfLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class CloudMediaSetSet extends MediaSet {
    /**
     * Selection for owner albums: serverType 0 together with localFlag 8 or 10, or localFlag 0
     * with serverStatus "custom".
     */
    public static final String IS_VALID_GROUP;
    /**
     * Ids 1 and 2 are the only default groups; isDefaultGroupId and the cloud-id conversions check
     * against this list.
     */
    private static final ArrayList<Long> sDefaultGroupIds = new ArrayList();
    /**
     * Selection for shared albums whose albumStatus is "normal" or "invited".
     */
    private static final String IS_SHARER_ALBUM_TO_SHOW;
    /**
     * loadDateModifiedForEntries reads these columns by position: 0 is the max dateModified, 1 is
     * groupId and 2 is localGroupId.
     */
    private final String[] PROJECT_MAX_DATE_MODIFIED = {"Max(" + "dateModified" + ")", "groupId", "localGroupId"};
    /**
     * Children in the order produced by loadSubMediaSets; each rebuild swaps in a new list rather
     * than editing this one.
     */
    private ArrayList<MediaSet> mMediaSets = new ArrayList();
    private final String mName;
    private final ChangeNotifier mNotifier;
    private ArrayList<CloudSharerMediaSet> mSharerMediaSets = new ArrayList();
    /**
     * Holds bucket entries only while loadSubMediaSets runs; otherwise it is empty and lookups
     * return null.
     */
    private final TempBucketEntriesCache mTempBucketEntryCache = new TempBucketEntriesCache();
    private final PerfLog.ILogEntry mPerfLogEntry;

    /**
     * Short-lived list of bucket entries with synchronized access, so a lookup sees either the
     * whole published list or null.
     */
    protected class TempBucketEntriesCache {
        private ArrayList<CloudBucketEntry> mBucketEntries;

        public TempBucketEntriesCache() {
        }

        protected synchronized void setBucketEntries(ArrayList<CloudBucketEntry> bucketEntries) {
            this.mBucketEntries = bucketEntries;
        }

        /**
         * Scans linearly and returns the first entry that has this id and is an owner entry. The
         * type check keeps an owner and a sharer entry with the same id apart. Returns null when
         * nothing matches or no list is set.
         */
        protected final synchronized CloudOwnerBucketEntry findOwnerBucketEntry(long bucketId) {
            CloudOwnerBucketEntry cloudOwnerBucketEntry = null;
            if (this.mBucketEntries != null) {
                Iterator it = this.mBucketEntries.iterator();
                while (it.hasNext()) {
                    CloudBucketEntry entry = (CloudBucketEntry) it.next();
                    if (entry.id == bucketId && (entry instanceof CloudOwnerBucketEntry)) {
                        cloudOwnerBucketEntry = (CloudOwnerBucketEntry) entry;
                        break;
                    }
                }
            }
            return cloudOwnerBucketEntry;
        }

        protected final synchronized CloudSharerBucketEntry findSharerBucketEntry(long bucketId) {
            CloudSharerBucketEntry cloudSharerBucketEntry = null;
            if (this.mBucketEntries != null) {
                Iterator it = this.mBucketEntries.iterator();
                while (it.hasNext()) {
                    CloudBucketEntry entry = (CloudBucketEntry) it.next();
                    if (entry.id == bucketId && (entry instanceof CloudSharerBucketEntry)) {
                        cloudSharerBucketEntry = (CloudSharerBucketEntry) entry;
                        break;
                    }
                }
            }
            return cloudSharerBucketEntry;
        }
    }

    static {
        sDefaultGroupIds.add(Long.valueOf(1));
        sDefaultGroupIds.add(Long.valueOf(2));
        IS_VALID_GROUP = String.format(Locale.US, "(%s = %d AND (%s = %d OR %s = %d OR (%s = %d AND %s = \"%s\")))", new Object[]{"serverType", Integer.valueOf(0), "localFlag", Integer.valueOf(8), "localFlag", Integer.valueOf(10), "localFlag", Integer.valueOf(0), "serverStatus", "custom"});
        IS_SHARER_ALBUM_TO_SHOW = String.format(Locale.US, "(%s = \"%s\" OR %s = \"%s\")", new Object[]{"albumStatus", "normal", "albumStatus", "invited"});
    }

    /**
     * Private so that every instance goes through newInstance, which runs postConstruct after the
     * object is fully built.
     */
    private CloudMediaSetSet(Path path) {
        super(path, MediaSet.nextVersionNumber());
        this.mPerfLogEntry = PerfLog.createLogEntry(getClass().getSimpleName(), path.toString());
        // Watches the cloud provider's base URI; its dirty flag decides whether reload rebuilds
        // the children.
        this.mNotifier = new ChangeNotifier(this, GalleryCloudProvider.BASE_URI, GalleryAppImpl.sGetGalleryContext());
        this.mName = GalleryAppImpl.sGetAndroidContext().getResources().getString(2131362346);
    }

    public static final boolean isDefaultGroupId(long id) {
        return sDefaultGroupIds.contains(id);
    }

    public static CloudMediaSetSet newInstance(Path path) {
        CloudMediaSetSet set = new CloudMediaSetSet(path);
        set.postConstruct();
        return set;
    }

    public MediaSet getSubMediaSet(int index) {
        return (MediaSet) this.mMediaSets.get(index);
    }

    public int getSubMediaSetCount() {
        return this.mMediaSets.size();
    }

    public String getDisplayName() {
        return this.mName;
    }

    /**
     * The limit-1 query only checks whether the default group has at least one shown item. If it
     * does, an owner entry is added using the negated cloud id and the default title (group 2
     * gives cloud id -2); otherwise nothing is added.
     */
    private void loadDefaultGroup(ArrayList<CloudBucketEntry> result, long groupId) {
        Uri uri = GalleryCloudUtils.CLOUD_URI.buildUpon().appendQueryParameter("limit", "1").build();
        long cloudId = getDefaultGroupSpecialCloudId(groupId);
        String[] selectionArgs = CloudMediaSet.sGetWhereArgsToShow(cloudId, groupId, 0);
        String[] projection = new String[]{"groupId"};
        Cursor cursor = null;
        try {
            cursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(uri, projection, CloudMediaSet.sGetWhereClauseToShow(), selectionArgs, null);
            // A null cursor and an empty result are handled the same way: the group is skipped.
            if (cursor == null || !cursor.moveToNext()) {
                Log.d("CloudMediaSetSet", "local group does not contain items: " + groupId);
                if (cursor != null) {
                    cursor.close();
                    return;
                }
                return;
            }
            result.add(CloudOwnerBucketEntry.create(cloudId, groupId, 0, CloudUtils.getDefaultCloudGroupTitle(groupId)));
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            throw t;
        }
    }

    /**
     * Returns both cursors or null. If one query fails, the other cursor is closed here so it is
     * not leaked. Returned cursors are closed by getEntriesByCursor.
     */
    private Cursor[] loadBucketCursors() {
        Cursor ownerCursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(GalleryCloudUtils.CLOUD_URI, CloudSingleMediaSet.PROJECTION_BUCKET, IS_VALID_GROUP, null, null);
        Cursor sharerCursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(GalleryCloudUtils.SHARE_ALBUM_URI, CloudSingleMediaSet.PROJECTION_BUCKET, IS_SHARER_ALBUM_TO_SHOW, null, null);
        if (ownerCursor == null || sharerCursor == null) {
            if (ownerCursor != null) {
                ownerCursor.close();
            }
            if (sharerCursor != null) {
                sharerCursor.close();
            }
            return null;
        }
        return new Cursor[]{ownerCursor, sharerCursor};
    }

    /**
     * Tells cursors apart by whether they have an albumStatus column, not by which query produced
     * them.
     */
    private boolean isOwnerBucketEntryCursor(Cursor query) {
        return -1 == query.getColumnIndex("albumStatus");
    }

    /**
     * The default groups come first, 1 then 2, and are not sorted. Owner and shared entries are
     * then merged and sorted by CloudBucketEntry's natural order. If the bucket cursors fail, only
     * the default groups are returned.
     */
    private ArrayList<CloudBucketEntry> loadBucketEntries() {
        this.mPerfLogEntry.event("verbose", "loadBucketEntries start");
        ArrayList<CloudBucketEntry> result = new ArrayList();
        loadDefaultGroup(result, 1);
        loadDefaultGroup(result, 2);
        this.mPerfLogEntry.event("verbose", "loadBucketEntries query start");
        Cursor[] cursors = loadBucketCursors();
        if (cursors == null) {
            Log.d("CloudMediaSetSet", "fail to load bucket cursor");
        } else {
            ArrayList<CloudBucketEntry> ownerEntries = new ArrayList();
            ArrayList<CloudBucketEntry> sharerEntries = new ArrayList();
            ownerEntries.addAll(getEntriesByCursor(cursors[0]));
            sharerEntries.addAll(getEntriesByCursor(cursors[1]));
            // Dates are filled in before the sort below, so any ordering that uses them sees the
            // final values. Owner dates come from the cloud URI and shared dates from the
            // shared-image URI.
            loadDateModifiedForEntries(ownerEntries, GalleryCloudUtils.CLOUD_URI);
            loadDateModifiedForEntries(sharerEntries, GalleryCloudUtils.SHARE_IMAGE_URI);
            ArrayList sortEnties = Lists.newArrayList();
            sortEnties.addAll(ownerEntries);
            sortEnties.addAll(sharerEntries);
            Collections.sort(sortEnties);
            result.addAll(sortEnties);
            this.mPerfLogEntry.event("verbose", "loadBucketEntries end");
        }
        return result;
    }

    /**
     * Reads every row and closes the cursor on every path. On an Exception the trace is printed
     * and the rows read so far are returned; any other Throwable is rethrown after closing.
     */
    private ArrayList<CloudBucketEntry> getEntriesByCursor(Cursor cursor) {
        ArrayList<CloudBucketEntry> entries = Lists.newArrayList();
        try {
            while (cursor.moveToNext()) {
                entries.add(CloudSingleMediaSet.createBucketEntry(isOwnerBucketEntryCursor(cursor), cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            throw t;
        }
        return entries;
    }

    /**
     * Builds comma-separated id lists and maps keyed by the ids as strings, then runs one grouped
     * query for the newest dateModified per group. For example, an entry with id 5 and serverId
     * 100 gives "groupId IN (100) OR localGroupId IN (5)". A null or empty list does nothing.
     */
    private void loadDateModifiedForEntries(ArrayList<CloudBucketEntry> entries, Uri path) {
        if (entries != null && !entries.isEmpty()) {
            HashMap<String, CloudBucketEntry> localIdMap = new HashMap();
            HashMap<String, CloudBucketEntry> cloudIdMap = new HashMap();
            StringBuilder localGroupIds = new StringBuilder();
            StringBuilder groupIds = new StringBuilder();
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                CloudBucketEntry entry = (CloudBucketEntry) it.next();
                if (localGroupIds.length() > 0) {
                    localGroupIds.append(",");
                }
                localGroupIds.append(entry.id);
                localIdMap.put(String.valueOf(entry.id), entry);
                if (groupIds.length() > 0) {
                    groupIds.append(",");
                }
                groupIds.append(entry.serverId);
                cloudIdMap.put(String.valueOf(entry.serverId), entry);
            }
            Cursor cursor = null;
            try {
                cursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(CloudUtils.getGroupByUri(path, "groupId, localGroupId"), this.PROJECT_MAX_DATE_MODIFIED, "groupId IN (" + groupIds.toString() + ") OR " + "localGroupId" + " IN (" + localGroupIds.toString() + ") ", null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long dateModified = cursor.getLong(0);
                        String groupId = cursor.getString(1);
                        String localGroupId = cursor.getString(2);
                        // A row with a non-empty groupId is matched by server id only; the local
                        // id is used only when groupId is empty.
                        if (!TextUtils.isEmpty(groupId)) {
                            CloudBucketEntry entry = (CloudBucketEntry) cloudIdMap.get(groupId);
                            // An entry's date only ever moves forward: it keeps the larger of its
                            // current value and the queried one.
                            if (entry != null && entry.dateModified < dateModified) {
                                entry.dateModified = dateModified;
                            }
                        } else if (!TextUtils.isEmpty(localGroupId)) {
                            CloudBucketEntry entry = (CloudBucketEntry) localIdMap.get(localGroupId);
                            if (entry != null && entry.dateModified < dateModified) {
                                entry.dateModified = dateModified;
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable t) {
                if (cursor != null) {
                    cursor.close();
                }
                throw t;
            }
        }
    }

    // Default groups are represented by the negated server id.
    public static long getDefaultGroupSpecialCloudId(long groupId) {
        // Example: group 1 gives -1. Any id that is not a default group fails the assertion, and 0
        // is returned if the assertion does not throw.
        long cloudId = 0;
        if (isDefaultGroupId(groupId)) {
            cloudId = -1 * groupId;
        } else {
            Utils.assertTrue(false, "error defaultGroupServerId: " + groupId);
        }
        return cloudId;
    }

    /**
     * Reverses the mapping above: -2 gives 2, and any other value gives 0.
     */
    public static long getDefaultGroupServerId(long cloudId) {
        if (isDefaultGroupId(-1 * cloudId)) {
            return -1 * cloudId;
        }
        return 0;
    }

    /**
     * Looks up the child at the entry's base path plus its path segment through the data manager.
     * If the child is a CloudSingleMediaSet, the entry becomes its new bucket source. The result
     * can be null.
     */
    private static MediaSet createCloudMediaSet(CloudBucketEntry bucketEntry) {
        MediaSet set = GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaSet(Path.fromString(bucketEntry.getMediaSetBasePath()).getChild(bucketEntry.getPathSegment()));
        if (set != null && (set instanceof CloudSingleMediaSet)) {
            ((CloudSingleMediaSet) set).updateBucketSource(bucketEntry);
        }
        return set;
    }

    /**
     * Gives a non-null result only while loadSubMediaSets is between setting and clearing the
     * temporary cache.
     */
    public final CloudOwnerBucketEntry findOwnerBucketEntry(long id) {
        return this.mTempBucketEntryCache.findOwnerBucketEntry(id);
    }

    public final CloudSharerBucketEntry findSharerBucketEntry(long id) {
        return this.mTempBucketEntryCache.findSharerBucketEntry(id);
    }

    /**
     * Synchronized on this object, so two rebuilds cannot share the temporary cache. Children
     * whose media set is null are logged and left out.
     */
    private synchronized ArrayList<MediaSet> loadSubMediaSets() {
        this.mPerfLogEntry.event("verbose", "loadSubMediaSets() start");
        ArrayList<CloudBucketEntry> buckeyEntries = loadBucketEntries();
        // The entries are published before children are created, so lookups made during creation
        // can resolve them.
        this.mTempBucketEntryCache.setBucketEntries(buckeyEntries);
        ArrayList<MediaSet> mediaSets = new ArrayList();
        Iterator it = buckeyEntries.iterator();
        while (it.hasNext()) {
            CloudBucketEntry entry = (CloudBucketEntry) it.next();
            MediaSet set = createCloudMediaSet(entry);
            if (set != null) {
                mediaSets.add(set);
            } else {
                Log.e("CloudMediaSetSet", "return null mediaSet for entry: " + entry.title);
            }
        }
        // Cleared before the children reload, so lookups made during a child's reload return null.
        this.mTempBucketEntryCache.setBucketEntries(null);
        this.mPerfLogEntry.event("verbose", "loadSubMediaSets() reload each mediaSet");
        // Children are reloaded only after the whole list has been built.
        int n = mediaSets.size();
        for (int i = 0; i < n; i++) {
            ((MediaSet) mediaSets.get(i)).reload();
        }
        this.mPerfLogEntry.event("verbose", "loadSubMediaSets() end");
        return mediaSets;
    }

    /**
     * Filters the current mMediaSets, so it must run after that field is assigned.
     */
    protected ArrayList<CloudSharerMediaSet> loadSharerMediaSets() {
        ArrayList<CloudSharerMediaSet> result = new ArrayList();
        for (int index = 0; index < this.mMediaSets.size(); index++) {
            MediaSet mediaSet = (MediaSet) this.mMediaSets.get(index);
            if (mediaSet instanceof CloudSharerMediaSet) {
                result.add((CloudSharerMediaSet) mediaSet);
            }
        }
        return result;
    }

    /**
     * Rebuilds only when the notifier is dirty, and then takes a new data version first. Returns
     * the current version either way, so callers can compare it to detect a change.
     */
    public long reload() {
        long dataVersion;
        synchronized (DataManager.CreateLock.getMediaObjectLock()) {
            synchronized (this) {
                if (this.mNotifier.isDirty()) {
                    this.mDataVersion = MediaSet.nextVersionNumber();
                    this.mMediaSets = loadSubMediaSets();
                    // Depends on mMediaSets having just been replaced on the line above.
                    this.mSharerMediaSets = loadSharerMediaSets();
                }
                dataVersion = this.mDataVersion;
            }
        }
        return dataVersion;
    }

    public long forceReload() {
        long reload;
        synchronized (DataManager.CreateLock.getMediaObjectLock()) {
            synchronized (this) {
                // Marks the notifier dirty so the nested reload always rebuilds. Both locks are
                // reentrant, so the nested call does not block.
                this.mNotifier.fakeChange();
                reload = reload();
            }
        }
        return reload;
    }

    /**
     * Returns the live field. Because a reload swaps in a new list, a reference taken earlier
     * keeps the old children.
     */
    public ArrayList<MediaSet> getAllAlbums() {
        return this.mMediaSets;
    }

    public ArrayList<CloudSharerMediaSet> getSharerAlbums() {
        return this.mSharerMediaSets;
    }

    public void notifyContentChanged() {
        super.notifyContentChanged();
    }
}
