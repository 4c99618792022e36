/*
 * Selects and switches the device's audio effects (the DS effect, MiSound, 3D surround and spatial
 * audio) on top of BaseEffectPresenter, using the output route and the Bluetooth codec to decide
 * what is available. setDolbyActive and setMiSoundActive each turn the other effect off first,
 * restore spatial audio if it was last left on, record the chosen implementer in Settings.Global,
 * and end with one notifyEffectChanged call. The constructor reads, once, the codecs that block
 * spatial audio and whether A2DP offload is disabled. onDeviceChange runs on routing changes and
 * re-applies or clears effects for the new output.
 */
package android.media.audiofx.presenter;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiEffectUtils;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTKEffectPresenter extends BaseEffectPresenter {

  public static final String TAG = MTKEffectPresenter.class.getName();
  /**
   * Set once in the constructor when the "a2dp_offload_disable" parameter string contains "true";
   * it stays false if no AudioManager is available.
   */
  private boolean mA2dpOffloadDisable = false;
  /**
   * Static, so all instances share it, and each new instance replaces it with a fresh read of the
   * system property.
   */
  private static List<Integer> mUnSupportCodecforSpatial;
  private static final String KEY_CODEC = "Bt_codec";
  /**
   * Codec id used when persist.sys.audio.BTCodec is unset; in BLUETOOTH_CODEC_MAP it is the id of
   * SBC.
   */
  private static final int VALUE = 0;
  // Bluetooth codec names mapped to the ids reported in persist.sys.audio.BTCodec
  protected static final Map<String, Integer> BLUETOOTH_CODEC_MAP = new HashMap<String, Integer>(){{
    put("INVALID",1*1000*1000);
    put("SBC",0);
    put("AAC",1);
    put("APTX",2);
    put("APTX_HD",3);
    put("LDAC",4);
    put("LC3",5);
    put("OPUS",6);
    put("APTX_ADAPTIVE",7);
    put("APTX_TWSP",8);
    put("LHDCV1",14);
    put("LHDCV2",12);
    put("LHDCV3",13);
    put("LHDCV5",19);
  }};
  /**
   * True only while setEffectDeactivate runs, so turning spatial audio off there does not
   * overwrite the remembered spatial status that the activate methods later restore.
   */
  private boolean mIsDdactivating;

  public MTKEffectPresenter(Context context){
    super(context);
    // Has to run before any isSupportCodecforSpatial call, which reads this list.
    mUnSupportCodecforSpatial = getUnSupportCodecforSpatial();
    AudioManager audioManager = (AudioManager) ActivityThread.currentActivityThread()
                                    .getApplication()
                                    .getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      mA2dpOffloadDisable =
          audioManager.getParameters("a2dp_offload_disable")
              .contains("true");
    }
  }

  @Override
  public void setDolbyActive(){
    Log.d(TAG,"setDolbyActive");
    if(!mIsDolbySupported){
      Log.w(TAG,"setDolbyActive Unsupported Device");
      return;
    }
    // Stays true through the switching steps and is cleared just before the single
    // notifyEffectChanged at the end.
    mIsPauseFresh = true;
    setMiSoundEnableSafely(false);
    setDolbyDsSafely(true);
    // Spatial audio is turned back on only if it was on the last time it was set outside
    // deactivation and it is allowed on the current output with the newly active effect.
    boolean isSpatialActive = MiEffectUtils.getLastSpatialStatus(mContext);
    Log.d(TAG,"isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus "
                  + isSpatialActive);
    if(isSpatialAudioAvailable() && isSpatialActive){
      setSpatialAudioActive(true);
    }
    Settings.Global.putString(mContext.getContentResolver(),
        "effect_implementer", "dolby");
    mIsPauseFresh = false;
    notifyEffectChanged();
  }

  @Override
  public boolean isMiSoundAvailable(){
    // Off Bluetooth, MiSound is always available; on Bluetooth, the device must support a
    // Bluetooth effect and Bluetooth MiSound must be enabled.
    return !EffectUtils.isBluetoothSetOn() || isBluetoothSupportMisound();
  }

  @Override
  public void setMiSoundActive(){
    Log.d(TAG,"setMiSoundActive");
    if(!mIsMisoundSupported){
      Log.w(TAG,"setMiSoundActive Unsupported Device");
      return;
    }
    mIsPauseFresh = true;
    setDolbyDsSafely(false);
    setMiSoundEnableSafely(true);
    // Only this path sets the flag to 0; setEffectDeactivate sets it to 1, and setDolbyActive
    // leaves it as it is.
    Settings.Global.putInt(mContext.getContentResolver(),
        "last_select_effect_none", 0);
    boolean isSpatialActive = MiEffectUtils.getLastSpatialStatus(mContext);
    Log.d(TAG,"isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus "
                  + isSpatialActive);
    if(isSpatialAudioAvailable() && isSpatialActive){
      setSpatialAudioActive(true);
    }
    Settings.Global.putString(mContext.getContentResolver(),
        "effect_implementer", "misound");
    mIsPauseFresh = false;
    notifyEffectChanged();
  }

  @Override
  public boolean isSurroundAvailable(){
    if(!mIsSurroundSupported){
      Log.w(TAG,"isSurroundAvailable Unsupported Device");
      return false;
    }
    boolean isDolby = isDolbyActive();
    boolean isMisound = isMiSoundActive();
    Log.d(TAG,"isSurroundAvailable: isDolbyActive" + isDolby + " isMiSoundActive " + isMisound);
    return isDolby || isMisound;
  }

  @Override
  public boolean isSurroundActive(){
    if(!mIsSurroundSupported){
      Log.w(TAG,"isSurroundActive Unsupported Device");
      return false;
    }
    boolean active = MiEffectUtils.get3dSurroundStatus();
    Log.d(TAG,"isSurroundActive: " + active);
    return active;
  }

  @Override
  public void setSurroundActive(boolean active){
    Log.d(TAG,"setSurroundActive: " + active);
    if(!mIsSurroundSupported){
      Log.w(TAG,"setSurroundActive Unsupported Device");
      return;
    }
    // Returns early when the state already matches, so no duplicate broadcast or notification is
    // sent.
    if(isSurroundActive() == active){
      return;
    }
    setMi3DActiveSafely(active);
    Intent intent = new Intent();
    intent.setAction("com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED");
    intent.putExtra("state", active);
    mContext.sendBroadcast(intent);
    notifyEffectChanged();
  }

  /**
   * Spatial audio needs Dolby or MiSound to be active and, on Bluetooth output,
   * a codec that is not listed as unsupported.
   */
  @Override
  public boolean isSpatialAudioAvailable(){
    if(!mIsSpatialSupported) {
      Log.w(TAG,"isSpatialAudioAvailable Unsupported Device");
      return false;
    }
    // Without a headset, spatial audio is reported as available without checking the active effect
    // or the codec.
    if(!EffectUtils.isHeadSetOn(mContext)){
      Log.d(TAG,"isSpatialAudioAvailable !isBluetoothSetOn");
      return true;
    }
    else if (mA2dpOffloadDisable && EffectUtils.isBluetoothSetOn()) {
      Log.d(TAG,"isSpatialAudioAvailable mA2dpOffloadDisable && isBluetoothSetOn");
      return false;
    }
    boolean isDolby = isDolbyActive();
    boolean isMisound = isMiSoundActive();
    boolean isSupportCodecforSpatial = true;
    // Example: the property reads 4 (LDAC) and the unsupported list is [4], so
    // isSupportCodecforSpatial returns false and the method returns false even when DS is active.
    int nCodec = SystemProperties.getInt("persist.sys.audio.BTCodec",VALUE);
    // The codec only matters on Bluetooth; a wired headset keeps isSupportCodecforSpatial true.
    if(EffectUtils.isBluetoothSetOn()){
      isSupportCodecforSpatial = isSupportCodecforSpatial(nCodec);
    }
    Log.d(TAG,"isSpatialAudioAvailable: isDolbyActive" + isDolby + " isMiSoundActive " + isMisound
                  + " isSupportCodecforSpatial " + isSupportCodecforSpatial);
    return (isDolby || isMisound) && isSupportCodecforSpatial;
  }

  @Override
  public boolean isSpatialAudioActive(){
    if(!mIsSpatialSupported) {
      Log.w(TAG,"isSpatialAudioActive Unsupported Device");
      return false;
    }
    boolean active = false;
    // For the hard-coded package, the state comes from the spatial_audio_feature_enable setting,
    // where 1 means on; every other caller asks the Spatializer directly.
    if(mPackageName.equals("com.miui.securitycenter")){
      active = Settings.Global.getInt(mContext.getContentResolver(),
                   "spatial_audio_feature_enable",0)
          == 1;
    } else {
      active = mSpatializer.isEnabled();
    }
    Log.d(TAG,"isSpatialAudioActive: " + active + ", from: " + mPackageName);
    return active;
  }

  @Override
  public void setSpatialAudioActive(boolean active){
    Log.d(TAG,"setSpatialAudioActive: " + active);
    if(!mIsSpatialSupported) {
      Log.w(TAG,"setSpatialAudioActive Unsupported Device");
      return;
    }
    if(!mIsDdactivating) {
      MiEffectUtils.setLastSpatialStatus(mContext, active);
    }
    // Applying the state is handed to the base class's async helper, so the Spatializer may not be
    // updated yet when this method returns.
    setSpatialAudioActiveAsync(active);
  }

  @Override
  public boolean isNoneAvailable(){
    return EffectUtils.isHeadSetOn(mContext);
  }

  @Override
  public boolean isNoneActive(){
    // Counts as "none" only when all four effects report inactive.
    return !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
  }

  @Override
  public void setEffectDeactivate(){
    Log.d(TAG,"setEffectDeactivate");
    mIsDdactivating = true;
    // Surround and spatial audio are turned off before the DS effect and MiSound; the flag set
    // above keeps the remembered spatial status.
    setSurroundActive(false);
    setSpatialAudioActive(false);
    setDolbyDsSafely(false);
    setMiSoundEnableSafely(false);
    notifyEffectChanged();
    // The flag is cleared before last_select_effect_none is set to 1, which records that the user
    // chose no effect.
    mIsDdactivating = false;
    Settings.Global.putInt(mContext.getContentResolver(),
        "last_select_effect_none", 1);
  }

  @Override
  public void onDeviceChange(){
    Map<String, String> deviceEffectMap = EffectUtils.getEffectForDevice();
    Log.d(TAG,"onDeviceChange: " + deviceEffectMap.toString());
    updateDeviceEffect(deviceEffectMap);
    // With a headset, the current effect is kept only while it is both active and available;
    // otherwise every effect is turned off.
    if(EffectUtils.isHeadSetOn(mContext)){
      if(isDolbyActive() && isDolbyAvailable()){
        notifyEffectChanged();
      } else if(isMiSoundActive() && isMiSoundAvailable()){
        notifyEffectChanged();
      } else{
        setEffectDeactivate();
      }
    } else {
      // Without a headset, one effect is always made active, and MiSound is the default when
      // neither the DS effect nor MiSound is on.
      if(!(isDolbyActive() || isMiSoundActive())){
        setMiSoundActive();
      } else {
        notifyEffectChanged();
      }
    }
  }

  /**
   * @return whether MiSound can be used on Bluetooth output.
   */
  private boolean isBluetoothSupportMisound() {
    return MiEffectUtils.isSupportBluetoothEffect() && MiEffectUtils.isBluetoothMiSoundEnable();
  }

  /**
   * Reads the ';'-separated codec names from ro.vendor.audio.BTCodec.unsupport.spatial
   * and maps them to codec ids.
   */
  private List<Integer> getUnSupportCodecforSpatial() {
    String unSupportCodec =
        SystemProperties.get("ro.vendor.audio.BTCodec.unsupport.spatial");
    Log.d(TAG,"getUnSupportCodecforSpatial unSupportCodec: " + unSupportCodec);

    List<Integer> result = new ArrayList<Integer>();
    // Example: "LDAC;APTX" gives [4, 2]; an empty property splits to [""], which matches nothing
    // and gives an empty list.
    String[] codecStrs = unSupportCodec.split(";");

    for (String codecString : codecStrs) {
      Integer value = BLUETOOTH_CODEC_MAP.get(codecString);
      // Names missing from the map, including stray spaces or lowercase spellings, are skipped.
      if(value != null){
        result.add(value);
      }
    }
    return result;
  }

  /**
   * @return whether the given Bluetooth codec allows spatial audio.
   */
  public boolean isSupportCodecforSpatial(int nCodec) {
    // An empty list allows every codec.
    return !mUnSupportCodecforSpatial.contains(nCodec);
  }
}
