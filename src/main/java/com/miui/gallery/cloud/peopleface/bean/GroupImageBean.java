/*
 * Holds a group row's integer id, server id, group id and local flag; getId returns the integer id
 * as text.
 */
package com.miui.gallery.cloud.peopleface.bean;

import com.miui.gallery.data.local.DBItem;

public class GroupImageBean implements DBItem {

    public int mId;
    public String mServerId;
    public String mGroupId;
    public int mLocalFlag;

    @Override
    public String getId() {
        return String.valueOf(mId);
    }
}
