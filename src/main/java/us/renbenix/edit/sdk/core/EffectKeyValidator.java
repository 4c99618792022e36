/*
 * Decrypts a license string, parses the resulting JSON into fields, and accepts it only when its
 * bundleId equals the app's package name. Each public query runs this whole verification again,
 * then reads the fields that the parse just filled in.
 */
package us.renbenix.edit.sdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.utils.CryptoUtil;

class EffectKeyValidator {
    private static final String DECRYPT_KEY = "YOUR_LICENSE_DECRYPT_KEY";
    private List<String> functionKeys = new ArrayList<String>();
    private List<String> pendingList = new ArrayList<String>();
    private String effectKey;
    private String bundleId;
    private String pixel;
    private String version;
    private String validity;

    public boolean verifyLicense(String license, Context context) {
        boolean b = false;
        String json = null;

        try {
            json = CryptoUtil.decrypt(license, DECRYPT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return b;
        }

        // bundleId is compared only after the parse succeeds. A failed decryption or parse returns
        // false without touching the package name.
        if (parseLicenseJson(json)) {
            String pn = context.getPackageName();
            b = pn.equals(bundleId);
        }

        return b;

    }

    private boolean parseLicenseJson(String json) {
        boolean b = false;
        try {

            // A missing field makes getString throw JSONException. That is caught below, so the
            // method returns false.
            JSONObject root = new JSONObject(json);
            effectKey = root.getString("effectKey");
            bundleId = root.getString("bundleId");
            pixel = root.getString("pixel");
            version = root.getString("version");
            validity = root.getString("validity");

            JSONArray function = root.getJSONArray("function");
            for (int i = 0; i < function.length(); i++) {
                JSONObject func = function.optJSONObject(i);
                String key = func.getString("key");
                functionKeys.add(key);
            }

            b = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return b;
    }

    public int getPixelLimit(String license, Context context) {
        int p = 0;
        if (verifyLicense(license, context)) {
            // Any fractional part is cut off before parsing. For example, "12.5" becomes "12",
            // which gives 12. PGMosaicAPI multiplies this by 10000 to get a pixel count. A license
            // that fails to verify yields 0.
            if(pixel.contains(".")) {
               pixel = pixel.substring(0,pixel.indexOf("."));
            }
            p = Integer.parseInt(pixel);
        }

        return p;
    }

    public boolean isLicenseValid(String license, Context context) {
        return verifyLicense(license, context);
    }

    /**
     * A failed license gives an empty string here, while getFunctionKeys returns null instead.
     */
    public String getEffectKeyOrEmpty(String license, Context context) {
        if (!verifyLicense(license, context)) {
            return "";
        }

        return effectKey;
    }


    public List<String> getFunctionKeys(String license, Context context) {
        if (!verifyLicense(license, context)) {
            return null;
        }

        return functionKeys;
    }
}
