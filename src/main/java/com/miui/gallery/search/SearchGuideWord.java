/*
 * Represents a search guide word that is stored as a database row through Entity and passed
 * between components as a Parcelable. Seven fields map to table columns. showWordName,
 * historicalRecords, level, isFromCore and forbiddenRecommendation live only in memory, and all of
 * them except forbiddenRecommendation also travel through a Parcel. equals and hashCode cover the
 * same ten fields, and clone makes a field-by-field copy that includes the in-memory flags.
 */
package com.miui.gallery.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@Keep
public class SearchGuideWord extends Entity implements Parcelable {
    /**
     * Column names shared by getTableColumns and by the cursor and ContentValues mappings, so
     * renaming one changes the stored schema.
     */
    public static final String GUIDE_WORD_NAME = "wordName";
    public static final String GUIDE_VERSION = "version";
    public static final String GUIDE_WORD_TYPE = "wordType";
    public static final String GUIDE_WORD_CREATE_TIME = "wordCreateTime";
    public static final String GUIDE_WORD_STATUS = "worStatus";
    public static final String GUIDE_WORD_CREATE_OS_LANGUAGE = "createOSLanguage";
    public static final String GUIDE_WORD_EXTRAS = "extras";

    private String wordName;
    private String wordType;
    private int version;
    private long createTime;
    private int wordStatus;

    /**
     * Not persisted and not part of equals or hashCode, so two words that differ only in display
     * text compare equal.
     */
    private String showWordName;

    private boolean historicalRecords;

    private String createOSLanguage;

    /**
     * Transient and not written to the Parcel, so a parcelled copy always has it false; only clone
     * carries it over.
     */
    private transient boolean forbiddenRecommendation;

    // 属于第几层
    private int level = 0;

    // 额外信息
    private String extras;

    /**
     * Kept in memory and in the Parcel but not in the database, so a word freshly built from a
     * cursor has it false.
     */
    private boolean isFromCore;

    public SearchGuideWord() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods, or later values are read from the wrong positions.
     */
    public SearchGuideWord(Parcel in) {
        wordName = in.readString();
        wordType = in.readString();
        version = in.readInt();
        createTime = in.readLong();
        wordStatus = in.readInt();

        showWordName = in.readString();

        historicalRecords = in.readBoolean();

        createOSLanguage = in.readString();
        extras = in.readString();

        level = in.readInt();

        isFromCore = in.readBoolean();
    }

    public SearchGuideWord(String wordName, String wordType, int version, long createTime, int wordStatus) {
        this.wordName = wordName;
        this.wordType = wordType;
        this.version = version;
        this.createTime = createTime;
        this.wordStatus = wordStatus;
    }

    public boolean getHistoricalRecords() {
        return historicalRecords;
    }

    public void setHistoricalRecords(boolean historicalRecords) {
        this.historicalRecords = historicalRecords;
    }

    public String getWordName() {
        return wordName;
    }

    public void setWordName(String wordName) {
        this.wordName = wordName;
    }

