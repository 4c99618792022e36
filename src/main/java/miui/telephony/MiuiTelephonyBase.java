/*
 * Default implementation of the IMiuiTelephony binder interface, in which every method answers at
 * once with a fixed value or does nothing. Setters keep no state, so no getter ever reflects an
 * earlier set call, and no call order matters. Results follow a few patterns: false for boolean
 * queries, null or empty collections for lookups, -1 or 0 for numbers, 0xffff for two eSIM calls
 * and 1 for the TCP monitor and keep-alive calls. A concrete subclass changes behaviour only by
 * overriding the calls it supports; the rest keep these defaults.
 */
package miui.telephony;

import android.content.Intent;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.ResultReceiver;
import android.service.euicc.EuiccProfileInfo;
import android.telephony.Rlog;
import android.telephony.emergency.EmergencyNumber;
import android.telephony.tcpka.IModemTcpKeepAliveIndCallback;

import com.lguplus.IMiuiFiveGServiceStateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because it extends IMiuiTelephony.Stub, a subclass instance is itself a Binder object, so each
 * default below is what a remote caller receives for any call the subclass leaves alone.
 */
public abstract class MiuiTelephonyBase extends IMiuiTelephony.Stub {

    /**
     * Tag for the Rlog.d debug lines written by getDeviceIdList, getCellLocationForSlot,
     * setCallForwardingOption and setCalibrationInformation, the only methods here that log
     * anything; it is static, so all instances share it.
     */
    private static String LOG_TAG = "MiuiTelephonyBase";

    @Override
    public boolean isImsRegistered(int phoneId) {
        return false;
    }

    @Override
    public boolean isVideoTelephonyAvailable(int phoneId) {
        return false;
    }

    @Override
    public boolean isWifiCallingAvailable(int phoneId) {
        return false;
    }

    @Override
    public boolean isVolteEnabledByUser() {
        return false;
    }

    @Override
    public boolean isVolteEnabledByUserForSlot(int slot) {
        return false;
    }

    @Override
    public boolean isVtEnabledByPlatform() {
        return false;
    }

    @Override
    public boolean isVtEnabledByPlatformForSlot(int slot) {
        return false;
    }

    @Override
    public boolean isVolteEnabledByPlatform() {
        return false;
    }

    @Override
    public boolean isVolteEnabledByPlatformForSlot(int slot) {
        return false;
    }

    /**
     * Logs the call, then returns a new empty list rather than null, so a caller can loop over it
     * without a null check; a fresh list is built on each call, so a caller that adds to it
     * changes nothing else.
     */
    @Override
    public List<String> getDeviceIdList(String callingPackage) {
        Rlog.d(LOG_TAG,"unexpected getDeviceIdList method call");
        return new ArrayList<>(0);
    }

    @Override
    public List<String> getImeiList(String callingPackage) {
        return new ArrayList<>(0);
    }

    @Override
    public List<String> getMeidList(String callingPackage) {
        return new ArrayList<>(0);
    }

    /**
     * Unlike the list getters above, the single-value identifier getters return null, so callers
     * must check for null before use.
     */
    @Override
    public String getDeviceId(String callingPackage) {
        return null;
    }

    @Override
    public String getImei(int slotId, String callingPackage) {
        return null;
    }

    @Override
    public String getMeid(int slotId, String callingPackage) {
        return null;
    }

    /**
     * The flag is thrown away and no field stores it, so getVoiceAndDataAllowed still returns
     * false after setVoiceAndDataAllowed(true).
     */
    @Override
    public void setVoiceAndDataAllowed(boolean isAllowed) {

    }

    @Override
    public boolean getVoiceAndDataAllowed() {
        return false;
    }

    /**
     * Logs and returns a null Bundle, whatever the slot or package.
     */
    @Override
    public Bundle getCellLocationForSlot(int slotId, String callingPkg) {
        Rlog.d(LOG_TAG,"unexpected getCellLocation method call");
        return null;
    }

    @Override
    public String getSmallDeviceId(String callingPackage) {
        return null;
    }

    /**
     * Only logs; the ResultReceiver is never invoked, so a caller waiting for a result through it
     * gets no callback.
     */
    @Override
    public void setCallForwardingOption(int subId, int commandInterfaceCfReason, int commandInterfaceCfAction, String number, ResultReceiver resultReceiver) {
        Rlog.d(LOG_TAG,"unexpected setCallForwardingOption method call");
    }

