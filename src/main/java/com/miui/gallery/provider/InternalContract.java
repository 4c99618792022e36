/*
 * SQL fragments as string constants, which the gallery provider joins into its queries over a
 * cloud table where albums (serverType 0) and media (serverType 1 and 2) share rows. Each nested
 * interface groups the fragments one set of callers uses. Several of them repeat or alias the
 * Cloud fragments. Cloud builds its file-path checks by filling VALID_FILE_PATH_FORMAT once, when
 * the class initialises, and composes its thumbnail CASEs and local-media filters from those
 * checks. Dates are stored in milliseconds, so every date fragment divides by 1000 before SQLite's
 * date functions see it.
 */
package com.miui.gallery.provider;

import java.util.Locale;

public interface InternalContract {
    interface Media {
        /**
         * The media of the "more" list's media groups, within the media URI's scope (not deleted, outside the hidden
         * and secret albums): those whose special types the %s selection names
         * ({@code SpecialTypeHelper.generateSelectionSqlForSpecialTypeFlags}), and the GIFs.
         */
        String SELECTION_FORMAT_QUERY_MEDIA_GROUP = "(%s OR mimeType = 'image/gif')";
    }

    interface ShareImage {
        /**
         * Holds only for localFlag 0 with serverStatus 'custom'; a NULL serverStatus makes the
         * comparison NULL, so that row does not match.
         */
        String ALIAS_SYNCED = "(localFlag = 0 AND serverStatus = 'custom')";

        String ALIAS_NOT_DELETED = "("
                + "localFlag NOT IN (11, 0, -1, 2)" + " OR "
                + "("
                + "localFlag=0" + " AND "
                + "serverStatus='custom'"
				+ ")"
                + ")";

        /**
         * Maps localFlag to 0 for 0, to 1 for 5, 6 or 9, and to 3 for any other value, NULL
         * included; no row gets 2.
         */
        String ALIAS_SYNC_STATE = " CASE"
                + " WHEN localFlag = 0  THEN 0"
                + " WHEN localFlag IN (5, 6, 9) THEN 1"
                + " ELSE 3"
                + " END ";


        /**
         * Prefers mixedDateTime over dateTaken and yields an eight-digit YYYYMMDD string, so equal
         * values mean the same local day.
         */
        String ALIAS_CREATE_DATE = "STRFTIME('%Y%m%d',"
                + " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END "
                + "/1000,'localtime','unixepoch')";

        String ALIAS_MODIFY_DATE = "STRFTIME('%Y%m%d',"
                + "dateModified/1000,'localtime','unixepoch')";

        String ALIAS_CREATE_TIME = " CASE"
                                    + " WHEN mixedDateTime NOT NULL THEN mixedDateTime"
                                    + " ELSE dateTaken"
                                    + " END ";
        String ALIAS_CLEAR_FIRST = Cloud.ALIAS_CLEAR_FIRST;
        String ALIAS_SIZE_FIRST = Cloud.ALIAS_SIZE_FIRST;

        /**
         * Matches Cloud.ALIAS_SIZE_FIRST: the smallest usable file first; the ELSE branch returns
         * localFile even when it is NULL or empty.
         */
        String ALIAS_MICRO_THUMBNAIL = " CASE"
                + " WHEN " + Cloud.ALIAS_MICRO_VALID + " THEN microthumbfile"
                + " WHEN " + Cloud.ALIAS_THUMBNAIL_VALID + " THEN thumbnailFile"
                + " ELSE localFile"
                + " END ";

    }
    
    interface RecentDiscoveredMedia {
        String ALIAS_SYNC_STATE = " CASE"
                + " WHEN localFlag = 0  THEN 0"
                + " WHEN localFlag IN (5, 6, 9) THEN 1"
                + " ELSE 3"
                + " END ";

        String ALIAS_CREATE_DATE = "STRFTIME('%Y%m%d',"
                + " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END "
                + "/1000,'localtime','unixepoch')";

        String ALIAS_CREATE_TIME = " CASE"
                                    + " WHEN mixedDateTime NOT NULL THEN mixedDateTime"
                                    + " ELSE dateTaken"
                                    + " END ";

