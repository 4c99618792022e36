package com.miui.gallery.data.local;

/** A local row that stands for an item on the cloud server: its server id and the server's tag of its last change. */
public interface ServerItem {
    String getServerId();

    long getServerTag();
}
