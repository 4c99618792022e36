/*
 * Declares the binder interface through which the vendor Wi-Fi manager reaches its service, with a
 * Stub base class for implementations. An implementation extends Stub, and Stub's constructor
 * attaches it under DESCRIPTOR, so that asInterface on the same binder object later finds it
 * through queryLocalInterface.
 */
package android.net.wifi;

import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's AIDL interface of its Wi-Fi service (vendor framework, which can't be
 * had): the methods that {@link MiuiWifiManager} calls, with the types it passes and expects.
 * Stub.asInterface hands back a local (same-process) implementation; a remote binder has no proxy
 * here, so it yields null, as a missing service does.
 */
public interface IMiuiWifiManager extends IInterface {
    void updateLatencyLevel() throws RemoteException;
    void discoverPeersOnTheFixedFreq(int frequency) throws RemoteException;
    void enablePowerSave(boolean enable) throws RemoteException;
    void setLatencyLevel(int latencyMode) throws RemoteException;
    void forceSetLatencyLevel(int latencyMode) throws RemoteException;
    void setWifiThermalLevel(int thermalLevel) throws RemoteException;
    boolean isGameMode() throws RemoteException;
    void setAntSwap(int flag) throws RemoteException;
    void setAntHalf(int id) throws RemoteException;
    void setSapAntHalf(int id) throws RemoteException;
    boolean isSapBlacklistOffloadSupport() throws RemoteException;
    boolean setHotSpotMacBlackListOffloadEnabled(int enabled) throws RemoteException;
    boolean clearHotSpotMacBlackListOffload() throws RemoteException;
    boolean addHotSpotMacBlackListOffload(String mac) throws RemoteException;
    boolean delHotSpotMacBlackListOffload(String mac) throws RemoteException;
    void setPhyMode(int mode) throws RemoteException;
    void ignoreApsForScanObserver(List<String> bssids, boolean ignore) throws RemoteException;
    void setCompatibleMode(boolean enabled) throws RemoteException;
    void getWifiHostapdXmIface(int iface) throws RemoteException;
    void setSARLimit(int limit) throws RemoteException;
    boolean enableDataStallDetection() throws RemoteException;
    List<WifiClient> getConnectedWifiClient() throws RemoteException;
    void setSoftApEnable80211ax(boolean enable) throws RemoteException;
    boolean isCelluarSharedMacAddress(String mac) throws RemoteException;
    boolean isCurrentAPLowRssi() throws RemoteException;
    boolean sendCurrentWifiDigestInfo() throws RemoteException;
    Map<PasspointR1Provider, List<ScanResult>> getMatchingPasspointR1Providers(List<ScanResult> scanResults) throws RemoteException;
    Map<PasspointR1Provider, PasspointConfiguration> getMatchingPasspointConfigsForPasspointR1Providers(List<PasspointR1Provider> providerList) throws RemoteException;
    boolean isSapSupportedBand(int band) throws RemoteException;
    boolean isWpa3SaeSupported() throws RemoteException;
    boolean setApGcMode(boolean enable) throws RemoteException;
    boolean setP2pPowerSave(String iface, boolean enable) throws RemoteException;
    boolean setLatencyLevelForP2pInterface(int mode) throws RemoteException;
    boolean setP2pOptimizationDisableTemporaray(boolean disable) throws RemoteException;
    int getP2pDriverStatInfoForRssi() throws RemoteException;
    String getP2pGroupInterfaceMacAddr() throws RemoteException;
    void registerMiTransferListener(IBinder binder) throws RemoteException;
    void unRegisterMiTransferListener() throws RemoteException;
    int hasAvailableNetwork() throws RemoteException;
    int doNetworkAnls(Network network) throws RemoteException;
    boolean isRecoveryOngoing(Network network) throws RemoteException;
    boolean tryRecoveryNetwork(Network network, boolean isNeedSelfRecovery) throws RemoteException;
    boolean isNetDiagEnabled() throws RemoteException;
    boolean isWifiDiagEnabled(int mask) throws RemoteException;
    String getSelfRecoveryVersion() throws RemoteException;
    void startNetDiag(int mask) throws RemoteException;
    int addMSCS(String interfaceName, String up_bitmap, String up_limit, String stream_timeout, String frame_classifier) throws RemoteException;
    int changeMSCS(String interfaceName, String up_bitmap, String up_limit, String stream_timeout, String frame_classifier) throws RemoteException;
    int removeMSCS(String interfaceName) throws RemoteException;
    WlanLinkLayerQoE getQoEByAvailableIfaceName(String iface) throws RemoteException;
    List<String> netSDKGetAvailableNetworkIdAndBssid() throws RemoteException;
    boolean netSDKConnectPrimaryWithBssid(String networkId, String bssid) throws RemoteException;
    boolean netSDKSetIsDisableRoam(boolean isOpen, int type) throws RemoteException;
    void setP2PHCEnable(int hiCarEnable) throws RemoteException;
    boolean forceRecovery(Network network, Bundle recoveryInfo) throws RemoteException;
    boolean isSupportForceRecovery() throws RemoteException;
    boolean isSupportRecovery(int type) throws RemoteException;
    int setDbamMode(int current_dbdc_mode) throws RemoteException;
    int setMiracastMode(boolean enter_miracast_mode) throws RemoteException;
    boolean reinstallDriverAndFw() throws RemoteException;
    void setPollRssiIntervalMillis(int newPollIntervalMillis) throws RemoteException;
    void setHotSpotVendorSpecific() throws RemoteException;
    void setmiHotSpotVendorSpecific() throws RemoteException;
    boolean setSlaveCandidatesRssiThreshold(boolean enable) throws RemoteException;
    boolean enableStaAutoReconnect(String iface, boolean enable) throws RemoteException;
    void updateCelluarSharedMacAddress(String macAddress, boolean add, boolean isFirst) throws RemoteException;
    void saveWifiConfiguration(WifiConfiguration wifiConfiguration, int band) throws RemoteException;
    void initP2pNetworkAgent(String iface, LinkProperties lp, int type) throws RemoteException;
    void releaseP2pNetworkAgent() throws RemoteException;
    boolean startP2ptethering(String srcIface, String dstIface) throws RemoteException;
    boolean stopP2ptethering(String srcIface) throws RemoteException;
    void miuiForceGCDisconnect(MacAddress mac) throws RemoteException;
    boolean setP2pNoa(int count, int interval, int duration) throws RemoteException;
    boolean setP2pBeaconInterval(int interval) throws RemoteException;
    boolean isP2pNoaSupported() throws RemoteException;
    int setMonitorMode(int mode, int second) throws RemoteException;
    void setWeakNetThreshold(int[] thresholds) throws RemoteException;
    boolean p2pChannelSwitch(int freq) throws RemoteException;
    boolean isP2p160mEnabled() throws RemoteException;
    boolean isP2pMloEnabled() throws RemoteException;
    boolean interfaceCanConcurrency(int type1, int type2) throws RemoteException;
    boolean setAwareNdpPowerSaveMode(int ndpId, int mode) throws RemoteException;
    boolean isDualP2pEnabled() throws RemoteException;
    int getP2pBandWidth() throws RemoteException;
    int sendHttpProbe(String url, boolean fetchPac) throws RemoteException;
    String[] getTetherableRegexs(int requiredType) throws RemoteException;
    Bundle getRouterParserResult(String url) throws RemoteException;
    String getP2pGroupMacAddr() throws RemoteException;
    boolean setP2pStaticArp(String group_ifname, String arpReply_ip, String arpReply_mac) throws RemoteException;
    boolean enableP2pStaticArp(boolean enable) throws RemoteException;
    boolean isP2pStaticArpSupported() throws RemoteException;
    int getP2pCurrentCCA() throws RemoteException;
    List<CcaData> getAllChannelCcaData() throws RemoteException;
    void registerTetheringSettingsListener(IBinder binder) throws RemoteException;
    void unregisterTetheringSettingsListener() throws RemoteException;

    /**
     * Unlike a Stub generated by AIDL, this one does not override onTransact, so calls arriving
     * over binder from another process get only Binder's default handling and never reach the
     * methods above.
     */
    abstract class Stub extends Binder implements IMiuiWifiManager {
        public static final String DESCRIPTOR = "android.net.wifi.IMiuiWifiManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiWifiManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiWifiManager ? (IMiuiWifiManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