        /**
         * Unlike Cloud's CASEs, these test only NOT NULL, so an empty-string path is still picked
         * ahead of the next column.
         */
        String ALIAS_CLEAR_THUMBNAIL = " CASE"
                                        + " WHEN localFile NOT NULL THEN localFile"
                                        + " WHEN thumbnailFile NOT NULL THEN thumbnailFile"
                                        + " ELSE microthumbfile"
                                        + " END ";
        String ALIAS_MICRO_THUMBNAIL = " CASE"
                                    + " WHEN microthumbfile NOT NULL THEN microthumbfile"
                                    + " WHEN thumbnailFile NOT NULL THEN thumbnailFile"
                                    + " ELSE localFile"
                                    + " END ";

        /**
         * A modification on today's local date gives 0; any other date gives the whole days from
         * the start of today back to that time, cast to int, plus one.
         */
        String ALIAS_DAYS_AGO = " CASE" +
                " WHEN DATE(dateModified/1000, 'unixepoch', 'localtime') == DATE('now', 'localtime') THEN 0 " +
                "ELSE " +
                "CAST(JULIANDAY('now', 'localtime', 'start of day') " +
                "- JULIANDAY(dateModified/1000, 'localtime','unixepoch') AS int) + 1 " +
                "END";

        /**
         * Integer Julian day of the local day start; rows modified on the same day share it, so it
         * can group or order by day.
         */
        String ALIAS_JULIANDAY = "CAST(JULIANDAY(dateModified/1000, 'localtime','unixepoch', 'start of day') AS int)";

    }

    interface Cloud {

        /**
         * The bound parameter is a cloud _id; if that row is missing or its sha1 is NULL, the
         * subquery gives NULL and no row matches.
         */
        String ALIAS_SAME_SHA1 = "sha1 = (SELECT sha1 FROM cloud WHERE _id=?)";
        String INVALID_FILE_PATH_EMPTY_MARK = "";

        /**
         * Images other than GIFs; lower() makes the MIME check case-insensitive.
         */
        String ALIAS_CAN_SLIM_TYPE = "(serverType=1"
                + " AND lower(mimeType) != 'image/gif')";

        /**
         * Together with the empty mark, the two path values VALID_FILE_PATH_FORMAT rejects.
         */
        String INVALID_FILE_PATH_NULL_MARK = null;

        /**
         * 文件路径是否有效的判断条件
         * 1、字段不为空
         * 2、字段不为空字符串
         */
        String VALID_FILE_PATH_FORMAT = "(%s NOT NULL and %s != '')";
        /**
         * The format has two %s slots, so the column name is passed twice; Locale.US keeps
         * formatting independent of the device locale.
         */
        String ALIAS_MICRO_VALID = String.format(Locale.US, VALID_FILE_PATH_FORMAT,"microthumbfile","microthumbfile");
        String ALIAS_THUMBNAIL_VALID = String.format(Locale.US,VALID_FILE_PATH_FORMAT,"thumbnailFile","thumbnailFile");
        String ALIAS_ORIGIN_FILE_VALID = String.format(Locale.US,VALID_FILE_PATH_FORMAT,"localFile","localFile");

        /**
         * micro优先
         */
        String ALIAS_SIZE_FIRST = " CASE"
                + " WHEN " + ALIAS_MICRO_VALID + " THEN microthumbfile"
                + " WHEN " + ALIAS_THUMBNAIL_VALID + " THEN thumbnailFile"
                + " ELSE localFile"
                + " END ";

        /**
         * 原图优先
         */
        String ALIAS_CLEAR_FIRST = " CASE"
                                        + " WHEN " + ALIAS_ORIGIN_FILE_VALID + " THEN localFile"
                                        + " WHEN " + ALIAS_THUMBNAIL_VALID + " THEN thumbnailFile"
                                        + " ELSE microthumbfile"
                                        + " END ";

        /**
         * server_id IS NULL is tested on its own because NOT IN on a NULL gives NULL and would
         * drop albums that have no server id.
         */
        String ALIAS_USER_CREATE_ALBUM = "flag!=7"
                + " AND (server_id IS NULL"
                + " OR server_id NOT IN ("
                + "2,"
                + "-2147483647,"
                + "-2147483645,"
                + "-2147483644)"
                + ")";

        String ALIAS_ALBUM_TYPE = "serverType=0";
        String ALIAS_MEDIA_TYPE = "serverType IN (1,2)";

        /**
         * localFlag 0 counts only with serverStatus 'custom'. ALIAS_DELETED takes the opposite
         * case, yet a row with localFlag 0 and a NULL serverStatus matches neither filter.
         */
        String ALIAS_NOT_DELETED = "("
                + "localFlag NOT IN (11, 0, -1, 2)" + " OR "
                + "("
                + "localFlag=0" + " AND "
                + "serverStatus='custom'"
				+ ")"
                + ")";


