/*
 * Selects and switches audio effects on top of BaseEffectPresenter, with availability based only
 * on which effect is active and not on the output route or codec. The activate methods turn the
 * other effect off, restore spatial audio if it was last left on, record the implementer in
 * Settings.Global and then notify listeners. Spatial audio is applied synchronously through the
 * Spatializer, with an audio-fade parameter sent on each state change. Device changes only refresh
 * the per-device effect map and never re-select an effect.
 */
package android.media.audiofx.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiEffectUtils;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class QcomEffectPresenter extends BaseEffectPresenter{

  public static final String TAG = QcomEffectPresenter.class.getName();
  /**
   * True only while setEffectDeactivate runs, so turning spatial audio off there keeps the
   * remembered spatial status for the next activation.
   */
  private boolean mIsDdactivating;

  public QcomEffectPresenter(Context context){
    super(context);
  }

  @Override
  public void setDolbyActive(){
    Log.d(TAG,"setDolbyActive");
    if(!mIsDolbySupported){
      Log.w(TAG,"setDolbyActive Unsupported Device");
      return;
    }
    // Stays true through the switching steps and is cleared just before notifyEffectChanged.
    mIsPauseFresh = true;
    setMiSoundEnableSafely(false);
    setDolbyDsSafely(true);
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
    // Runs after the notification and only feeds the log; the DS parameters are read only when
    // spatial audio is off, and otherwise an empty string is logged.
    boolean spatialActive = isSpatialAudioActive();
    String params = "";
    if(!spatialActive){
      params = getDolbyCurrentParams();
    }
    Log.d(TAG,"Dolby current use params [" + params + "], isSpatialActive: " + spatialActive);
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
    // Only this path sets the flag to 0; setDolbyActive leaves it unchanged.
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
    // Returns early when the state already matches, so no duplicate broadcast is sent.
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

  @Override
  public boolean isSpatialAudioAvailable(){
    if(!mIsSpatialSupported) {
      Log.w(TAG,"isSpatialAudioAvailable Unsupported Device");
      return false;
    }
    // Unlike a route-aware check, this allows spatial audio whenever DS or MiSound is active,
    // whatever the headset or Bluetooth codec.
    boolean isDolby = isDolbyActive();
    boolean isMisound = isMiSoundActive();
    Log.d(TAG,"isSpatialAudioAvailable: isDolbyActive" + isDolby + " isMiSoundActive " + isMisound);
    return isDolby || isMisound;
  }

  @Override
  public boolean isSpatialAudioActive(){
    if(!mIsSpatialSupported) {
      Log.w(TAG,"isSpatialAudioActive Unsupported Device");
      return false;
    }
    boolean active = false;
    // For the hard-coded package, the state is read from the spatial_audio_feature_enable setting
    // (1 means on); all other callers query the Spatializer.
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
    // The fade parameter is sent only on a real on/off transition, before the Spatializer is
    // changed.
    if(isSpatialAudioActive() != active){
      mAudioManager.setParameters("effect_switch_fade=true");
    }
    // The base-class flag is set before the Spatializer is disabled, and only when disabling.
    if(!active){
      setNoSpatialFlag(true);
    }
    mSpatializer.setEnabled(active);
    if(!mIsDdactivating) {
      MiEffectUtils.setLastSpatialStatus(mContext, active);
    }
    notifyEffectChanged();
  }

  @Override
  public boolean isNoneAvailable(){
    return EffectUtils.isHeadSetOn(mContext);
  }

  @Override
  public boolean isNoneActive(){
    return !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
  }

  @Override
  public void setEffectDeactivate(){
    Log.d(TAG,"setEffectDeactivate");
    mIsDdactivating = true;
    // The DS effect and MiSound are turned off before surround and spatial audio, which is the
    // reverse of the other presenter's order.
    setDolbyDsSafely(false);
    setMiSoundEnableSafely(false);
    setSurroundActive(false);
    setSpatialAudioActive(false);
    notifyEffectChanged();
    Settings.Global.putInt(mContext.getContentResolver(),
        "last_select_effect_none", 1);
    // Cleared only after last_select_effect_none is written, so the remembered spatial status
    // stays untouched for the whole sequence.
    mIsDdactivating = false;
  }

  @Override
  public void onDeviceChange(){
    Map<String, String> deviceEffectMap = EffectUtils.getEffectForDevice();
    Log.d(TAG,"onDeviceChange: " + deviceEffectMap.toString());
    // Only the per-device effect map is updated; no effect is re-selected or turned off here.
    updateDeviceEffect(deviceEffectMap);
  }

}
