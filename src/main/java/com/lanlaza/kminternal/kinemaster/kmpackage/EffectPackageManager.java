package com.lanlaza.kminternal.kinemaster.kmpackage;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Loads the effect packages (zip files with a manifest.txt) of its folders: the first folder holds the
 * priority packages, the others the rest. A package that its filter accepts (by file name) is validated
 * against its manifest; its XML items list the effects (elements with an id) and their user fields.
 */
public class EffectPackageManager {
    private static final String TAG = "EffectPackageManager";

    /** Chooses the packages to load by their file name. */
    public interface PackageFilter {
        boolean accept(String packageName);
    }

    /** Told of each loaded package (its id and the count loaded so far) and of the ends of loading. */
    public static abstract class LoadListener {
        public void onPriorityLoadComplete() {
        }

        public void onLoadComplete() {
        }

        public void onLoad(String packageId, int count) {
        }
    }

    /** An effect of a package with its user fields. */
    public static class Effect {
        private final String id;
        private final String packageId;
        private final List<UserField> userFields = new ArrayList<>();

        Effect(String id, String packageId) {
            this.id = id;
            this.packageId = packageId;
        }

        public String getId() {
            return id;
        }

        public String getPackageId() {
            return packageId;
        }

        public List<UserField> getUserFields() {
            return Collections.unmodifiableList(userFields);
        }
    }

    /** A loaded package: its manifest, its source and the effects of its items. */
    public static class Package {
        private final KMTManifest manifest;
        private final PackageSource source;
        private final List<Effect> effects = new ArrayList<>();

        Package(KMTManifest manifest, PackageSource source) {
            this.manifest = manifest;
            this.source = source;
        }

        public String getId() {
            return manifest.getId();
        }

        public PackageType getType() {
            return manifest.getType();
        }

        public List<String> getItems() {
            return manifest.getItems();
        }

        public PackageSource getSource() {
            return source;
        }

        public List<Effect> getEffects() {
            return Collections.unmodifiableList(effects);
        }
    }

    private final File[] folders;
    private final PackageType[] types;
    private final PackageFilter filter;
    private final LoadListener listener;
    private final List<Package> packages = new ArrayList<>();

    public EffectPackageManager(File[] folders, PackageType[] types, PackageFilter filter, LoadListener listener) {
        this.folders = folders;
        this.types = types;
        this.filter = filter;
        this.listener = listener;
    }

    /** Loads the packages of each folder again; a package that fails is logged and left out. */
    public synchronized void load() {
        packages.clear();
        for (int i = 0; i < folders.length; i++) {
            loadFolder(folders[i]);
            if (i == 0 && listener != null) {
                listener.onPriorityLoadComplete();
            }
        }
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    private void loadFolder(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(".zip") || (filter != null && !filter.accept(name))) {
                continue;
            }
            try {
                File rootDir = new File(folder, name.substring(0, name.length() - 4));
                Package pkg = loadPackage(new ZipPackageSource(file, rootDir, types, true));
                packages.add(pkg);
                if (listener != null) {
                    listener.onLoad(pkg.getId(), packages.size());
                }
            } catch (IOException | KineMasterPackageException | XmlPullParserException e) {
                Log.w(TAG, "package " + name + " not loaded: " + e.getMessage());
            }
        }
    }

    private Package loadPackage(PackageSource source)
            throws IOException, KineMasterPackageException, XmlPullParserException {
        KMTManifest manifest;
        try (SourceStream stream = source.openEntry("manifest.txt")) {
            manifest = new KMTManifest(stream.inputStream);
        }
        List<String> missing = PackageValidator.findMissingDependencies(manifest, source);
        if (!missing.isEmpty()) {
            throw new MissingDependencyException("Missing dependencies:\n  " + TextUtils.join("\n  ", missing));
        } else if (!PackageValidator.validate(manifest, source)) {
            throw new BadPackageException("Package Validation Failure");
        }
        Package pkg = new Package(manifest, source);
        for (String item : manifest.getItems()) {
            if (item.endsWith(".xml")) {
                try (SourceStream stream = source.openEntry(item)) {
                    readEffects(pkg, stream);
                }
            }
        }
        return pkg;
    }

    /** Reads the effects of an item: each element with an id whose parent is the root, with its fields. */
    private static void readEffects(Package pkg, SourceStream stream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream.inputStream, null);
        Effect effect = null;
        UserField field = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                ElementAttributes attrs = new ElementAttributes(parser);
                if (parser.getDepth() == 2 && attrs.get("id") != null) {
                    effect = new Effect(attrs.get("id"), pkg.getId());
                    pkg.effects.add(effect);
                } else if (effect != null && "userfield".equals(tag)) {
                    field = new UserField(attrs);
                    if (field.isValid()) {
                        effect.userFields.add(field);
                    }
                } else if (field != null && "option".equals(tag)) {
                    field.beginOption(attrs);
                } else if (field != null && "string".equals(tag)) {
                    field.putLocalized(attrs);
                }
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if (field != null && "option".equals(tag)) {
                    field.endOption();
                } else if ("userfield".equals(tag)) {
                    field = null;
                } else if (parser.getDepth() == 2) {
                    effect = null;
                }
            }
        }
    }

    public synchronized List<Package> getPackages() {
        return new ArrayList<>(packages);
    }

    /** The loaded effect of this id, or null. */
    public synchronized Effect getEffect(String id) {
        for (Package pkg : packages) {
            for (Effect effect : pkg.effects) {
                if (effect.getId().equals(id)) {
                    return effect;
                }
            }
        }
        return null;
    }
}