    /**
     * Returns 0 for every package and flag value.
     */
    @Override
    public int getPhoneType(String callingPkg, int flag) {
        return 0;
    }

    /**
     * This method and the other network-mode checks after it return false for every package and
     * subscription, so none of those modes is reported as removed, disabled or shown.
     */
    @Override
    public boolean isRemoveNetworkModeSettings(String callingPkg, int subId) {
        return false;
    }

    @Override
    public boolean isDisableLte(String callingPkg, int subId) {
        return false;
    }

    @Override
    public boolean isRemove2GOnly(String callingPkg, int subId) {
        return false;
    }

    @Override
    public boolean isRemovePrefer3G(String callingPkg, int subId) {
        return false;
    }

    @Override
    public boolean isRemoveTdScdma(String callingPkg, int subId) {
        return false;
    }

    @Override
    public boolean isRemoveCdma(String callingPkg, int subId) {
        return false;
    }

    @Override
    public boolean showWcdmaOnlyNetworkModes(String callingPkg, int subId) {
        return false;
    }

    @Override
    public boolean isShowCdmaUnavailable(String callingPkg, int subId) {
        return false;
    }

    /**
     * The setting is discarded, so isNetworkModeLteOnly and getFiveGNetworkMode go on returning
     * false and 0 after any write.
     */
    @Override
    public void setNetworkModeInDb(String callingPkg, int subId, int setting) {

    }

    @Override
    public boolean isNetworkModeLteOnly(String callingPkg, int subId) {
        return false;
    }

    @Override
    public int getFiveGNetworkMode(String callingPkg, int subId) {
        return 0;
    }

    /**
     * Both mode getters return zero-length arrays rather than null, so a loop over either result
     * runs zero times.
     */
    @Override
    public int[] getDeviceSupportModes(String callingPkg, int subId) {
        return new int[0];
    }

    @Override
    public int[] getSupportModes(String callingPkg, int subId) {
        return new int[0];
    }

    @Override
    public void setIccCardActivate(int phoneId, boolean activate) {

    }

    @Override
    public boolean isGwsdSupport() {
        return false;
    }

    @Override
    public boolean isCellularNetworkSupport() {
        return false;
    }

    /**
     * Each 5G setter in this run discards its arguments; for example, setUserFiveGEnabled(true, 1)
     * followed by isUserFiveGEnabled(1) still gives false.
     */
    @Override
    public void setUserFiveGEnabled(boolean isEnabled, int subId) {

    }

    @Override
    public boolean isUserFiveGEnabled(int subId) {
        return false;
    }

    @Override
    public boolean isUserFiveGSaEnabled(int subId) {
        return false;
    }

    @Override
    public void setUserFiveGSaEnabled(boolean isSaEnabled, int subId) {
    }

    @Override
    public boolean isFiveGAEnabled(int subId) {
        return false;
    }

    /**
     * The int-typed enable flags are ignored whatever their value, so isFiveGAEnabled stays false.
     */
    @Override
    public void setUserFiveGAEnabled(int isFiveGAEnabled, int subId) {

    }

    @Override
    public boolean isFiveGASupported() {
        return false;
    }

    @Override
    public boolean isFiveGA4CCEnabled(int subId) {
        return false;
    }

    @Override
    public void setUserFiveGA4CCEnabled(int isFiveGA4CCEnabled, int subId) {

    }

    @Override
    public boolean isFiveGA4CCSupported() {
        return false;
    }

    @Override
    public boolean isHOMEnabled(int subId) {
        return false;
    }

    @Override
    public void setUserHOMEnabled(int isHOMEnabled, int subId) {

    }

    @Override
    public boolean isSwulEnabled(int subId) {
        return false;
    }

    @Override
    public void setUserSwulEnabled(int isSwulEnabled, int subId) {

    }

    @Override
    public boolean isR16PowerEnabled(int subId) {
        return false;
    }

    @Override
    public void setUserR16PowerEnabled(int isEnabled, int subId) {

    }

    @Override
    public void setUserNetSlicingEnabled(int isEnabled, int subId) {

    }

    @Override
    public void setDualSaEnabled(boolean enabled) {

    }

    @Override
    public boolean isDualSaEnabled() {
        return false;
    }

    /**
     * Returns -1 here, unlike the 0 returned by getXMNetworkType and getUpperlayerStatus, so a
     * caller comparing against 0 sees different results from these getters.
     */
    @Override
    public int getNrConfigType(int subId) {
        return -1;
    }

