package androidx.documentfile.provider;

import java.io.File;

/**
 * The gallery's DocumentFile over a plain file path; it keeps the path that it was made for, so that a
 * FileOperation can scan the file once it changed. It lives in this package to reach RawDocumentFile.
 */
public class GalleryRawDocumentFile extends RawDocumentFile {
    private final String mOriginPath;

    public GalleryRawDocumentFile(DocumentFile parent, File file) {
        super(parent, file);
        mOriginPath = file.getAbsolutePath();
    }

    public String getOriginPath() {
        return mOriginPath;
    }
}
