/*
 * Database actions that an index document can name in its usage field.
 */
package us.renbenix.edit.sdk.core.resource;

public enum UpdateType {
	All,
	INSERT,
	DELETE,
	UPDATE;
}
