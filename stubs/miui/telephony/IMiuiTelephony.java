/*
 * Declares the calls of the vendor telephony binder service, each able to throw RemoteException.
 * An implementation extends Stub, whose constructor binds the object to DESCRIPTOR. As a result,
 * asInterface, given that same object's binder in the same process, hands it back through
 * queryLocalInterface, and a null binder gives null.
 */
package miui.telephony;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.IRemoteCallback;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.service.euicc.EuiccProfileInfo;
import android.telephony.emergency.EmergencyNumber;
import android.telephony.tcpka.IModemTcpKeepAliveIndCallback;

import com.lguplus.IMiuiFiveGServiceStateCallback;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's AIDL interface of its telephony service (vendor framework, which can't
 * be had): the methods that {@link MiuiTelephonyBase} implements, with its signatures.
 * Stub.asInterface hands back a local (same-process) implementation; a remote binder has no proxy
 * here, so it yields null, as a missing service does.
 */
public interface IMiuiTelephony extends IInterface {
    boolean isImsRegistered(int phoneId) throws RemoteException;
    boolean isVideoTelephonyAvailable(int phoneId) throws RemoteException;
    boolean isWifiCallingAvailable(int phoneId) throws RemoteException;
    boolean isVolteEnabledByUser() throws RemoteException;
    boolean isVolteEnabledByUserForSlot(int slot) throws RemoteException;
    boolean isVtEnabledByPlatform() throws RemoteException;
    boolean isVtEnabledByPlatformForSlot(int slot) throws RemoteException;
    boolean isVolteEnabledByPlatform() throws RemoteException;
    boolean isVolteEnabledByPlatformForSlot(int slot) throws RemoteException;
    List<String> getDeviceIdList(String callingPackage) throws RemoteException;
    List<String> getImeiList(String callingPackage) throws RemoteException;
    List<String> getMeidList(String callingPackage) throws RemoteException;
    String getDeviceId(String callingPackage) throws RemoteException;
    String getImei(int slotId, String callingPackage) throws RemoteException;
    String getMeid(int slotId, String callingPackage) throws RemoteException;
    void setVoiceAndDataAllowed(boolean isAllowed) throws RemoteException;
    boolean getVoiceAndDataAllowed() throws RemoteException;
    Bundle getCellLocationForSlot(int slotId, String callingPkg) throws RemoteException;
    String getSmallDeviceId(String callingPackage) throws RemoteException;
    void setCallForwardingOption(int subId, int commandInterfaceCfReason, int commandInterfaceCfAction, String number, ResultReceiver resultReceiver) throws RemoteException;
    int getPhoneType(String callingPkg, int flag) throws RemoteException;
    boolean isRemoveNetworkModeSettings(String callingPkg, int subId) throws RemoteException;
    boolean isDisableLte(String callingPkg, int subId) throws RemoteException;
    boolean isRemove2GOnly(String callingPkg, int subId) throws RemoteException;
    boolean isRemovePrefer3G(String callingPkg, int subId) throws RemoteException;
    boolean isRemoveTdScdma(String callingPkg, int subId) throws RemoteException;
    boolean isRemoveCdma(String callingPkg, int subId) throws RemoteException;
    boolean showWcdmaOnlyNetworkModes(String callingPkg, int subId) throws RemoteException;
    boolean isShowCdmaUnavailable(String callingPkg, int subId) throws RemoteException;
    void setNetworkModeInDb(String callingPkg, int subId, int setting) throws RemoteException;
    boolean isNetworkModeLteOnly(String callingPkg, int subId) throws RemoteException;
    int getFiveGNetworkMode(String callingPkg, int subId) throws RemoteException;
    int[] getDeviceSupportModes(String callingPkg, int subId) throws RemoteException;
    int[] getSupportModes(String callingPkg, int subId) throws RemoteException;
    void setIccCardActivate(int phoneId, boolean activate) throws RemoteException;
    boolean isGwsdSupport() throws RemoteException;
    boolean isCellularNetworkSupport() throws RemoteException;
    void setUserFiveGEnabled(boolean isEnabled, int subId) throws RemoteException;
    boolean isUserFiveGEnabled(int subId) throws RemoteException;
    boolean isUserFiveGSaEnabled(int subId) throws RemoteException;
    void setUserFiveGSaEnabled(boolean isSaEnabled, int subId) throws RemoteException;
    boolean isFiveGAEnabled(int subId) throws RemoteException;
    void setUserFiveGAEnabled(int isFiveGAEnabled, int subId) throws RemoteException;
    boolean isFiveGASupported() throws RemoteException;
    boolean isFiveGA4CCEnabled(int subId) throws RemoteException;
    void setUserFiveGA4CCEnabled(int isFiveGA4CCEnabled, int subId) throws RemoteException;
    boolean isFiveGA4CCSupported() throws RemoteException;
    boolean isHOMEnabled(int subId) throws RemoteException;
    void setUserHOMEnabled(int isHOMEnabled, int subId) throws RemoteException;
    boolean isSwulEnabled(int subId) throws RemoteException;
    void setUserSwulEnabled(int isSwulEnabled, int subId) throws RemoteException;
    boolean isR16PowerEnabled(int subId) throws RemoteException;
    void setUserR16PowerEnabled(int isEnabled, int subId) throws RemoteException;
    void setUserNetSlicingEnabled(int isEnabled, int subId) throws RemoteException;
    void setDualSaEnabled(boolean enabled) throws RemoteException;
    boolean isDualSaEnabled() throws RemoteException;
    int getNrConfigType(int subId) throws RemoteException;
    boolean isVoNRSupported() throws RemoteException;
    boolean isVoNREnabled(int subId) throws RemoteException;
    void setUserVoNREnabled(int subId, boolean enable) throws RemoteException;
    void setCrbtDisable(boolean isDisable) throws RemoteException;
    boolean shouldDisplayCrbtButton() throws RemoteException;
    boolean isNrCAEnabled(int subId) throws RemoteException;
    void setUserNrCAEnabled(int isNrCAEnabled, int subId) throws RemoteException;
    void recordTelephonyEvent(Bundle bundle) throws RemoteException;
    int getXMNetworkType(int subId) throws RemoteException;
    boolean isFiveGCapable() throws RemoteException;
    int get5GIndicatorStatus(int subId) throws RemoteException;
    int getUpperlayerStatus(int subId) throws RemoteException;
    int getRestrictDcnrStatus(int subId) throws RemoteException;
    void registerFiveGServiceStateCallback(IMiuiFiveGServiceStateCallback callback, int subId) throws RemoteException;
    void unRegisterFiveGServiceStateCallback(IMiuiFiveGServiceStateCallback callback, int subId) throws RemoteException;
    boolean isGameFiveGOptimizeSupported() throws RemoteException;
    boolean isDualNrEnabled() throws RemoteException;
    int getUiccSlotForCardId(String cardId) throws RemoteException;
    String getMobileNetworkCapability(int subId) throws RemoteException;
    void setMobileNetworkCapability(String capability) throws RemoteException;
    int setEsimState(int callState) throws RemoteException;
    int getEsimGPIOState() throws RemoteException;
    String getProductEid() throws RemoteException;
    boolean isEsimActive() throws RemoteException;
    boolean isSupportEsimForCountry(String simCountryIso) throws RemoteException;
    List<EuiccProfileInfo> getAllEsimProfiles() throws RemoteException;
    String[] openChannelEsim() throws RemoteException;
    String[] closeChannelEsim(int channel) throws RemoteException;
    String[] sendApduEsim(int channel, String sendApdu) throws RemoteException;
    boolean resetEsimMemoryForJP() throws RemoteException;
    boolean isPsim2EsimAvailable(int psimSlotId) throws RemoteException;
    String getCotaOpconfigVersionName() throws RemoteException;
    long getCotaOpconfigVersionCode() throws RemoteException;
    boolean isCotaOpconfigUsed() throws RemoteException;
    boolean setCotaOpconfigUsed(boolean value) throws RemoteException;
    boolean isDsdaEnabled() throws RemoteException;
    void setDsdaEnabled(boolean enabled,int phoneId) throws RemoteException;
    boolean isConcurrentCallsPossible() throws RemoteException;
    Intent getFeatureInfoIntentByCloud(String key) throws RemoteException;
    boolean isFeatureDisabledByCloud(String key) throws RemoteException;
    boolean isFeatureEnabledByCloud(String key) throws RemoteException;
    boolean shouldHideIntelligentDualSimButton() throws RemoteException;
    boolean setSatelliteEnable(int slot, boolean isEnable) throws RemoteException;
    boolean isSupportSatelliteByCarrier() throws RemoteException;
    boolean isSupportSatelliteByDevice() throws RemoteException;
    boolean isSupportSatelliteSignalBoost() throws RemoteException;
    int getSatelliteState(int slot) throws RemoteException;
    boolean dialForNtn(String number) throws RemoteException;
    Map<String, Float> compensateSatAntenna(float currentLatitude, float currentLongitude, float currentAltitude, float satLongitude) throws RemoteException;
    void sendSatelliteMessage(String destSatNumber, String msg) throws RemoteException;
    boolean isSatelliteButtonEditable() throws RemoteException;
    boolean isSatelliteBox() throws RemoteException;
    boolean isSatelliteEnabled() throws RemoteException;
    boolean isHighPenetrationEnabled() throws RemoteException;
    boolean isSupportSatelliteEarpiece() throws RemoteException;
    int getPitchOfSatelliteAntenna(boolean isInFoldedState) throws RemoteException;
    int getAzimuthOfSatelliteAntenna(boolean isInFoldedState) throws RemoteException;
    int getEnabledSatelliteSlotId() throws RemoteException;
    void setSatelliteDataEnableByUser(boolean isEnable) throws RemoteException;
    boolean isSatelliteDataEnabled() throws RemoteException;
    void setSatelliteEnableByUser(boolean satelliteEnableByUser, int userId) throws RemoteException;
    void setSatelliteSignalBoostEnable(boolean isEnable, int slot) throws RemoteException;
    boolean isSatelliteSignalBoostEnabled() throws RemoteException;
    boolean setFiveGPrecisionPositionEnable(boolean isEnabled, int subId) throws RemoteException;
    List<String> getFiveGPrecisionPosition(int times) throws RemoteException;
    void listenFiveGPrecisionPositionChange(int subId, int flags) throws RemoteException;
    String getCdmaImsi(int index) throws RemoteException;
    String getCellId(int index) throws RemoteException;
    String getCloudEccData() throws RemoteException;
    String getCarrierAggregationBands() throws RemoteException;
    boolean isForeignRoamingSupported() throws RemoteException;
    boolean isR16Supported(int phoneId) throws RemoteException;
    boolean isNewCallSupported() throws RemoteException;
    long getLteCellId(int phoneId) throws RemoteException;
    int getLteLac(int phoneId) throws RemoteException;
    void requestNetworkBySlot(int slot) throws RemoteException;
    void releaseNetworkBySlot(int slot) throws RemoteException;
    boolean isDsdaFullConcurrencyState() throws RemoteException;
    boolean isDsdaFullOrTxsConcurrencyState() throws RemoteException;
    boolean isSatelliteInThremalState() throws RemoteException;
    void setCalibrationInformation(Bundle bundle) throws RemoteException;
    int getNtnSnr() throws RemoteException;
    int getNtnTxPwr() throws RemoteException;
    void recoverNtnNetwork() throws RemoteException;
    int startTcpMonitorRegister( String sourceIp, int sourcePort, String destinationIp, int destinationPort, int clientId) throws RemoteException;
    int stopTcpMonitorRegister(int clientId) throws RemoteException;
    int startTcpKeepAlive( String sourceIp, int sourcePort, String destinationIp, int destinationPort, int intervalMilliSeconds, int clientId) throws RemoteException;
    int stopTcpKeepAlive(int clientId) throws RemoteException;
    void registerModemTcpKaCallback(IModemTcpKeepAliveIndCallback cb) throws RemoteException;
    void unregisterModemTcpKaCallback(IModemTcpKeepAliveIndCallback cb) throws RemoteException;
    boolean isModemTcpKaSupported() throws RemoteException;
    String sendCitRequest(int slot, int oemHookType, String request) throws RemoteException;
    void stopCitTest() throws RemoteException;
    void sendCitCmdRequest(int slot, int oemHookType, String atCmd, ResultReceiver resultReceiver) throws RemoteException;
    int getRoamingModeForPhoneId(int phoneId) throws RemoteException;
    int[] getRoamingMode() throws RemoteException;
    boolean isSignalOptimizationSupported() throws RemoteException;
    Map<Integer, List<EmergencyNumber>> getEmergencyNumberList() throws RemoteException;
    int getPciByPhoneId(int phoneId) throws RemoteException;
    String findBestTZInMultiZones(String defaultZoneId, int mcc, List<String> availableZoneIds, long config) throws RemoteException;
    boolean isAllowGeolocationTimeZoneDetection(List<String> availableTZs, long currentEffectiveFromElapsedMillis) throws RemoteException;
    boolean isFullPowerModeEnabled(int slot) throws RemoteException;
    void setFullPowerModeEnabled(int mode, int slot) throws RemoteException;
    boolean isConditionalHandoverEnabled(int slot) throws RemoteException;
    void setConditionalHandoverEnabled(int mode, int slot) throws RemoteException;
    int getNtnBeamId() throws RemoteException;
    Bundle getPhoneStatus(int phoneId, String callingPackage, boolean isLimit) throws RemoteException;
    int get3GPPVersion(int subId) throws RemoteException;
    void set3GPPVersion(int version, int subId) throws RemoteException;
    boolean isSulEnabled(int subId) throws RemoteException;
    void setSulEnabled(int isSulEnabled, int subId) throws RemoteException;
    boolean isUlCaEnabled(int subId) throws RemoteException;
    void setUlCaEnabled(int isUlCaEnabled, int subId) throws RemoteException;
    void setUserWUSEnabled(int isWUSEnabled, int subId) throws RemoteException;
    void setUserRRCSegmentationEnabled(int isRRCSegmentationEnabled, int subId) throws RemoteException;
    void setUserRRCInactiveEnabled(int isRRCInactiveEnabled, int subId) throws RemoteException;
    void setUserBWPSwitchEnabled(int isBWPSwitchEnabled, int subId) throws RemoteException;
    boolean isShowCdmaUnavailableAlert() throws RemoteException;
    boolean isSupportBeiDouByDevice() throws RemoteException;
    boolean isShowSatelliteSetting() throws RemoteException;
    void restartRILD(String callingPackage, int subId, int reason) throws RemoteException;
    boolean getBDServiceStatus(int slotId) throws RemoteException;
    int getBDSysStatus() throws RemoteException;
    int sendBDMessage(int state, int[] messageType, String url, int bdSate, List<String> mPhone) throws RemoteException;
    int sendBDMessageWithLocation(int state, int[] messageType, String url, int bdSate, List<String> mPhone, double longitude, double latitude) throws RemoteException;
    int receiveBDMessage(int bdSate) throws RemoteException;
    void startBdService(int state) throws RemoteException;
    void closeBdService() throws RemoteException;
    int getAllowedSendTime() throws RemoteException;
    int getAllowedReceiveTime() throws RemoteException;
    int getRemainMsgCount(int state) throws RemoteException;
    boolean isBDEnabledByUser() throws RemoteException;
    void syncBDMail(int bdState) throws RemoteException;
    int getPhoneBDServiceState() throws RemoteException;
    boolean isSupportBeiDouByCarrier() throws RemoteException;
    boolean isVoiceLinkRegistered(String callingPackage, int slotId) throws RemoteException;
    int preLoad(int flag) throws RemoteException;
    Map<String, String> sendRequestForResult(String callingPkg, int request, Map<String, String> params) throws RemoteException;
    int callQcrilHookGet(String callingPkg, int type) throws RemoteException;
    String getGameCellResidenceAndLagTime() throws RemoteException;
    int compressJpgForSatelliteData(String callingPkgName, String path, String pkg) throws RemoteException;
    int surperviseForSatelliteData(String path, String pkg, String callingPkgName) throws RemoteException;
    boolean registSatelliteLocationCallback(IRemoteCallback cb, int interval, int distance) throws RemoteException;
    void unRegistSatelliteLocationCallback(IRemoteCallback cb) throws RemoteException;
    boolean isChinaMobileSim(int sub) throws RemoteException;
    boolean isChinaTelecomSim(int sub) throws RemoteException;
    boolean isChinaUnicomSim(int sub) throws RemoteException;

    /**
     * Unlike a generated AIDL stub, this class overrides no onTransact, so a call arriving from
     * another process never reaches the methods above; Binder's own handling answers only its
     * built-in transaction codes and returns false for any method code.
     */
    abstract class Stub extends Binder implements IMiuiTelephony {
        public static final String DESCRIPTOR = "miui.telephony.IMiuiTelephony";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiTelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiTelephony ? (IMiuiTelephony) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
