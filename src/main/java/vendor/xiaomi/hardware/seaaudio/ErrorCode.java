/*
 * Annotation type holding integer status codes: zero means success, failures are negative.
 */
package vendor.xiaomi.hardware.seaaudio;

public @interface ErrorCode {
    int OK = 0;
    int SERVER_STATUS_ERROR = -1000;
    int INIT_STATUS_FAILED = -1001;
    int PROCESS_DATA_ERROR = -1002;
    int RELEASE_STATUS_FAILED = -1003;
}
