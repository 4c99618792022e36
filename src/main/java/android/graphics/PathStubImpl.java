/*
 * Keeps an optional auto UI path. init obtains one only when auto UI is enabled, and setAutoUIPath
 * replaces it directly, null included. isAutoUIEnable asks the manager on each call instead of
 * relying on the stored path.
 */
package android.graphics;

import miui.thirdappadaptation.autoui.IAutoUIPath;
import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;

public class PathStubImpl implements PathStub {
    private IAutoUIPath mAutoUIPath;

    public void init() {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            this.mAutoUIPath = MIUIAutoUIManagerStub.getInstance().obtainAutoUIPath();
        }
    }

    public boolean isAutoUIEnable() {
        return MIUIAutoUIManagerStub.getInstance().isAutoUIEnable();
    }

    public IAutoUIPath getAutoUIPath() {
        return this.mAutoUIPath;
    }

    public void setAutoUIPath(IAutoUIPath autoUIPath) {
        this.mAutoUIPath = autoUIPath;
    }
}
