/*
 * Handles a zygote command that raises the USAP launch count, updating static counters shared
 * through ZygoteServer and always acknowledging on the command socket.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubUtil;

import java.io.DataOutputStream;
import java.io.IOException;

public class ZygoteConnectionProcess extends ZygoteConnectionProcessStub {

    public static final String TAG = "ZygoteConnectionProcess";


    public static ZygoteConnectionProcessStub getInstance() {
        return (ZygoteConnectionProcess) MiuiStubUtil.getImpl(ZygoteConnectionProcessStub.class);
    }
    /**
     * The count only grows and is capped at the pool maximum. With 2 launched and a maximum of 10,
     * a request of 5 sets the count to 5 and marks a change, while 12 or 1 leaves it unchanged. A
     * 0 reply is written either way, and a write failure becomes IllegalStateException.
     */
    public void handleUsapCount(DataOutputStream mSocketOutStream, ZygoteServer zygoteServer, int usapcount) {
        if (ZygoteServer.mLaunchedUsapcount < usapcount && usapcount <= zygoteServer.getUsapPoolSizeMax()) {
            ZygoteServer.mLaunchedUsapcount = usapcount;
            ZygoteServer.mUsapCountChange = true;
        }
        try {
            mSocketOutStream.writeInt(0);
            mSocketOutStream.flush();
        } catch (IOException ioe) {
            throw new IllegalStateException("Error writing to command socket", ioe);
        }
    }

}
