/*
 * Keeps one badge view's visibility in step with the cloud new-flag mediator: while registered,
 * every new-user, new-image or reload event, and every resume, posts a task that shows the view
 * when the mediator reports something new and hides it otherwise. create builds the listener that
 * resume and pause register and unregister. setView can swap the target at any time, and the
 * posted task reads whichever view is current.
 */
package com.miui.gallery.app;

import android.os.Handler;
import android.view.View;

import com.miui.gallery.cloud.CloudNewFlagMediator;

public class CloudNewFlagView {
    private Handler mHandler = new Handler();
    private CloudNewFlagMediator.OnNewFlagChangedListener mNewFlagChangedListener;
    private View mView;

    public void create(View view) {
        this.mView = view;
        this.mNewFlagChangedListener = new CloudNewFlagMediator.OnNewFlagChangedListener() {
            public void onOwnerAlbumNewUserAdded() {
                CloudNewFlagView.this.updateCloudNewFlag();
            }

            public void onNewImageAdded() {
                CloudNewFlagView.this.updateCloudNewFlag();
            }

            public void onNewFlagReloaded() {
                CloudNewFlagView.this.updateCloudNewFlag();
            }
        };
    }

    public void setView(View view) {
        this.mView = view;
    }

    public void pause() {
        CloudNewFlagMediator.getInstance().removeListener(this.mNewFlagChangedListener);
    }

    public void resume() {
        CloudNewFlagMediator.getInstance().addListener(this.mNewFlagChangedListener);
        updateCloudNewFlag();
    }

    /**
     * Posting through mHandler, which is created along with this object, runs the check on that
     * handler's thread even when a listener callback arrives on another thread. The values 0 and 8
     * are View.VISIBLE and View.GONE.
     */
    private void updateCloudNewFlag() {
        this.mHandler.post(new Runnable() {
            public void run() {
                if (CloudNewFlagView.this.mView != null) {
                    CloudNewFlagView.this.mView.setVisibility(CloudNewFlagMediator.getInstance().hasNewUserOrImage() ? 0 : 8);
                }
            }
        });
    }
}
