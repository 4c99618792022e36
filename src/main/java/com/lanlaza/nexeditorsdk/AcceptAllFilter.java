/*
 * A package filter that accepts every package id, including null, by always returning true.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.kinemaster.kmpackage.EffectPackageManager;

final class AcceptAllFilter implements EffectPackageManager.PackageFilter {
    @Override
    public boolean accept(String s) {
        return true;
    }
}
