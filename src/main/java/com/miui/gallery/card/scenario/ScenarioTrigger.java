/*
 * Runs each scenario in turn and makes a card, plus a record that points to it, from what the
 * scenario finds. For each scenario, trigger reads that scenario's earlier records and the current
 * cards, then calls onPrepare and loadMediaItem, and passes enough media to createCard. createCard
 * turns the ids into media items through queryItems, checks the count again, adds the card, and
 * only then inserts the record with the card's row id. A failed add therefore leaves no record.
 * Failures are caught per scenario, so one broken scenario does not stop the rest.
 */
package com.miui.gallery.card.scenario;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.card.scenario.time.annual.AnnualScenario;
import com.miui.gallery.card.scenario.time.annual.AnnualTravelsScenario;
import com.miui.gallery.card.scenario.time.annual.PastYearAnnualScenario;
import com.miui.gallery.card.scenario.time.annual.PastYearAnnualTravelScenario;
import com.miui.gallery.card.scenario.time.month.MonthlyImportantPeopleScenario;
import com.miui.gallery.card.scenario.time.month.MonthlyScenario;
import com.miui.gallery.card.scenario.time.month.PastYearMonthImportantPeopleScenario;
import com.miui.gallery.card.scenario.time.month.PastYearMonthScenario;
import com.miui.gallery.card.scenario.time.quarterly.PastYearQuarterlyImportantPeopleScenario;
import com.miui.gallery.card.scenario.time.quarterly.PastYearQuarterlyScenario;
import com.miui.gallery.card.scenario.time.quarterly.QuarterlyImportantPeopleScenario;
import com.miui.gallery.card.scenario.time.quarterly.QuarterlyScenario;
import com.miui.gallery.card.scenario.time.season.PastYearSeasonScenario;
import com.miui.gallery.card.scenario.time.season.SeasonScenario;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the local scenarios, as the card job asks (CardManager.triggerScenarios): each one prepares
 * against its records and the shown cards, loads its media and, with enough of them, becomes a
 * record and a card. The ids are the card templates' ids (TemplateType): time type in the hundreds
 * (1400 season, 1500 past year's season, 1600 month, 1700 past year's month, 1800 quarter, 1900
 * past year's quarter, 2100 year, 2200 past year), scenario type in the last two digits (0 all, 3
 * babies, 5 important people, 8 travel). The scene-tag rules (season, year) take their tags from
 * the scene analysis' tag list, which this build lacks: they find nothing until tags are given.
 */
public class ScenarioTrigger {
    private static final String TAG = "ScenarioTrigger";
    /**
     * The cursor indexes 0 to 6 used when building each MediaFeatureItem follow this column order.
     */
    private static final String[] ITEM_PROJECTION = {"_id", "sha1", "localFile", "thumbnailFile", "microthumbfile",
            "mimeType", "exifOrientation"};

    /**
     * Builds new instances on every call. Ids 2100 and 2103, and likewise 2200 and 2203, are the
     * same class told apart only by the scenario type that getScenarioType takes from the id (0 or
     * 3). No scenario is given tags.
     */
    public static List<Scenario> getLocalScenarios() {
        List<Scenario> scenarios = new ArrayList<>();
        scenarios.add(new SeasonScenario().init(1400, null, 3));
        scenarios.add(new PastYearSeasonScenario().init(1500, null, 3));
        scenarios.add(new MonthlyScenario().init(1600, null, 3));
        scenarios.add(new MonthlyImportantPeopleScenario().init(1605, null, 3));
        scenarios.add(new PastYearMonthScenario().init(1700, null, 3));
        scenarios.add(new PastYearMonthImportantPeopleScenario().init(1705, null, 3));
        scenarios.add(new QuarterlyScenario().init(1800, null, 3));
        scenarios.add(new QuarterlyImportantPeopleScenario().init(1805, null, 3));
        scenarios.add(new PastYearQuarterlyScenario().init(1900, null, 3));
        scenarios.add(new PastYearQuarterlyImportantPeopleScenario().init(1905, null, 3));
        scenarios.add(new AnnualScenario().init(2100, null, 3));
        scenarios.add(new AnnualScenario().init(2103, null, 3));
        scenarios.add(new AnnualTravelsScenario().init(2108, null, 3));
        scenarios.add(new PastYearAnnualScenario().init(2200, null, 3));
        scenarios.add(new PastYearAnnualScenario().init(2203, null, 3));
        scenarios.add(new PastYearAnnualTravelScenario().init(2208, null, 3));
        return scenarios;
    }

