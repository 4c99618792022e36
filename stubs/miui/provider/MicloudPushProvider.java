package miui.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the vendor framework's cloud push provider base miui.provider.MicloudPushProvider (vendor
 * framework, which can't be had): what an app's push provider overrides and what the cloud push service calls
 * on it. The push service queries the provider for the sync watermarks of the device's Xiaomi account (type
 * com.xiaomi): one row a watermark (name, value, type), none while no account is signed in. Nothing is written.
 */
public abstract class MicloudPushProvider extends ContentProvider {
    public static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";
    public static final String[] COLUMNS = {"name", "value", "type"};

    /** A sync watermark that the push channel knows by name: a push for it carries a newer value. */
    public static class Watermark {
        public final String name;
        public final long value;
        public final String type;

        public Watermark(String name, long value, String type) {
            this.name = name;
            this.value = value;
            this.type = type;
        }
    }

    protected abstract List<Watermark> getWatermarkList(Context context, Account account);

    protected abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null || !getAuthority().equals(uri.getAuthority())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Account[] accounts = AccountManager.get(getContext()).getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        if (accounts.length == 0) {
            return cursor;
        }
        List<Watermark> watermarks = getWatermarkList(getContext(), accounts[0]);
        if (watermarks != null) {
            for (Watermark watermark : watermarks) {
                cursor.addRow(new Object[]{watermark.name, watermark.value, watermark.type});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
