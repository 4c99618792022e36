/*
 * Holds integer codes used by UserPerceptionManager: result codes, scene identifiers from 10000001
 * to 10000008 that getCapacity maps to feature ids, and small sensor identifiers that it maps to
 * none.
 */
package android.userperception;

public class StateRecognition {

    public static final int RESULT_OK = 0;
    public static final int RESULT_SERVER_REMOTE_EXCEPTION = -100;

    public static final int AI_SUBWAY_DETECT = 10000001;
    public static final int AI_AIRPORT_DETECT = 10000002;
    public static final int AI_HIGHSPEED_RAILWAY_DETECT = 10000003;
    public static final int AI_RAILWAY_DETECT = 10000004;
    public static final int AI_SERVICEZONE_DETECT = 10000005;
    public static final int AI_HOME_DETECT = 10000006;
    public static final int AI_COMPANY_DETECT = 10000007;
    public static final int AI_CONCERT_DETECT = 10000008;

    /**
     * Sensor scenes get no feature id, so registerListener passes them to the service without
     * consulting the stored permission code.
     */
    public static final int SENSOR_HAND_DETECT = 1;
    public static final int SENSOR_SCREEN_DOWN = 2;
    public static final int SENSOR_DRIVING_DETECT = 3;
    public static final int SENSOR_ELEVATOR_DETECT = 4;
    public static final int SENSOR_ACTIVITY_DETECT = 5;
    public static final int SENSOR_MOVEMENT_DETECT = 6;


    public StateRecognition() {
    }
}
