/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.xiaomi.videocomponent.player;

public interface OnMediaPlayerListener {
}
