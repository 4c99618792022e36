/*
 * Holds the outcome of a sync step: a GallerySyncCode, a server error code, a retry delay, an
 * exception and a typed payload. Values are gathered in the mutable Builder and copied once into
 * final fields by the constructor, so a built result does not change. A builder seeded from an
 * existing result lets one field be changed before building a new result.
 */
package com.miui.gallery.base.syncresult;

public class GallerySyncResult<T> {
    public final GallerySyncCode code;
    public final int serverErrorCode;
    public final long retryAfter;
    public final Exception exception;

    // Additional data
    public final T data;

    public static final class Builder<T> {
        /**
         * Stays null unless setCode or clone assigns it; build does not check it.
         */
        public GallerySyncCode code;
        /**
         * -2 is the value a result carries when no server error code was given.
         */
        public int serverErrorCode = -2;
        /**
         * -1 marks that no retry delay was given.
         */
        public long retryAfter = -1;
        public Exception exception;

        // Additional data
        public T data;

        public Builder setCode(GallerySyncCode code) {
            this.code = code;
            return this;
        }

        public Builder setServerErrorCode(int errorCode) {
            this.serverErrorCode = errorCode;
            return this;
        }

        public Builder setRetryAfter(long retryAfter) {
            this.retryAfter = retryAfter;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public Builder setData(T data) {
            this.data = data;
            return this;
        }

        /**
         * The constructor copies the builder's current fields, so later builder changes do not
         * reach this result.
         */
        public GallerySyncResult build() {
            return new GallerySyncResult<>(this);
        }

        /**
         * Overwrites every field, including earlier setter values; call setters afterwards to
         * change single fields.
         */
        public Builder clone(GallerySyncResult<T> result) {
            this.code = result.code;
            this.serverErrorCode = result.serverErrorCode;
            this.retryAfter = result.retryAfter;
            this.exception = result.exception;
            this.data = result.data;
            return this;
        }
    }

    public GallerySyncResult(Builder<T> builder) {
        code = builder.code;
        serverErrorCode = builder.serverErrorCode;
        retryAfter = builder.retryAfter;
        exception = builder.exception;
        data = builder.data;
    }

    @Override
    public String toString() {
        // serverErrorCode, retryAfter and data are left out of the text.
        return String.format("code %s, exception %s", code, exception);
    }
}
