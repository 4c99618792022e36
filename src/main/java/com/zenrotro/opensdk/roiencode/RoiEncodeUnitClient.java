package com.zenrotro.opensdk.roiencode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/*! @class RoiEncodeUnitClient
 *  @brief RoiEncodeUnit SDK client
 *
 */
public class RoiEncodeUnitClient {
    /**
     * Tag shared by every log line of this client, including the verbose per-frame log in
     * setRoiParameter.
     */
    private static final String TAG = "RoiEncodeUnitClient-sdk";
    // Encode Parameter
    private static final String ROI_ENABLE_KEY = "vendor.qti-ext-enc-roiinfo.enable";
    /**
     * Set only by enableRoiEncode and read by setRoiParameter and isRoiEncodeEnable; volatile so a
     * value written on one thread is seen by calls on another.
     */
    private volatile boolean mSetRoiOn = false;

    /**
     * @brief RoiEncodeUnitClient
     */
    public RoiEncodeUnitClient(Context context) {
    }

    /**
     * @brief Version of the SDK
     * @return int version number
     */
    public int getVersion() {
        return 10000;
    }

    /**
     * @brief Check Roi of Encode is supported
     * @param encoder in, MediaCodec
     * @return int, 1 support, 0 not support
     */
    public int isRoiEncodeSupported(MediaCodec encoder) {
        // Any vendor parameter whose name contains the ROI fragment counts as support. A null or
        // empty list reports 0.
        List<String> vendorParams = encoder.getSupportedVendorParameters();
        if (vendorParams != null && !vendorParams.isEmpty()) {
            for (String param: vendorParams) {
                if (param.contains("qti-ext-enc-roiinfo")) {
                    Log.i(TAG, "isRoiEncodeSupported return true");
                    return 1;
                }
            }
        }
        Log.i(TAG, "isRoiEncodeSupported return false");
        return 0;
    }

    /**
     * @brief Enable Roi of Encode
     * @param format in, MediaFormat
     * @param roiEnable 0 disable, 1 enable
     * @return int, always 0
     */
    public int enableRoiEncode(MediaFormat format, int roiEnable) {
        Log.i(TAG, "enableRoiEncode roiEnable=" + roiEnable);
        // Cleared first so that every call except one with 1 leaves setRoiParameter refusing. For
        // example, roiEnable=2 clears the flag but leaves the format untouched.
        mSetRoiOn = false; // reset flag before applying the new value

        if (roiEnable == 0 || roiEnable == 1) {
            if (roiEnable == 1) {
                mSetRoiOn = true;
            }
            // Written only for 0 or 1. Other values keep whatever the format already held under
            // this key.
            format.setInteger(ROI_ENABLE_KEY, roiEnable);
        }

        // Returns 0 even when roiEnable was out of range and nothing was written.
        return 0;
    }

