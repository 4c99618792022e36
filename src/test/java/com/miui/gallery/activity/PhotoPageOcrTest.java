package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.PhotoPageImageItem;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.gallery.ui.photoPage.ocr.LocalOCRResultData;
import com.miui.gallery.ui.photoPage.ocr.OCRManager;
import com.miui.gallery.ui.photoPage.ocr.view.EditorCustomization;
import com.miui.gallery.ui.photoPage.ocr.view.LineQuadrangle;
import com.xiaomi.ocr.sdk_ocr.OCRData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo page's text: the OCR menu item that the menu filters offer for a photo runs the page's OCRManager; the
 * guide over the photo selects a recognised line by a tap and its editor copies it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageOcrTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    /** No text reader on this device but the online one, which answers "abnormal": the page says so and stays idle. */
    @Test
    public void theOcrMenuItemAsksTheReaderAndShowsItsAnswer() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoPageFragment fragment = open();
        assertTrue(fragment.getMoreItems().contains(MenuItemType.OCR));

        fragment.onMenuItemClick(MenuItemType.OCR, null);
        shadowOf(Looper.getMainLooper()).idle();
        OCRManager manager = ((PhotoPageImageItem) fragment.getPageItem()).getOCRManager();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ocr_abnormal), ShadowToast.getTextOfLatestToast());
        assertFalse(manager.hasResult());
        assertFalse(manager.isOCRRunning());
    }

    /** A tap on a recognised line selects it, the editor shows over it and its copy puts the line's text on the clipboard. */
    @Test
    public void aTapSelectsTheRecognisedLineAndTheEditorCopiesIt() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoPageFragment fragment = open();
        OCRManager manager = ((PhotoPageImageItem) fragment.getPageItem()).getOCRManager();
        manager.addGuideView(result());
        manager.mGuideView.updateQuadrangle();
        shadowOf(Looper.getMainLooper()).idle();

        LineQuadrangle line = manager.mGuideView.mAttacher.getQuadrangleList().get(0);
        float[] box = line.mPointInfo.realBox;
        float x = (box[0] + box[4]) / 2;
        float y = (box[1] + box[3]) / 2;
        assertNull(manager.mGuideView.getSelectData());
        assertTrue(manager.consumeEvent(x, y));
        assertTrue(line.isChecked);
        assertEquals("Hi", manager.mGuideView.getSelectData());
        EditorCustomization editor = (EditorCustomization) manager.mGuideView.mEditor;
        assertTrue(editor.isShow());

        editor.mContentView.findViewById(R.id.ocr_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(editor.isShow());

        // The end handle dragged from "i" back onto "H" leaves "H" selected.
        float[] i = line.mCharQuadrangleList.get(1).mPointInfo.realBox;
        float[] h = line.mCharQuadrangleList.get(0).mPointInfo.realBox;
        assertTrue(manager.onActionDownInHotspot((i[0] + i[4]) / 2, (i[1] + i[3]) / 2));
        manager.onActionMove((h[0] + h[4]) / 2, (h[1] + h[3]) / 2);
        manager.onActionMoveEnd();
        assertEquals("H", manager.mGuideView.getSelectData());

        // A tap on no text drops the selection.
        assertTrue(manager.consumeEvent(box[4] + 5000, box[5] + 5000));
        assertNull(manager.mGuideView.getSelectData());
    }

    /** A paragraph without lines before the one with "Hi": the line after it is still there to select. */
    @Test
    public void aLineAfterAParagraphWithoutLinesIsSelectable() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        OCRManager manager = ((PhotoPageImageItem) open().getPageItem()).getOCRManager();
        LocalOCRResultData data = result();
        OCRData.OCRResult ocrResult = data.getResult();
        ocrResult.paragraphs = new OCRData.OCRParagraph[]{new OCRData.OCRParagraph(), ocrResult.paragraphs[0]};
        manager.addGuideView(data);
        assertEquals(1, manager.mGuideView.mAttacher.getQuadrangleList().size());
    }

    /** A request cancelled after it found text keeps the text but no guide: a long press then finds no text. */
    @Test
    public void aLongPressOnTheTextOfACancelledRequestFindsNone() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        OCRManager manager = ((PhotoPageImageItem) open().getPageItem()).getOCRManager();
        manager.mOCRStatus = 3;
        assertEquals(OCRManager.OCRLongClickResult.EMPTY_RESULT, manager.onLongClick(5, 3));
    }

    /** What the text reader gives for a photo with the line "Hi" (two characters) at its top start. */
    private static LocalOCRResultData result() {
        OCRData.OCRLine line = new OCRData.OCRLine();
        line.line_id = 1;
        line.line_text = "Hi";
        line.location = location(0, 0, 10, 6);
        line.Character = new OCRData.OCRChar[]{character("H", 0, 5), character("i", 5, 10)};
        OCRData.OCRParagraph paragraph = new OCRData.OCRParagraph();
        paragraph.paragraph_text = "Hi";
        paragraph.lines = new OCRData.OCRLine[]{line};
        OCRData.OCRResult ocrResult = new OCRData.OCRResult();
        ocrResult.total_text = "Hi";
        ocrResult.paragraphs = new OCRData.OCRParagraph[]{paragraph};
        LocalOCRResultData data = new LocalOCRResultData(1, ocrResult, "Hi");
        data.setErrorCode(-1);
        return data;
    }

    private static OCRData.OCRChar character(String text, float left, float right) {
        OCRData.OCRChar ocrChar = new OCRData.OCRChar();
        ocrChar.char_text = text;
        ocrChar.location = location(left, 0, right, 6);
        return ocrChar;
    }

    /** A box's corners clockwise from the lower start corner. */
    private static OCRData.Location location(float left, float top, float right, float bottom) {
        OCRData.Location location = new OCRData.Location();
        location.box = new float[]{left, bottom, left, top, right, top, right, bottom};
        return location;
    }

    private static PhotoPageFragment open() throws Exception {
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0 && fragment.getPageItem() != null);
        return fragment;
    }
}
