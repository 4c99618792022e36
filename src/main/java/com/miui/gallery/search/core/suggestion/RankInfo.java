/*
 * Describes how a suggestion is ranked: four fixed strings (title, name, style, order) plus a
 * mutable recommend score and weight. Identity, meaning equals and hashCode, uses only the four
 * strings, so changing score or weight never changes which ranks count as equal.
 */
package com.miui.gallery.search.core.suggestion;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

public class RankInfo implements Serializable {
    private final String mName;
    private final String mOrder;
    private final String mTitle;
    private final String mStyle;
    /**
     * Not final and left out of equals/hashCode.
     */
    private float mRecommendScore;
    private int mWeight;

    public RankInfo(String title, String name, String style, String order) {
        mTitle = title;
        mName = name;
        mStyle = style;
        mOrder = order;
    }

    public float getRecommendScore() {
        return mRecommendScore;
    }

    /**
     * Returns this so the score can be set in the same expression as construction.
     */
    public RankInfo setRecommendScore(float score) {
        mRecommendScore = score;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getName() {
        return mName;
    }

    public String getStyle() {
        return mStyle;
    }

    public String getOrder() {
        return mOrder;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RankInfo)) {
            return false;
        }
        RankInfo target = (RankInfo) o;
        // TextUtils.equals treats two nulls as equal, so ranks whose fields are both null match.
        return TextUtils.equals(mName, target.getName()) &&
                TextUtils.equals(mOrder, target.getOrder()) &&
                TextUtils.equals(mStyle, target.getStyle()) &&
                TextUtils.equals(mTitle, target.getTitle());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTitle, mName, mStyle, mOrder);
    }

    @Override
    public String toString() {
        // %f prints the score with six decimals, e.g. 0.5 becomes 0.500000.
        return String.format("RankInfo: [name=%s, order=%s, title=%s, style=%s, score=%f, weight = %d]",
                mName, mOrder, mTitle, mStyle, mRecommendScore, mWeight);
    }

    /**
     * All four strings are null, so every default rank equals every other whatever its score.
     */
    public static RankInfo createDefaultRankInfo(float score) {
        return new RankInfo(null, null, null, null).setRecommendScore(score);
    }
}
