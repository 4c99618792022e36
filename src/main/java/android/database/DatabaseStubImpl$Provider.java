/*
 * Supplies DatabaseStubImpl to the stub registry in two ways: as one shared instance, created when
 * the SINGLETON holder class is first touched, or as a fresh object on every call.
 */
package android.database;

import com.miui.base.MiuiStubRegistry;

public final class DatabaseStubImpl$Provider implements MiuiStubRegistry.ImplProvider<DatabaseStubImpl> {
    @Override
    public DatabaseStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public DatabaseStubImpl provideNewInstance() {
        return new DatabaseStubImpl();
    }

    public static final class SINGLETON {
        public static final DatabaseStubImpl INSTANCE = new DatabaseStubImpl();
    }
}