    @Override
    public boolean isVoNRSupported() {
        return false;
    }

    @Override
    public boolean isVoNREnabled(int subId) {
        return false;
    }

    @Override
    public void setUserVoNREnabled(int subId, boolean enable) {

    }

    @Override
    public void setCrbtDisable(boolean isDisable) {
    }

    @Override
    public boolean shouldDisplayCrbtButton() {
        return false;
    }

    @Override
    public boolean isNrCAEnabled(int subId) {
        return false;
    }

    @Override
    public void setUserNrCAEnabled(int isNrCAEnabled, int subId) {

    }

    @Override
    public void recordTelephonyEvent(Bundle bundle) {

    }

    @Override
    public int getXMNetworkType(int subId) {
        return 0;
    }

    @Override
    public boolean isFiveGCapable() {
        return false;
    }

    /**
     * -1 for every subscription.
     */
    @Override
    public int get5GIndicatorStatus(int subId) {
        return -1;
    }

    @Override
    public int getUpperlayerStatus(int subId) {
        return 0;
    }

    @Override
    public int getRestrictDcnrStatus(int subId) {
        return 0;
    }

    /**
     * No callback list is kept, so a registered callback never receives a call, and unregistering
     * one that was never registered is equally a no-op.
     */
    @Override
    public void registerFiveGServiceStateCallback(IMiuiFiveGServiceStateCallback callback, int subId) {

    }

    @Override
    public void unRegisterFiveGServiceStateCallback(IMiuiFiveGServiceStateCallback callback, int subId) {

    }

    @Override
    public boolean isGameFiveGOptimizeSupported() {
        return false;
    }

    @Override
    public boolean isDualNrEnabled() {
        return false;
    }

    /**
     * Returns -1 for any cardId, including null, since the argument is never read.
     */
    @Override
    public int getUiccSlotForCardId(String cardId) {
        return -1;
    }

    @Override
    public String getMobileNetworkCapability(int subId) {
        return null;
    }

    @Override
    public void setMobileNetworkCapability(String capability) {

    }

    /**
     * Returns 0xffff (65535) whatever callState is passed; getEsimGPIOState returns the same
     * value.
     */
    @Override
    public int setEsimState(int callState) {
        return 0xffff;
    }

    @Override
    public int getEsimGPIOState() {
        return 0xffff;
    }

    @Override
    public String getProductEid() {
        return null;
    }

    @Override
    public boolean isEsimActive() {
        return false;
    }

    @Override
    public boolean isSupportEsimForCountry(String simCountryIso) {
        return false;
    }

    /**
     * Returns an empty list, while the channel and APDU methods that follow return null arrays
     * instead.
     */
    @Override
    public List<EuiccProfileInfo> getAllEsimProfiles() {
        return new ArrayList<>(0);
    }

    @Override
    public String[] openChannelEsim() {
        return null;
    }

    @Override
    public String[] closeChannelEsim(int channel) {
        return null;
    }

    @Override
    public String[] sendApduEsim(int channel, String sendApdu) {
        return null;
    }

    @Override
    public boolean resetEsimMemoryForJP() {
        return false;
    }

    @Override
    public boolean isPsim2EsimAvailable(int psimSlotId) {
        return false;
    }

    @Override
    public String getCotaOpconfigVersionName() {
        return null;
    }

    /**
     * Returns 0L, paired with a null version name from getCotaOpconfigVersionName.
     */
    @Override
    public long getCotaOpconfigVersionCode() {
        return 0;
    }

    @Override
    public boolean isCotaOpconfigUsed() {
        return false;
    }

    /**
     * Reports false and stores nothing, so isCotaOpconfigUsed stays false after
     * setCotaOpconfigUsed(true).
     */
    @Override
    public boolean setCotaOpconfigUsed(boolean value) {
        return false;
    }

    @Override
    public boolean isDsdaEnabled() {
        return false;
    }

    @Override
    public void setDsdaEnabled(boolean enabled,int phoneId) {

    }

    @Override
    public boolean isConcurrentCallsPossible() {
        return false;
    }

    /**
     * Returns a null Intent for any key.
     */
    @Override
    public Intent getFeatureInfoIntentByCloud(String key) {
        return null;
    }

    /**
     * Both cloud checks return false for every key, so a feature is reported as neither disabled
     * nor enabled by cloud.
     */
    @Override
    public boolean isFeatureDisabledByCloud(String key) {
        return false;
    }

