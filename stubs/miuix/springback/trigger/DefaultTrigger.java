package miuix.springback.trigger;

import android.content.Context;

/**
 * Stand-in for the vendor UI SDK's default pull trigger (its actions with their pull indicator); see
 * {@link BaseTrigger}.
 */
public class DefaultTrigger extends BaseTrigger {
    public DefaultTrigger(Context context) {
        super(context);
    }
}
