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
}
