/*
 * Maps a vendor type number to a new AudioVendorManager implementation, creating a fresh object on
 * each call.
 */
package android.media.audiozoomfx;

import android.util.Log;

public class AudioVendorManagerFactory {
private static final String TAG = "AudioVendorManagerFactory";
    public static AudioVendorManager getVendorManager(int VendorType) {
    	switch(VendorType) {
    	// Type 0 only logs and falls through to type 1, so it also gets a ForteVendorManager.
    	case 0:
			Log.d(TAG, " create AudioVendorManager for init or STANDARD.");
		case 1:
			return new ForteVendorManager();
    	case 2:
    		return new NokiaVendorManager();
    	case 3:
    		return new MiVendorManager();
        case 4:
                return new LvacfsVendorManager();
    	// Any other number, including a negative one, throws IllegalArgumentException.
    	default:
    		throw new IllegalArgumentException("Unsupported vendor type: " + VendorType);
    	}
    }
}
