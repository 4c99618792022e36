package com.zenrotro.opensdk.roiencode;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoiEncodeUnitClientTest {

    @Test
    public void roiRegionsReachAVendorEncoderOnlyWhenEnabledAndValid() throws Exception {
        RoiEncodeUnitClient client = new RoiEncodeUnitClient(RuntimeEnvironment.getApplication());
        MediaCodec encoder = MediaCodec.createByCodecName("c2.qti.avc.encoder");
        String regions = "640,360-960,720=4;960,360-1280,720=-6";
        assertEquals(-1, client.setRoiParameter(encoder, regions, 33));

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        client.enableRoiEncode(format, 1);
        assertEquals(1, format.getInteger("vendor.qti-ext-enc-roiinfo.enable"));
        assertEquals(0, client.setRoiParameter(encoder, regions, 33));
        // A QP offset beyond +-6 and a negative corner are refused on the vendor path.
        assertEquals(-1, client.setRoiParameter(encoder, "0,0-10,10=7", 33));
        assertEquals(-1, client.setRoiParameter(encoder, "-1,0-10,10=2", 33));

        client.enableRoiEncode(format, 0);
        assertEquals(0, format.getInteger("vendor.qti-ext-enc-roiinfo.enable"));
        assertEquals(-1, client.setRoiParameter(encoder, regions, 33));
        encoder.release();
    }
}