    @Override
    public boolean isFeatureEnabledByCloud(String key) {
        return false;
    }

    /**
     * Returns true, the only boolean method in this class whose default is true.
     */
    @Override
    public boolean shouldHideIntelligentDualSimButton() {
        return true;
    }

    @Override
    public boolean setSatelliteEnable(int slot, boolean isEnable) {
        return false;
    }
    @Override
    public boolean isSupportSatelliteByCarrier() {
        return false;
    }

    @Override
    public boolean isSupportSatelliteByDevice() {
        return false;
    }

    @Override
    public boolean isSupportSatelliteSignalBoost() {
        return false;
    }

    /**
     * Returns -1 for every slot; getEnabledSatelliteSlotId also returns -1.
     */
    @Override
    public int getSatelliteState(int slot) {
        return -1;
    }

    @Override
    public boolean dialForNtn(String number) {
        return false;
    }

    /**
     * Returns a null map rather than an empty one, unlike sendRequestForResult, so callers must
     * check for null.
     */
    @Override
    public Map<String, Float> compensateSatAntenna(float currentLatitude, float currentLongitude,
            float currentAltitude, float satLongitude) {
        return null;
    }

    @Override
    public void sendSatelliteMessage(String destSatNumber, String msg) {
    }

    @Override
    public boolean isSatelliteButtonEditable() {
        return false;
    }

    @Override
    public boolean isSatelliteBox() {
        return false;
    }

    @Override
    public boolean isSatelliteEnabled() {
        return false;
    }

    @Override
    public boolean isHighPenetrationEnabled() {
        return false;
    }

    @Override
    public boolean isSupportSatelliteEarpiece() {
        return false;
    }

    /**
     * Returns 0 for both the folded and unfolded states; the azimuth getter below does the same.
     */
    @Override
    public int getPitchOfSatelliteAntenna(boolean isInFoldedState) {
        return 0;
    }

    @Override
    public int getAzimuthOfSatelliteAntenna(boolean isInFoldedState) {
        return 0;
    }

    @Override
    public int getEnabledSatelliteSlotId() {
        return -1;
    }

    /**
     * Nothing is stored, so isSatelliteDataEnabled still returns false after
     * setSatelliteDataEnableByUser(true).
     */
    @Override
    public void setSatelliteDataEnableByUser(boolean isEnable) {
    }

    @Override
    public boolean isSatelliteDataEnabled() {
        return false;
    }

    @Override
    public void setSatelliteEnableByUser(boolean satelliteEnableByUser, int userId) {

    }

    @Override
    public void setSatelliteSignalBoostEnable(boolean isEnable, int slot) {

    }

    @Override
    public boolean isSatelliteSignalBoostEnabled() {
        return false;
    }

    @Override
    public boolean setFiveGPrecisionPositionEnable(boolean isEnabled, int subId) {
        return false;
    }

    /**
     * Returns null for any times value, unlike the empty lists returned by getImeiList and
     * getMeidList.
     */
    @Override
    public List<String> getFiveGPrecisionPosition(int times) {
        return null;
    }

    @Override
    public void listenFiveGPrecisionPositionChange(int subId, int flags) {

    }

    @Override
    public String getCdmaImsi(int index) {
        return null;
    }

    @Override
    public String getCellId(int index) {
        return null;
    }

    @Override
    public String getCloudEccData() {
        return null;
    }

    @Override
    public String getCarrierAggregationBands() {
        return null;
    }

    @Override
    public boolean isForeignRoamingSupported() {
        return false;
    }

    @Override
    public boolean isR16Supported(int phoneId) {
        return false;
    }

    @Override
    public boolean isNewCallSupported() {
        return false;
    }

    /**
     * Returns -1 as a long; getLteLac returns -1 as an int.
     */
    @Override
    public long getLteCellId(int phoneId) {
        return -1;
    }

    @Override
    public int getLteLac(int phoneId) {
        return -1;
    }

    /**
     * No network request is recorded, so releaseNetworkBySlot has nothing to undo.
     */
    @Override
    public void requestNetworkBySlot(int slot) {}

    @Override
    public void releaseNetworkBySlot(int slot) {}

    @Override
    public boolean isDsdaFullConcurrencyState() {
        return false;
    }

    @Override
    public boolean isDsdaFullOrTxsConcurrencyState() {
        return false;
    }

    @Override
    public boolean isSatelliteInThremalState() {
        return false;
    }

