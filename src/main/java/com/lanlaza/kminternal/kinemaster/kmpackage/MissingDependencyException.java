package com.lanlaza.kminternal.kinemaster.kmpackage;

/** A package that requires entries or files that are not there. */
public class MissingDependencyException extends KineMasterPackageException {
    public MissingDependencyException(String message) {
        super(message);
    }
}
