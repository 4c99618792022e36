/*
 * Orders ImagePreferInfo items best first. Items with a positive score come before those without,
 * and positive scores sort from high to low. Items with no positive score fall back to the newest
 * sort time first.
 */
package com.miui.gallery.card.ui.imageprefer;

import java.util.Comparator;

public class PreferImageInfoComparator implements Comparator<ImagePreferInfo> {


    @Override
    public int compare(ImagePreferInfo item1, ImagePreferInfo item2) {
        if(item1.getIaaScore() > 0 && item1.hasCrop() && item2.getIaaScore() > 0 && item2.hasCrop()) {
            return Float.compare(item2.getIaaScore(), item1.getIaaScore());
        }
        if(item1.getIaaScore() > 0 && item2.getIaaScore() > 0) {
            return Float.compare(item2.getIaaScore(), item1.getIaaScore());
        }
        // When only one side has a positive score, the scored one sorts before the unscored one.
        if(item1.getIaaScore() > 0) {
            return -1;
        }
        if(item2.getIaaScore() > 0) {
            return 1;
        }
        // Descending order: sort times 200 and 100 put the 200 item first.
        return Long.compare(item2.getMixedTime(), item1.getMixedTime());

    }
}
