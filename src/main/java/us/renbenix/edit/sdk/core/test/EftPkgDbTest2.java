/*
 * Checks that an effect package record can be written to the eft_pkg table, found again through
 * EftPkgQuery, and then deleted. The single test delegates to insertAndDeleteEftPkg. That method
 * looks up the fixture's eft_pkg_key with a raw query and inserts through PkgTableWriter only when
 * nothing matches. It then closes the cursor and database, queries by key and type, and deletes
 * the row matching five fixture fields.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.reader.EftPkgQuery;
import us.renbenix.edit.sdk.core.resource.db.table.PkgTableWriter;

/**
 * 特效包写入数据库后再读取比较
 */
public class EftPkgDbTest2 extends InstrumentationTestCase {
    public void testInsertAndDeleteEftPkg() {
        insertAndDeleteEftPkg();
    }

    // 插入数据然后在查询是否存在,最后在删除
    public void insertAndDeleteEftPkg() {
        PGEftPkg eftPkg = TestFixtures.createEftPkg();

        Context context = getInstrumentation().getTargetContext();

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);

        // 检测数据库中是否存在
        Cursor cursor = db.rawQuery("SELECT * FROM eft_pkg WHERE eft_pkg_key = ?",
                new String[] {
                    eftPkg.eft_pkg_key
                });

        // A null cursor and an empty result both count as absent, so the insert is skipped
        // whenever a row with this key already exists.
        if (cursor == null || cursor.getCount() <= 0) {
            // 如果不存在就插入
            List<PGEftPkg> eftPkgs = new ArrayList<PGEftPkg>();
            // The writer takes a list, so the single fixture is wrapped in a one-element list.
            eftPkgs.add(eftPkg);

            PkgTableWriter eftPkgWriter = new PkgTableWriter(context);

            eftPkgWriter.insert(eftPkgs);
        }

        // 数据库存在数据了
        if (cursor != null) {
            cursor.close();
        }

        db.close();

        // 然后在查找一次,看是否存在
        EftPkgQuery query = new EftPkgQuery(context);

        // The filter passed to queryList carries both the fixture's key and its type.
        ContentValues where = new ContentValues();
        where.put("eft_pkg_key", eftPkg.eft_pkg_key);
        where.put("type", eftPkg.type);

        List<PGEftPkg> pkgList = query.queryList(where);

        assertNotNull(pkgList);

        assertTrue(pkgList.size() >= 1);

        // 最后删除
        db = DbManager.getInstance().getDatabase(context);

        // The five placeholders line up in order with the five entries of pkgWhereArgs. ver_int
        // goes through String.valueOf because selection arguments are strings.
        String pkgWhereClause =
                "eft_pkg_key = ? AND " + "type = ? AND " + "ver_int = ? AND " + "guid = ? AND "
                        + "pkg_group_key = ?";

        String[] pkgWhereArgs = {eftPkg.eft_pkg_key, eftPkg.type,
                String.valueOf(eftPkg.ver_int), eftPkg.guid, eftPkg.pkg_group_key};

        db.delete("eft_pkg", pkgWhereClause, pkgWhereArgs);

        db.close();
    }
}
