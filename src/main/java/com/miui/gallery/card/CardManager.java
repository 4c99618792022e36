package com.miui.gallery.card;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The story cards: reads them from the Card table of the gallery's entity database, keeps the
 * cards that were loaded (newest first, locally deleted ones left out), writes changes back and
 * tells the registered observers, on the main thread, what changed and where in the loaded list.
 */
public class CardManager {
    private static final String TAG = "CardManager";
    private static final String SHOWN_SELECTION = Card.LOCAL_DELETED + " = 0";
    private static final String ORDER = Card.CREATE_TIME + " DESC, _id DESC";
    private static final String[] COVER_PROJECTION = {"_id", "sha1", "localFile", "thumbnailFile", "microthumbfile", "mimeType", "exifOrientation"};

    /**
     * Told of card changes; index is the card's position in the loaded cards, -1 when it is not
     * among them.
     */
    public interface CardObserver {
        void onCardsToShow(List<Card> cards);

        void onCardAdded(int index, Card card);

        void onCardDeleted(int index, Card card);

        void onCardUpdated(int index, Card card);
    }

    private static volatile CardManager sInstance;

    private final List<Card> mLoadedCards = new ArrayList<>();
    private final List<CardObserver> mObservers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mAllCardLoaded;
    private String mLastDeleteReason;

    public static CardManager getInstance() {
        if (sInstance == null) {
            synchronized (CardManager.class) {
                if (sInstance == null) {
                    sInstance = new CardManager();
                }
            }
        }
        return sInstance;
    }

    private static GalleryEntityManager db() {
        return GalleryEntityManager.getInstance();
    }

