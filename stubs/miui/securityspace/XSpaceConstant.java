package miui.securityspace;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the vendor SDK's second space constants miui.securityspace.XSpaceConstant (vendor framework, which
 * can't be had): the member that the callers read. The vendor's list of lite devices that keep the second
 * space is not known here, so it names none.
 */
public final class XSpaceConstant {
    public static final Set<String> SAVE_SECOND_SPACE_DEVICES = Collections.emptySet();

    private XSpaceConstant() {
    }
}
