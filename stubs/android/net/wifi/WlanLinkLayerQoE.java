package android.net.wifi;

/**
 * Stand-in for the vendor Wi-Fi service's parcel of the link-layer quality of experience of a Wi-Fi interface. The service fills it; no caller reads a
 * member of it, so it has none here.
 */
public class WlanLinkLayerQoE {
}