    public String getWordType() {
        return wordType;
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getWordStatus() {
        return wordStatus;
    }

    public void setWordStatus(int wordStatus) {
        this.wordStatus = wordStatus;
    }

    public String getShowWordName() {
        return showWordName;
    }

    public void setShowWordName(String showWordName) {
        this.showWordName = showWordName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isFromCore() {
        return isFromCore;
    }

    public void setFromCore(boolean fromCore) {
        isFromCore = fromCore;
    }

    public boolean isForbiddenRecommendation() {
        return forbiddenRecommendation;
    }

    public void setForbiddenRecommendation(boolean forbiddenRecommendation) {
        this.forbiddenRecommendation = forbiddenRecommendation;
    }

    /**
     * createTime is declared as TEXT, and createOSLanguage gets the current locale's language as
     * an extra argument, which is looked up again each time the column list is built.
     */
    public List<TableColumn> getTableColumns() {
        List<TableColumn> cols = new ArrayList<>();
        addColumn(cols, GUIDE_WORD_NAME, "TEXT");
        addColumn(cols, GUIDE_WORD_TYPE, "TEXT");
        addColumn(cols, GUIDE_VERSION, "INTEGER");
        addColumn(cols, GUIDE_WORD_CREATE_TIME, "TEXT");
        addColumn(cols, GUIDE_WORD_STATUS, "INTEGER");
        addColumn(cols, GUIDE_WORD_CREATE_OS_LANGUAGE, "TEXT", Locale.getDefault().getLanguage());
        addColumn(cols, GUIDE_WORD_EXTRAS, "TEXT");

        return cols;
    }

    /**
     * Fills only the seven persisted fields; in-memory fields such as level keep whatever value
     * the object already had. createTime is read back through getLong from the text column that
     * onConvertToContents writes.
     */
    @Override
    public void onInitFromCursor(Cursor cursor) {
        wordName = getString(cursor, GUIDE_WORD_NAME);
        wordType = getString(cursor, GUIDE_WORD_TYPE);
        version = getInt(cursor, GUIDE_VERSION);
        createTime = getLong(cursor, GUIDE_WORD_CREATE_TIME);
        wordStatus = getInt(cursor, GUIDE_WORD_STATUS);
        createOSLanguage = getString(cursor, GUIDE_WORD_CREATE_OS_LANGUAGE);
        extras = getString(cursor, GUIDE_WORD_EXTRAS);
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put(GUIDE_WORD_NAME, wordName);
        values.put(GUIDE_WORD_TYPE, wordType);
        values.put(GUIDE_VERSION, version);
        // Stored as the decimal string of the long, so 12345 becomes the text 12345, matching the
        // TEXT column type.
        values.put(GUIDE_WORD_CREATE_TIME, String.valueOf(createTime));
        values.put(GUIDE_WORD_STATUS, wordStatus);
        values.put(GUIDE_WORD_CREATE_OS_LANGUAGE, createOSLanguage);
        values.put(GUIDE_WORD_EXTRAS, extras);
    }


    /**
     * Compares ten fields and leaves out showWordName and forbiddenRecommendation. The boxed
     * Boolean and Integer comparisons behave like == on the primitives, because the argument is
     * autoboxed to the same type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof SearchGuideWord)) return false;

        SearchGuideWord that = (SearchGuideWord) o;
        return version == that.version && createTime == that.createTime && wordStatus == that.wordStatus
                && Objects.equals(wordName, that.wordName) && Objects.equals(wordType, that.wordType)
                && Boolean.valueOf(historicalRecords).equals(that.historicalRecords)
                && Objects.equals(createOSLanguage, that.createOSLanguage) && Objects.equals(extras, that.extras)
                && Integer.valueOf(level).equals(that.level) && Boolean.valueOf(isFromCore).equals(that.isFromCore);
    }

    /**
     * Hashes the same ten fields that equals compares, so equal words always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(wordName, wordType, version, createTime, wordStatus, historicalRecords,
                createOSLanguage, extras, level, isFromCore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wordName);
        dest.writeString(wordType);
        dest.writeInt(version);
        dest.writeLong(createTime);
        dest.writeInt(wordStatus);
        dest.writeString(showWordName);
        dest.writeBoolean(historicalRecords);
        dest.writeString(createOSLanguage);
        dest.writeString(extras);
        dest.writeInt(level);
        dest.writeBoolean(isFromCore);
    }

    /**
     * Lets Parcelable consumers rebuild instances through the Parcel constructor and create typed
     * arrays.
     */
    public static final Creator<SearchGuideWord> CREATOR = new Creator<SearchGuideWord>() {
        @Override
        public SearchGuideWord createFromParcel(Parcel in) {
            return new SearchGuideWord(in);
        }

        @Override
        public SearchGuideWord[] newArray(int size) {
            return new SearchGuideWord[size];
        }
    };

    /**
     * A null argument gives a new empty word rather than null, so callers can use the result
     * without a null check. extras and createOSLanguage are copied through the fields directly
     * because the class has no setters for them; every other value goes through its setter. The
     * copy is shallow: the strings are shared, and Java strings are immutable.
     */
    public static SearchGuideWord clone(SearchGuideWord searchGuideWord) {
        SearchGuideWord result;
        if (searchGuideWord == null) {
            result = new SearchGuideWord();
        } else {
            result = new SearchGuideWord();
            result.setWordName(searchGuideWord.getWordName());
            result.setWordType(searchGuideWord.getWordType());
            result.setVersion(searchGuideWord.getVersion());
            result.setCreateTime(searchGuideWord.getCreateTime());
            result.setWordStatus(searchGuideWord.getWordStatus());
            result.setShowWordName(searchGuideWord.getShowWordName());
            result.setHistoricalRecords(searchGuideWord.getHistoricalRecords());
            result.setLevel(searchGuideWord.getLevel());
            result.setFromCore(searchGuideWord.isFromCore());
            result.setForbiddenRecommendation(searchGuideWord.isForbiddenRecommendation());

            result.extras = searchGuideWord.extras;
            result.createOSLanguage = searchGuideWord.createOSLanguage;
        }
        return result;
    }
}
