package com.lanlaza.kminternal.kinemaster.kmpackage;

import java.io.IOException;
import java.net.URI;

/** Where a package's entries (packed in it) and files (unpacked on disk) are read from. */
public interface PackageSource {
    SourceStream openEntry(String path) throws IOException;

    SourceStream openFile(String path) throws IOException;

    boolean exists(String path);

    PackageType[] getTypes();

    URI toUri(String path, boolean allowMissing);

    String getName();
}
