package com.miui.gallery.journal.model;

import java.util.Objects;

/**
 * One photo of a journal's group: the group (content) id, its 1-based place in the group, the
 * gallery's media id and the file path.
 */
public class PicEntity {
    private final int groupId;
    private final int id;
    private final int mediaId;
    private final String path;

    public PicEntity(int groupId, int id, int mediaId, String path) {
        this.groupId = groupId;
        this.id = id;
        this.mediaId = mediaId;
        this.path = path;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PicEntity)) {
            return false;
        }
        PicEntity other = (PicEntity) o;
        return groupId == other.groupId && id == other.id && mediaId == other.mediaId && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, id, mediaId, path);
    }
}