        /**
         * The media row's localGroupId must name an album row whose attributes have bit 16 clear;
         * rows whose localGroupId is NULL or names no album are left out.
         */
        String ALIAS_NOT_HIDDEN_ALBUM = "(localGroupId in (SELECT _id"
                + " FROM cloud WHERE " + ALIAS_ALBUM_TYPE
                + " AND attributes&16=0" + ")" + ")";

        String ALIAS_NOT_SECRET = "(localGroupId!=-1000)";

        String ALIAS_NOT_IN_BABY_ALBUM = "(localGroupId in (SELECT _id"
                + " FROM cloud WHERE " + ALIAS_ALBUM_TYPE
                + " AND babyInfoJson IS NULL "
                + ")" + ")";

        String URI_PARAM_REQUEST_SYNC = "URI_PARAM_REQUEST_SYNC";

        /**
         * Ends in " AS julianday", so it fits only a projection and cannot go into a WHERE clause.
         */
        String ALIAS_CREATE_DATE = "STRFTIME('%Y%m%d',"
                + " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END "
                + "/1000,'localtime','unixepoch')" + " AS " + "julianday";

        String ALIAS_SYNC_STATE = " CASE"
                + " WHEN localFlag = 0  THEN 0"
                + " WHEN localFlag IN (5, 6, 9) THEN 1"
                + " ELSE 3"
                + " END ";

        String ALIAS_SYNCED = "(localFlag = 0 AND serverStatus = 'custom')";

        String ALIAS_CREATE_TIME = " CASE"
                                    + " WHEN mixedDateTime NOT NULL THEN mixedDateTime"
                                    + " ELSE dateTaken"
                                    + " END ";

        String ALIAS_DELETED = "("
                + "localFlag IN (11, -1, 2)" + " OR "
                + "("
                + "localFlag=0" + " AND "
                + "serverStatus<>'custom'"
                + ")"
                + ")";

        /**
         * Wider than three times the height, as 4000x1000 (4000-3000 > 0), while 3000x1000 fails.
         * The doubled % is still a prefix wildcard whether or not the string goes through
         * String.format.
         */
        String ALIAS_PANO_FORMAT = "(exifImageWidth > 1080 AND exifImageLength > 0 AND "+
                "exifImageWidth- 3 * exifImageLength > 0 AND title LIKE 'PANO"+"%%')";


        String ALIAS_LOCAL_IMAGE = "(" + ALIAS_ORIGIN_FILE_VALID + " OR " + ALIAS_THUMBNAIL_VALID + ")";
        String ALIAS_LOCAL_VIDEO = "(" + ALIAS_ORIGIN_FILE_VALID + ")";
        /** A media row that has a file to show here: its original or its thumbnail. */
        String ALIAS_FILE_VALID = "(" + ALIAS_ORIGIN_FILE_VALID + " OR " + ALIAS_THUMBNAIL_VALID + ")";

        /**
         * A video needs its original file; an image passes with either its original or its
         * thumbnail.
         */
        String ALIAS_LOCAL_MEDIA = "((serverType=2"
                + " AND " + ALIAS_ORIGIN_FILE_VALID + ") OR (serverType=1"
                + " AND (" + ALIAS_ORIGIN_FILE_VALID + " OR " + ALIAS_THUMBNAIL_VALID + ")))";

    }//interface Cloud

    /** The album rows' filters, which the callers name by the album. */
    interface Album {
        String ALIAS_USER_CREATE_ALBUM = Cloud.ALIAS_USER_CREATE_ALBUM;

        /** The album table's rows outside the user's own albums' folder (the apps' albums). */
        String SELECTION_NON_USER_CREATE_ALBUM = "localPath NOT LIKE '%"
                + com.miui.gallery.storage.constants.StorageConstants.RELATIVE_DIRECTORY_OWNER_ALBUM + "%'";
    }

    interface PeopleFace {


        /**
         * FACE rows with localFlag 5, or with localFlag 0 when serverStatus is 'normal'.
         */
        String ALIAS_NOT_DELETED_FACE = "(("
                + "localFlag=5" + " OR "
                + "("
                + "localFlag=0" + " AND "
                + "serverStatus='normal'"
                + ")"
                + ") AND "
                + "type = 'FACE'"
                + ")";
    }
}
