/*
 * Three immutable settings copied from a Builder, which starts at scene 0, mode PERFORMANCE and no
 * package. equals and hashCode use all three values, while BaseScanTask equality compares only the
 * scene code. So two tasks with configs that differ only in mode or package still count as the
 * same task.
 */
package com.miui.gallery.scanner.core.task;

import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.scanner.core.ScannerEngine;

import java.util.Objects;

/**
 * The settings of a scan task: its scene (ScanTaskConfigFactory), the mode it runs in and the package that asked
 * for it. Built with Builder, usually cloned from the factory's config of a scene.
 */
public class ScanTaskConfig {
    private final int mSceneCode;
    private final ScanContracts.Mode mMode;
    private final String mOperatorPackageName;

    /**
     * Package-private, so only code in this package, such as Builder.build, can make a config.
     */
    ScanTaskConfig(Builder builder) {
        mSceneCode = builder.mSceneCode;
        mMode = builder.mMode;
        mOperatorPackageName = builder.mOperatorPackageName;
    }

    public int getSceneCode() {
        return mSceneCode;
    }

    public ScanContracts.Mode getMode() {
        return mMode;
    }

    public String getOperatorPackageName() {
        return mOperatorPackageName;
    }

    /** The scanner that the config's file tasks write through. */
    public ScannerEngine getScanner() {
        // Reads none of this config's fields, so every config gives the same
        // ScannerEngine.getInstance() result.
        return ScannerEngine.getInstance();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScanTaskConfig)) {
            return false;
        }
        ScanTaskConfig other = (ScanTaskConfig) obj;
        // Objects.equals treats two null package names as equal and a null against a non-null one
        // as unequal, without throwing.
        return mSceneCode == other.mSceneCode && mMode == other.mMode
                && Objects.equals(mOperatorPackageName, other.mOperatorPackageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so configs that are equal always
        // share a hash code.
        return Objects.hash(mSceneCode, mMode, mOperatorPackageName);
    }

    public static class Builder {
        private int mSceneCode;
        private ScanContracts.Mode mMode = ScanContracts.Mode.PERFORMANCE;
        private String mOperatorPackageName;

        /**
         * Copies all three values first, so setters called after it override single fields;
         * UnhandledScanTaskRecordScanner clones scene 23 this way and then sets only the package.
         */
        public Builder cloneFrom(ScanTaskConfig config) {
            mSceneCode = config.mSceneCode;
            mMode = config.mMode;
            mOperatorPackageName = config.mOperatorPackageName;
            return this;
        }

        public Builder setSceneCode(int sceneCode) {
            mSceneCode = sceneCode;
            return this;
        }

        public Builder setMode(ScanContracts.Mode mode) {
            mMode = mode;
            return this;
        }

        public Builder setOperatorPackageName(String operatorPackageName) {
            mOperatorPackageName = operatorPackageName;
            return this;
        }

        public ScanTaskConfig build() {
            return new ScanTaskConfig(this);
        }
    }
}
