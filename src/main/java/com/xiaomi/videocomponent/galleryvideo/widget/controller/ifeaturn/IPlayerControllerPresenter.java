/*
 * Presenter contract whose mute trigger defaults to a no-op for implementers.
 */
package com.xiaomi.videocomponent.galleryvideo.widget.controller.ifeaturn;

public interface IPlayerControllerPresenter {
    default void triggerMuteEvent() {
    }
}