    /** Runs the scenarios; returns the cards made. */
    public static List<Card> trigger(List<Scenario> scenarios) {
        GalleryEntityManager db = GalleryEntityManager.getInstance();
        List<Card> made = new ArrayList<>();
        for (Scenario scenario : scenarios) {
            try {
                // Only this scenario id's records are passed, so onPrepare sees just its own
                // earlier runs.
                List<Record> records = db.query(Record.class, Record.SCENARIO_ID + " = ?",
                        new String[]{String.valueOf(scenario.getScenarioId())});
                // The cards are reloaded for each scenario, after any card that an earlier
                // scenario in this loop has added.
                List<Card> cards = CardManager.getInstance().loadAllCards();
                if (!scenario.onPrepare(records, cards)) {
                    continue;
                }
                List<Long> mediaIds = scenario.loadMediaItem();
                // Null and too few are handled alike: with a minimum of 3, a scenario that finds 2
                // media is logged and skipped without a card or record.
                if (mediaIds == null || mediaIds.size() < scenario.getMinMediaCount()) {
                    DefaultLogger.d(TAG, "scenario %d: %d media, too few", scenario.getScenarioId(),
                            mediaIds == null ? 0 : mediaIds.size());
                    continue;
                }
                // createCard returns null when too few items remain or the card cannot be added.
                Card card = createCard(scenario, mediaIds);
                if (card != null) {
                    made.add(card);
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any step for this scenario is logged, and the loop moves
                // on to the next scenario.
                DefaultLogger.e(TAG, "scenario %d failed: %s", scenario.getScenarioId(), e);
            }
        }
        if (!made.isEmpty()) {
            // The preference is only ever set to true here, and only when at least one card was
            // made.
            GalleryPreferences.Assistant.setTriggeredNewScenario(true);
        }
        return made;
    }

    private static Card createCard(Scenario scenario, List<Long> mediaIds) {
        List<MediaFeatureItem> items = queryItems(mediaIds);
        // Checked again because queryItems drops ids whose rows are gone or have no sha1. For
        // example, 4 ids with 2 dropped leaves 2, below 3, so no card and no record are made.
        if (items.size() < scenario.getMinMediaCount()) {
            return null;
        }
        // The time range comes from the scenario's last onPrepare, so this must run on the same
        // instance right after it.
        Record record = new Record(scenario.getScenarioId(), scenario.getStartTime(), scenario.getEndTime(), mediaIds);
        List<String> sha1s = new ArrayList<>();
        for (MediaFeatureItem item : items) {
            sha1s.add(item.getSha1());
        }
        // A single timestamp is used so that the card's create and update times are equal.
        long now = System.currentTimeMillis();
        Card card = new Card();
        card.setTitle(scenario.generateTitle(record, items));
        card.setDescription(scenario.generateDescription(record, items));
        card.setScenarioId(scenario.getScenarioId());
        card.setRecordStartTime(record.getStartTime());
        card.setCreateTime(now);
        card.setUpdateTime(now);
        // The all-media list gets its own copy, while the selected list takes the sha1s list
        // itself.
        card.setAllMediaSha1s(new ArrayList<>(sha1s));
        card.setSelectedMediaSha1s(sha1s, "scenario");
        // The cover is the first item, which is the first id in the order loadMediaItem returned.
        card.setCoverMediaFeatureItems(new ArrayList<>(Collections.singletonList(items.get(0))));
        // When the add fails, the method returns before the record is built into the table, so no
        // record marks this range.
        if (!CardManager.getInstance().addCard(card)) {
            return null;
        }
        // The card's row id exists only after addCard, which is why the record is inserted after
        // the card.
        record.setCardId(card.getRowId());
        GalleryEntityManager.getInstance().insert(record);
        DefaultLogger.i(TAG, "scenario %d made card %d of %d media", scenario.getScenarioId(), card.getRowId(), items.size());
        return card;
    }

    /** The media items of the ids, in the ids' order (rows gone or without a sha1 are left out). */
    private static List<MediaFeatureItem> queryItems(List<Long> mediaIds) {
        List<String> args = new ArrayList<>();
        for (Long id : mediaIds) {
            args.add(String.valueOf(id));
        }
        // SQLite before 3.32 (Android 10 and 11) binds at most 999 arguments a statement: the ids go in parts.
        Map<Long, MediaFeatureItem> rows = new HashMap<>();
        // Steps through the ids 999 at a time: 2500 ids become parts of 999, 999 and 502.
        for (int start = 0; start < args.size(); start += 999) {
            List<String> part = args.subList(start, Math.min(start + 999, args.size()));
            // Each part binds one placeholder for each id in it.
            Map<Long, MediaFeatureItem> partRows = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI, ITEM_PROJECTION,
                    "sha1 NOT NULL AND _id IN (" + TextUtils.join(",", Collections.nCopies(part.size(), "?")) + ")",
                    part.toArray(new String[0]), null, (Cursor cursor) -> {
                        Map<Long, MediaFeatureItem> map = new HashMap<>();
                        while (cursor != null && cursor.moveToNext()) {
                            map.put(cursor.getLong(0), new MediaFeatureItem(cursor.getLong(0), cursor.getString(1),
                                    cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                    cursor.getInt(6)));
                        }
                        return map;
                    });
            // A part whose query fails gives null and is skipped, while the rows of the other
            // parts are still used.
            if (partRows != null) {
                rows.putAll(partRows);
            }
        }
        List<MediaFeatureItem> items = new ArrayList<>();
        if (rows != null) {
            // The HashMap loses the order, so the result is rebuilt in the order of mediaIds. A
            // duplicate id in mediaIds yields its item twice.
            for (Long id : mediaIds) {
                MediaFeatureItem item = rows.get(id);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
