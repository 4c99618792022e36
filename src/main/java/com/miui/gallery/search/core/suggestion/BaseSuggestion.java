/*
 * Mutable value for one suggestion, filled either through the six-argument constructor or field by
 * field with setters, as ResultProcessor.toSuggestion does. Each getter returns its field as
 * stored, except for two derived values. The section type is kept as a string and turned into a
 * SectionType on every getSectionType call. Frame values live in a map keyed by media id that is
 * created on the first setSuggestionFrame call.
 */
package com.miui.gallery.search.core.suggestion;

import com.miui.gallery.search.SearchConstants.SectionType;
import com.miui.gallery.search.core.source.Source;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A suggestion that holds its values.
 */
public class BaseSuggestion implements Suggestion {
    private String mSuggestionId;
    private String mSuggestionTitle;
    private String mSuggestionSubTitle;
    private String mSuggestionIcon;
    private List<String> mBackupIcons;
    private String mSuggestionMediaIds;
    private String mIntentActionURI;
    private Source mSuggestionSource;
    private SuggestionExtras mSuggestionExtras;
    private RankInfo mRankInfo;
    private String mSectionTypeString;
    /**
     * Stays 0 until set; LocalSingleSectionSuggestionSource sorts higher values first, so an unset
     * suggestion falls behind any with a positive score.
     */
    private float mSuggestionSimilarityResult;
    private String mSuggestionExtraData;
    /**
     * Media id to frame; null until the first setSuggestionFrame call.
     */
    private Map<String, Long> mFrames;

    public BaseSuggestion() {
    }

    /**
     * Leaves the id, backup icons, media ids, rank info, section type, similarity and frames
     * unset, as null or 0.
     */
    public BaseSuggestion(String title, String subTitle, String icon, String intentActionURI,
            SuggestionExtras extras, Source source) {
        mSuggestionTitle = title;
        mSuggestionSubTitle = subTitle;
        mSuggestionIcon = icon;
        mIntentActionURI = intentActionURI;
        mSuggestionExtras = extras;
        mSuggestionSource = source;
    }

    @Override
    public String getSuggestionId() {
        return mSuggestionId;
    }

    public void setSuggestionId(String suggestionId) {
        mSuggestionId = suggestionId;
    }

    @Override
    public String getSuggestionTitle() {
        return mSuggestionTitle;
    }

    public void setSuggestionTitle(String title) {
        mSuggestionTitle = title;
    }

    @Override
    public String getSuggestionSubTitle() {
        return mSuggestionSubTitle;
    }

    public void setSuggestionSubTitle(String subTitle) {
        mSuggestionSubTitle = subTitle;
    }

    @Override
    public String getSuggestionIcon() {
        return mSuggestionIcon;
    }

    public void setSuggestionIcon(String icon) {
        mSuggestionIcon = icon;
    }

    @Override
    public List<String> getBackupIcons() {
        return mBackupIcons;
    }

    public void setBackupIcons(List<String> backupIcons) {
        mBackupIcons = backupIcons;
    }

    @Override
    public String getSuggestionMediaIds() {
        return mSuggestionMediaIds;
    }

    public void setSuggestionMediaIds(String mediaIds) {
        mSuggestionMediaIds = mediaIds;
    }

    @Override
    public String getIntentActionURI() {
        return mIntentActionURI;
    }

    public void setIntentActionURI(String intentActionURI) {
        mIntentActionURI = intentActionURI;
    }

    @Override
    public Source getSuggestionSource() {
        return mSuggestionSource;
    }

    public void setSuggestionSource(Source source) {
        mSuggestionSource = source;
    }

    @Override
    public SuggestionExtras getSuggestionExtras() {
        return mSuggestionExtras;
    }

    public void setSuggestionExtras(SuggestionExtras extras) {
        mSuggestionExtras = extras;
    }

    @Override
    public RankInfo getRankInfo() {
        return mRankInfo;
    }

    @Override
    public void setRankInfo(RankInfo rankInfo) {
        mRankInfo = rankInfo;
    }

    @Override
    public String getSectionTypeString() {
        return mSectionTypeString;
    }

    @Override
    public void setSectionTypeString(String sectionTypeString) {
        mSectionTypeString = sectionTypeString;
    }

    @Override
    public SectionType getSectionType() {
        // Parsed from the stored string on each call rather than cached, so a later
        // setSectionTypeString shows at once.
        return SectionType.fromName(mSectionTypeString);
    }

    @Override
    public float getSuggestionSimilarityResult() {
        return mSuggestionSimilarityResult;
    }

    public void setSuggestionSimilarityResult(float similarity) {
        mSuggestionSimilarityResult = similarity;
    }

    public String getSuggestionExtraData() {
        return mSuggestionExtraData;
    }

    public void setSuggestionExtraData(String extraData) {
        mSuggestionExtraData = extraData;
    }

    @Override
    public long getSuggestionFrame(String mediaId) {
        // A null id, an id never set and a suggestion with no frames all read as 0, so this cannot
        // be told apart from a frame stored as 0.
        if (mFrames == null || mediaId == null) {
            return 0L;
        }
        Long frame = mFrames.get(mediaId);
        return frame != null ? frame : 0L;
    }

    public void setSuggestionFrame(String mediaId, long frame) {
        if (mFrames == null) {
            // Created lazily so suggestions without frames carry no map. A second call with the
            // same id replaces the earlier frame, and a null id is stored even though
            // getSuggestionFrame(null) still reads 0.
            mFrames = new HashMap<>();
        }
        mFrames.put(mediaId, frame);
    }

    @Override
    public String toString() {
        return "Suggestion{title=" + mSuggestionTitle + ", subTitle=" + mSuggestionSubTitle
                + ", mediaIds=" + mSuggestionMediaIds + ", section=" + mSectionTypeString
                + ", action=" + mIntentActionURI + "}";
    }
}
