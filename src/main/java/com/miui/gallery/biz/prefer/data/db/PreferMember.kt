/*
 * Maps one row of the prefer_member table: a file sha1, an aesthetic score and four crop box
 * strings for the 1:1, 2:1, 2:3 and 4:3 ratios. The Entity base class uses the table name and
 * column list. Rows come back through onInitFromCursor or the static fromCursor and go out through
 * onConvertToContents. mPath lives only in memory: it has no column and is never read or written,
 * but copyFrom and toString do include it.
 */
package com.miui.gallery.biz.prefer.data.db

import android.content.ContentValues
import android.database.Cursor
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn

/**
 * 图片美学专属表
 */
class PreferMember : Entity() {
    /**
     * 文件sha1
     */
    var mSha1: String = ""

    /**
     * 美学分数
     */
    var mIaaScore: Float = 0f

    /**
     * 1:1
     */
    var mCropBbox_1_1: String? = null

    /**
     * 2:1
     */
    var mCropBbox_2_1: String? = null

    /**
     * 2:3
     */
    var mCropBbox_2_3: String? = null

    /**
     * 4:3
     */
    var mCropBbox_4_3: String? = null

    /**
     * 图片路径
     */
    var mPath: String = ""

    override fun getTableName(): String = "prefer_member"

    /**
     * Declares six columns and none for mPath, so a path set on an instance is lost when the row
     * is written and read back.
     */
    override fun getTableColumns(): MutableList<TableColumn> {
        val list = mutableListOf<TableColumn>()
        addColumn(list, "sha1", "TEXT")
        addColumn(list, "iaa_score", "REAL")
        addColumn(list, "cropBbox_1_1", "TEXT")
        addColumn(list, "cropBbox_2_1", "TEXT")
        addColumn(list, "cropBbox_2_3", "TEXT")
        addColumn(list, "cropBbox_4_3", "TEXT")
        return list
    }

    // 从Cursor中初始化自己
    override fun onInitFromCursor(cursor: Cursor?) {
        // Reads the same six columns that getTableColumns declares, through the base class
        // helpers. mPath keeps its current value.
        this.mSha1 = getString(cursor, "sha1")
        this.mIaaScore = getFloat(cursor, "iaa_score")
        this.mCropBbox_1_1 = getString(cursor, "cropBbox_1_1")
        this.mCropBbox_2_1 = getString(cursor, "cropBbox_2_1")
        this.mCropBbox_2_3 = getString(cursor, "cropBbox_2_3")
        this.mCropBbox_4_3 = getString(cursor, "cropBbox_4_3")
    }

    // 设置自己到Values
    override fun onConvertToContents(values: ContentValues?) {
        // When values is null nothing is written, and no error is raised.
        values?.apply {
            put("sha1", mSha1)
            put("iaa_score", mIaaScore)
            put("cropBbox_1_1", mCropBbox_1_1)
            put("cropBbox_2_1", mCropBbox_2_1)
            put("cropBbox_2_3", mCropBbox_2_3)
            put("cropBbox_4_3", mCropBbox_4_3)
        }
    }

    fun getSha1(): String = mSha1

    fun getIaaScore(): Float = mIaaScore

    fun getCropBbox_1_1(): String? = mCropBbox_1_1

    fun getCropBbox_2_1(): String? = mCropBbox_2_1

    fun getCropBbox_2_3(): String? = mCropBbox_2_3

    fun getCropBbox_4_3(): String? = mCropBbox_4_3

    override fun toString(): String {
        return "PreferMember(mSha1='$mSha1', " +
                "mIaaScore=$mIaaScore, mCropBbox_1_1=$mCropBbox_1_1, " +
                "mCropBbox_2_1=$mCropBbox_2_1, mCropBbox_2_3=$mCropBbox_2_3, " +
                "mCropBbox_4_3=$mCropBbox_4_3, mPath='$mPath')"
    }

    /**
     * Copies all seven fields, mPath included. The crop boxes go through the getters, which return
     * the same backing fields.
     */
    fun copyFrom(member: PreferMember) {
        mSha1 = member.mSha1
        mPath = member.mPath
        mIaaScore = member.mIaaScore
        mCropBbox_1_1 = member.getCropBbox_1_1()
        mCropBbox_2_1 = member.getCropBbox_2_1()
        mCropBbox_2_3 = member.getCropBbox_2_3()
        mCropBbox_4_3 = member.getCropBbox_4_3()
    }

    companion object {
        // 从Cursor中初始化
        fun fromCursor(cursor: Cursor): PreferMember {
            val member = PreferMember()
            // getColumnIndex returns -1 for a missing column and reading that index fails, so the
            // cursor must carry all six columns. SELECT * over prefer_member, as
            // PreferMemberDBUtils uses, meets this.
            member.mSha1 = cursor.getString(cursor.getColumnIndex("sha1"))
            member.mIaaScore = cursor.getFloat(cursor.getColumnIndex("iaa_score"))
            member.mCropBbox_1_1 = cursor.getString(cursor.getColumnIndex("cropBbox_1_1"))
            member.mCropBbox_2_1 = cursor.getString(cursor.getColumnIndex("cropBbox_2_1"))
            member.mCropBbox_2_3 = cursor.getString(cursor.getColumnIndex("cropBbox_2_3"))
            member.mCropBbox_4_3 = cursor.getString(cursor.getColumnIndex("cropBbox_4_3"))
            return member
        }
    }
}
