package com.miui.mishare.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mishare.R;
import com.miui.mishare.app.model2.MiShareDevice;
import com.miui.mishare.app.util.RemoteDeviceUtil;

/**
 * A device tile of the share view: inflates the subclass's layout and shows a device by its brand
 * (setDeviceType), its kind (setDeviceIcon/setDeviceStyle), its model name and its send state; the
 * subclass draws each of them. No device is the help tile (type -1).
 */
public abstract class MiShareGalleryDeviceView extends FrameLayout {
    public ImageView mDeviceType;
    public ImageView mStatusIv;
    public TextView mDeviceModelNameTv;
    public CircleProgressBar mProgressBar;
    /** Whether the tile shows the progress ring while sending. */
    public boolean mShowProgress = true;

    public MiShareGalleryDeviceView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayout(), this);
        mDeviceType = findViewById(R.id.iv_device_type);
        mStatusIv = findViewById(R.id.iv_status);
        mDeviceModelNameTv = findViewById(R.id.tv_device_model_name);
        mProgressBar = findViewById(R.id.progress_bar);
    }

    public abstract int getLayout();

    public abstract void setDeviceType(int deviceType);

    public abstract void setDeviceStyle(int deviceStyle);

    public abstract void setDeviceIcon(MiShareDevice miShareDevice);

    public abstract void showSendingStatus();

    public abstract void showFailureStatus();

    public abstract void updateSuccessStatus();

    public abstract void showIDLEStatus();

    /** Shows the device: brand (0 for a device of the same account), kind, model name and send state (5: sending). */
    public void setDeviceStatus(MiShareDevice miShareDevice) {
        if (miShareDevice == null) {
            setDeviceType(-1);
            setDeviceStyle(0);
            showIDLEStatus();
            return;
        }
        setDeviceType(miShareDevice.isGlobalDevice ? 0 : RemoteDeviceUtil.getDeviceType(miShareDevice));
        setDeviceIcon(miShareDevice);
        mDeviceModelNameTv.setText(miShareDevice.getModelName());
        if (miShareDevice.deviceStatus == 5) {
            showSendingStatus();
        } else {
            showIDLEStatus();
        }
    }

    /** Ends the fades that animShow started. */
    public void stopAnimStatus() {
        mDeviceType.animate().cancel();
        mStatusIv.animate().cancel();
    }

    /** Fades a view in. */
    public void animShow(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(200L).start();
    }
}
