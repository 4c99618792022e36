/*
 * Collects the numeric result, error and timeout codes used by face-unlock code, extending
 * BiometricConstants so one interface exposes both sets. As interface fields, all values are
 * implicitly public static final.
 */
package android.hardware.face;

import android.hardware.biometrics.BiometricConstants;

public interface MiuiFaceConstants extends BiometricConstants {
	boolean DEBUG = true;
	int MG_UNLOCK_OK = 0;
	int MG_UNLOCK_INVALID_ARGUMENT = 1;
	int MG_UNLOCK_INVALID_HANDLE = 2;
	int MG_UNLOCK_FAILURE = 3;
	int MG_UNLOCK_FACE_BAD_QUALITY = 4;
	int MG_UNLOCK_FACE_NOT_FOUND = 5;
	int MG_UNLOCK_FACE_SCALE_TOO_SMALL = 6;
	int MG_UNLOCK_FACE_SCALE_TOO_LARGE = 7;
	int MG_UNLOCK_FACE_OFFSET_LEFT = 8;
	int MG_UNLOCK_FACE_OFFSET_TOP = 9;
	int MG_UNLOCK_FACE_OFFSET_RIGHT = 10;
	int MG_UNLOCK_FACE_OFFSET_BOTTOM = 11;
	int MG_UNLOCK_COMPARE_FAILURE = 12;
	int MG_UNLOCK_LIVENESS_WARNING = 13;
	int MG_UNLOCK_LIVENESS_FAILURE = 14;
	int MG_UNLOCK_FACE_ROTATED_LEFT = 15;
	int MG_UNLOCK_FACE_RISE = 16;
	/**
	 * Declared out of order: FACE_DOWN is 18 and ROTATED_RIGHT is 17; only the values matter.
	 */
	int MG_UNLOCK_FACE_DOWN = 18;
	int MG_UNLOCK_FACE_ROTATED_RIGHT = 17;
	int MG_UNLOCK_KEEP = 19;
	int MG_ATTR_BLUR = 20;
	int MG_ATTR_EYE_OCCLUSION = 21;
	int MG_ATTR_EYE_CLOSE = 22;
	int MG_ATTR_MOUTH_OCCLUSION = 23;
	int MG_UNLOCK_FEATURE_MISS = 24;
	int MG_UNLOCK_FEATURE_VERSION_ERROR = 25;
	int MG_UNLOCK_BAD_LIGHT = 26;
	int MG_UNLOCK_FACE_MULTI = 27;
	int MG_UNLOCK_FACE_BLUR = 28;
	int MG_UNLOCK_FACE_NOT_COMPLETE = 29;
	int MG_UNLOCK_DARKLIGHT = 30;
	int MG_UNLOCK_HIGHLIGHT = 31;
	int MG_UNLOCK_HALF_SHADOW = 32;
	int MG_UNLOCK_FACE_NOT_ROI = 33;
	/**
	 * Shares 36 with the deprecated ST_FACE_ENROLL_NOT_SAME_PERSON, while 35 is taken by
	 * ST_FACE_ENROLL_REACH_UPPER_LIMIT.
	 */
	int MG_UNLOCK_ENROLL_NOT_SAME_PERSON = 36;
	int MG_OPEN_CAMERA_FAIL = 1000;
	int MG_OPEN_CAMERA_SUCCESS = 1001;
	@Deprecated
	int ENROLL_TIMEOUT_SEC = 60;
	@Deprecated
	int AUTHENTICATE_TIMEOUT_SEC = 5;
	@Deprecated
	int MAX_FAILED_ATTEMPTS = 5;
	@Deprecated
	int MAX_LIVE_ATTACKS = 3;
	@Deprecated
	int TEMPLATE_INVALIDATE = -1;
	@Deprecated
	int TEMPLATE_NONE = 0;
	@Deprecated
	int TEMPLATE_VALIDATE = 1;
	@Deprecated
	int TEMPLATE_SERVICE_NOT_INIT = -2;
	int UNLOCK_TYPE_TEE = 1;
	int UNLOCK_TYPE_REE = 2;
	/**
	 * Implementing classes inherit this tag unless they declare their own.
	 */
	String TAG = "MiuiFaceManager";
	int ST_FACE_ENROLL_REACH_UPPER_LIMIT = 35;
	@Deprecated
	int ST_FACE_ENROLL_NOT_SAME_PERSON = 36;

	/**
	 * In decimal these are 1001, 2001, 2002, 2003, 2100 and 2000. 1001 also equals
	 * MG_OPEN_CAMERA_SUCCESS, so a raw code can only be read once its source is known.
	 */
	int ERROR_CAMERA_IN_USE=0x000003E9;
	int ERROR_SERVICE_IS_BUSY=0x000007D1;
	int ERROR_SERVICE_IS_IDLE=0x000007D2;
	int ERROR_TIME_OUT=0x000007D3;
	int ERROR_BINDER_CALL=0x00000834;
	int ERROR_CANCELED=0x000007D0;

}
