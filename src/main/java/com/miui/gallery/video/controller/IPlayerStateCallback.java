package com.miui.gallery.video.controller;

/** Told by the player's controller when the player's state (playing, paused, completed) changes. */
public interface IPlayerStateCallback {
    void onPlayerStateChanged();
}
