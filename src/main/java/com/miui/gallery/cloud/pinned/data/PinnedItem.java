/*
 * Gson model for one pinned collection: its type, server id, pin time and name, stored under the
 * JSON keys "type", "id", "pin_time" and "name".
 */
package com.miui.gallery.cloud.pinned.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PinnedItem {

    @SerializedName("type")
    int type;
    /**
     * Null for virtual albums, which are sent without a server id; Objects.equals in equals()
     * handles that null.
     */
    @SerializedName("id")
    String serverId;
    @SerializedName("pin_time")
    long pinnedTime;
    @SerializedName("name")
    String name;

    public int getType() {
        return type;
    }

    public long getPinnedTime() {
        return pinnedTime;
    }

    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public PinnedItem(int type, String serverId, long pinnedTime, String name) {
        this.type = type;
        this.serverId = serverId;
        this.pinnedTime = pinnedTime;
        this.name = name;
    }

    /**
     * Pin time is left out of equality, so the same collection pinned at two different times
     * compares equal. hashCode() hashes the same three fields, which keeps the equals/hashCode
     * contract.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PinnedItem item = (PinnedItem) o;
        return type==item.type &&
                Objects.equals(serverId, item.serverId) &&
                Objects.equals(name, item.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, serverId, name);
    }
}
