package com.lanlaza.kminternal.kinemaster.kmpackage;

/** A package whose manifest can't be read or does not match its contents. */
public class BadPackageException extends KineMasterPackageException {
    public BadPackageException(String message) {
        super(message);
    }
}
