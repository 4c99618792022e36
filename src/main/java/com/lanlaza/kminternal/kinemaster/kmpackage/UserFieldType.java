package com.lanlaza.kminternal.kinemaster.kmpackage;

/** The kinds of value a user field of an effect takes; an effect names them in its "type" attribute. */
public enum UserFieldType {
    text,
    selection,
    color,
    overlay,
    undefined
}
