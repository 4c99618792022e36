package miui.os;

/**
 * Stand-in for the vendor SDK's Environment, which extends the framework's: the callers use only the framework's
 * storage members (root directory, external storage directory and state), which it inherits.
 */
public class Environment extends android.os.Environment {
}
