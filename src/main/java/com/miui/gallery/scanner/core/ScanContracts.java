package com.miui.gallery.scanner.core;

/**
 * Constants of the media scanner: the album columns that it reads and the reasons that a scan gives.
 */
public final class ScanContracts {
    private ScanContracts() {
    }

    public static final class SQL {
        /** Read by OwnerAlbumEntry.fromCursor in this order. */
        public static final String[] ALBUM_PROJECTION = {
                "_id", "localFlag", "serverStatus", "dateModified", "localPath", "attributes", "serverId"
        };
    }

    /** How a scan task runs; the external and trash scans run in PERFORMANCE mode. */
    public enum Mode {
        PERFORMANCE
    }

    /** Why a scan task is done, as its state listeners are told. */
    public enum StatusReason {
        FINISHED,
        CANCELLED
    }

    public static final class ScanResultReason {
        public static final int DEFAULT = 0;
        public static final int NOT_MEDIA = 1;
        public static final int UP_TO_DATE = 2;
        public static final int DB_ERROR = 3;
    }
}
