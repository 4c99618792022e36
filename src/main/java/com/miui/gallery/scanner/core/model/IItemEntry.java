/*
 * Declares no members, so it serves only as a type marker.
 */
package com.miui.gallery.scanner.core.model;

public interface IItemEntry {
}
