/*
 * Result callback for operate: onSuccess when doOperation returns true, otherwise onCancel.
 */
package com.miui.gallery.people.operation;

public interface IOperationListener {

    public void onSuccess();
    public void onCancel();

}
