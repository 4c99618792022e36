/*
 * Parses manifest.txt line by line at construction. It fails with BadPackageException on a
 * malformed line, an unknown key, a non-numeric version or a missing id, so any constructed
 * manifest has a non-empty id. A repeated id, type or version line overwrites the earlier one,
 * while requires and item lines accumulate in file order.
 */
package com.lanlaza.kminternal.kinemaster.kmpackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A package's manifest.txt: one "key: value" a line ('#' starts a comment line). Keys: id, type
 * (a {@link PackageType} name or number), version, requires (an entry or file that must be there;
 * repeated) and item (an entry of the package; repeated).
 */
public class KMTManifest {
    private String id;
    private String typeName;
    private int version;
    private final List<String> requires = new ArrayList<>();
    private final List<String> items = new ArrayList<>();

    public KMTManifest(InputStream in) throws IOException, BadPackageException {
        // Closing the reader also closes the given stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            // Counts blank and comment lines too, so error messages give the file's own line
            // number.
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Splits at the first colon, so "item: a:b.xml" yields key item and value a:b.xml;
                // a line with no colon, or with an empty key (colon at 0), is rejected.
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    throw new BadPackageException("Bad manifest line " + number + ": " + line);
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                switch (key) {
                    case "id":
                        id = value;
                        break;
                    case "type":
                        typeName = value;
                        break;
                    case "version":
                        try {
                            // A manifest without a version line leaves version at 0.
                            version = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            throw new BadPackageException("Bad manifest version: " + value);
                        }
                        break;
                    case "requires":
                        requires.add(value);
                        break;
                    case "item":
                        items.add(value);
                        break;
                    // Keys match case-sensitively, so "ID: x" rejects the whole manifest.
                    default:
                        throw new BadPackageException("Unknown manifest key " + key);
                }
            }
        }
        // A line "id:" with no value leaves an empty id, which fails here.
        if (id == null || id.isEmpty()) {
            throw new BadPackageException("Manifest without id");
        }
    }

    public String getId() {
        return id;
    }

    /** The package's type, or null where the manifest names none or an unknown one. */
    public PackageType getType() {
        // Resolved on each call, so an unknown type name does not fail parsing.
        return PackageType.fromName(typeName);
    }

    public int getVersion() {
        return version;
    }

    public List<String> getRequires() {
        return Collections.unmodifiableList(requires);
    }

    public List<String> getItems() {
        return Collections.unmodifiableList(items);
    }
}
