package com.miui.gallery.cloud.operation.peopleface;

import android.content.Context;

import com.miui.gallery.cloud.operation.RequestOperationBase;

/** A request about people: its album type ("PEOPLE" or "PEOPLE_GROUP") goes with it. */
public abstract class FaceRequestOperationBase extends RequestOperationBase {
    public final String mType;

    public FaceRequestOperationBase(Context context, String type) {
        super(context);
        mType = type;
    }

    /**
     * How many request items one request of this operation carries; -1: all of a group at once (the people
     * requests send one record each, so RequestItemGroup splits nothing).
     */
    public int getLimitCountForOperation() {
        return -1;
    }
}
