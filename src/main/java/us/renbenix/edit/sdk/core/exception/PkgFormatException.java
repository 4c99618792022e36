package us.renbenix.edit.sdk.core.exception;

import org.json.JSONException;

/** An effect package whose Index.json lacks a required field. */
public class PkgFormatException extends JSONException {
    public PkgFormatException(String message) {
        super(message);
    }
}
