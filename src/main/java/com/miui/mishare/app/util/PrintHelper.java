/*
 * Decodes an image from a URI, then starts a print job. On layout, its adapter reports one photo
 * page. On write, it draws the bitmap onto that page through getMatrix and writes the PDF to the
 * spooler's descriptor. Scale mode is read at write time, so setScaleMode after printBitmap still
 * affects later writes. Every decode or read failure surfaces as FileNotFoundException.
 */
package com.miui.mishare.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prints an image through the system's print framework: the image is decoded, laid on one page of the chosen
 * media size (fitted whole, or filling the page) and handed to the print spooler as a PDF.
 */
public class PrintHelper {
    /** The image fills the page; what overflows is cut off. */
    public static final int SCALE_MODE_FILL = 2;
    /** The whole image fits on the page. */
    public static final int SCALE_MODE_FIT = 1;

    public interface OnPrintFinishCallback {
        void onFinish();
    }

    private final Context mContext;
    /**
     * Defaults to filling, and getMatrix treats any value other than SCALE_MODE_FILL as fit.
     */
    private int mScaleMode = SCALE_MODE_FILL;

    public PrintHelper(Context context) {
        mContext = context;
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    /** Decodes the image at imageFile and starts a print job of it named jobName. */
    public void printBitmap(String jobName, Uri imageFile, OnPrintFinishCallback callback) throws FileNotFoundException {
        Bitmap bitmap;
        // A null stream and an undecodable one both leave bitmap null and end in the check below.
        try (InputStream in = mContext.getContentResolver().openInputStream(imageFile)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            // Other read errors are folded into the declared exception type, keeping only the
            // message.
            throw new FileNotFoundException(e.getMessage());
        }
        if (bitmap == null) {
            throw new FileNotFoundException("no image in " + imageFile);
        }
        PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
        // The requested orientation follows the bitmap, and a square image counts as portrait.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(bitmap.getWidth() <= bitmap.getHeight() ? PrintAttributes.MediaSize.UNKNOWN_PORTRAIT
                        : PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();
        printManager.print(jobName, new BitmapAdapter(jobName, bitmap, callback), attributes);
    }

    /** The matrix that lays a bitmap of the size on the content rect, fitted or filling as the mode says. */
    static Matrix getMatrix(int imageWidth, int imageHeight, RectF content, int scaleMode) {
        Matrix matrix = new Matrix();
        float scale = content.width() / imageWidth;
        if (scaleMode == SCALE_MODE_FILL) {
            // Example: a 1000x1000 image on a 500x800 content rect gives ratios 0.5 and 0.8. Fill
            // takes 0.8 (800x800, overflowing the width), and fit takes 0.5 (500x500, leaving
            // height spare).
            scale = Math.max(scale, content.height() / imageHeight);
        } else {
            scale = Math.min(scale, content.height() / imageHeight);
        }
        matrix.postScale(scale, scale);
        // With those numbers, fill offsets by (500-800)/2 = -150 horizontally and 0 vertically,
        // while fit offsets by 0 and (800-500)/2 = 150.
        matrix.postTranslate((content.width() - imageWidth * scale) / 2, (content.height() - imageHeight * scale) / 2);
        return matrix;
    }

    private class BitmapAdapter extends PrintDocumentAdapter {
        private final String mJobName;
        private final Bitmap mBitmap;
        private final OnPrintFinishCallback mCallback;
        private PrintAttributes mAttributes;

        BitmapAdapter(String jobName, Bitmap bitmap, OnPrintFinishCallback callback) {
            mJobName = jobName;
            mBitmap = bitmap;
            mCallback = callback;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            // Kept for onWrite, which builds the PDF from the latest layout's page size and
            // margins, so it relies on onLayout running first.
            mAttributes = newAttributes;
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(mJobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build();
            // The first layout has null old attributes, so it reports a change; later identical
            // attributes report none, letting the framework reuse the earlier write.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            PrintedPdfDocument document = new PrintedPdfDocument(mContext, mAttributes);
            try {
                PdfDocument.Page page = document.startPage(1);
                Canvas canvas = page.getCanvas();
                // The content rect is the page minus the margins that the attributes set.
                RectF content = new RectF(page.getInfo().getContentRect());
                canvas.drawBitmap(mBitmap, getMatrix(mBitmap.getWidth(), mBitmap.getHeight(), content, mScaleMode), null);
                document.finishPage(page);
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    document.writeTo(out);
                }
                // The document has one page, so the requested ranges are answered with all pages.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
            } finally {
                // Runs on success and failure alike, while the output stream is closed by its own
                // try.
                document.close();
            }
        }

        @Override
        public void onFinish() {
            if (mCallback != null) {
                mCallback.onFinish();
            }
        }
    }
}
