/*
 * Lets an activity opt in to one-hop sharing and supply its URIs.
 */
package com.miui.gallery.share.onehop;

import android.net.Uri;

import java.util.ArrayList;

public interface OneHopShareListener {
     boolean isSupportOneHopShare();
     ArrayList<Uri> getOneHopShareData();
}
