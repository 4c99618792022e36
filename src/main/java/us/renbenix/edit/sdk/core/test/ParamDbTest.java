/*
 * Checks that a parameter record written through ParamTableWriter can be found in eft_param, and
 * that the writer's clear empties that table. Both tests insert the fixture into a map keyed by
 * eft_key followed by param_key. They then run a raw query whose nine placeholders are bound to
 * the fixture's fields in the same order; the delete test then calls clear and expects a
 * full-table query to return no rows.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import java.util.Map;
import java.util.TreeMap;

import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table.ParamTableWriter;

/**
 * 测试PGParam写入数据库是否正常
 */
public class ParamDbTest extends InstrumentationTestCase {

    /**
     * 测试PGParam插入数据库功能
     */
    public void testParamInsert() {
        // 初始化测试数据
        PGParam param = TestFixtures.createParam();

        Map<String, PGParam> params = new TreeMap<String, PGParam>();
        // The key joins eft_key and param_key with no separator, e.g. "a"+"bc" and "ab"+"c" both
        // give "abc"; with a single entry no collision can arise.
        params.put(param.eft_key + param.param_key, param);

        // 写入数据库
        Context context = getInstrumentation().getTargetContext();

        ParamTableWriter paramTableWriter = new ParamTableWriter(context);
        paramTableWriter.insert(params);

        // 从数据库查询
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);

        // Every condition is an equality, so the row is found only if each stored column equals
        // the fixture's value; the nine arguments must stay in the same order as the placeholders.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM eft_param WHERE " + "def_val = ? AND " + "eft_key = ? AND "
                        + "max = ? AND " + "min = ? AND " + "no_eft_val = ? AND "
                        + "param_key = ? AND " + "param_type = ? AND " + "step = ? AND "
                        + "val = ?",

                new String[] {
                        param.def_val, param.eft_key, param.max, param.min, param.no_eft_val,
                        param.param_key, param.param_type, param.step, param.val
                });

        // The outcome is captured before cleanup so the cursor and database are closed before the
        // assertion can throw.
        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        database.close();

        assertTrue(result);
    }

    public void testParamDelete() {
        // 初始化测试数据
        PGParam param = TestFixtures.createParam();

        Map<String, PGParam> params = new TreeMap<String, PGParam>();
        params.put(param.eft_key + param.param_key, param);

        // 写入数据库
        Context context = getInstrumentation().getTargetContext();

        ParamTableWriter paramTableWriter = new ParamTableWriter(context);
        paramTableWriter.insert(params);

        // 从数据库查询
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);

        Cursor cursor = database.rawQuery(
                "SELECT * FROM eft_param WHERE " + "def_val = ? AND " + "eft_key = ? AND "
                        + "max = ? AND " + "min = ? AND " + "no_eft_val = ? AND "
                        + "param_key = ? AND " + "param_type = ? AND " + "step = ? AND "
                        + "val = ?",

                new String[] {
                        param.def_val, param.eft_key, param.max, param.min, param.no_eft_val,
                        param.param_key, param.param_type, param.step, param.val
                });

        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        database.close();

        // Insertion is confirmed first, so an empty table afterwards reflects clear rather than a
        // failed insert.
        assertTrue(result);

        //清理
        paramTableWriter.clear();

        database = DbManager.getInstance().getDatabase(context);

        // The query has no filter, so any row left in eft_param, whether the fixture's or another,
        // fails the test.
        cursor = database.rawQuery("SELECT * FROM eft_param", null);

        // The branches reduce to asserting that the cursor is null or holds no rows.
        if (cursor != null && cursor.getCount() > 0) {
            assertTrue(false);
        } else {
            assertTrue(true);
        }

        if (cursor != null) {
            cursor.close();
        }

        database.close();
    }
}
