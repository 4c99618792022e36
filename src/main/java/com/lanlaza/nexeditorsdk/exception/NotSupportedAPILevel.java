/*
 * Exception thrown with a fixed message for an unsupported API level.
 */
package com.lanlaza.nexeditorsdk.exception;

public class NotSupportedAPILevel extends nexSDKException {


     private static final long serialVersionUID = 1L;

     public NotSupportedAPILevel() {
         super("Not Supported API Level(3)");
     }
}
