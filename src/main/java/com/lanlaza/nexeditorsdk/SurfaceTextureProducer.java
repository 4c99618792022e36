package com.lanlaza.nexeditorsdk;

import android.graphics.SurfaceTexture;
import android.util.Log;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

final class SurfaceTextureProducer implements Runnable {
    final int textureId;
    final SynchronousQueue queue;

    SurfaceTextureProducer(int textureId, SynchronousQueue queue) {
        this.textureId = textureId;
        this.queue = queue;
    }

    @Override
    public void run() {
        boolean accepted;
        SurfaceTexture texture = new SurfaceTexture(this.textureId);
        // Attempt the hand-off; an interruption abandons it.
        do {
            try {
                // Waits up to one second for a consumer to take the texture. On interrupt the flag
                // is set again and the hand-off abandoned.
                accepted = this.queue.offer(texture, 1000L, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                accepted = false;
                break;
            }
        } while (true);
        // If nobody took it within the timeout, the texture is released here, since no other
        // holder exists.
        if (!accepted) {
            texture.release();
            Log.w("WrapperForSTL", "Surface texture abandoned");
        }
    }
}
