package miui.app;

/**
 * Stand-in for the vendor UI SDK's base activity (not on this machine): the framework activity
 * does its work.
 */
public class Activity extends android.app.Activity {
}
