package com.xiaomi.subscreencenter.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sub screen center's service (the rear display app of a flip phone is not on this
 * machine), answering ISubScreen.pin: it keeps the widgets pinned to the rear display, in order; an
 * image widget (type 5) must carry the image to show. shownImages() is what the rear display shows.
 */
public class SubScreenServiceStandIn extends ISubScreen.Stub {
    private static final String DESCRIPTOR = "com.xiaomi.subscreencenter.service.ISubScreen";
    private static final int TRANSACTION_PIN = 2;
    private final List<Widget> mPinned = new ArrayList<>();

    @Override
    public synchronized boolean pin(Widget widget) {
        if (widget == null || widget.mType == 5 && widget.mExtra.getParcelable("__PIN_CONTENT_IMAGE__", Uri.class) == null) {
            return false;
        }
        mPinned.add(widget);
        return true;
    }

    public synchronized List<Uri> shownImages() {
        List<Uri> images = new ArrayList<>();
        for (Widget widget : mPinned) {
            if (widget.mType == 5) {
                images.add(widget.mExtra.getParcelable("__PIN_CONTENT_IMAGE__", Uri.class));
            }
        }
        return images;
    }

    public synchronized List<Integer> pinnedIds() {
        List<Integer> ids = new ArrayList<>();
        for (Widget widget : mPinned) {
            ids.add(widget.mId);
        }
        return ids;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_PIN) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Widget widget = data.readInt() != 0 ? Widget.CREATOR.createFromParcel(data) : null;
        boolean pinned = pin(widget);
        reply.writeNoException();
        reply.writeInt(pinned ? 1 : 0);
        return true;
    }
}
