/*
 * Declares the one step that a corrector performs to fix stored data.
 */
package com.miui.gallery.provider.cloudmanager.corrector;

public interface ICorrector {

    boolean doCorrect();
}
