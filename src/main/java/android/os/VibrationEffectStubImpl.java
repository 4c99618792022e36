/*
 * Maps a ringtone URI to a predefined vibration effect on devices whose sys.haptic.motor property
 * is "linear". get first resolves a settings URI to the media URI stored in it. It then compares
 * the media's path, found by getPathByUri, against each "path|id" entry of
 * config_ringtoneEffectMap and returns the effect for the first match, or null.
 */
package android.os;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.miui.R;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

public class VibrationEffectStubImpl implements VibrationEffectStub {

    /**
     * Read once when the class loads; any value other than "linear", including the empty default,
     * disables the mapping.
     */
    private static final boolean SUPPORT_EXT_ID = SystemProperties.get("sys.haptic.motor", "")
            .equals("linear");

    private static final String TAG = "VibrationEffect";

    private String getPathByUri(Context context, Uri uri) {
        if (uri == null || !uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
            return uri == null ? null : uri.toString();
        }

        String[] args = new String[]{uri.getLastPathSegment()};
        ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                "_id=?",
                args,
                null)) {
            if (cursor.moveToFirst()) {
                String filePath = cursor.getString(0);
                String title = cursor.getString(1);
                Log.i(TAG, "query get audio path " + uri + " , title=" + title + " , filePath=" + filePath);
                return filePath.replace("/product", "file:///system");
            }
        } catch (Exception e) {
            Log.w(TAG, "fail query media. " + uri, e);
        }

        return uri == null ? null : uri.toString();
    }

    @Override
    public VibrationEffect get(Object path, Object ctx) {
        Uri mediaUri = (Uri) path;
        Context context = (Context) ctx;
        try {
            if (mediaUri.getAuthority().equals(Settings.AUTHORITY)) {//转换成具体的媒体URI
                Cursor c = context.getContentResolver().query(mediaUri, new String[]{Settings.NameValueTable.VALUE}, null, null, null);
                try {
                    if (c != null && c.moveToFirst()) {
                        String val = c.getString(0);
                        mediaUri = Uri.parse(val);
                    }
                } finally {
                    if (c != null)
                        c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mediaUri != null && SUPPORT_EXT_ID) {
            final String[] list = context.getResources().getStringArray(R.array.config_ringtoneEffectMap);

            if (list == null) {
                Log.e("TAG", "config_ringtoneEffectMap not found in resources");
                return null;
            }

            for (String s : list) {
                // Only the first '|' splits an entry; entries without one are skipped, and the
                // part after it must parse as an integer.
                String[] mp = s.split("\\|", 2);
                if (mp.length > 1) {
                    String p = getPathByUri(context, mediaUri);
                    if (p.equals(mp[0])) {
                        return VibrationEffect.createPredefined(Integer.parseInt(mp[1]));
                    }
                }
            }
        }

        return null;
    }
}
