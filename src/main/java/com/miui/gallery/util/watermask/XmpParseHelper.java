/*
 * Reads watermark placement data from an image's XMP metadata and returns it as a WaterMask, or
 * null when anything is missing or fails. decodeXmpData picks the source by MIME type: HEIF files
 * through the Exif reader's Xmp attribute, others through a stream opened via the storage layer
 * and the content resolver. Either way the XMPMeta goes to extraXmpMetaData, which pulls one
 * property holding an XML string. extraXmlMetaData scans that XML for the MADRID_IMAGE element,
 * and extraWaterMaskData copies its integer attributes. All methods are static and share no state.
 */
package com.miui.gallery.util.watermask;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import androidx.documentfile.provider.DocumentFile;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.storage.StorageSolutionProvider;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.ExifUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.IoUtils;
import com.miui.gallery.util.XmpHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import miuix.io.ResettableInputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmpParseHelper {
    /**
     * Serves both as the log tag and as the base of the invoker tag handed to the storage
     * provider.
     */
    private static final String TAG = "XmpParseManager";

    private static final String MADRID_IMAGE = "madrid_image";
    private static final String LENGTH = "length";
    private static final String OFFSET = "offset";
    /**
     * Attribute names are compared case-sensitively, so the XML must spell them exactly like this,
     * e.g. paddingx rather than paddingX.
     */
    private static final String PADDING_X = "paddingx";
    private static final String PADDING_Y = "paddingy";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String TYPE = "type";

    /**
     * In the HEIF branch any exception is printed and swallowed. In the other branch finally only
     * closes the stream and nothing is caught here. Every path without a parsed watermark ends at
     * the final return null.
     */
    public static WaterMask decodeXmpData(String path) {
        WaterMask waterMask = null;
        if(BaseFileMimeUtil.isHeifMimeTypeByPath(path)) {
            ResettableInputStream fs = null;
            try {
                fs = new ResettableInputStream(path);
                // A file with no Xmp attribute yields null bytes and skips parsing.
                byte[] xmpBytes = ExifUtil.sSupportExifCreator.create(fs).getAttributeBytes("Xmp");
                XMPMeta metaInfo = null;
                if (xmpBytes != null) {
                    metaInfo = XMPMetaFactory.parseFromBuffer(xmpBytes);
                }
                if (metaInfo != null) {
                    waterMask = extraXmpMetaData(metaInfo);
                    if (waterMask != null) {
                        DefaultLogger.d(TAG, "decodeXmpData waterMask = " + waterMask);
                        return waterMask;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        // ignore close failure
                    }
                }
            }
        } else {
            InputStream is = null;
            XMPMeta metaInfo = null;
            try {
                is = getFileInputStream(path);
                metaInfo = XmpHelper.extractXMPMeta(is);
            } finally {
                IoUtils.close(is);
            }
            if (metaInfo != null) {
                waterMask = extraXmpMetaData(metaInfo);
                if (waterMask != null) {
                    DefaultLogger.d(TAG, "decodeXmpData waterMask = " + waterMask);
                    return waterMask;
                }
            }
        }
        return null;
    }

    /**
     * A missing property reaches extraXmlMetaData as null and becomes null there; an XMPException
     * is printed and also gives null.
     */
    public static WaterMask extraXmpMetaData(XMPMeta metaData) {
        try {
            String xmpXmlString = metaData.getPropertyString("http://ns.xiaomi.com/photos/1.0/camera/", "XMPMeta");
            return extraXmlMetaData(xmpXmlString);
        } catch (XMPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stops at the first START_TAG named MADRID_IMAGE, so later matches are ignored, and a start
     * tag with an empty name aborts with null. Any parse error, including a NumberFormatException
     * from an attribute value, is printed and returns null, dropping the partly filled object.
     */
    public static WaterMask extraXmlMetaData(String xmpXmlString) {
        if (TextUtils.isEmpty(xmpXmlString)) return null;
        DefaultLogger.i(TAG, xmpXmlString);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmpXmlString));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (TextUtils.isEmpty(name)) {
                            return null;
                        }
                        if (MADRID_IMAGE.equals(name)) {
                            WaterMask waterMask = new WaterMask();
                            extraWaterMaskData(parser, waterMask);
                            return waterMask;
                        }
                        break;
                    default:
                        break;
                }
                // Text and end tags are stepped over. Reaching END_DOCUMENT without a match falls
                // through to null.
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must be called while the parser sits on the element's START_TAG, since it reads that tag's
     * attributes. Each known name overwrites its field, e.g. width="120" sets width to 120.
     * Unknown names are skipped, and a non-numeric value throws NumberFormatException to the
     * caller.
     */
    public static void extraWaterMaskData(XmlPullParser parser, WaterMask waterMask) {
        int attrsCount = parser.getAttributeCount();
        for (int i = 0; i < attrsCount; i++) {
            String attrName = parser.getAttributeName(i);
            switch (attrName) {
                case LENGTH:
                    waterMask.length = Integer.parseInt(parser.getAttributeValue(i));
                    break;
                case OFFSET:
                    waterMask.offset = Integer.parseInt(parser.getAttributeValue(i));
                    break;
                case PADDING_X:
                    waterMask.paddingX = Integer.parseInt(parser.getAttributeValue(i));
                    break;
                case PADDING_Y:
                    waterMask.paddingY = Integer.parseInt(parser.getAttributeValue(i));
                    break;
                case WIDTH:
                    waterMask.width = Integer.parseInt(parser.getAttributeValue(i));
                    break;
                case HEIGHT:
                    waterMask.height = Integer.parseInt(parser.getAttributeValue(i));
                    break;
                case TYPE:
                    waterMask.type = Integer.parseInt(parser.getAttributeValue(i));
                    break;
            }
        }
    }

    /**
     * Returns null for an empty path, a missing or non-file entry, or any error while opening. The
     * caller must close a returned stream.
     */
    public static InputStream getFileInputStream(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String applyTag = FileHandleRecordHelper.appendInvokerTag(TAG, "decodeXmpData");
        DefaultLogger.d(TAG, "getFileInputStream path = " + path);
        DocumentFile file = StorageSolutionProvider.get().getDocumentFile(path, IStoragePermissionStrategy.Permission.QUERY, applyTag);
        if (file == null || !file.exists() || !file.isFile()) {
            DefaultLogger.e(TAG, "getFileInputStream error, file invalid");
            return null;
        }
        try {
            ContentResolver resolver = GalleryApp.sGetAndroidContext().getContentResolver();
            Uri uri = file.getUri();
            return resolver.openInputStream(uri);
        } catch (Exception e) {
            DefaultLogger.e(TAG, e);
            return null;
        }
    }
}
