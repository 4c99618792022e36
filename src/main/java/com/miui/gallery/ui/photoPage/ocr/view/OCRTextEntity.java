package com.miui.gallery.ui.photoPage.ocr.view;

/**
 * A piece of a recognised line that the recogniser typed (a link, a phone number, an e-mail address...): its text,
 * its line's id and its characters' range in the line, and its box in the image. A touch on its characters selects
 * just it ({@link LineQuadrangle#getTouchTextEntity}). Written from its callers (GuideViewAttacher, LineQuadrangle).
 */
public class OCRTextEntity {
    private final String mText;
    private final int mLineId;
    private final int mStartIndex;
    private final int mEndIndex;
    private float[] mBox;

    public OCRTextEntity(String text, int lineId, int startIndex, int endIndex) {
        mText = text;
        mLineId = lineId;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
    }

    /** Keeps the entity's box in the image (its four corners). */
    public void convert(float[] box) {
        mBox = box != null && box.length == 8 ? box.clone() : null;
    }

    public String getText() {
        return mText;
    }

    public int getLineId() {
        return mLineId;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public float[] getBox() {
        return mBox;
    }

    /** Whether the line's character of this index is one of the entity's. */
    public boolean contains(int charIndex) {
        return charIndex >= mStartIndex && charIndex <= mEndIndex;
    }
}
