package android.net.wifi;

import android.content.Context;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceSpecificException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiuiWifiManager {

    /**
     * Each mode name spells out its interval and duration, in that order. Keep the name and the
     * values in the static block in step.
     */
    public static final String NOA_MODE_100_90 = "NOA_MODE_100_90";
    public static final String NOA_MODE_200_180 = "NOA_MODE_200_180";
    public static final String NOA_MODE_400_380 = "NOA_MODE_400_380";

    static class NoaMode {
        public String modeName;
        public int interval;
        public int duration;
        NoaMode(String modeName, int interval, int duration) {
            this.modeName = modeName;
            this.interval = interval;
            this.duration = duration;
        }
    }

    /**
     * The map is keyed by the same string stored in each NoaMode.modeName. It is filled only in
     * the static block and never changed afterwards, so lookups after class init always see these
     * three entries.
     */
    private static final Map<String, NoaMode> noaModes = new HashMap<String, NoaMode>();
    static {
        // mode, interval, duration
        noaModes.put(NOA_MODE_100_90, new NoaMode(NOA_MODE_100_90, 100, 90));
        // The duration is always below the interval, so each interval keeps a short present
        // window. For 200/180 that window is 20, and for 400/380 it is also 20.
        noaModes.put(NOA_MODE_200_180, new NoaMode(NOA_MODE_200_180, 200, 180));
        noaModes.put(NOA_MODE_400_380, new NoaMode(NOA_MODE_400_380, 400, 380));
    }

    /**
     * Returns null for any name not in the table; callers must check with containsKey first.
     */
    private NoaMode getNoaMode(String mode) {
        return noaModes.get(mode);
    }

    /** {@hide} */
    public static final String EXTRA_BSSID = "bssid";
    /** {@hide} */
    public static final String EXTRA_SSID = "ssid";

    /** {@hide} */
    public static final String OBSERVED_ACCESSPOINTS_CHANGED =
            "android.net.wifi.observed_accesspionts_changed";

    /** {@hide} */
    public static final int[] SIGNAL_LEVEL_THRESHOLDS_NOT_24GHZ = {-91, -79, -65};
    /** {@hide} */
    public static final int[] SIGNAL_LEVEL_THRESHOLDS_24GHZ = {-91, -77, -65};

    /** {@hide} */
    public static final String WIFI_SIGNAL_LEVEL_THRESHOLDS = "cloud_wifi_signal_level";

    private static final String PROPERTY_ANT_SWAP_SUPPORT = "persist.wifi.antswap";
    private static final String PROPERTY_ANT_HALF_SUPPORT = "persist.wifi.anthalf";

    // Network issue types
    /** {@hide} */
    public static final int NETWORK_ISSUE_TYPE_UNKNOW = 0;
    /** {@hide} */
    public static final int NETWORK_ISSUE_TYPE_IPV4_ADDR_CONFLICT = 1;
    /** {@hide} */
    public static final int NETWORK_ISSUE_TYPE_MULTI_GATE_WAY_MAC = 2;
    /** {@hide} */
    public static final int NETWORK_ISSUE_TYPE_MULTI_DHCP_SERVER = 3;
    /** {@hide} */
    public static final int NETWORK_ISSUE_TYPE_MULTI_GWM_AND_DS = 4;

    /** {@hide} */
    public static final String SERVICE_NAME = "MiuiWifiService";
    /**
     * Command codes are offsets from this base, so CMD_IGNORE_OBSERVED_AP is 155553. New commands
     * should take the next free offset so codes do not collide.
     */
    private static final int BASE = 155552;

    /** {@hide} */
    public static final int CMD_IGNORE_OBSERVED_AP = BASE + 1;

    private static final String TAG = "MiuiWifiManager";

    public static final String EXTRA_DIAG_MASK = "EXTRA_DIAG_MASK";
    public static final String EXTRA_DIAG_RESULTS = "EXTRA_DIAG_RESULT";


    // Interface types for HDM creation requests
    /** {@hide} */
    public static final int HDM_CREATE_IFACE_STA = 0;
    /** {@hide} */
    public static final int HDM_CREATE_IFACE_AP = 1;
    /** {@hide} */
    public static final int HDM_CREATE_IFACE_AP_BRIDGE = 2;
    /** {@hide} */
    public static final int HDM_CREATE_IFACE_P2P = 3;
    /** {@hide} */
    public static final int HDM_CREATE_IFACE_NAN = 4;

    public static final int SUCCESS = 1;

    public static final int FAILED = 2;

    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -65;

    IMiuiWifiManager mService;
    /**
     * Create a new MiuiWifiManager instance.
     * @param service the Binder interface
     * @hide
     */
    public MiuiWifiManager(IMiuiWifiManager service) {
        // Rejecting null here lets every wrapper below call mService without its own null check.
        if (service == null) {
            throw new IllegalArgumentException("missing IMiuiWifiManager");
        }
        mService = service;
    }

    /**
     * Allows an application to update latency mode.
     *
     * @hide
     */
    public void updateLatencyLevel() {
        try {
            mService.updateLatencyLevel();
        } catch (RemoteException e) {
            // rethrowFromSystemServer converts the checked RemoteException into an unchecked
            // exception that is thrown straight out. Every wrapper in this class follows this
            // pattern unless it says otherwise.
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an P2P application to only discover peers on the fixed freq.
     *
     * @param frequency unit is MHz
     * @hide
     */
    public void discoverPeersOnTheFixedFreq(int frequency) {
        try {
            // The frequency is in MHz and is forwarded unchanged; no range check is done on this
            // side.
            mService.discoverPeersOnTheFixedFreq(frequency);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to enable or disable power save.
     *
     * @param enable
     * @hide
     */
    public void enablePowerSave(boolean enable) {
        try {
            mService.enablePowerSave(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to set latency mode.
     *
     * @param latencyMode
     * @hide
     */
    public void setLatencyLevel(int latencyMode) {
        try {
            mService.setLatencyLevel(latencyMode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to force set latency mode.
     *
     * @param latencyMode
     * @hide
     */
    public void forceSetLatencyLevel(int latencyMode) {
        try {
            mService.forceSetLatencyLevel(latencyMode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to set wifi thermal level.
     *
     * @param thermalLevel
     * @hide
     */
    public void setWifiThermalLevel(int thermalLevel) {
        try {
            mService.setWifiThermalLevel(thermalLevel);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * return is game mode.
     * @hide
     */
    public boolean isGameMode() {
        try {
           return mService.isGameMode();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /*
     * ant swap, skipped when persist.wifi.antswap is false.
     */
    public void setAntSwap(int flag){
        // The property defaults to true, so antenna swap is forwarded unless persist.wifi.antswap
        // is explicitly set to false. When it is false, the call returns silently after a debug
        // log.
        if (!SystemProperties.getBoolean(PROPERTY_ANT_SWAP_SUPPORT, true)) {
            Log.d(TAG, "disable wifi ant_swap");
            return;
        }
        try {
            mService.setAntSwap(flag);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * ant switch, only when persist.wifi.anthalf is true.
     * @hide
     */
    public void setAntHalf(int id) {
        // The property defaults to false, so this is skipped unless persist.wifi.anthalf is
        // explicitly set to true. This is the opposite default from setAntSwap.
        if (!SystemProperties.getBoolean(PROPERTY_ANT_HALF_SUPPORT, false)) {
            Log.d(TAG, "disable wifi ant_half");
            return;
        }
        try {
            mService.setAntHalf(id);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * sap ant switch, only when persist.wifi.anthalf is true.
     * @hide
     */
    public void setSapAntHalf(int id) {
        // This shares persist.wifi.anthalf with setAntHalf, so one property turns both station and
        // softAP half-antenna switching on or off.
        if (!SystemProperties.getBoolean(PROPERTY_ANT_HALF_SUPPORT, false)) {
            Log.d(TAG, "disable wifi sap_ant_half");
            return;
        }
        try {
            mService.setSapAntHalf(id);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * is support enhance sap blacklist feature.
     * @hide
     */
    public boolean isSapBlacklistOffloadSupport() {
        try {
            return mService.isSapBlacklistOffloadSupport();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * hotspot mac blacklist offload.
     * @hide
     */
    public boolean setHotSpotMacBlackListOffloadEnabled(int enabled) {
        try {
            return mService.setHotSpotMacBlackListOffloadEnabled(enabled);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * clear mac black list.
     * @hide
     */
    public boolean clearHotSpotMacBlackListOffload() {
        try {
            return mService.clearHotSpotMacBlackListOffload();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * add to mac black list.
     * @hide
     */
    public boolean addHotSpotMacBlackListOffload(String mac) {
        try {
            return mService.addHotSpotMacBlackListOffload(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * del from mac black list.
     * @hide
     */
    public boolean delHotSpotMacBlackListOffload(String mac) {
        try {
            return mService.delHotSpotMacBlackListOffload(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to set phy mode.
     *
     * @param mode
     * @hide
     */
    public void setPhyMode(int mode) {
        try {
            mService.setPhyMode(mode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
      }

    /**
     * Allows an application whether ignore observed aps for scan obeserver.
     *
     * @param bssids
     * @param ignore
     * @hide
     */
    public void ignoreApsForScanObserver(List<String> bssids, boolean ignore) {
        try {
            mService.ignoreApsForScanObserver(bssids, ignore);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
      }

    /**
     * Allows an application to set wifi compatible mode.
     *
     * @param enabled
     * @hide
     */
    public void setCompatibleMode(boolean enabled) {
        try {
            mService.setCompatibleMode(enabled);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to get wifi HostapdXm iface.
     *
     * @param iface
     * @hide
     */
    public void getWifiHostapdXmIface(int iface) {
        try {
            if (mService == null) {
                Log.e(TAG, "mService is null");
                return;
            }

            mService.getWifiHostapdXmIface(iface);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to set SAR Limit.
     *
     * @param limit
     * @hide
     */
    public void setSARLimit(int limit){
        try {
            mService.setSARLimit(limit);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to enable data stall detection.
     *
     * @hide
     */
    public boolean enableDataStallDetection(){
        try {
            return mService.enableDataStallDetection();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to get list of connected clients.
     *
     * @hide
     */
    public List<WifiClient> getConnectedWifiClient() {
        try {
            return mService.getConnectedWifiClient();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Allows an application to enable or disable 802.11AX in softap.
     *
     * @param enable
     * @hide
     */
    public void setSoftApEnable80211ax(boolean enable) {
        try {
            mService.setSoftApEnable80211ax(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Check whether the input is shared mac address from celluar
     *
     * @param mac Mac Address
     * @hide
     */
    public boolean isCelluarSharedMacAddress (String mac){
        try {
            return mService.isCelluarSharedMacAddress(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Check whether current wifi's rssi is low
     *
     * @hide
     */
    public boolean isCurrentAPLowRssi() {
        try {
            return mService.isCurrentAPLowRssi();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Calculate the signal level, using the cloud thresholds when six are configured.
     *
     * @param context
     * @param is24GHzApp
     * @param rssi
     * @return Signal level
     * @hide
     */
    public static int calculateSignalLevel(Context context, boolean is24GHzApp, int rssi) {
        // The setting is read for the current user, so different users can get different
        // thresholds. A null or empty value falls through to the built-in defaults below.
        String rssiThreshold = Settings.System.getStringForUser(context.getContentResolver(),
                WIFI_SIGNAL_LEVEL_THRESHOLDS, UserHandle.USER_CURRENT);
        String[] rssiThresholds = null;
        if (!TextUtils.isEmpty(rssiThreshold)) {
            rssiThresholds = rssiThreshold.split(",");
        }
        int[] SIGNAL_LEVEL_THRESHOLDS = null;
        // The cloud value is used only when it splits into exactly six comma-separated fields.
        // Indexes 0 to 2 are the 2.4 GHz thresholds and 3 to 5 the other-band thresholds. Five or
        // seven fields fall back to the defaults without any log.
        if (null != rssiThresholds && rssiThresholds.length == 6) {
            if (is24GHzApp) {
                // Integer.valueOf throws NumberFormatException for any field that is not a plain
                // integer, including one with a space after the comma. Nothing here catches it, so
                // a malformed setting makes the whole call throw.
                SIGNAL_LEVEL_THRESHOLDS = new int[] {
                    Integer.valueOf(rssiThresholds[0]), Integer.valueOf(rssiThresholds[1]),
                    Integer.valueOf(rssiThresholds[2])
                };
            } else {
                SIGNAL_LEVEL_THRESHOLDS = new int[] {
                    Integer.valueOf(rssiThresholds[3]), Integer.valueOf(rssiThresholds[4]),
                    Integer.valueOf(rssiThresholds[5])
                };
            }
        } else {
            if (is24GHzApp) {
                // The shared static array is handed over by reference, not copied; this method
                // only reads it.
                SIGNAL_LEVEL_THRESHOLDS = SIGNAL_LEVEL_THRESHOLDS_24GHZ;
            } else {
                SIGNAL_LEVEL_THRESHOLDS = SIGNAL_LEVEL_THRESHOLDS_NOT_24GHZ;
            }
        }
        // The thresholds must be ascending. The level is the index of the first threshold the RSSI
        // is strictly below. With the 2.4 GHz defaults {-91, -77, -65}, an RSSI of -70 passes -91
        // and -77 but is below -65, so the level is 2.
        for (int i = 0; i < SIGNAL_LEVEL_THRESHOLDS.length; i++) {
            if (rssi < SIGNAL_LEVEL_THRESHOLDS[i]) {
                return i;
            }
        }
        // The RSSI is at or above every threshold, so this is the top level. With three thresholds
        // the result is always in 0..3, and an RSSI of exactly -65 gives 3.
        return SIGNAL_LEVEL_THRESHOLDS.length;
    }

    /**
     * wifi digest info send to track.
     * @hide
     */
    public boolean sendCurrentWifiDigestInfo() {
        try {
            return mService.sendCurrentWifiDigestInfo();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * Get a map of all matching PasspointR1Provider for the list of ScanResults
    *
    * @param scanResults a list of ScanResult
    * @return Map that consists of PasspointR1Provider and a list of matching
    *         ScanResult
    */
    public Map<PasspointR1Provider, List<ScanResult>> getMatchingPasspointR1Providers(
            List<ScanResult> scanResults) {
        try {
            return mService.getMatchingPasspointR1Providers(scanResults);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
    * Return the matching PasspointConfiguration for each of the given PasspointR1Providers.
    *
    * @param providers
    * @return Map of PasspointR1Provider to its PasspointConfiguration
    */
    public Map<PasspointR1Provider, PasspointConfiguration> getMatchingPasspointConfigsForPasspointR1Providers(
            Set<PasspointR1Provider> providers) {
        // A null set throws NullPointerException while being copied into the list. That happens
        // before any binder call and is not caught here.
        try {
            // Convert the Set to a List to be compatible with the AIDL.
            List<PasspointR1Provider> providerList = new ArrayList<PasspointR1Provider>(providers);
            return mService.getMatchingPasspointConfigsForPasspointR1Providers(providerList);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Check whether the chip supported the band.
     * @param band
     * @hide
     */
    public boolean isSapSupportedBand(int band) {
        try {
           return mService.isSapSupportedBand(band);
        } catch (RemoteException e) {
             throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Check whether the driver supported the wpa3 sae.
     * @hide
     */
    public boolean isWpa3SaeSupported() {
        try {
            return mService.isWpa3SaeSupported();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Enable AP GC(Group Client) mode
     * @hide
     */
    public boolean setApGcMode(boolean enable) {
        try {
            return mService.setApGcMode(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Enable/disable p2p power saving mode.
     * @hide
     */
    public boolean setP2pPowerSave(String iface, boolean enable) {
        try {
            return mService.setP2pPowerSave(iface, enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Set p2p latency mode.
     * @hide
     */
    public boolean setLatencyLevelForP2pInterface(int mode) {
        try {
            return mService.setLatencyLevelForP2pInterface(mode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Set P2P Optimization disable temporary.
     * @hide
     */
    public boolean setP2pOptimizationDisableTemporaray(boolean disable) {
        try {
            return mService.setP2pOptimizationDisableTemporaray(disable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get p2p rssi.
     * @hide
     */
    public int getP2pDriverStatInfoForRssi() {
        try {
           return mService.getP2pDriverStatInfoForRssi();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get p2p GroupInterface MacAddr.
     * @hide
     */
    public String getP2pGroupInterfaceMacAddr() {
        try {
            return mService.getP2pGroupInterfaceMacAddr();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * set miTransferListener
    * @hide
    */
    public void registerMiTransferListener(IBinder binder) {
        try {
            mService.registerMiTransferListener(binder);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
    * unset miTransferListener
    * @hide
    */
    public void unRegisterMiTransferListener() {
        try {
            mService.unRegisterMiTransferListener();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * whether an available network exists
     * @hide
     */
    public int hasAvailableNetwork() {
        try {
            return mService.hasAvailableNetwork();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * do network anlys
     * @hide
     */
    public int doNetworkAnls(Network network) {
        try {
            return mService.doNetworkAnls(network);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * return recovery status
     * @hide
     */
    public boolean isRecoveryOngoing(Network network) {
        try {
            return mService.isRecoveryOngoing(network);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * try recovery
     * @hide
     */
    public boolean tryRecoveryNetwork(Network network, boolean isNeedSelfRecovery) {
         try {
            return mService.tryRecoveryNetwork(network,isNeedSelfRecovery);
         } catch (RemoteException e) {
             throw e.rethrowFromSystemServer();
         }
    }

    /**
     * whether start diag
     * @hide
     */
    public boolean isNetDiagEnabled() {
        try {
           return mService.isNetDiagEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * whether start the wifi diag by the mask
     * @hide
     */
    public boolean isWifiDiagEnabled(int mask) {
        try {
            return mService.isWifiDiagEnabled(mask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get the version of recovery
     * @hide
     */
    public String getSelfRecoveryVersion(){
        try {
            return mService.getSelfRecoveryVersion();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * start the network diag
    * @hide
    */
    public void startNetDiag(int mask) {
        try {
            mService.startNetDiag(mask);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * add the service of mscs
    * @hide
    */
   public int addMSCS(String interfaceName, String up_bitmap, String up_limit, String stream_timeout,String frame_classifier) {
        // A ServiceSpecificException from the service is logged and turned into -1. A
        // RemoteException is still rethrown, so -1 means the service rejected the request, not
        // that the binder call failed.
        try {
            return mService.addMSCS(interfaceName,up_bitmap,up_limit,stream_timeout,frame_classifier);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        } catch(ServiceSpecificException e){
            Log.e(TAG, "add MSCS fail: " + e);
            return -1;
        }
    }

  /**
   * change the service of mscs
   * @hide
   */
  public int changeMSCS(String interfaceName, String up_bitmap, String up_limit, String stream_timeout,String frame_classifier) {
        // Same error mapping as addMSCS: a service-side rejection gives -1, and a binder failure
        // is rethrown.
        try {
            return mService.changeMSCS(interfaceName,up_bitmap,up_limit,stream_timeout,frame_classifier);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        } catch(ServiceSpecificException e){
            Log.e(TAG, "change MSCS fail: " + e);
            return -1;
        }
    }

   /**
    * remove the service of mscs
    * @hide
    */
    public int removeMSCS(String interfaceName) {
        // Same error mapping as addMSCS: a service-side rejection gives -1, and a binder failure
        // is rethrown.
        try {
            return mService.removeMSCS(interfaceName);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        } catch(ServiceSpecificException e){
            Log.e(TAG, "remove MSCS fail: " + e);
            return -1;
        }
    }

   /**
    * get the qoe by available iface name
    * @hide
    */
    public WlanLinkLayerQoE getQoEByAvailableIfaceName(String iface) {
        try {
            return mService.getQoEByAvailableIfaceName(iface);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * @return the networkId available
    * @hide
    */
    public List<String> netSDKGetAvailableNetworkIdAndBssid() {
        try {
            return mService.netSDKGetAvailableNetworkIdAndBssid();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * connect the selected networkId & the bssid selected
    * @hide
    */
    public boolean netSDKConnectPrimaryWithBssid(String networkId, String bssid) {
        try {
            return mService.netSDKConnectPrimaryWithBssid(networkId, bssid);
        } catch(RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * from sdk
    */
    public boolean netSDKSetIsDisableRoam(boolean isOpen, int type) {
        try {
            return mService.netSDKSetIsDisableRoam(isOpen, type);
        } catch(RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Enable P2P HC
     * @hide
     */
    public void setP2PHCEnable(int hiCarEnable) {
        try {
            mService.setP2PHCEnable(hiCarEnable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * force to recovery
    * @hide
    */
    public boolean forceRecovery(Network network, Bundle recoveryInfo) {
        try {
            return mService.forceRecovery(network,recoveryInfo);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * whether the force recovery is support
    * @hide
    */
    public boolean isSupportForceRecovery() {
        try {
            return mService.isSupportForceRecovery();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
    * whether the recovery is support
    * @hide
    */
    public boolean isSupportRecovery(int type) {
        try {
            return mService.isSupportRecovery(type);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Pass parameters sent from dbams
     * @hide
     */
    public int setDbamMode(final int current_dbdc_mode){
        try {
            return mService.setDbamMode(current_dbdc_mode);
        } catch (RemoteException  e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public int setMiracastMode (boolean enter_miracast_mode) {
            try {
                return mService.setMiracastMode(enter_miracast_mode);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
    }

    /**
	 * reinstall Driver and Fw
	 * @hide
	 */
	public boolean reinstallDriverAndFw() {
		try {
			return mService.reinstallDriverAndFw();
		} catch (RemoteException e) {
			throw e.rethrowFromSystemServer();
		}
	}
    /**
     * Set the RSSI polling interval.
     *
     * @param newPollIntervalMillis, the value to set the poll interval to
     * @hide
     */
    public void setPollRssiIntervalMillis(int newPollIntervalMillis) {
        try {
            // The interval is forwarded unchanged; zero or negative values are not filtered here.
            mService.setPollRssiIntervalMillis(newPollIntervalMillis);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public void setHotSpotVendorSpecific() {
        try {
            mService.setHotSpotVendorSpecific();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public void setmiHotSpotVendorSpecific() {
        try {
            mService.setmiHotSpotVendorSpecific();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

				   /**
    * enable set slave candidates pick by rssi threshold
    * @hide
    */
    public boolean setSlaveCandidatesRssiThreshold(boolean enable) {
        try {
            return mService.setSlaveCandidatesRssiThreshold(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

   /**
     * Enable/Disable sta auto reconnect to sta-sta ap or not
     * @hide
     */
    public boolean enableStaAutoReconnect(String iface, boolean enable) {
        try {
            return mService.enableStaAutoReconnect(iface, enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Update mac addresses supported celluar tethering
     * @hide
     */
    public void updateCelluarSharedMacAddress(String macAddress, boolean add,
            boolean isFirst) {
        try {
            // isFirst and add are passed straight through; their meaning is decided by the
            // service.
            mService.updateCelluarSharedMacAddress(macAddress, add, isFirst);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * save wifiConfiguration and set band preferable
     * @hide
     */
    public void saveWifiConfiguration(WifiConfiguration wifiConfiguration, int band) {
        try {
            // The band is passed through unchecked alongside the configuration.
            mService.saveWifiConfiguration(wifiConfiguration, band);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Init p2p network agent
     * @hide
     */
    public void initP2pNetworkAgent(String iface, LinkProperties lp, int type) {
        try {
            mService.initP2pNetworkAgent(iface, lp, type);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * release p2p network agent
     * @hide
     */
    public void releaseP2pNetworkAgent() {
        try {
            mService.releaseP2pNetworkAgent();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * start tether for p2p network
     * @hide
     */
    public boolean startP2ptethering(String srcIface, String dstIface) {
        try {
            return mService.startP2ptethering(srcIface, dstIface);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * stop tether for p2p network
     * @hide
     */
    public boolean stopP2ptethering(String srcIface) {
        try {
            return mService.stopP2ptethering(srcIface);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * miuiForceGCDisconnect
     * @hide
     */
    public void miuiForceGCDisconnect(MacAddress mac) {
        try {
            mService.miuiForceGCDisconnect(mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Set p2p noa
     * @hide
     */
    public boolean setP2pNoa(int count, int interval, int duration) {
        // No range checks are made here; count, interval and duration go to the service unchanged.
        try {
            return mService.setP2pNoa(count, interval, duration);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Set p2p beacon interval
     * @hide
     */
    public boolean setP2pBeaconInterval(int interval) {
        try {
            return mService.setP2pBeaconInterval(interval);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public boolean disableNoa() {
        // All-zero count, interval and duration is what this class sends to turn NoA off. It goes
        // through the same binder path, so failures behave like setP2pNoa.
        return setP2pNoa(0, 0, 0);
    }

    /** @hide */
    public boolean setP2pNoa(String mode) {
        // Unknown modes, including null, are logged and give false without any binder call.
        // Checking containsKey first means getNoaMode never returns null on the path below.
        if (noaModes.containsKey(mode)) {
            NoaMode item = getNoaMode(mode);
            // Every named mode is sent with a count of 255, together with that mode's interval and
            // duration. For example, NOA_MODE_200_180 sends (255, 200, 180).
            return setP2pNoa(255, item.interval, item.duration);
        } else {
            Log.e(TAG, "mode:" + mode + "not found");
        }
        return false;
    }

    /**
     * isP2pNoaSupported, check if p2p noa is supported
     * @hide
     */
    public boolean isP2pNoaSupported() {
        // Unlike the other wrappers, a binder failure here is logged and reported as false instead
        // of rethrown. Callers cannot tell "not supported" from "service unreachable".
        try {
            return mService.isP2pNoaSupported();
        } catch (RemoteException e) {
            Log.e(TAG, "isP2pNoaSupported fail: " + e);
            return false;
        }
    }

    /**
     * Allows an application to set monitor mode.
     *
     * @param mode
     * @param second
     * @hide
     */
    public int setMonitorMode(int mode,int second) {
        try {
            // The mode and second values go to the service unchanged.
            return mService.setMonitorMode(mode,second);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Set the weak network thresholds
     * @hide
     */
    public void setWeakNetThreshold(int[] thresholds) {
        // The array is forwarded as given, with no check on its length or contents.
        try {
            mService.setWeakNetThreshold(thresholds);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * switch p2p monito channel
     * @hide
     */
    public boolean p2pChannelSwitch(int freq) {
        try {
            // The frequency is forwarded unchanged; no range check is done on this side.
            return mService.p2pChannelSwitch(freq);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * whether  p2p 160M is enabled
     * @hide
     */
    public boolean isP2p160mEnabled() {
        try {
            return mService.isP2p160mEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * whether  p2p mlo is enabled
     * @hide
     */
    public boolean isP2pMloEnabled() {
        try {
            return mService.isP2pMloEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * whether concurrency for two interfaces is allowed
     * @hide
     */
    public boolean interfaceCanConcurrency(int type1, int type2) {
        // The two type values are passed through without checking them against the
        // HDM_CREATE_IFACE constants.
        try {
            return mService.interfaceCanConcurrency(type1, type2);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * set nan power strategy
     * @hide
     */
    public boolean setAwareNdpPowerSaveMode(int ndpId, int mode) {
        try {
            return mService.setAwareNdpPowerSaveMode(ndpId, mode);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * is dual p2p enable
     * @hide
     */
    public boolean isDualP2pEnabled() {
        try {
            return  mService.isDualP2pEnabled();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get p2p bandwidth
     * @hide
     */
    public int getP2pBandWidth() {
        try {
            return mService.getP2pBandWidth();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /* send http probe
     * @hide
     */
    public int sendHttpProbe(String url, boolean fetchPac) {
        try {
            // The URL is passed through unchecked; the meaning of the returned int is set by the
            // service.
            return mService.sendHttpProbe(url, fetchPac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /*
     * get supported regex for tethering
     * @return the regex supported
     * @hide
     */
    public String[] getTetherableRegexs(int requiredType){
        try {
            return mService.getTetherableRegexs(requiredType);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /*
     * parse information from router's web
     * @return the result from the web
     * @hide
     */
    public Bundle getRouterParserResult(String url) {
        try {
            // The returned Bundle comes straight from the service and may be whatever it chooses,
            // including null.
            return mService.getRouterParserResult(url);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get p2p group owner's mac
     * @hide
     */
    public String getP2pGroupMacAddr() {
        try {
            return mService.getP2pGroupMacAddr();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * add a neighbor, arptable action
     * @hide
     */
    public boolean setP2pStaticArp(String group_ifname, String arpReply_ip,
            String arpReply_mac) {
        try {
            // The IP and MAC strings are forwarded as text with no format check here.
            return mService.setP2pStaticArp(group_ifname, arpReply_ip, arpReply_mac);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * enable static arp function
     * @hide
     */
    public boolean enableP2pStaticArp(boolean enable) {
        try {
            return mService.enableP2pStaticArp(enable);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * whether static arp function is supported
     * @hide
     */
    public boolean isP2pStaticArpSupported() {
        try {
           return mService.isP2pStaticArpSupported();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get  P2p ChannelUtilization
     * @hide
     */
    public int getP2pCurrentCCA() {
        try {
            return mService.getP2pCurrentCCA();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get All ChannelCcaData
     * @hide
     */
    public List<CcaData> getAllChannelCcaData() {
        try {
            return mService.getAllChannelCcaData();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }


    /** @hide */
    public void registerTetheringSettingsListener(IBinder binder) {
        try {
            mService.registerTetheringSettingsListener(binder);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /** @hide */
    public void unregisterTetheringSettingsListener(){
        try {
            mService.unregisterTetheringSettingsListener();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
