package com.lanlaza.kminternal.kinemaster.kmpackage;

/** A package that can't be used: its manifest or contents are wrong. */
public class KineMasterPackageException extends Exception {
    public KineMasterPackageException(String message) {
        super(message);
    }
}
