/*
 * Checked exception with no members beyond those of Exception.
 */
package com.miui.gallery.util;

public class ExpectedException extends Exception {
}
