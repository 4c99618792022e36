/*
 * Picks the CLIP search configuration that matches the running chip. The static block registers
 * five builders under scene codes 0 to 4: rn50 or ViT-B-16 model files for the SM8650 and SM8550
 * labels, plus one MTK entry with .dla files. get() takes a code from getDeviceSceneByDeviceName,
 * which reads SearchUtils.SOC_MODEL and whether the build is international, and then builds a new
 * config from the matching builder. The map and its builders are public and mutable, so any edit
 * made through them changes what later get() calls return.
 */
package com.miui.gallery.search.utils;

import com.miui.gallery.util.BaseBuildUtil;

import java.util.HashMap;

public class SearchClipConfigFactroy {
    public static final HashMap<Integer, SearchClipConfig.Builder> mSearchClipConfigBuilderMap;

    static {
        // The capacity of 3 is only an initial size; the HashMap grows as the five entries are
        // put.
        mSearchClipConfigBuilderMap = new HashMap<>(3);
        // Scenes 0 to 2 use vocab.txt and an empty merges name, and scenes 3 and 4 add a JSON
        // vocab and a merges file. Because getMergesName returns null only for null, the empty
        // name still yields a path that ends in a slash.
        SearchClipConfig.Builder testConfig0 = new SearchClipConfig.Builder()
                .setSceneCode(0)
                .setDeviceName("SM8650")
                .setImgDLCName("rn50-finetune.img.int_htp8650_crypt.dlc")
                .setTxtDLCName("rn50-finetune.txt.int_htp8650_crypt.dlc")
                .setVocabName("vocab.txt")
                .setMergesName("");

        SearchClipConfig.Builder testConfig1 = new SearchClipConfig.Builder()
                .setSceneCode(1)
                .setDeviceName("SM8550")
                .setImgDLCName("rn50-finetune.img.int_htp8550_crypt.dlc")
                .setTxtDLCName("rn50-finetune.txt.int_htp8550_crypt.dlc")
                .setVocabName("vocab.txt")
                .setMergesName("");

        SearchClipConfig.Builder testConfig2 = new SearchClipConfig.Builder()
                .setSceneCode(2)
                .setDeviceName("MTK")
                .setImgDLCName("rn50_tuned_img_nhwc_8w16a_ptq.dla")
                .setTxtDLCName("rn50_tuned_txt_8w16a_ptq.dla")
                .setVocabName("vocab.txt")
                .setMergesName("");

        // The variable named testConfig2_1 holds scene 3. The map key decides the lookup, not the
        // variable name.
        SearchClipConfig.Builder testConfig2_1 = new SearchClipConfig.Builder()
                .setSceneCode(3)
                .setDeviceName("SM8650")
                .setImgDLCName("ViT-B-16.img.int8_htp8650_crypt.dlc")
                .setTxtDLCName("ViT-B-16.txt.int8_htp8650_crypt.dlc")
                .setVocabName("clip_vocab.json")
                .setMergesName("clip_merges.txt");

        SearchClipConfig.Builder testConfig2_2 = new SearchClipConfig.Builder()
                .setSceneCode(4)
                .setDeviceName("SM8550")
                .setImgDLCName("ViT-B-16.img.int8_htp8550_crypt.dlc")
                .setTxtDLCName("ViT-B-16.txt.int8_htp8550_crypt.dlc")
                .setVocabName("clip_vocab.json")
                .setMergesName("clip_merges.txt");

        // Each key equals the builder's own sceneCode, which is the value get() looks up.
        mSearchClipConfigBuilderMap.put(0, testConfig0);
        mSearchClipConfigBuilderMap.put(1, testConfig1);
        mSearchClipConfigBuilderMap.put(2, testConfig2);
        mSearchClipConfigBuilderMap.put(3, testConfig2_1);
        mSearchClipConfigBuilderMap.put(4, testConfig2_2);
    }

    /**
     * An unsupported chip makes this throw IllegalArgumentException instead of returning null.
     * Each call returns a fresh SearchClipConfig built from the shared builder.
     */
    public static SearchClipConfig get() {
        int sceneCode = getDeviceSceneByDeviceName();
        if (sceneCode == -1) {
            throw new IllegalArgumentException("This scene code is not suppot AI search.");
        }

        // Every code the switch can return, 0 to 4, has an entry, so this check fires only if that
        // key has been removed from the public map.
        SearchClipConfig.Builder builder = mSearchClipConfigBuilderMap.get(sceneCode);
        if (builder == null) {
            throw new IllegalArgumentException(String.format("scene code [%d] is illegal.", sceneCode));
        }

        return builder.build();
    }

    // Maps the SoC model to a scene code; -1 means AI search is not supported.
    public static int getDeviceSceneByDeviceName() {
        int sceneCode;
        switch (SearchUtils.SOC_MODEL) {
            // SM8635 has no builder of its own and reuses the SM8650 ones, whose deviceName stays
            // "SM8650".
            case "SM8650":
            case "SM8635":
                // These two SoCs share one branch: international builds get scene 3, all others
                // scene 0.
                sceneCode = BaseBuildUtil.isInternational() ? 3 : 0;
                break;
            case "SM8550":
                // For example, "SM8550" on an international build gives 4 and the ViT-B-16 htp8550
                // files; any other build gives 1 and the rn50 htp8550 files.
                sceneCode = BaseBuildUtil.isInternational() ? 4 : 1;
                break;
            // Both MTK chips get scene 2 whatever the build region.
            case "MT6989":
            case "MT6897":
                sceneCode = 2;
                break;
            // Any other model string gives -1, which get() turns into an exception.
            default:
                sceneCode = -1;
        }

        return sceneCode;
    }

}
