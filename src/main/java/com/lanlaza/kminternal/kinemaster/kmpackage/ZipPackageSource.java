/*
 * Serves package entries from a zip archive, while plain files, existence checks and URIs are
 * resolved against a separate root directory on disk. The archive is opened in the constructor and
 * then read through openEntry.
 */
package com.lanlaza.kminternal.kinemaster.kmpackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

class ZipPackageSource implements PackageSource {
    private final File zipFile;
    private final ZipFile zip;
    private final File rootDir;
    private final PackageType[] types;
    private final boolean verify;

    public ZipPackageSource(File zipFile, File rootDir, PackageType[] types, boolean verify) throws ZipException, IOException {
        this.zipFile = zipFile;
        // Opening here makes a missing or corrupt archive fail at construction with ZipException
        // or IOException instead of on the first read.
        this.zip = new ZipFile(zipFile);
        this.rootDir = rootDir;
        this.types = types;
        this.verify = verify;
    }

    @Override
    public SourceStream openEntry(String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        // getEntry returns null for absent names, and this turns that into the same exception a
        // missing file would give.
        if (entry == null) throw new FileNotFoundException("Not in zip file: " + path);
        // The size may be -1 when the archive does not record it.
        return new SourceStream(zip.getInputStream(entry), entry.getSize());
    }

    @Override
    public SourceStream openFile(String path) throws IOException {
        File file = new File(rootDir, path);
        return new SourceStream(new FileInputStream(file), file.length());
    }

    @Override
    public boolean exists(String path) {
        return new File(rootDir, path).exists();
    }

    @Override
    public PackageType[] getTypes() {
        return types;
    }

    @Override
    public URI toUri(String path, boolean allowMissing) {
        if (path == null) return null;
        // The file need not exist, and allowMissing is not consulted, so a URI is returned either
        // way.
        File f = new File(rootDir, path);
        return f.toURI();
    }

    @Override
    public String getName() {
        // This is the archive's path name as opened by ZipFile, not only the final file name.
        return zip.getName();
    }
}
