/*
 * Common base type for every concrete remark info the factory builds.
 */
package com.miui.gallery.provider.cloudmanager.remark.info;

public abstract class BaseKeepOnRemarkInfo extends BaseCheckableRemarkInfo {
}
