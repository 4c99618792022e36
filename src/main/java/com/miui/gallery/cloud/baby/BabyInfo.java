package com.miui.gallery.cloud.baby;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The baby of a baby album (written from its callers): name, birthday ("year-month-day"), gender, the viewer's
 * relation to it, the face group it follows and whether new photos of that face join the album by themselves.
 * Albums keep it as the JSON of {@link #toJSON} in their babyInfoJson extra; screens hand it on as a Parcelable.
 */
public class BabyInfo implements Parcelable {
    public String mNickName;
    public String mBirthday;
    public String mSex;
    public String mRelation;
    public String mRelationText;
    public String mPeopleId;
    public boolean mAutoupdate;
    public int mLocalFlag;

    public BabyInfo(String nickName, String birthday, String sex, String relation, String relationText,
            String peopleId, boolean autoupdate, int localFlag) {
        mNickName = nickName;
        mBirthday = birthday;
        mSex = sex;
        mRelation = relation;
        mRelationText = relationText;
        mPeopleId = peopleId;
        mAutoupdate = autoupdate;
        mLocalFlag = localFlag;
    }

    protected BabyInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readInt() != 0, in.readInt());
    }

    /** The info of an album's babyInfoJson; null for an empty or unreadable one. */
    public static BabyInfo fromJSON(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new BabyInfo(object.optString("name", null), object.optString("birthday", null),
                    object.optString("gender", null), object.optString("relation", null),
                    object.optString("relationText", null), object.optString("peopleId", null),
                    object.optBoolean("autoUpdate", false), object.optInt("localFlag", 0));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("name", mNickName);
            object.putOpt("birthday", mBirthday);
            object.putOpt("gender", mSex);
            object.putOpt("relation", mRelation);
            object.putOpt("relationText", mRelationText);
            object.putOpt("peopleId", mPeopleId);
            object.put("autoUpdate", mAutoupdate);
            object.put("localFlag", mLocalFlag);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    /** The year, month and day of the baby's birthday; null when it has none that reads as a date. */
    public static int[] splitBirthDay(BabyInfo babyInfo) {
        if (babyInfo == null || TextUtils.isEmpty(babyInfo.mBirthday)) {
            return null;
        }
        String[] parts = babyInfo.mBirthday.split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The age at the time of a baby born on the date (month 1 to 12): whole years, then months, then days, as
     * {years, months, days}; years is negative when the time is before the birthday.
     */
    public static int[] getAge(long mills, int year, int month, int day) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.setTimeInMillis(mills);
        int years = now.get(java.util.Calendar.YEAR) - year;
        int months = now.get(java.util.Calendar.MONTH) + 1 - month;
        int days = now.get(java.util.Calendar.DAY_OF_MONTH) - day;
        if (days < 0) {
            months--;
            java.util.Calendar previous = (java.util.Calendar) now.clone();
            previous.add(java.util.Calendar.MONTH, -1);
            days += previous.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        }
        if (months < 0) {
            years--;
            months += 12;
        }
        return new int[]{years, months, days};
    }

    @Override
    public String toString() {
        return toJSON();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNickName);
        dest.writeString(mBirthday);
        dest.writeString(mSex);
        dest.writeString(mRelation);
        dest.writeString(mRelationText);
        dest.writeString(mPeopleId);
        dest.writeInt(mAutoupdate ? 1 : 0);
        dest.writeInt(mLocalFlag);
    }

    public static final Creator<BabyInfo> CREATOR = new Creator<BabyInfo>() {
        @Override
        public BabyInfo createFromParcel(Parcel in) {
            return new BabyInfo(in);
        }

        @Override
        public BabyInfo[] newArray(int size) {
            return new BabyInfo[size];
        }
    };
}
