/*
 * Records one time-expression match: the matched text, its start and end offsets in the searched
 * string, its match type, and a year position or a time position depending on the constructor
 * used. Equality and hashing use only the type, year and time position, so two hits with different
 * text or offsets compare equal.
 */
package com.miui.gallery.search.utils;

import com.miui.gallery.search.utils.TimeReg.MatchType;
import com.miui.gallery.search.utils.TimeReg.TIME_INDEX_NAME;
import com.miui.gallery.search.utils.TimeReg.YEAR_INDEX_NAME;

public class TimeParseInfo {
    public MatchType mType;//类型
    public String mGroup;//匹配到的字段
    public int mStart;//匹配到字符串的起始位置
    public int mEnd;//匹配到字符串的结束位置
    public YEAR_INDEX_NAME mYear;//年份定位信息
    public TIME_INDEX_NAME mTimeIndexName;//时间定位信息

    /**
     * Sets the year position and leaves the time position null.
     */
    public TimeParseInfo(MatchType type, YEAR_INDEX_NAME year, String group, int start, int end) {
        this.mType = type;
        this.mYear = year;
        this.mGroup = group;
        this.mStart = start;
        this.mEnd = end;
    }

    /**
     * Sets the time position and leaves the year position null.
     */
    public TimeParseInfo(MatchType type, TIME_INDEX_NAME index, String group, int start, int end) {
        this.mType = type;
        this.mTimeIndexName = index;
        this.mGroup = group;
        this.mStart = start;
        this.mEnd = end;
    }

    /**
     * Leaves the type, year and time position null, so all instances built this way equal one
     * another.
     */
    public TimeParseInfo(String group, int start, int end) {
        this.mGroup = group;
        this.mStart = start;
        this.mEnd = end;
    }

    public MatchType getType() {
        return mType;
    }

    public YEAR_INDEX_NAME getYear() {
        return mYear;
    }

    public TIME_INDEX_NAME getTimeIndexName() {
        return mTimeIndexName;
    }

    /**
     * Returns the matched text, not a label for the type.
     */
    public String getName() {
        return mGroup;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeParseInfo that = (TimeParseInfo) o;

        if (mType != that.mType) return false;
        if (mYear != that.mYear) return false;
        return mTimeIndexName == that.mTimeIndexName;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects share a hash; a null
        // field adds 0.
        int result = 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mYear != null ? mYear.hashCode() : 0);
        result = 31 * result + (mTimeIndexName != null ? mTimeIndexName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TimeMatchedInfo{" +
                "group='" + mGroup + '\'' +
                ", start=" + mStart +
                ", end=" + mEnd +
                ", type=" + mType +
                ", year=" + mYear +
                ", time=" + mTimeIndexName +
                '}';
    }
}