    public void registerObserver(CardObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(CardObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Whether every shown card is in memory, so that the loaded list can be used without a query.
     */
    public boolean isAllCardLoaded() {
        return mAllCardLoaded;
    }

    /**
     * The cards loaded so far, newest first (a copy).
     */
    public synchronized List<Card> getLoadedCard() {
        return new ArrayList<>(mLoadedCards);
    }

    /**
     * How many cards are shown (not locally deleted), counted in the database.
     */
    public int getAllCardsCount() {
        return db().query(Card.class, SHOWN_SELECTION, null, null, null).size();
    }

    /**
     * The newest shown cards, at most limit of them, straight from the database.
     */
    public List<Card> queryLimitCard(int limit) {
        return db().query(Card.class, SHOWN_SELECTION, null, ORDER, String.valueOf(Math.max(limit, 0)));
    }

    /**
     * Loads every shown card into memory and hands them out; the observers get the new list.
     */
    public List<Card> loadMoreCard() {
        List<Card> cards = db().query(Card.class, SHOWN_SELECTION, null, ORDER, null);
        synchronized (this) {
            mLoadedCards.clear();
            mLoadedCards.addAll(cards);
            mAllCardLoaded = true;
        }
        List<Card> shown = getLoadedCard();
        notifyObservers(observer -> observer.onCardsToShow(shown));
        return shown;
    }

    /**
     * The card with this local id, as {@link #getCardByCardId}.
     */
    public Card findCard(long cardId) {
        return getCardByCardId(cardId);
    }

    /**
     * The card with this local id: the loaded one when it is in memory, else the row; null when
     * there is none.
     */
    public Card getCardByCardId(long cardId) {
        synchronized (this) {
            for (Card card : mLoadedCards) {
                if (card.getRowId() == cardId) {
                    return card;
                }
            }
        }
        return db().find(Card.class, cardId);
    }

    /**
     * The card with this local id, as getCardByCardId finds it; with shownOnly a locally deleted card is
     * not taken.
     */
    public Card getCardByCardId(long cardId, boolean shownOnly) {
        Card card = getCardByCardId(cardId);
        return card != null && shownOnly && card.isLocalDeleted() ? null : card;
    }

    /**
     * Every shown card, newest first, straight from the database (the loaded cards and the observers are
     * left as they are).
     */
    public List<Card> loadAllCards() {
        return db().query(Card.class, SHOWN_SELECTION, null, ORDER, null);
    }

    /** Every shown card's id with the sha1s of all its media (a card without media maps to an empty list). */
    public Map<Long, List<String>> getAllCardSha1s() {
        Map<Long, List<String>> result = new HashMap<>();
        List<Card> cards = loadAllCards();
        if (cards != null) {
            for (Card card : cards) {
                List<String> sha1s = card.getAllMediaSha1s();
                result.put(card.getRowId(), sha1s == null ? new ArrayList<>() : new ArrayList<>(sha1s));
            }
        }
        return result;
    }

    /**
     * The card synced under this server id: the loaded one when it is in memory, else the row; with shownOnly a
     * locally deleted card is not taken. Null when there is none.
     */
    public Card getCardByServerId(String serverId, boolean shownOnly) {
        if (serverId == null) {
            return null;
        }
        synchronized (this) {
            for (Card card : mLoadedCards) {
                if (serverId.equals(card.getServerId())) {
                    return card;
                }
            }
        }
        String selection = Card.SERVER_ID + " = ?" + (shownOnly ? " AND " + SHOWN_SELECTION : "");
        List<Card> cards = db().query(Card.class, selection, new String[]{serverId}, ORDER, "1");
        return cards == null || cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * Writes the card back and tells the observers; the card's update time is set unless the
     * caller keeps it (keepUpdateTime).
     */
    public void updateCard(Card card, boolean keepUpdateTime) {
        if (card == null) {
            return;
        }
        if (!keepUpdateTime) {
            card.setUpdateTime(System.currentTimeMillis());
        }
        if (db().update(card) <= 0) {
            DefaultLogger.w(TAG, "updateCard: no row for card %d", card.getRowId());
            return;
        }
        int index = replaceLoaded(card);
        notifyObservers(observer -> observer.onCardUpdated(index, card));
    }

    /**
     * Removes the card from what is shown: its row is marked locally deleted (a card that never
     * reached the cloud, or an expired one, is deleted outright) and it leaves the loaded cards.
     */
    public void delete(Card card, boolean isExpired) {
        if (card == null) {
            return;
        }
        if (isExpired || card.getServerId() == null) {
            db().delete(card);
        } else {
            card.setLocalDeleted(true);
            card.setUpdateTime(System.currentTimeMillis());
            db().update(card);
        }
        int index;
        synchronized (this) {
            index = indexOfLoaded(card.getRowId());
            if (index >= 0) {
                mLoadedCards.remove(index);
            }
        }
        notifyObservers(observer -> observer.onCardDeleted(index, card));
    }

    /**
     * Records why the last card was deleted (user, expiry ...), for the logs.
     */
    public void recordCardDeleteReason(String reason) {
        mLastDeleteReason = reason;
        DefaultLogger.i(TAG, "card deleted, reason %s", reason);
    }

    /**
     * Runs the story scenarios, which look through the media for a new memory and make a card of it
     * (see {@link com.miui.gallery.card.scenario.ScenarioTrigger}).
     */
    public void triggerScenarios() {
        List<Card> cards = com.miui.gallery.card.scenario.ScenarioTrigger.trigger(
                com.miui.gallery.card.scenario.ScenarioTrigger.getLocalScenarios());
        DefaultLogger.i(TAG, "triggerScenarios: %d new cards", cards.size());
    }

    /**
     * Writes a new card and, when the cards are loaded, puts it first among them; the observers are
     * told. False when the row could not be written.
     */
    public boolean addCard(Card card) {
        if (card == null || db().insert(card) <= 0) {
            return false;
        }
        int index;
        synchronized (this) {
            index = mAllCardLoaded ? 0 : -1;
            if (index == 0) {
                mLoadedCards.add(0, card);
            }
        }
        notifyObservers(observer -> observer.onCardAdded(index, card));
        return true;
    }

    /** The covers of all the shown cards are checked again against the media rows (see below). */
    public void updateCardCovers() {
        for (Card card : db().query(Card.class, SHOWN_SELECTION, null, ORDER, null)) {
            refreshCovers(card);
        }
    }

    /**
     * The media with these sha1s changed: the covers of the shown cards that show or cover them
     * are checked again against the media rows (ids and files refreshed, covers whose media are
     * gone dropped, the first media still shown taken when none is left), and changed cards are
     * written back.
     */
    public void updateCardCovers(List<String> sha1s) {
        if (sha1s == null || sha1s.isEmpty()) {
            return;
        }
        for (Card card : db().query(Card.class, SHOWN_SELECTION, null, ORDER, null)) {
            for (String sha1 : sha1s) {
                if (card.containsSha1(sha1)) {
                    refreshCovers(card);
                    break;
                }
            }
        }
    }

    private void refreshCovers(Card card) {
        List<MediaFeatureItem> covers = card.getCoverMediaFeatureItems();
        List<String> wanted = new ArrayList<>();
        if (covers != null) {
            for (MediaFeatureItem cover : covers) {
                wanted.add(cover.getSha1());
            }
        }
        if (card.getSelectedMediaSha1s() != null) {
            wanted.addAll(card.getSelectedMediaSha1s());
        }
        Map<String, MediaFeatureItem> found = queryMediaBySha1(wanted);
        List<MediaFeatureItem> refreshed = new ArrayList<>();
        if (covers != null) {
            for (MediaFeatureItem cover : covers) {
                MediaFeatureItem item = found.get(cover.getSha1());
                if (item != null) {
                    refreshed.add(item);
                }
            }
        }
        if (refreshed.isEmpty() && card.getSelectedMediaSha1s() != null) {
            for (String sha1 : card.getSelectedMediaSha1s()) {
                MediaFeatureItem item = found.get(sha1);
                if (item != null) {
                    refreshed.add(item);
                    break;
                }
            }
        }
        if ((covers == null ? "[]" : GsonUtils.toJson(covers)).equals(GsonUtils.toJson(refreshed))) {
            return;
        }
        card.setCoverMediaFeatureItems(refreshed);
        updateCard(card, false);
    }

    private static Map<String, MediaFeatureItem> queryMediaBySha1(Collection<String> sha1s) {
        Map<String, MediaFeatureItem> result = new HashMap<>();
        if (sha1s.isEmpty()) {
            return result;
        }
        List<String> all = new ArrayList<>(sha1s);
        // SQLite before 3.32 (Android 10 and 11) binds at most 999 arguments a statement: the sha1s go in parts.
        for (int start = 0; start < all.size(); start += 999) {
            List<String> args = all.subList(start, Math.min(start + 999, all.size()));
            String selection = "sha1 IN (" + String.join(",", Collections.nCopies(args.size(), "?")) + ")";
            Map<String, MediaFeatureItem> rows = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Media.URI, COVER_PROJECTION, selection, args.toArray(new String[0]), null,
                    (Cursor cursor) -> {
                        Map<String, MediaFeatureItem> map = new HashMap<>();
                        while (cursor != null && cursor.moveToNext()) {
                            String sha1 = cursor.getString(1);
                            if (sha1 != null && !map.containsKey(sha1)) {
                                map.put(sha1, new MediaFeatureItem(cursor.getLong(0), sha1, cursor.getString(2),
                                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
                            }
                        }
                        return map;
                    });
            if (rows != null) {
                result.putAll(rows);
            }
        }
        return result;
    }

    private synchronized int indexOfLoaded(long cardId) {
        for (int i = 0; i < mLoadedCards.size(); i++) {
            if (mLoadedCards.get(i).getRowId() == cardId) {
                return i;
            }
        }
        return -1;
    }

    private synchronized int replaceLoaded(Card card) {
        int index = indexOfLoaded(card.getRowId());
        if (index >= 0) {
            mLoadedCards.set(index, card);
        }
        return index;
    }

    private interface Notification {
        void send(CardObserver observer);
    }

    private void notifyObservers(Notification notification) {
        if (mObservers.isEmpty()) {
            return;
        }
        mMainHandler.post(() -> {
            for (CardObserver observer : mObservers) {
                notification.send(observer);
            }
        });
    }
}