    /**
     * Logs the call; the bundle is not read.
     */
    @Override
    public void setCalibrationInformation(Bundle bundle) {
            Rlog.d(LOG_TAG,"unexpected setCalibrationInformation method call");
    }

    @Override
    public int getNtnSnr() {
        return -1;
    }

    @Override
    public int getNtnTxPwr() {
        return -1;
    }

    @Override
    public void recoverNtnNetwork() {

    }

    /**
     * Returns 1 whatever endpoints or client id are given; all four TCP monitor and keep-alive
     * calls return 1, so a start and a stop give the same result, and isModemTcpKaSupported
     * reports false.
     */
    @Override
    public int startTcpMonitorRegister(
        String sourceIp, int sourcePort,
        String destinationIp, int destinationPort, int clientId) {
        return 1;
    }

    @Override
    public int stopTcpMonitorRegister(int clientId) {
        return 1;
    }

    @Override
    public int startTcpKeepAlive(
        String sourceIp, int sourcePort,
        String destinationIp, int destinationPort,
            int intervalMilliSeconds, int clientId) {
        return 1;
    }

    @Override
    public int stopTcpKeepAlive(int clientId) {
        return 1;
    }

    /**
     * The callback is not stored, so it is never called and unregistering it has no effect.
     */
    @Override
    public void registerModemTcpKaCallback(IModemTcpKeepAliveIndCallback cb) {
    }

    @Override
    public void unregisterModemTcpKaCallback(IModemTcpKeepAliveIndCallback cb) {
    }

    @Override
    public boolean isModemTcpKaSupported() {
        return false;
    }

    /**
     * Returns a null response for any slot, hook type or request string.
     */
    @Override
    public String sendCitRequest(int slot, int oemHookType, String request) {
        return null;
    }

    @Override
    public void stopCitTest() {

    }

    /**
     * The ResultReceiver is never invoked, so no result is delivered for the command.
     */
    @Override
    public void sendCitCmdRequest(int slot, int oemHookType, String atCmd,
            ResultReceiver resultReceiver) {

    }

    @Override
    public int getRoamingModeForPhoneId(int phoneId) {
        return -1;
    }

    /**
     * Builds a new two-element array with both entries set to -1, matching the -1 that
     * getRoamingModeForPhoneId returns.
     */
    @Override
    public int[] getRoamingMode() {
        return new int[] {-1, -1};
    }

    @Override
    public boolean isSignalOptimizationSupported() {
        return false;
    }

    /**
     * Returns null rather than an empty map.
     */
    @Override
    public Map<Integer, List<EmergencyNumber>> getEmergencyNumberList() {
        return null;
    }

    @Override
    public int getPciByPhoneId(int phoneId){
        return 0;
    }

    /**
     * Echoes defaultZoneId unchanged and ignores mcc, the candidate list and config; for example,
     * a default of "Europe/Paris" comes back as "Europe/Paris", and a null default comes back as
     * null.
     */
    @Override
    public String findBestTZInMultiZones(String defaultZoneId, int mcc,
                                         List<String> availableZoneIds, long config) {
        return defaultZoneId;
    }

    /**
     * Returns false for any list of zones and any elapsed-time value.
     */
    @Override
    public boolean isAllowGeolocationTimeZoneDetection(List<String> availableTZs, long currentEffectiveFromElapsedMillis){
        return false;
    }

    @Override
    public boolean isFullPowerModeEnabled(int slot) {
        return false;
    }

    @Override
    public void setFullPowerModeEnabled(int mode, int slot) {

    }

    @Override
    public boolean isConditionalHandoverEnabled(int slot) {
        return false;
    }

    @Override
    public void setConditionalHandoverEnabled(int mode, int slot) {

    }

    @Override
    public int getNtnBeamId() {
        return -1;
    }

    /**
     * Returns a null Bundle, whether isLimit is true or false.
     */
    @Override
    public Bundle getPhoneStatus(int phoneId, String callingPackage, boolean isLimit) {
        return null;
    }

    /**
     * Returns 0 for every subscription, and set3GPPVersion keeps nothing, so a stored version is
     * never read back.
     */
    @Override
    public int get3GPPVersion(int subId) {
        return 0;
    }

    @Override
    public void set3GPPVersion(int version, int subId) {

    }

    @Override
    public boolean isSulEnabled(int subId) {
        return false;
    }

    @Override
    public void setSulEnabled(int isSulEnabled, int subId) {

    }

    @Override
    public boolean isUlCaEnabled(int subId) {
        return false;
    }

