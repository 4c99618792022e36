package com.miui.gallery.model;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.preference.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A person's relation to the owner of the gallery. A person (a face cluster) keeps its relation as
 * {@code relationType} (0: none) and, for a relation the user typed, {@code relationText}. The
 * system relations are the values of {@code R.array.relation_with_me_value}, in that order, shown
 * with the names of {@code R.array.relation_with_me}.
 */
public class PeopleContactInfo {
    public static final String JSON_TAG_RELATIONSHIP = "relationship";
    public static final String JSON_TAG_RELATION = "relation";
    public static final String JSON_TAG_RELATIONTEXT = "relationText";

    /** The name that the user gave the person, with the relation value it was given, if any. */
    public final String name;
    public final String relationWithMe;

    public PeopleContactInfo(String name, String relationWithMe) {
        this.name = name;
        this.relationWithMe = relationWithMe;
    }

    public enum Relation {
        unknown(0),
        myself(1),
        child(2),
        partner(3),
        family(4),
        friend(5),
        colleague(6),
        classmate(7),
        userDefine(8);

        private final int mRelationType;
        public String mCustomRelationText;

        Relation(int relationType) {
            mRelationType = relationType;
        }

        public int getRelationType() {
            return mRelationType;
        }

        /** The text shown for the relation: what the user typed for their own, else the system name ("" for none). */
        public String getRelationText() {
            return this == userDefine ? mCustomRelationText : getRelationName(this);
        }

        public static Relation fromRelationType(int relationType) {
            for (Relation relation : values()) {
                if (relation.mRelationType == relationType) {
                    return relation;
                }
            }
            return unknown;
        }
    }

    /** The relations that the user typed before, offered again beside the system ones. */
    public static class UserDefineRelation {
        private static final String PREF_KEY = "people_user_define_relations";

        public static ArrayList<String> getUserDefineRelations() {
            ArrayList<String> relations = new ArrayList<>();
            String json = PreferenceHelper.getString(PREF_KEY, null);
            if (TextUtils.isEmpty(json)) {
                return relations;
            }
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    relations.add(array.getString(i));
                }
            } catch (JSONException e) {
                relations.clear();
            }
            return relations;
        }

        public static void setUserDefineRelations(ArrayList<String> relations) {
            if (relations == null || relations.isEmpty()) {
                PreferenceHelper.removeKey(PREF_KEY);
                return;
            }
            PreferenceHelper.putString(PREF_KEY, new JSONArray(relations).toString());
        }
    }

    public static List<String> getSystemRelationNameItems() {
        return Arrays.asList(GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.relation_with_me));
    }

    public static List<String> getSystemRelationValueItems() {
        return Arrays.asList(GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.relation_with_me_value));
    }

    public static String getUserDefineRelation() {
        return Relation.userDefine.name();
    }

    public static String getUnKnownRelation() {
        return Relation.unknown.name();
    }

    /** The relation's value (its name) for a stored type, or null for none or an unknown type. */
    public static String getRelationValue(int relationType) {
        Relation relation = Relation.fromRelationType(relationType);
        return relation == Relation.unknown ? null : relation.name();
    }

    /** The stored type of a relation value; an unknown value is no relation. */
    public static int getRelationType(String relationValue) {
        if (!TextUtils.isEmpty(relationValue)) {
            for (Relation relation : Relation.values()) {
                if (relation.name().equals(relationValue)) {
                    return relation.getRelationType();
                }
            }
        }
        return Relation.unknown.getRelationType();
    }

    public static Relation getRelation(int relationType) {
        return Relation.fromRelationType(relationType);
    }

    /** The shown name of a system relation; "" for none or a typed one (whose text is its own). */
    public static String getRelationName(Relation relation) {
        if (relation == null) {
            return "";
        }
        int index = getSystemRelationValueItems().indexOf(relation.name());
        return index < 0 ? "" : getSystemRelationNameItems().get(index);
    }

    public static String getRelationShow(int relationType) {
        return getRelationName(Relation.fromRelationType(relationType));
    }

    public static boolean isBabyRelation(int relationType) {
        return relationType == Relation.child.getRelationType();
    }

    /** Whether a person is marked as the owner already. */
    public static boolean hasSelf() {
        List<FaceClusterInfo> selves = GalleryEntityManager.getInstance().query(FaceClusterInfo.class,
                "relationType = ?", new String[]{String.valueOf(Relation.myself.getRelationType())}, null, "1");
        return selves != null && !selves.isEmpty();
    }
}
