package android.net.wifi;

/**
 * Stand-in for the vendor Wi-Fi service's parcel of a Passpoint Release 1 provider that the service matches to scan results. The service fills it; no caller reads a
 * member of it, so it has none here.
 */
public class PasspointR1Provider {
}
