/*
 * Numeric result codes: 200 means success and 400 means failure.
 */
package us.renbenix.edit.sdk.core;

public class PGSDKConstants {

	/** 成功 */
	public static final int SUCCESS = 200;

	/** 失败 */
	public static final int FAIL = 400;

}
