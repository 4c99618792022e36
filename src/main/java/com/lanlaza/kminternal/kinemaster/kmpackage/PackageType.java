package com.lanlaza.kminternal.kinemaster.kmpackage;

import java.util.Locale;

/**
 * The kinds of items a package holds. A package's manifest names its type ("type: overlay" or its
 * number); a package source accepts only the types it was opened for.
 */
public enum PackageType {
    TRANSITION(1),
    EFFECT(2),
    OVERLAY(3),
    TEMPLATE(4),
    FONT(5),
    AUDIO(6);

    private final int value;

    PackageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of the given number, or null for a number that names no type. */
    public static PackageType fromValue(int value) {
        for (PackageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /** The type named in a manifest, by its name (any case) or its number; null for none. */
    public static PackageType fromName(String name) {
        if (name == null) {
            return null;
        }
        try {
            return fromValue(Integer.parseInt(name.trim()));
        } catch (NumberFormatException e) {
            try {
                return valueOf(name.trim().toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }
}
