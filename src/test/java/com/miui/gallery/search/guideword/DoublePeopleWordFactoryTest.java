/*
 * Builds a two-person guide word for "Anna" and "Ben" with DoublePeopleWordFactory and renders it
 * through JoinWordsHelper. The join words come from WordTypeUtils for the word's type, and the
 * expected display text is "Anna and Ben".
 */
package com.miui.gallery.search.guideword;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.search.SearchGuideWord;
import com.miui.gallery.search.guideword.utils.JoinWordsHelper;
import com.miui.gallery.search.guideword.utils.WordTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide word of two people, as the search's navigation page shows it. */
@RunWith(RobolectricTestRunner.class)
public class DoublePeopleWordFactoryTest {
    @Test
    public void twoPeopleShowAsOneGuideWordWithTheirNames() {
        SearchGuideWord word = new DoublePeopleWordFactory().createGuideWord("Anna", "Ben");

        // The shown text is put together from the stored name and the join-word array of the type,
        // so a change on either side changes this string.
        assertEquals("Anna and Ben", JoinWordsHelper.Companion.getShowGuideWordName(word.getWordName(),
                WordTypeUtils.Companion.getJoinWordArrayByType(word.getWordType())));
    }
}