    /**
    * @brief isRoiEncodeEnable
    * @param encoder in, MediaCodec
    * @return boolean true enable ,false disable
    */
    public boolean isRoiEncodeEnable(MediaCodec encoder) {
        MediaFormat inputFormat = encoder.getInputFormat();
        int roiEnable = 0; // disable by default

        try {
            // getInteger throws if the key holds a non-integer; the catch below then leaves
            // roiEnable at 0.
            if (inputFormat.containsKey(ROI_ENABLE_KEY)) {
                roiEnable = inputFormat.getInteger(ROI_ENABLE_KEY);
                Log.i(TAG, "isRoiEncodeEnable roiEnable=" + roiEnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True if either the codec's input format says 1 or the last enableRoiEncode call passed
        // 1, so the local flag alone can report enabled.
        boolean roiFlag = (roiEnable == 1 || mSetRoiOn);
        Log.i(TAG, "isRoiEncodeEnable roiFlag=" + roiFlag);
        return roiFlag;
    }

    /**
     * @brief setRoiParameter
     * @param roiInfo str, frame ROI region
     * @param pts long, timestamp
     * @return int, -1 on failure, 0 on success
     - Example:
     - Region0 = "x0,y0-x1,y1=5" Sets the ROI region from (X=x0,Y=y0) to (X=x1,Y=y1) with a quantization parameter (QP) offset of 5.
     - Region1 = "a0,b0-a1,b1=-6" Sets the ROI region from (X=a0,Y=b0) to (X=a1,Y=b1) with a QP offset of -6.
     - Multiple ROI regions are separated by a semicolon (`;`).
     - roiInfo = Region0 ";" Region1
     - roiInfo ="640,360-960,720=4;960,360-1280,720=-6"
     - Each ROI region definition includes:
     - `<x,y>`: coordinates of the top-left and bottom-right corners.
     - `=<QPOffset>`: Specifies the QP offset for the ROI region.
     */
    public int setRoiParameter(MediaCodec encoder, String roiInfo, long pts) {
        // Every call returns -1 until enableRoiEncode(format, 1) has been the latest enable call.
        if (mSetRoiOn) {
            Bundle params = new Bundle();
            String codecName = encoder.getName();

            Log.v(TAG, "setRoiParameter roiInfo=" + roiInfo + "  pts=" + pts + "  codecName=" + codecName);

            if (TextUtils.isEmpty(codecName)) {
                return -1;
            }

            // Names without these two prefixes get the generic keys, and roiInfo is passed through
            // unchecked. Only the vendor path validates it.
            if (!codecName.startsWith("c2.qti") && !codecName.startsWith("OMX.qcom")) {
                params.putString("roi-rect", roiInfo);
                params.putLong("roi-timestamp", pts);
            } else {
                if (!isValidROIParam(roiInfo)) {
                    Log.e(TAG, "setRoiParameter roiInfo is invalid");
                    return -1;
                }
                params.putLong("vendor.qti-ext-enc-roiinfo.timestamp", pts);
                params.putString("vendor.qti-ext-enc-roiinfo.type", "rect"); /* set the type as "rect" */
                params.putString("vendor.qti-ext-enc-roiinfo.rect-payload", roiInfo);
            }

            // Returns 0 once the bundle is handed to the codec.
            encoder.setParameters(params);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Checks the "x0,y0-x1,y1=qp;..." syntax: "640,360-960,720=4" passes, while "...=7" or
     * "640,360=4" fail. Coordinates are parsed but not checked for order or range.
     */
    private static boolean isValidROIParam(String roiParam) {
        // Null or empty is rejected, but a string of only semicolons and blanks yields no regions
        // and passes.
        if (TextUtils.isEmpty(roiParam)) {
            return false;
        }

        //Split by ';' and process each region
        String[] regions = roiParam.split(";");
        for (String region: regions) {
            region = region.trim();
            // Blank entries, such as one after a trailing ';', are skipped rather than rejected.
            if (region.isEmpty())
                continue;

            // Split the region into coordinates and QPOffset
            String[] parts = region.split("=");
            // Splitting on '=' keeps the sign of a negative offset, so "=-6" still gives two
            // parts.
            if (parts.length != 2) {
                return false; //Invalid format
            }

            // Check QPOffset
            String qpOffsetStr = parts[1].trim();//QPOffset part
            int qpOffset;
            try {
                qpOffset = Integer.parseInt(qpOffsetStr);
            } catch (NumberFormatException e) {
                return false; //Invalid QPOffset value
            }

            // Inclusive range: -6 and 6 pass, -7 and 7 fail.
            if (qpOffset < -6 || qpOffset > 6) {
                return false; //QPOffset out of range (-6 to 6)
            }
            // Check coordinates
            String coordinates = parts[0].trim();//Coordinates part
            // '-' separates the two corners, so a negative coordinate adds a part and fails this
            // check.
            String[] coordParts = coordinates.split("-");
            if (coordParts.length != 2) {
                return false; //Invalid coordinate format
            }

            //Validate top-left and bottom-right points
            if (!isValidCoordinatePair(coordParts[0]) || !isValidCoordinatePair(coordParts[1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires exactly "x,y" with both values parsing as int after trimming. A value beyond int
     * range throws and is rejected.
     */
    private static boolean isValidCoordinatePair(String coord) {
        String[] xy = coord.split(",");
        if (xy.length != 2) {
            return false; //Each coordinate must have x and y
        }

        try {
            Integer.parseInt(xy[0].trim());
            Integer.parseInt(xy[1].trim());
        } catch (NumberFormatException e) {
            return false; //Coordinates are not valid integers
        }
        return true;
    }
}
