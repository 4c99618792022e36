package android.hardware.face;

import android.content.Context;

/**
 * Stand-in for the vendor's face-unlock manager (vendor framework, which can't be had): built around
 * the stock face service, or none where the device has no TEE face unlock; no caller calls a member
 * of it.
 */
public class MiuiFaceManager extends BaseMiuiFaceManager {
    private final Context mContext;
    private final IFaceService mService;

    public MiuiFaceManager(Context context, IFaceService service) {
        mContext = context;
        mService = service;
    }
}
