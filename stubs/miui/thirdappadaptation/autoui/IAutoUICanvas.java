package miui.thirdappadaptation.autoui;

/**
 * Stand-in for the vendor framework's auto-UI state of one canvas (vendor framework, which can't be had); the
 * impls that compile here only hold it.
 */
public interface IAutoUICanvas {
}
