/*
 * Declares nothing of its own and exposes only what UserColumnsBase holds.
 */
package com.miui.gallery.provider.deprecated;

public class ShareUserColumns extends UserColumnsBase{
}
