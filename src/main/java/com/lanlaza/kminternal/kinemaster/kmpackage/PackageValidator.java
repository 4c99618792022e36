package com.lanlaza.kminternal.kinemaster.kmpackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Checks a package's manifest against the package's contents. */
public class PackageValidator {

    private PackageValidator() {
    }

    /** The requirements of the manifest that are neither an entry of the package nor a file of it. */
    public static List<String> findMissingDependencies(KMTManifest manifest, PackageSource source) {
        List<String> missing = new ArrayList<>();
        for (String required : manifest.getRequires()) {
            if (!hasEntry(source, required) && !source.exists(required)) {
                missing.add(required);
            }
        }
        return missing;
    }

    /** Whether the manifest's type is one the source accepts and each listed item is in the package. */
    public static boolean validate(KMTManifest manifest, PackageSource source) {
        PackageType type = manifest.getType();
        if (type == null) {
            return false;
        }
        boolean accepted = false;
        PackageType[] types = source.getTypes();
        if (types != null) {
            for (PackageType t : types) {
                if (t == type) {
                    accepted = true;
                    break;
                }
            }
        }
        if (!accepted) {
            return false;
        }
        for (String item : manifest.getItems()) {
            if (!hasEntry(source, item)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasEntry(PackageSource source, String path) {
        try {
            SourceStream stream = source.openEntry(path);
            if (stream == null) {
                return false;
            }
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
