package com.miui.gallery.assistant.library;

/**
 * What the algorithm libraries' choice rests on: the chip family that a library is built for, and the files of a
 * library for one ABI.
 */
public class AlgorithmStrategy {
    /** The chip families with their own builds of the algorithm modules ({@link LibraryUtils#getModuleType}). */
    public enum ModuleType {
        TYPE_DEFAULT,
        TYPE_7350,
        TYPE_8450,
        TYPE_8550,
        TYPE_8650,
        TYPE_MTK
    }

    /** A file of a library as a feature's strategy lists it. */
    public static class LibraryItemStrategy extends LibraryItem {
        public LibraryItemStrategy(String name) {
            mName = name;
        }
    }
}
