/*
 * Stands in when no cast connection exists. Every command is an empty method, and both status
 * queries return false, so it can be used wherever a real controller is expected.
 */
package com.miui.gallery.projection;

public class NullConnectControllerImpl implements IConnectController {

    @Override
    public void syncRemoteView(float x, float y, float width, float height, float paddingTop, float paddingBottom, float nonSystemUiRatio) {
    }

    @Override
    public void updateCurrentPhoto(String path, int rotation) {
    }

    @Override
    public void updateCurrentFolder(DataSet dataSet) {
    }

    @Override
    public void rotate(float rotation) {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isConnected() {
        // Always false, so callers see this controller as disconnected.
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

}
