/*
 * Declares a nested UploadResult interface that has no members of its own.
 */
package cn.sybedor.kss;

public interface KssUpload {
	static public interface UploadResult {

	}

}
