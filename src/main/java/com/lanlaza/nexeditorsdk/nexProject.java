package com.lanlaza.nexeditorsdk;

import java.util.ArrayList;
import java.util.List;

/** The clips of an edit in order, each with its clip effect, its transition to the next and its shown time. */
public class nexProject {

    private static class Entry {
        final nexClip clip;
        String clipEffect;
        String transitionEffect;
        int duration;
        int trimStart;
        int trimEnd;

        Entry(nexClip clip) {
            this.clip = clip;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();
    private String mOpeningTitle;
    private String mEndingTitle;
    private String mBackgroundMusicPath;

    public void add(nexClip clip) {
        mEntries.add(new Entry(clip));
    }

    public int getTotalClipCount() {
        return mEntries.size();
    }

    public nexClip getClip(int index) {
        return mEntries.get(index).clip;
    }

    public String getClipEffect(int index) {
        return mEntries.get(index).clipEffect;
    }

    public void setClipEffect(int index, String effectId) {
        mEntries.get(index).clipEffect = effectId;
    }

    public String getTransitionEffect(int index) {
        return mEntries.get(index).transitionEffect;
    }

    public void setTransitionEffect(int index, String effectId) {
        mEntries.get(index).transitionEffect = effectId;
    }

    /** The clip's shown time in ms; 0 keeps the clip's own length. */
    public int getDisplayDuration(int index) {
        return mEntries.get(index).duration;
    }

    public void setDisplayDuration(int index, int duration) {
        mEntries.get(index).duration = duration;
    }

    /** Plays only the part of the clip from start to end (ms); end 0 keeps the clip to its end. */
    public void setTrim(int index, int start, int end) {
        Entry entry = mEntries.get(index);
        entry.trimStart = start;
        entry.trimEnd = end;
    }

    public int getTrimStart(int index) {
        return mEntries.get(index).trimStart;
    }

    public int getTrimEnd(int index) {
        return mEntries.get(index).trimEnd;
    }

    /** The text shown over the start of the project; null or empty for none. */
    public void setOpeningTitle(String title) {
        mOpeningTitle = title;
    }

    public String getOpeningTitle() {
        return mOpeningTitle;
    }

    /** The text shown over the end of the project; null or empty for none. */
    public void setEndingTitle(String title) {
        mEndingTitle = title;
    }

    public String getEndingTitle() {
        return mEndingTitle;
    }

    /** The audio file played under the project; null for none. */
    public void setBackgroundMusicPath(String path) {
        mBackgroundMusicPath = path;
    }

    public String getBackgroundMusicPath() {
        return mBackgroundMusicPath;
    }
}
