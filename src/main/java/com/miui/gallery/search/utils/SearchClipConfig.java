/*
 * Holds the device label and model file names for one CLIP search setup, built through the nested
 * Builder. The constructor copies the builder's public fields into final fields, so a built config
 * keeps its values if the builder is edited afterwards. The vocab and merges getters join a
 * caller-given model directory with the stored names, while the image and text model names are
 * returned bare.
 */
package com.miui.gallery.search.utils;

public class SearchClipConfig {
    public final int sceneCode;
    public final String deviceName;
    public final String imgDLCName;
    public final String txtDLCName;
    public final String vocabName;
    public final String mergesName;

    /**
     * Takes each value straight from the builder with no checks, so an unset string stays null and
     * an unset sceneCode stays 0.
     */
    public SearchClipConfig(Builder builder) {
        sceneCode = builder.sceneCode;
        deviceName = builder.deviceName;
        imgDLCName = builder.imgDLCName;
        txtDLCName = builder.txtDLCName;
        vocabName = builder.vocabName;
        mergesName = builder.mergesName;
    }

    public String getImgDLCName() {
        return imgDLCName;
    }

    public String getTxtDLCName() {
        return txtDLCName;
    }

    public String getVocabName(String modelPath) {
        return modelPath + "/" + vocabName;
    }

    public String getMergesName(String modelPath) {
        // Only a null mergesName returns null; an empty name is still joined, so "/models" gives
        // "/models/".
        return mergesName == null ? null : modelPath + "/" + mergesName;
    }

    public static class Builder {
        public int sceneCode;
        public String deviceName;
        public String imgDLCName;
        public String txtDLCName;
        public String vocabName;
        public String mergesName;

        /**
         * Copies all six values from a built config, so one config can serve as the base for a
         * variant that the setters change before build().
         */
        public Builder cloneFrom(SearchClipConfig src) {
            sceneCode = src.sceneCode;
            deviceName = src.deviceName;
            imgDLCName = src.imgDLCName;
            txtDLCName = src.txtDLCName;
            vocabName = src.vocabName;
            mergesName = src.mergesName;
            return this;
        }

        public Builder setSceneCode(int sceneCode) {
            this.sceneCode = sceneCode;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setImgDLCName(String imgDLCName) {
            this.imgDLCName = imgDLCName;
            return this;
        }

        public Builder setTxtDLCName(String txtDLCName) {
            this.txtDLCName = txtDLCName;
            return this;
        }

        public Builder setVocabName(String vocabName) {
            this.vocabName = vocabName;
            return this;
        }

        public Builder setMergesName(String mergesName) {
            this.mergesName = mergesName;
            return this;
        }

        public SearchClipConfig build() {
            return new SearchClipConfig(this);
        }
    }
}
