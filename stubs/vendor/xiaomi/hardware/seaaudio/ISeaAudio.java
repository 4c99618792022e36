package vendor.xiaomi.hardware.seaaudio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface ISeaAudio (the sea audio HAL service; vendor HAL, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface ISeaAudio extends IInterface {
    int initSeaAudio(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int fadeStep) throws RemoteException;
    int processBuffer(byte[] inbuffer, byte[] outbuffer, int bytesize, boolean status, boolean seekflag) throws RemoteException;
    int releaseSeaAudio() throws RemoteException;

    abstract class Stub extends Binder implements ISeaAudio {
        public static final String DESCRIPTOR = "vendor.xiaomi.hardware.seaaudio.ISeaAudio";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISeaAudio asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISeaAudio ? (ISeaAudio) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
