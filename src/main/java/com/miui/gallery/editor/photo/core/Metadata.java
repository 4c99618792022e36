package com.miui.gallery.editor.photo.core;

import android.content.Context;
import android.view.View;

/**
 * One item of an editor menu (a filter, an adjust entry): its id, its name resource, the view that
 * shows it in the menu, and the parameter that it takes with the holder that edits that parameter.
 */
public abstract class Metadata {

    private final short mId;
    private final int mName;
    private final Parameter mParam;

    protected Metadata(short id, int name, Parameter param) {
        mId = id;
        mName = name;
        mParam = param;
    }

    public short getId() {
        return mId;
    }

    public int getName() {
        return mName;
    }

    public Parameter getParam() {
        return mParam;
    }

    /** The view that shows this item in its menu. */
    public abstract View inflate(Context context);

    /** The value that an item takes: its type, its default and the holder that edits it. */
    public abstract static class Parameter {
        private final Class<?> mType;

        protected Parameter(Class<?> type) {
            mType = type;
        }

        /** True when the value is of this parameter's type (null is taken by a parameter of no type). */
        public boolean verify(Object value) {
            return mType == null ? value == null : mType.isInstance(value);
        }

        /** The holder whose view edits the value; null when nothing is edited. */
        public abstract ConfigureHolder inflate(Context context);

        public abstract Object getDefault();
    }

    /** The parameter of an item that takes none. */
    public static class None extends Parameter {
        public None() {
            super(null);
        }

        @Override
        public ConfigureHolder inflate(Context context) {
            return null;
        }

        @Override
        public Object getDefault() {
            return null;
        }
    }
}
