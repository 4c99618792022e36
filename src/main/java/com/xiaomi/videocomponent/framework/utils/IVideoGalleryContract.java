/*
 * Declares no members, so implementing it adds no methods or obligations.
 */
package com.xiaomi.videocomponent.framework.utils;

public interface IVideoGalleryContract {
}
