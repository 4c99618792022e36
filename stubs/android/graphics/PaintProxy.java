package android.graphics;

import java.lang.reflect.AccessibleObject;

/**
 * Stand-in for the vendor framework's reflection proxy of android.graphics.Paint (vendor framework, which can't
 * be had): accessors of Paint's hidden members that the callers use, reached by reflection.
 */
final class PaintProxy {
    static final Field mTypeface = new Field(Paint.class, "mTypeface");
    static final Field mNativePaint = new Field(Paint.class, "mNativePaint");
    static final Method nSetTypeface = new Method(Paint.class, "nSetTypeface", long.class, long.class);

    private PaintProxy() {
    }

    /** A field of a class, read and written by reflection; a failure is thrown as IllegalStateException. */
    static final class Field {
        private final Class<?> mOwner;
        private final String mName;
        private java.lang.reflect.Field mField;

        Field(Class<?> owner, String name) {
            mOwner = owner;
            mName = name;
        }

        private java.lang.reflect.Field field() throws ReflectiveOperationException {
            if (mField == null) {
                mField = accessible(mOwner.getDeclaredField(mName));
            }
            return mField;
        }

        Object get(Object target) {
            try {
                return field().get(target);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(mOwner.getName() + "." + mName, e);
            }
        }

        void set(Object target, Object value) {
            try {
                field().set(target, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(mOwner.getName() + "." + mName, e);
            }
        }
    }

    /** A method of a class, called by reflection; a failure is thrown as IllegalStateException. */
    static final class Method {
        private final Class<?> mOwner;
        private final String mName;
        private final Class<?>[] mParameterTypes;
        private java.lang.reflect.Method mMethod;

        Method(Class<?> owner, String name, Class<?>... parameterTypes) {
            mOwner = owner;
            mName = name;
            mParameterTypes = parameterTypes;
        }

        Object invoke(Object target, Object... args) {
            try {
                if (mMethod == null) {
                    mMethod = accessible(mOwner.getDeclaredMethod(mName, mParameterTypes));
                }
                return mMethod.invoke(target, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(mOwner.getName() + "." + mName, e);
            }
        }
    }

    static <T extends AccessibleObject> T accessible(T member) {
        member.setAccessible(true);
        return member;
    }
}