    @Override
    public void setUlCaEnabled(int isUlCaEnabled, int subId) {

    }

    public boolean isWUSEnabled() {
        return false;
    }

    @Override
    public void setUserWUSEnabled(int isWUSEnabled, int subId) {

    }

    public boolean isRRCSegmentationEnabled() {
        return false;
    }

    @Override
    public void setUserRRCSegmentationEnabled(int isRRCSegmentationEnabled, int subId) {

    }

    public boolean isRRCInactiveEnabled() {
        return false;
    }

    @Override
    public void setUserRRCInactiveEnabled(int isRRCInactiveEnabled, int subId) {

    }

    public boolean isBWPSwitchEnabled() {
        return false;
    }

    @Override
    public void setUserBWPSwitchEnabled(int isBWPSwitchEnabled, int subId) {

    }

    @Override
    public boolean isShowCdmaUnavailableAlert() {
        return false;
    }


    @Override
    public boolean isSupportBeiDouByDevice() {
        return false;
    }

    @Override
    public boolean isShowSatelliteSetting() {
        return false;
    }

    /**
     * Does nothing for any package, subscription or reason.
     */
    @Override
    public void restartRILD(String callingPackage, int subId, int reason) {

    }

    @Override
    public boolean getBDServiceStatus(int slotId) {
        return false;
    }

    @Override
    public int getBDSysStatus() {
        return -1;
    }

    /**
     * Both send variants return -1 and read neither the recipient list nor the coordinates.
     */
    @Override
    public int sendBDMessage(int state, int[] messageType, String url, int bdSate, List<String> mPhone) {
        return -1;
    }

    @Override
    public int sendBDMessageWithLocation(int state, int[] messageType, String url, int bdSate, List<String> mPhone, double longitude, double latitude) {
        return -1;
    }
    @Override
    public int receiveBDMessage(int bdSate) {
        return -1;
    }
    /**
     * Starting and closing the service keep no state; getPhoneBDServiceState still returns 0 and
     * getBDSysStatus returns -1.
     */
    @Override
    public void startBdService(int state) {
    }
    @Override
    public void closeBdService() {
    }
    @Override
    public int getAllowedSendTime() {
        return -1;
    }

    @Override
    public int getAllowedReceiveTime() {
        return -1;
    }
    @Override
    public int getRemainMsgCount(int state) {
        return -1;
    }

    @Override
    public boolean isBDEnabledByUser() {
        return false;
    }
    @Override
    public void syncBDMail(int bdState) {

    }

    @Override
    public int getPhoneBDServiceState() {
        return 0;
    }

    @Override
    public boolean isSupportBeiDouByCarrier() {
        return false;
    }

    @Override
    public boolean isVoiceLinkRegistered(String callingPackage, int slotId) {
        return false;
    }

    /**
     * Returns -1 for every flag.
     */
    @Override
    public int preLoad(int flag) {
        return -1;
    }

    /**
     * Returns a new, empty HashMap on each call, not null; params is not read, so no request value
     * is echoed back.
     */
    @Override
    public Map<String, String> sendRequestForResult(String callingPkg, int request, Map<String, String> params) {
        return new HashMap<>();
    }

    /**
     * Returns 0 for every package and hook type.
     */
    @Override
    public int callQcrilHookGet(String callingPkg, int type) {
        return 0;
    }

    @Override
    public String getGameCellResidenceAndLagTime() {
        return null;
    }

    /**
     * Both satellite-data methods return -1 and do not read the path or package arguments.
     */
    @Override
    public int compressJpgForSatelliteData(String callingPkgName, String path, String pkg) {
        return -1;
    }

    @Override
    public int surperviseForSatelliteData(String path, String pkg, String callingPkgName) {
        return -1;
    }

    /**
     * Returns false and does not keep the callback, so unRegistSatelliteLocationCallback has
     * nothing to remove.
     */
    @Override
    public boolean registSatelliteLocationCallback(IRemoteCallback cb, int interval, int distance) {
        return false;
    }

    @Override
    public void unRegistSatelliteLocationCallback(IRemoteCallback cb) {
    }

    /**
     * All three carrier checks return false for any subscription, so a caller testing them in turn
     * finds no match.
     */
    @Override
    public boolean isChinaMobileSim(int sub) {
        return false;
    }

    @Override
    public boolean isChinaTelecomSim(int sub) {
        return false;
    }

    @Override
    public boolean isChinaUnicomSim(int sub) {
        return false;
    }
}
