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

        Entry(nexClip clip) {
            this.clip = clip;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();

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
}
