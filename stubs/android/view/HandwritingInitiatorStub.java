package android.view;

import java.util.List;

/**
 * Stand-in for the host framework's stub HandwritingInitiatorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class HandwritingInitiatorStub {
    public View getBestCandidateViewAfterExpand(View candidate, float x, float y, boolean isHovered, List<HandwritingInitiator.HandwritableViewInfo> handwritableViewInfos) { return null; }
}
