/*
 * Decides, from a package name and an app version, whether an AbsListView prefetch optimization
 * applies. When the compile-time switch is on, construction loads package entries from three
 * sources in turn: a resource string array, a JSON system setting, then a system property. These
 * are merged into one set keyed by package name, where a later entry for the same package replaces
 * an earlier one. Each query then scans that set for an entry matching both the name and the
 * version. The version string "all" in an entry matches any version.
 */
package android.widget;

import android.content.Context;
import android.miui.R;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsListViewOptimizationHelper {

    private static final String TAG = "AbsListViewOptimizationHelper";
    /**
     * Compile-time switch: while it is false, construction loads no data and
     * checkOptimizationShouldBeEnable returns false for every package.
     */
    private static final boolean ENABLE_ABSLISTVIEW_PREFETCH = false;
    private static final boolean DEBUG = false;

    /**
     * Merged entries from all sources, one per package name, because equality is by name and
     * CoverHashSet replaces equal elements.
     */
    private final CoverHashSet<PackageInfo> mAllPackageInfo = new CoverHashSet<PackageInfo>();

    public AbsListViewOptimizationHelper(Context context) {
        initIfNeed(context);
    }

    private void initIfNeed(Context context) {
        if (!ENABLE_ABSLISTVIEW_PREFETCH) {
            return;
        }
        tryLoadPkgInfoFromDataSource(context);
    }

    private void tryLoadPkgInfoFromDataSource(Context context) {
        // Order matters: for a shared package the property beats the setting, which beats the
        // resource. For example, resource "com.a" with [all] followed by property "com.a#1.0"
        // leaves only version 1.0 enabled.
        List<DataSource> dataSources = Arrays.asList(
                new XMLDataSource(),
                new CloudControlDataSource(),
                new PropDebugDataSource()
        );
        dataSources.forEach(dataSource -> {
            mAllPackageInfo.addAll(dataSource.loadData(context));
        });
        printLogIfDebug();
    }

    private void printLogIfDebug() {
        if (!DEBUG) {
            return;
        }
        // Only reports whether any entry was loaded, and does nothing while DEBUG is false.
        if (mAllPackageInfo.isEmpty()) {
            Log.i(TAG, "Feature backOff!");
        } else {
            Log.i(TAG, "Feature start!");
        }
    }

    public boolean checkOptimizationShouldBeEnable(String pkgName, String version) {
        if (!ENABLE_ABSLISTVIEW_PREFETCH) {
            return false;
        }
        // Linear scan that is true when some entry has exactly this package name and lists either
        // this version or "all".
        return mAllPackageInfo.stream().anyMatch(info -> info.check(pkgName, version));
    }

    private class XMLDataSource extends DataSource {

        @Override
        protected CoverHashSet<PackageInfo> loadDataInner(Context context) {
            CoverHashSet<PackageInfo> result = new CoverHashSet<>();

            // Every package in the resource array is enabled for all versions.
            String[] pkgList = context.getResources().getStringArray(
                    R.array.abslistview_prefetch_enable_list);
            for (String pkgName : pkgList) {
                PackageInfo pkgInfo = new PackageInfo(
                        pkgName, Arrays.asList(PackageInfo.ALL_VERSIONS_ENABLE)
                );
                result.add(pkgInfo);
            }

            return result;
        }
    }

    private class PropDebugDataSource extends DataSource {
        private static final String PROP_NAME_VERSION_SEPARATOR = "#";
        /**
         * Backslash-escaped because split takes a regular expression, in which a bare | means
         * alternation.
         */
        private static final String PROP_PACKAGE_SEPARATOR = "\\|";
        private static final String PROP_VERSIONS_SEPARATOR = ",";
        /**
         * Expected form "pkgA#v1,v2|pkgB#all". It is read once when the class is initialized and
         * is empty when the property is unset.
         */
        private static final String DEBUG_PACKAGES = SystemProperties.get(
                "persist.sys.abslistview_prefetch_packages", ""
        );

        @Override
        protected CoverHashSet<PackageInfo> loadDataInner(Context context) {
            CoverHashSet<PackageInfo> result = new CoverHashSet<>();

            String[] pkgList = DEBUG_PACKAGES.split(PROP_PACKAGE_SEPARATOR);

            for (int i = 0; i < pkgList.length; i++) {
                // An entry must split into exactly two parts. "com.a#1.0,2.0" gives com.a with
                // [1.0, 2.0]. "com.a", "com.a#" (split drops the trailing empty part) and entries
                // with a second "#" are skipped, as is the single empty entry an unset property
                // yields.
                String[] pkgNameAndVersions = pkgList[i].split(PROP_NAME_VERSION_SEPARATOR);
                if (pkgNameAndVersions == null || pkgNameAndVersions.length != 2) {
                    continue;
                }
                String pkgName = pkgNameAndVersions[0].trim();
                String versions = pkgNameAndVersions[1].trim();

                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(versions)) {
                    continue;
                }
                // Single versions are not trimmed, so in "1.0, 2.0" the second version keeps its
                // leading space and matches only a query with that space.
                String[] versionsArr = versions.split(PROP_VERSIONS_SEPARATOR);
                if (versionsArr == null || versionsArr.length == 0) {
                    continue;
                }
                PackageInfo packageInfo = new PackageInfo(
                        pkgName,
                        Arrays.asList(versionsArr)
                );

                result.add(packageInfo);
            }

            return result;
        }
    }

    private class CloudControlDataSource extends DataSource {
        private static final String CLOUD_PACKAGE_TAG = "package";
        private static final String CLOUD_VERSION_TAG = "version";

        @Override
        protected CoverHashSet<PackageInfo> loadDataInner(Context context) {
            CoverHashSet<PackageInfo> result = new CoverHashSet<>();
            // The setting holds a JSON array such as
            // [{"package":"com.a","version":["1.0","all"]}]; when it is absent or empty, there are
            // no entries.
            String packagesData = Settings.System.getString(context.getContentResolver(),
                    "abslistview_opt_cloud");

            if (TextUtils.isEmpty(packagesData)) {
                return result;
            }

            try {
                JSONArray jsonArray = new JSONArray(packagesData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject packageObject = (JSONObject) jsonArray.get(i);
                    if (packageObject == null) {
                        continue;
                    }
                    // getString throws when the key is missing, and getJSONArray throws when the
                    // key is missing or not an array; either ends parsing in the catch below.
                    String packageName = packageObject.getString(CLOUD_PACKAGE_TAG);
                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }

                    JSONArray versionsArray = packageObject.getJSONArray(CLOUD_VERSION_TAG);
                    if (versionsArray == null || versionsArray.length() == 0) {
                        continue;
                    }

                    List<String> versions = new ArrayList<>(versionsArray.length());

                    // Empty version strings are dropped; an entry left with no versions is still
                    // added and never matches.
                    for (int j = 0; j < versionsArray.length(); j++) {
                        String version = versionsArray.getString(j);
                        if (TextUtils.isEmpty(version)) {
                            continue;
                        }
                        versions.add(version);
                    }
                    result.add(new PackageInfo(packageName, versions));


                }
            } catch (Exception e) {
                // Malformed JSON or a non-object element stops parsing, and entries built before
                // the failure are still returned.
                Log.e(TAG, "parse settings data fail, " + packagesData);
                return result;
            }

            return result;
        }
    }

    private class PackageInfo {
        /**
         * "all" in a version list matches any queried version.
         */
        public static final String ALL_VERSIONS_ENABLE = "all";
        private String mPackageName;

        private List<String> mVersions;

        public PackageInfo(String packageName, List<String> versions) {
            mPackageName = packageName;
            mVersions = versions;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public List<String> getVersions() {
            return mVersions;
        }

        public boolean check(String packageName, String version) {
            return comparePackageName(packageName) && containsVersion(version);
        }

        /**
         * A null version list matches nothing; otherwise the list needs "all" or an exact string
         * match.
         */
        private boolean containsVersion(String version) {
            return mVersions != null
                    && (mVersions.contains(ALL_VERSIONS_ENABLE)
                    || mVersions.contains(version));
        }

        private boolean comparePackageName(String packageName) {
            return mPackageName == null ? false : mPackageName.equals(packageName);
        }

        /**
         * Equality and hash use the package name alone, so entries that differ only in versions
         * count as duplicates in CoverHashSet. This is how a later source replaces an earlier one.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PackageInfo packageInfo = (PackageInfo) o;
            return mPackageName.equals(packageInfo.getPackageName());
        }

        @Override
        public int hashCode() {
            return mPackageName.hashCode();
        }

        @Override
        public String toString() {
            return mPackageName + " -> "
                    + (mVersions != null ? mVersions.toString() : "");
        }
    }

    private abstract class DataSource {
        /**
         * The subclass supplies the entries, and the result is logged at info level under the
         * subclass's simple name whatever DEBUG is.
         */
        public CoverHashSet<PackageInfo> loadData(Context context) {
            CoverHashSet<PackageInfo> result = loadDataInner(context);
            String rolerName = getClass().getSimpleName();
            logResult(rolerName, result);
            return result;
        }

        private void logResult(String roler, Set<PackageInfo> pkgInfo) {
            StringBuilder builder = new StringBuilder();
            builder.append("DataSource - ").append(roler).append(", ").append("loadData: ");
            // Entries are appended with no separator, each in the form "pkg -> [versions]".
            pkgInfo.forEach(builder::append);
            Log.i(TAG, builder.toString());
        }

        protected abstract CoverHashSet<PackageInfo> loadDataInner(Context context);
    }

    /**
     * A HashSet that replaces an equal element instead of keeping it; plain HashSet.add would
     * leave the existing element, with its versions, in place.
     */
    private class CoverHashSet<T> extends HashSet<T> {

        @Override
        public boolean add(T t) {
            // Because the old element is removed first, add returns true even for a duplicate.
            if (contains(t)) {
                remove(t);
            }
            return super.add(t);
        }

        @Override
        public boolean addAll(Collection<? extends T> collection) {
            // Drops every existing element equal to an incoming one. The inherited addAll then
            // calls the overridden add for each element, so within one collection a later
            // duplicate also replaces an earlier one.
            for (T t : collection) {
                if (contains(t)) {
                    remove(t);
                }
            }
            return super.addAll(collection);
        }
    }
}
