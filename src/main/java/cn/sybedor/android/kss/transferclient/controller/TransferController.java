package cn.sybedor.android.kss.transferclient.controller;

import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;

/**
 * The app's side of a transfer; checked before every attempt and while it runs.
 */
public interface TransferController {
    void checkNetwork() throws SFSNetworkNotAvailableException;
}
