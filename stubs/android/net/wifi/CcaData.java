package android.net.wifi;

/**
 * Stand-in for the vendor Wi-Fi service's parcel of the clear channel assessment data of one channel. The service fills it; no caller reads a
 * member of it, so it has none here.
 */
public class CcaData {
}
