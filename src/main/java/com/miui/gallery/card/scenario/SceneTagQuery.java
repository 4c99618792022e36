package com.miui.gallery.card.scenario;

import com.miui.gallery.journal.db.SceneTagBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The groups of scene tag ids (the ids that the scene analysis writes, {@link SceneTagBean#tagMap}) that the photo
 * page asks about: certificates and tickets ("票证卡"), the ones whose photos are kept private (identity documents,
 * bank and social security cards), cats, dogs, cars and people. Each group is taken from the labels: the family's
 * bare label and its "family_..." sub-tags.
 */
public class SceneTagQuery {
    private static final String CERTIFICATE = "票证卡";
    private static final String VEHICLE = "车船飞机";

    public static final Set<Integer> TAG_PROTECT = Collections.unmodifiableSet(tagsOf(
            "票证卡_户口本", "票证卡_护照签证", "票证卡_社会保障卡", "票证卡_身份证", "票证卡_银行卡", "票证卡_其他证件"));
    public static final Set<Integer> TAG_CAT = Collections.unmodifiableSet(familyOf("猫"));
    public static final Set<Integer> TAG_DOG = Collections.unmodifiableSet(familyOf("狗"));
    /** The road vehicles: the vehicle family's labels that name a car ("...车"). */
    public static final Set<Integer> TAG_CAR;
    /** One person, a few, many, a group photo, and the people scenes ("人_..."). */
    public static final Set<Integer> TAG_PEOPLE;

    static {
        Set<Integer> cars = new HashSet<>();
        Set<Integer> people = new HashSet<>(tagsOf("一个人", "少数人(2~5)", "多人(6人以上)", "合影"));
        for (Map.Entry<Integer, String> entry : SceneTagBean.tagMap.entrySet()) {
            String label = entry.getValue();
            if (label.startsWith(VEHICLE + "_") && label.endsWith("车")) {
                cars.add(entry.getKey());
            } else if (label.startsWith("人_")) {
                people.add(entry.getKey());
            }
        }
        TAG_CAR = Collections.unmodifiableSet(cars);
        TAG_PEOPLE = Collections.unmodifiableSet(people);
    }

    private static final class Holder {
        private static final SceneTagQuery INSTANCE = new SceneTagQuery();
    }

    public static SceneTagQuery getInstance() {
        return Holder.INSTANCE;
    }

    private final List<Integer> mCertificateTags;

    private SceneTagQuery() {
        List<Integer> tags = new ArrayList<>(familyOf(CERTIFICATE));
        Collections.sort(tags);
        mCertificateTags = Collections.unmodifiableList(tags);
    }

    /** The ids of the certificate and ticket tags, in id order. */
    public List<Integer> getCertificateTags() {
        return mCertificateTags;
    }

    private static Set<Integer> tagsOf(String... labels) {
        Set<Integer> tags = new HashSet<>();
        for (Map.Entry<Integer, String> entry : SceneTagBean.tagMap.entrySet()) {
            for (String label : labels) {
                if (label.equals(entry.getValue())) {
                    tags.add(entry.getKey());
                }
            }
        }
        return tags;
    }

    private static Set<Integer> familyOf(String family) {
        Set<Integer> tags = new HashSet<>();
        for (Map.Entry<Integer, String> entry : SceneTagBean.tagMap.entrySet()) {
            String label = entry.getValue();
            if (label.equals(family) || label.startsWith(family + "_")) {
                tags.add(entry.getKey());
            }
        }
        return tags;
    }
}
