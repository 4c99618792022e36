/*
 * Converts per-process dex loading parameters, including a tree of shared library records, to XML
 * and back. writeToXml emits one app-dex-loading-param element whose attributes hold the scalar
 * values, followed by a shared-library-infos container; each library is written by a recursive
 * writer that nests its dependencies as further shared-library-info elements. readFromXml expects
 * the parser on that element's start tag and hands each container to a reader helper. Every reader
 * records the depth on entry, skips end tags and text, and stops at the end tag at that depth.
 * Readers create their lists lazily, so an empty container comes back as null.
 */
package android.app;

import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.util.Pair;

import com.android.modules.utils.TypedXmlPullParser;
import com.android.modules.utils.TypedXmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppDexParamsXmlUtils {
    /**
     * Element names. The writer and the readers must use the same strings, or parsed sections are
     * silently skipped.
     */
    protected static final String TAG_APP_DEX_LOADING_PARAMS = "app-dexpreload-params";
    protected static final String TAG_APP_DEX_LOADING_PARAM = "app-dex-loading-param";
    protected static final String TAG_VERSIONED_PACKAGE = "versioned-package";
    protected static final String TAG_CODE_PATHS = "code-paths";
    protected static final String TAG_CODE_PATH = "code-path";
    protected static final String TAG_SHARED_LIBRARY_INFOS = "shared-library-infos";
    protected static final String TAG_SHARED_LIBRARY_INFO = "shared-library-info";
    protected static final String TAG_DEPENDENT_PACKAGES = "dependent-packages";
    protected static final String TAG_DEPENDENCIES = "dependencies";

    /**
     * Attributes on the app-dex-loading-param element; the process name is stored with the
     * parameters so the reader can rebuild the map key.
     */
    protected static final String KEY_PROCESS_NAME = "process-name";
    protected static final String KEY_ZIP = "zip";
    protected static final String KEY_TARGET_SDK_VERSION = "target-sdk-version";
    protected static final String KEY_IS_BUNDLED_APP = "is-bundled-app";
    protected static final String KEY_LIBRARY_SEARCH_PATH = "library-search-path";
    protected static final String KEY_LIBRARY_PERMITTED_PATH = "library-permitted-path";

    /**
     * Attributes on each shared-library-info element.
     */
    protected static final String KEY_PATH = "path";
    protected static final String KEY_PACKAGE_NAME = "package-name";
    protected static final String KEY_NAME = "name";
    protected static final String KEY_VERSION = "version";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_IS_NATIVE = "is-native";
    protected static final String KEY_DECLARING_PACKAGE = "declaring-package";

    /**
     * Attributes on versioned-package and code-path elements.
     */
    protected static final String KEY_VERSION_PACKAGE_NAME = "version-package-name";
    protected static final String KEY_VERSION_PACKAGE_CODE = "version-package-code";
    protected static final String KEY_CODE_PATH_ITEM = "code-path-item";

    /**
     * The caller must already have opened the document and any enclosing element.
     * getSharedLibraryInfos() is read with size(), so the param must hold a non-null list.
     */
    public static void writeToXml(TypedXmlSerializer out, String processName, AppDexLoadingParam param) throws IOException {
        out.startTag(null, TAG_APP_DEX_LOADING_PARAM);
        out.attribute(null, KEY_PROCESS_NAME, processName);
        out.attribute(null, KEY_ZIP, param.getZip());
        out.attributeInt(null, KEY_TARGET_SDK_VERSION, param.getTargetSdkVersion());
        out.attributeBoolean(null, KEY_IS_BUNDLED_APP, param.isBundledApp());
        out.attribute(null, KEY_LIBRARY_SEARCH_PATH, param.getLibrarySearchPath());
        out.attribute(null, KEY_LIBRARY_PERMITTED_PATH, param.getLibraryPermittedPath());

        // The container is written even with zero entries; readSharedLibraryInfos then returns
        // null, so an empty list reads back as null.
        out.startTag(null, TAG_SHARED_LIBRARY_INFOS);
        List<SharedLibraryInfo> sharedLibraryInfos = param.getSharedLibraryInfos();
        int sliCount = sharedLibraryInfos.size();
        for (int i = 0; i < sliCount; i++) {
            writeSharedLibraryInfoToXml(out, sharedLibraryInfos.get(i));
        }
        out.endTag(null, TAG_SHARED_LIBRARY_INFOS);
        out.endTag(null, TAG_APP_DEX_LOADING_PARAM);
    }

    /**
     * Null strings are left out, so getAttributeValue returns null for them on read. The numeric
     * and boolean values are always written. Child order is: declaring package, code paths,
     * dependent packages, dependencies.
     */
    private static void writeSharedLibraryInfoToXml(TypedXmlSerializer out, SharedLibraryInfo sli) throws IOException {
        out.startTag(null, TAG_SHARED_LIBRARY_INFO);
        if (sli.getPath() != null) {
            out.attribute(null, KEY_PATH, sli.getPath());
        }
        if (sli.getPackageName() != null) {
            out.attribute(null, KEY_PACKAGE_NAME, sli.getPackageName());
        }
        if (sli.getName() != null) {
            out.attribute(null, KEY_NAME, sli.getName());
        }
        out.attributeLong(null, KEY_VERSION, sli.getLongVersion());
        out.attributeInt(null, KEY_TYPE, sli.getType());
        out.attributeBoolean(null, KEY_IS_NATIVE, sli.isNative());

        // The declaring package is a versioned-package element directly under shared-library-info.
        // Dependent packages use the same tag inside their own container, and the reader tells the
        // two apart by nesting.
        if (sli.getDeclaringPackage() != null) {
            out.startTag(null, TAG_VERSIONED_PACKAGE);
            out.attribute(null, KEY_VERSION_PACKAGE_NAME, sli.getDeclaringPackage().getPackageName());
            out.attributeLong(null, KEY_VERSION_PACKAGE_CODE, sli.getDeclaringPackage().getLongVersionCode());
            out.endTag(null, TAG_VERSIONED_PACKAGE);
        }

        // A null list writes an empty container, and an empty container reads back as null. For
        // example, null stays null and an empty list also becomes null.
        int codePathsSize = sli.getAllCodePaths() == null ? 0 : sli.getAllCodePaths().size();
        out.startTag(null, TAG_CODE_PATHS);
        for (int i = 0; i < codePathsSize; i++) {
            out.startTag(null, TAG_CODE_PATH);
            out.attribute(null, KEY_CODE_PATH_ITEM, sli.getAllCodePaths().get(i));
            out.endTag(null, TAG_CODE_PATH);
        }
        out.endTag(null, TAG_CODE_PATHS);

        int dependentPackagesSize = sli.getDependentPackages() == null ? 0 : sli.getDependentPackages().size();
        out.startTag(null, TAG_DEPENDENT_PACKAGES);
        for (int i = 0; i < dependentPackagesSize; i++) {
            out.startTag(null, TAG_VERSIONED_PACKAGE);
            out.attribute(null, KEY_VERSION_PACKAGE_NAME, sli.getDependentPackages().get(i).getPackageName());
            out.attributeLong(null, KEY_VERSION_PACKAGE_CODE, sli.getDependentPackages().get(i).getLongVersionCode());
            out.endTag(null, TAG_VERSIONED_PACKAGE);
        }
        out.endTag(null, TAG_DEPENDENT_PACKAGES);


        // Each dependency is written as a full shared-library-info element through recursion, so
        // the nesting depth grows with the length of the dependency chain.
        int dependenciesSize = sli.getDependencies() == null ? 0 : sli.getDependencies().size();
        out.startTag(null, TAG_DEPENDENCIES);
        for (int i = 0; i < dependenciesSize; i++) {
            writeSharedLibraryInfoToXml(out, sli.getDependencies().get(i));
        }
        out.endTag(null, TAG_DEPENDENCIES);
        out.endTag(null, TAG_SHARED_LIBRARY_INFO);
    }

    /**
     * The parser must be positioned on the start tag of app-dex-loading-param. All attributes are
     * read before next() is called, because they are only available while that start tag is the
     * current event.
     */
    public static Pair<String, AppDexLoadingParam> readFromXml(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        String processName = parser.getAttributeValue(null, KEY_PROCESS_NAME);
        String zip = parser.getAttributeValue(null, KEY_ZIP);
        int targetSdkVersion = parser.getAttributeInt(null, KEY_TARGET_SDK_VERSION);
        boolean isBundledApp = parser.getAttributeBoolean(null, KEY_IS_BUNDLED_APP);
        String librarySearchPath = parser.getAttributeValue(null, KEY_LIBRARY_SEARCH_PATH);
        String libraryPermittedPath = parser.getAttributeValue(null, KEY_LIBRARY_PERMITTED_PATH);

        List<SharedLibraryInfo> sharedLibraryInfos = null;
        // outerDepth is the depth of the param's own start tag. Example: with the param at depth
        // 2, its shared-library-infos child is at depth 3, and that child's end tag (depth 3 > 2)
        // keeps the loop going. The param's end tag at depth 2 stops it, and the parser is left
        // there for the caller.
        int type, outerDepth = parser.getDepth();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            final String tagName = parser.getName();
            // Only this container is handled; the events of any other child are consumed by this
            // loop. If the container appears twice, the later one replaces the earlier.
            if (tagName.equals(TAG_SHARED_LIBRARY_INFOS)) {
                sharedLibraryInfos = readSharedLibraryInfos(parser);
            }
        }
        // sharedLibraryInfos is null when the container is missing or has no shared-library-info
        // children.
        AppDexLoadingParam param = new AppDexLoadingParam(zip, targetSdkVersion, isBundledApp, sharedLibraryInfos, librarySearchPath, libraryPermittedPath);
        return Pair.create(processName, param);
    }

    /**
     * Called with the parser on the shared-library-infos start tag. It gathers direct
     * shared-library-info children and returns null if there are none.
     */
    private static List<SharedLibraryInfo> readSharedLibraryInfos(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<SharedLibraryInfo> sharedLibraryInfos = null;
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            // readSharedLibraryInfoFromXml consumes the child up to its own end tag. Libraries
            // nested in dependencies therefore never reach this loop and are not added to the
            // top-level list.
            if (parser.getName().equals(TAG_SHARED_LIBRARY_INFO)) {
                SharedLibraryInfo sli = readSharedLibraryInfoFromXml(parser);
                if (sli != null) {
                    if (sharedLibraryInfos == null) {
                        sharedLibraryInfos = new ArrayList<>();
                    }
                    sharedLibraryInfos.add(sli);
                }
            }
        }
        return sharedLibraryInfos;
    }

    /**
     * Called on a shared-library-info start tag; attributes are read before advancing. Absent
     * string attributes become null, which matches the writer leaving out null values.
     */
    private static SharedLibraryInfo readSharedLibraryInfoFromXml(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        String path = parser.getAttributeValue(null, KEY_PATH);
        String packageName = parser.getAttributeValue(null, KEY_PACKAGE_NAME);
        String name = parser.getAttributeValue(null, KEY_NAME);
        long version = parser.getAttributeLong(null, KEY_VERSION);
        int sliType = parser.getAttributeInt(null, KEY_TYPE);
        boolean isNative = parser.getAttributeBoolean(null, KEY_IS_NATIVE);
        VersionedPackage declaringPackage = null;
        List<String> codePaths = null;
        List<VersionedPackage> dependentPackages = null;
        List<SharedLibraryInfo> dependencies = null;

        // Any child element other than the declaring package and the three list containers
        // matches no case and is passed over.
        int curDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > curDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName) {
                // Only a versioned-package that is a direct child arrives here, because those
                // inside dependent-packages are consumed by readDependentPackages. If several are
                // present, the last one wins.
                case TAG_VERSIONED_PACKAGE: {
                    String versionPackageName = parser.getAttributeValue(null, KEY_VERSION_PACKAGE_NAME);
                    long versionCode = parser.getAttributeLong(null, KEY_VERSION_PACKAGE_CODE);
                    declaringPackage = new VersionedPackage(versionPackageName, versionCode);
                    break;
                }
                case TAG_CODE_PATHS:
                    codePaths = readCodePaths(parser);
                    break;
                case TAG_DEPENDENT_PACKAGES:
                    dependentPackages = readDependentPackages(parser);
                    break;
                // Mutual recursion with readDependencies rebuilds the nested dependency tree the
                // writer produced.
                case TAG_DEPENDENCIES:
                    dependencies = readDependencies(parser);
                    break;
                default:
                    break;
            }
        }
        // The arguments follow the constructor's order (code paths before name), not the order the
        // attributes were read.
        return new SharedLibraryInfo(path, packageName, codePaths, name, version, sliType, declaringPackage, dependentPackages, dependencies, isNative);
    }

    /**
     * Code-path children that lack the item attribute are dropped. If none remain, the result is
     * null rather than an empty list.
     */
    private static List<String> readCodePaths(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<String> codePaths = null;
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            if (parser.getName().equals(TAG_CODE_PATH)) {
                String codePath = parser.getAttributeValue(null, KEY_CODE_PATH_ITEM);
                if (codePath != null) {
                    if (codePaths == null) {
                        codePaths = new ArrayList<>();
                    }
                    codePaths.add(codePath);
                }
            }
        }
        return codePaths;
    }

    /**
     * Unlike code paths, every versioned-package child is kept, whether or not its name attribute
     * is present.
     */
    private static List<VersionedPackage> readDependentPackages(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<VersionedPackage> dependentPackages = null;
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            if (parser.getName().equals(TAG_VERSIONED_PACKAGE)) {
                String versionPackageName = parser.getAttributeValue(null, KEY_VERSION_PACKAGE_NAME);
                long versionCode = parser.getAttributeLong(null, KEY_VERSION_PACKAGE_CODE);
                VersionedPackage pkg = new VersionedPackage(versionPackageName, versionCode);
                if (dependentPackages == null) {
                    dependentPackages = new ArrayList<>();
                }
                dependentPackages.add(pkg);
            }
        }
        return dependentPackages;
    }

    /**
     * Same pattern as readSharedLibraryInfos, but for the dependencies container of one library.
     * Each entry is read recursively.
     */
    private static List<SharedLibraryInfo> readDependencies(TypedXmlPullParser parser) throws IOException, XmlPullParserException {
        List<SharedLibraryInfo> dependencies = null;
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            if (parser.getName().equals(TAG_SHARED_LIBRARY_INFO)) {
                SharedLibraryInfo sli = readSharedLibraryInfoFromXml(parser);
                if (sli != null) {
                    if (dependencies == null) {
                        dependencies = new ArrayList<>();
                    }
                    dependencies.add(sli);
                }
            }
        }
        return dependencies;
    }
}
