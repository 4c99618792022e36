/*
 * Round-trips a package display-info record. The fixture is inserted into eft_pkg_disp_info unless
 * a row with the same key, icon and colour already exists. It is then read back through
 * EftDispInfoQuery using eft_pkg_key alone and compared with the fixture, and the row is deleted
 * at the end. The fixture key is fixed, so the existence check keeps a row left over from an
 * earlier run from being inserted a second time.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.reader.EftDispInfoQuery;
import us.renbenix.edit.sdk.core.resource.db.table.PkgDispInfoTableWriter;

public class EftPkgDispInfoDbTest extends InstrumentationTestCase {

    public void testPkgDispInfoRoundTrip(){
        PGEftPkgDispInfo eftPkgDispInfo = TestFixtures.createEftPkgDispInfo();
        Context context = getInstrumentation().getTargetContext();
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft_pkg_disp_info WHERE eft_pkg_key = ? AND icon = ? AND color = ?";
        String[] selectionArgs = new String[]{eftPkgDispInfo.eft_pkg_key, eftPkgDispInfo.icon, eftPkgDispInfo.color};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if(cursor == null || cursor.getCount() <= 0){
            // if not contains it, then insert
            PkgDispInfoTableWriter dispInfoTableWriter = new PkgDispInfoTableWriter(context);
            dispInfoTableWriter.insert(eftPkgDispInfo);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();

        // query it
        EftDispInfoQuery eftDispInfoQuery = new EftDispInfoQuery(context);
        ContentValues contentValues = new ContentValues();
        contentValues.put("eft_pkg_key", eftPkgDispInfo.eft_pkg_key);
        // The lookup filters only on eft_pkg_key, passed as a single ContentValues entry.
        PGEftPkgDispInfo eftPkgDispInfo1 = eftDispInfoQuery.queryInfo(contentValues);
        assertNotNull(eftPkgDispInfo1);
        // The comparison relies on PGEftPkgDispInfo's own equals.
        assertEquals(eftPkgDispInfo1,eftPkgDispInfo);
        database = DbManager.getInstance().getDatabase(context);
        // If an assertion above fails, this delete is skipped and the row stays; the existence
        // check on the next run then reuses that row.
        database.delete("eft_pkg_disp_info", "eft_pkg_key = ? AND icon = ? AND color = ?", selectionArgs);
        database.close();
    }

}
