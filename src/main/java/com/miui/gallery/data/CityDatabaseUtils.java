/*
 * Offline tooling for the gallery's city boundary database. DataTransfer reads boundary rows from
 * a SQLite file and a city name text file in a folder on external storage. It writes a new city
 * database and one Android string resource file per locale. PolygonHelper handles polygon text,
 * serialized blobs and bounding rects for both steps. TestDataCreator reads the produced database
 * at the same path through CityDatabaseHelper, samples grid points around each city and writes
 * Java source holding the cases, so DataTransfer must run first.
 */
package com.miui.gallery.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.os.Environment;

import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.portJava.Polygon;
import com.miui.gallery.util.portJava.Rectangle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A holder for static nested classes with no instance state; PolygonHelper declares no tag of its
 * own, so it logs under this class's TAG.
 */
class CityDatabaseUtils {
    private static String      TAG               = "CityDatabaseUtils";

    /**
     * These code is used for data transfer, should not be used by product code
     * two use case
     * 1/ data transfer: from the raw boundary data to the city database and city name resources
     * 2/ test data creating
     */
    public static class DataTransfer {
        private static String   TAG                          = "DataTransfer";
        private static String   sFoldName                    = "MiuiGalleryCityBound";
        private static String   sInputDatabaseName           = "cityboundary";
        private static String   sInputCityNameFileName       = "cities";
        private static String   sOutputCityNameFileNameBase  = "cityname_";
        private static String   sOutputCityNameFileNameSuffix= ".xml";
        /**
         * Resolved once when DataTransfer is initialized; every input and output path of the
         * transfer is built under this folder.
         */
        private static String   sPath                        = Environment.getExternalStorageDirectory() + File.separator + sFoldName;
        /**
         * Number of cities inserted per committed transaction in handleDatabaseData; if a later
         * row fails, only the batch still open is rolled back.
         */
        private static int      sTransactionPendingNum       = 20;

        private Context         mContext;

        DataTransfer(Context context) {
            mContext = context;
        }

        private static String getPath() {
            return sPath;
        }

        private static String getInputDatabasePath() {
           return getPath() + File.separator  + sInputDatabaseName;
        }

        /**
         * The data/miui/gallery path is appended to the external storage folder, so the database
         * is created inside that folder, not at a root-level system path.
         */
        private static String getOutputDatabasePath(){
            return getPath() + File.separator  + "/data/miui/gallery/city.db";
        }

        private static String getInputCityNameFilePath() {
            return getPath() + File.separator  + sInputCityNameFileName;
        }

        /**
         * Validates the inputs and clears outputs from a previous run, returning false at the
         * first problem so run() does no work.
         */
        private static boolean check() {
            File inputDatabaseFile = new File(getInputDatabasePath());
            if (!inputDatabaseFile.exists() || inputDatabaseFile.isDirectory()) {
                Log.e(TAG, "cannot find the input database file in %s", getInputDatabasePath());
                return false;
            }

            // The old database is removed because OutputDatabaseHelper.onCreate only runs for a
            // new file; reusing one would skip table creation and add rows to the old table.
            File outputDatabaseFile = new File(getOutputDatabasePath());
            if (outputDatabaseFile.exists()) {
                boolean ret = outputDatabaseFile.delete();
                if (!ret) {
                    Log.e(TAG, "can not delete the previous output database file %s", getOutputDatabasePath());
                    return false;
                }
            }

            File inputCityNameFile = new File(getInputCityNameFilePath());
            if (!inputCityNameFile.exists() || inputCityNameFile.isDirectory()) {
                Log.e(TAG, "cannot find the input city name file in %s", getInputCityNameFilePath());
                return false;
            }

            File dir = new File(getPath());
            if (dir == null || !dir.isDirectory()) {
                Log.e(TAG, "the dir is invalid %s", getPath());
                return false;
            }

            // Matches earlier outputs such as cityname_en.xml, so locales dropped from the names
            // file leave no stale file behind.
            String[] fileNames = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(sOutputCityNameFileNameBase) && filename.endsWith(sOutputCityNameFileNameSuffix);
                }
            });

            // Stops at the first entry that is a directory or cannot be deleted, leaving the
            // remaining old files in place.
            for(String fileName : fileNames) {
                String filePath = getPath() + File.separator + fileName;
                File file = new File(filePath);
                if (file.isDirectory()) {
                    Log.e(TAG, "One outout target file is a dir %s", filePath);
                    return false;
                }

                boolean result = file.delete();
                if (!result) {
                    Log.e(TAG, "fail to delete one previous outoutfile %s", filePath);
                    return false;
                }
            }
            return true;
        }


        /**
         * Runs check, then the boundary database, then the name files, then the read-back in
         * test(), stopping at the first step that fails; the helpers use the context given to the
         * constructor.
         */
        public void run(Context context) {
            boolean ret = check();
            if (ret) {
                if (!handleDatabaseData()) {
                    return;
                }

                if (!handleCityName()) {
                    return;
                }

                test();
            }
        }

        /**
         * Reads the new database back through CityDatabaseHelper and prints the boundaries of city
         * IDs "1" and "2" and every city's bound rects, so those two IDs are expected in the
         * input.
         */
        void test() {
            CityDatabaseHelper cityDatabaseHelper = new CityDatabaseHelper(mContext, getOutputDatabasePath());
            CityDatabaseHelper.CityBoundary cityboundary = cityDatabaseHelper.queryCityBoundary("1");
            cityboundary.print();

            CityDatabaseHelper.CityBoundary cityboundary2 = cityDatabaseHelper.queryCityBoundary("2");
            cityboundary2.print();

            CityDatabaseHelper.CityBoundRectList cityRectList = cityDatabaseHelper.loadCityBoundRects();
            for(CityDatabaseHelper.CityBoundRect item : cityRectList.values()) {
                item.print();
            }
        }

        /**
         * Copies the input table into the output table, one row per city, holding that city's
         * serialized boundaries and bounding rects; returns false on any bad row or exception.
         */
        public boolean handleDatabaseData() {
            InputDatabaseHelper inputDatabaseHelper = new InputDatabaseHelper(mContext);
            OutputDatabaseHelper outputDatabaseHelper = new OutputDatabaseHelper(mContext);
            SQLiteDatabase outputSQliteDatabase = outputDatabaseHelper.getWritableDatabase();
            outputSQliteDatabase.beginTransaction();
            Cursor inputCursor = null;
            try {
                inputCursor = inputDatabaseHelper.getCityBoundCursor();
                if (inputCursor == null) {
                    Log.e(TAG, "query the input database failed.");
                    return false;
                }
                // On an empty cursor moveToFirst leaves it after the last row, so the loop ends at
                // once, nothing is inserted and the method returns true.
                inputCursor.moveToFirst();
                String currentCityID = null;
                int pendingNum = 0;

                ArrayList<CityDatabaseHelper.CityBoundary.Boundary> list = new ArrayList<>();
                // Rows are grouped by runs of equal city ID in cursor order, so each city's rows
                // must be adjacent; a run is flushed when the ID changes or the cursor is
                // exhausted.
                while(true) {
                    if (inputCursor.isAfterLast()) {
                        if (currentCityID != null) {
                             // The last city is not counted in pendingNum because the
                             // setTransactionSuccessful after the loop commits it with the open
                             // batch.
                             insertCity(outputSQliteDatabase, currentCityID, list);
                        }
                        break;
                    }

                    String cityID = inputCursor.getString(InputDatabaseHelper.sColumnCityIDIndex);
                    // A null ID aborts the whole run; the finally block rolls back only the batch
                    // still open.
                    if (cityID == null) {
                        Log.e(TAG, "the cityID is null");
                        return false;
                    }

                    if (!cityID.equals(currentCityID)) {
                        if (currentCityID != null) {
                            insertCity(outputSQliteDatabase, currentCityID, list);
                            pendingNum++;
                            // With 45 cities, the batch commits as cities 21 and 41 begin, holding
                            // cities 1–20 and 21–40; cities 41–45 are committed after the loop.
                            if (pendingNum >= sTransactionPendingNum) {
                                pendingNum = 0;
                                outputSQliteDatabase.setTransactionSuccessful();
                                outputSQliteDatabase.endTransaction();
                                outputSQliteDatabase.beginTransaction();
                            }
                            // Clearing is safe here because insertCity already copied the list
                            // into an array and serialized it.
                            list.clear();
                        }
                        currentCityID = cityID;
                    }

                    int flag = inputCursor.getInt(InputDatabaseHelper.sColumnFlagIndex);
                    // Only the add and minus flags are accepted; any other value stops the
                    // transfer.
                    if (flag != CityDatabaseHelper.CityBoundary.Boundary.FLAG_ADD && flag != CityDatabaseHelper.CityBoundary.Boundary.FlAG_MINUS) {
                        Log.e(TAG, "the flag is invalid, currentCityID: %s, flag: %d", currentCityID, flag);
                        return false;
                    }

                    String polygonStr = inputCursor.getString(InputDatabaseHelper.sBoundaryIndex);
                    Polygon poly = PolygonHelper.parseFromString(inputCursor.getString(InputDatabaseHelper.sBoundaryIndex));
                    if (poly == null) {
                        Log.e(TAG, "cannot parse a polygon from the str, currentCityID: %s str: %s", currentCityID, polygonStr);
                        return false;
                    }

                    // The list keeps the input row order, which fixes each boundary's index in
                    // both stored blobs.
                    CityDatabaseHelper.CityBoundary.Boundary boundary = new CityDatabaseHelper.CityBoundary.Boundary(flag, poly);
                    list.add(boundary);
                    inputCursor.moveToNext();
                }

                // Marks the last open batch, including the city flushed at the cursor's end, as
                // successful so the finally block commits it.
                outputSQliteDatabase.setTransactionSuccessful();

            }catch (Throwable e) {
                // Exceptions from the cursor, insertCity or the transaction calls end here; the
                // open batch is rolled back and earlier batches stay committed.
                e.printStackTrace();
                return false;

            } finally {
                if (inputCursor != null) {
                    inputCursor.close();
                }
                // Runs on every path so the transaction always ends; without a preceding
                // setTransactionSuccessful it rolls back.
                outputSQliteDatabase.endTransaction();
                inputDatabaseHelper.close();
                outputDatabaseHelper.close();
            }

            return true;
        }


        /**
         * Parses "cityID,locale=name:locale=name..." and returns the ID, or null on any format
         * error; on the first line it records the locale order in nameList, and later lines must
         * repeat it.
         */
        private String parseOneLineInInputCityNameFile(String line, List<String> nameList, List<String> nameList2, boolean firstLine) {
            if (line == null || line.length() == 0) {
                return null;
            }

            int pos = line.indexOf(",");
            // Rejects a line with no comma, an empty ID or nothing after the comma.
            if (pos == -1 || pos == 0 || pos == line.length() - 1) {
                return null;
            }

            String cityID = line.substring(0, pos);
            String[] nameArray = line.substring(pos + 1).split(":");

            // For "1,en=A:fr=B" this adds en and fr to nameList and A and B to nameList2; each
            // pair must have a non-empty locale and name.
            if (firstLine) {
                for(int i = 0; i < nameArray.length; ++i) {
                    String localeNamePair =  nameArray[i];
                    int pos2 = localeNamePair.indexOf("=");
                    if (pos2 == -1 || pos2 == 0 || pos2 == localeNamePair.length() -1) {
                        return null;
                    }

                    String locale = localeNamePair.substring(0, pos2);
                    String name = localeNamePair.substring(pos2 + 1);
                    nameList.add(locale);
                    nameList2.add(name);
                }

                if (nameList.size() == 0) {      // should have at least one
                    return null;
                }

            } else {
                // A later line such as "2,en=C:fr=D" passes, while "2,fr=D:en=C" or a line with a
                // third pair returns null.
                if (nameArray.length != nameList.size()) {
                    return null;
                }

                for(int i = 0; i < nameList.size(); ++i) {
                    String localeNamePair = nameArray[i];
                    String heading = nameList.get(i) + "=";
                    if (!localeNamePair.startsWith(heading)) {
                        return null;
                    }

                    // An empty name, as in "en=", is rejected.
                    if (localeNamePair.length() <= heading.length()) {
                        return null;
                    }

                    String name = localeNamePair.substring(heading.length());
                    nameList2.add(name);
                }
            }

            return cityID;
        }


        /**
         * Writes one Android string resource file for a locale, pairing cityID.get(i) with
         * cityName.get(i); both lists must be the same length.
         */
        private boolean createCityNameXml(String locale, ArrayList<String> cityID, List<String> cityName) {
            // For locale "en" this is cityname_en.xml in the transfer folder, matching the pattern
            // check() deletes.
            String cityNameFilePath = getPath() + File.separator + sOutputCityNameFileNameBase + locale + sOutputCityNameFileNameSuffix;
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(cityNameFilePath));
                writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
                writer.newLine();
                for (int i = 0; i < cityID.size(); ++i) {
                    // City ID 12 becomes a string resource named cityname_12 whose text is that
                    // city's name.
                    writer.write("    <string name=\"cityname_" + cityID.get(i) + "\">" + cityName.get(i) + "</string>");
                    writer.newLine();
                }

                writer.write("</resources>");
                writer.flush();

            } catch (Throwable e) {
                e.printStackTrace();
                return false;

            } finally {
                MiscUtil.closeSilently(writer);
            }

            return true;
        }


        /**
         * Reads every line of the names file before writing any output, so one malformed line
         * leaves no XML files behind; the files are then written one locale at a time.
         */
        private boolean handleCityName() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(getInputCityNameFilePath()));
                ArrayList<String> cityID = new ArrayList<>();
                ArrayList<List<String>> namesLists = new ArrayList<>();
                ArrayList<String> locales = new ArrayList<>();
                boolean first = true;

                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets its own list, so namesLists.get(j) holds city j's names in
                    // the first line's locale order.
                    List<String> names = new ArrayList<>();
                    String ID = parseOneLineInInputCityNameFile(line, locales, names, first);
                    if (ID == null) {
                        Log.e(TAG, "parse city name fail  line: %s", line);
                        return false;
                    }

                    // Only the first line defines the locales; later lines are checked against
                    // them.
                    if (first) {
                        first = false;
                    }

                    cityID.add(ID);
                    namesLists.add(names);
                }

                if (cityID.size() == 0) {
                    Log.e(TAG, "the input city name file does not have content");
                    return false;
                }

                // Transposes city-by-locale into locale-by-city: for cities 1 and 2 with names A,B
                // and C,D over en and fr, cityname_en.xml gets A and C and cityname_fr.xml gets B
                // and D.
                for (int i = 0; i < locales.size(); ++i) {
                    List<String> names = new ArrayList<>();
                    for (int j = 0; j < namesLists.size(); ++j) {
                        names.add(namesLists.get(j).get(i));
                    }

                    boolean result = createCityNameXml(locales.get(i), cityID, names);
                    if (!result) {
                        Log.e(TAG, "fail to create city name xml  locale: %s", locales.get(i));
                        return false;
                    }
                }

            } catch(Throwable e) {
                e.printStackTrace();
                return false;

            } finally {
                if (reader != null) {
                    MiscUtil.closeSilently(reader);
                }
            }

            return true;
        }

        /**
         * Stores one city as two serialized blobs whose arrays share indices, so boundary i and
         * rect i describe the same polygon; the insert result is not checked.
         */
        private void insertCity(SQLiteDatabase sqLiteDatabase, String cityID, ArrayList<CityDatabaseHelper.CityBoundary.Boundary> list) {
            ContentValues values = new ContentValues();
            values.put("cityid",  cityID);
            CityDatabaseHelper.CityBoundary.Boundary[] array = new CityDatabaseHelper.CityBoundary.Boundary[list.size()];
            list.toArray(array);
            values.put("boundary", PolygonHelper.serializeTobyteArray(array));

            CityDatabaseHelper.CityBoundRect.BoundRect[] rectList = PolygonHelper.createBoundRectList(array);
            values.put("rect", PolygonHelper.serializeTobyteArray(rectList));
            // The table name matches the one created in OutputDatabaseHelper.onCreate.
            sqLiteDatabase.insert("cityBoundary", null, values);
        }


        /**
         * Builds a CREATE TABLE from the column list, making the first column the primary key;
         * columns (a TEXT, b BLOB) give "CREATE TABLE IF NOT EXISTS t ( a TEXT PRIMARY KEY  ,  b
         * BLOB)".
         */
        private static void createTable(SQLiteDatabase db, String tableName, ArrayList<GalleryDBHelper.TableColumn> columnArray) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < columnArray.size(); ++i) {
                builder.append(String.format(" %s %s", columnArray.get(i).mName, columnArray.get(i).mColumnType));
                if (i == 0) {
                    builder.append(" PRIMARY KEY ");
                }
                if (i < columnArray.size() - 1) {
                    builder.append(" , ");
                }
            }
            db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", tableName, builder.toString()));
        }


        /**
         * Opens or creates the output city database at the transfer path; check() deletes the old
         * file first, so onCreate always builds the table.
         */
        public static class OutputDatabaseHelper extends SQLiteOpenHelper {
            private static int  sVersion = 1;

            SQLiteDatabase      mSqlLiteDatabase;

            OutputDatabaseHelper(Context context) {
                super(context, getOutputDatabasePath(), null, sVersion);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Uses CityDatabaseHelper's column list, so the file matches the schema that
                // CityDatabaseHelper reads back.
                createTable(db, "cityBoundary", CityDatabaseHelper.sCityBoundaryColumns);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The version is fixed at 1 and the file is recreated on each run, so no upgrade
                // is expected.
                throw new RuntimeException("The output database do not need upgrading,");
            }
        }


        /**
         * Opens the raw boundary database read-only in practice; its table has one row per
         * polygon, with city ID, flag and polygon text.
         */
        public static class InputDatabaseHelper extends SQLiteOpenHelper {
            private static int sVersion = 1;

            private static String sTableName = "citybound";

            /**
             * These indices assume a query with no projection returns columns in table order: id,
             * city ID, flag, boundary.
             */
            public static int sColumnIDIndxe = 0;
            public static int sColumnCityIDIndex = 1;
            public static int sColumnFlagIndex = 2;
            /** @see PolygonHelper#parseFromString(String) */
            public static int sBoundaryIndex = 3;

            InputDatabaseHelper(Context context) {
                super(context, DataTransfer.getInputDatabasePath(), null, sVersion);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // SQLiteOpenHelper calls onCreate when the file's user version is 0, so the input
                // file must already carry version 1; otherwise opening throws and
                // getCityBoundCursor returns null.
                throw new RuntimeException("The input database is readonly, do not need onCreate");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                throw new RuntimeException("The input database is readonly, do not need upgrading,");
            }

            /**
             * Selects every column of every row in the database's default order;
             * handleDatabaseData depends on each city's rows being adjacent in that order.
             */
            private Cursor getCityBoundCursor() {
                Cursor c = null;
                try {
                    // Returns null when the query or the row count throws.
                    c = getReadableDatabase().query(sTableName, null, null, null, null, null, null);
                    Log.i(TAG, "city count in input database: %d", c.getCount());

                }catch(Throwable e) {
                    e.printStackTrace();
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }

                return c;
            }
        }
    }


    /**
     * Converts between polygon text, Polygon objects and serialized blobs, and derives
     * per-boundary bounding rects.
     */
    public static class PolygonHelper {
        /**
         * Parses "x,y" into xy and truncates each float toward zero; "12.7,-3.9" gives 12 and -3,
         * and a point with only one value throws.
         */
        private static void getGps(String gps, int[] xy) {
            String[] s = gps.split(",");
            int x = (int) Float.parseFloat(s[0]);
            int y = (int) Float.parseFloat(s[1]);
            xy[0] = x;
            xy[1] = y;
        }

        /**
         * Parses a polygon from points written as "x,y;x,y;...".
         * The polygon must be closed (the first point equals the last one), otherwise null is returned.
         */
        public static Polygon parseFromString(String polygonStr) {
            try {
                // An empty string still yields one empty element, whose parse throws inside the
                // try, so null is returned.
                String[] gpss = polygonStr.split(";");
                int[] x = new int[gpss.length];
                int[] y = new int[gpss.length];
                int[] xy = new int[2];
                for (int i = 0; i < gpss.length; ++i) {
                    PolygonHelper.getGps(gpss[i], xy);
                    x[i] = xy[0];
                    y[i] = xy[1];
                }

                // The repeated closing point is kept as the last vertex, so "0,0;5,0;5,5;0,0"
                // gives a polygon with four points.
                if (x[0] == x[gpss.length-1] && y[0] == y[gpss.length-1] ) {
                    return new Polygon(x, y, x.length);
                }else {
                    Log.e(TAG, "When parse bound, the first gps is not the same as the last gps");
                }

            }catch(Throwable e) {
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Serializes the whole object graph with Java serialization; if any part cannot be
         * written, the exception is printed and null is returned.
         */
        public static byte[] serializeTobyteArray(Serializable object) {
            ByteArrayOutputStream byteout = null;
            ObjectOutputStream out = null;
            try {
                byteout = new ByteArrayOutputStream();
                out = new ObjectOutputStream(byteout);
                out.writeObject(object);
                byte data[] = byteout.toByteArray();
                return data;

            }catch (Throwable e) {
                e.printStackTrace();

            }finally {
                if (byteout != null) {
                    MiscUtil.closeSilently(byteout);
                }

                if (out != null) {
                    MiscUtil.closeSilently(out);
                }
            }

            return null;
        }

        /**
         * The cast is unchecked because of erasure, so a blob of another type fails with
         * ClassCastException at the caller's assignment rather than inside this try.
         */
        public static <T> T parseFromByteArray(byte[] data) {
            if (data == null || data.length == 0) {
                Log.e(TAG, "cannot parse polygon from a byte array, the byte array is null or empty");
                return null;
            }

            ByteArrayInputStream bytein = null;
            ObjectInputStream input = null;
            try {
                bytein = new ByteArrayInputStream(data);
                input = new ObjectInputStream(bytein);
                T object = (T) input.readObject();
                return object;

            } catch (Throwable throwable) {
                throwable.printStackTrace();

            } finally {
                if (bytein != null) {
                    MiscUtil.closeSilently(bytein);
                }

                if (input != null) {
                    MiscUtil.closeSilently(input);
                }
            }

            return null;
        }


        // bounding rect of each boundary polygon, keeping the boundary's flag
        public static CityDatabaseHelper.CityBoundRect.BoundRect[] createBoundRectList(CityDatabaseHelper.CityBoundary.Boundary[] boundaries) {
            if (boundaries == null) {
                return null;
            }

            // The result has the same length and order as boundaries, which lets analyzeResult
            // read flags from the rects using boundary indices.
            CityDatabaseHelper.CityBoundRect.BoundRect[] boundsRectArray = new CityDatabaseHelper.CityBoundRect.BoundRect[boundaries.length];
            for(int i = 0; i < boundaries.length; ++i) {
                CityDatabaseHelper.CityBoundary.Boundary boundary = boundaries[i];
                // getBounds gives the polygon's axis-aligned bounding box, and the flag is carried
                // over unchanged.
                CityDatabaseHelper.CityBoundRect.BoundRect boundRect = new CityDatabaseHelper.CityBoundRect.BoundRect(boundary.flag, boundary.boundary.getBounds());
                boundsRectArray[i] = boundRect;
            }

            return boundsRectArray;
        }
    }

    // create test data
    public static class TestDataCreator {
        private static String TAG = "TestDataCreator";
        private static String sFoldName = "MiuiGalleryCityBound";
        private static String sOutputFileName = "testdata.txt";
        /**
         * Coordinates are integers scaled by one million; the generated TestCase class divides by
         * the same factor.
         */
        private static int SCALE_FACTOR = 1000000;
        private static int LAT_MAX = 90 * SCALE_FACTOR;
        private static int LAT_MIN = -90 * SCALE_FACTOR;
        private static int LON_MAX = 180 * SCALE_FACTOR;
        private static int LON_MIN = -180 * SCALE_FACTOR;
        private static String sPath = Environment.getExternalStorageDirectory() + File.separator + sFoldName;

        private Context mContext;
        /**
         * Insertion order decides output order: cities in the order loaded, then the no-city set
         * under "0".
         */
        LinkedHashMap<String/*cityID*/, TestCaseSet> mTestCaseSetMap = new LinkedHashMap<>();

        /**
         * Reads the same database file that DataTransfer writes.
         */
        private String getDatabasePath() {
            return sPath + File.separator + "/data/miui/gallery/city.db";
        }

        private String getOutputFileName() {
            return sPath + File.separator + sOutputFileName;
        }

        public TestDataCreator(Context context) {
            mContext = context;
        }

        /**
         * One sample point with its expected in-city result and the key of boundaries containing
         * it.
         */
        static class TestCase {
            int mLat;
            int mLon;
            boolean mInCity;
            long mBoundaryResults; // bit i is set when the point lies in boundary i

            TestCase(int lat, int lon, boolean inCity, long boundaryResults) {
                mLat = lat;
                mLon = lon;
                mInCity = inCity;
                mBoundaryResults = boundaryResults;
            }
        }

        private static Rectangle getLargerRectangle(Rectangle r) {
            return getLargerRectangle(r, 1.2);
        }


        /**
         * Grows the rectangle about its centre; (100, 200, 50×30) with ratio 1.2 becomes (95, 197,
         * 60×36).
         */
        private static Rectangle getLargerRectangle(Rectangle r, double ratio) {
            int width = (int)(r.width * ratio);
            int height = (int)(r.height * ratio);
            int x = r.x - (width - r.width) / 2;
            int y = r.y - (height - r.height) / 2;
            return new Rectangle(x, y, width, height);
        }


        private static Rectangle getOuterRect(CityDatabaseHelper.CityBoundRect.BoundRect[] rects) {
            List<Rectangle> list = new ArrayList<>();
            for(int i = 0; i < rects.length; ++i) {
                Rectangle r = rects[i].boundRect;
                list.add(r);
            }

            return getOuterRect(list);
        }


        /**
         * Returns the union box; (0,0,10×10) and (5,-5,10×10) give left 0, top -5, right 15,
         * bottom 10, which is (0,-5,15×15).
         */
        private static Rectangle getOuterRect(List<Rectangle> list) {
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            int left = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;

            for(int i = 0; i < list.size(); ++i) {
                Rectangle r = list.get(i);
                int l = r.x;
                int rig = r.x + r.width;
                int t = r.y;
                int b = r.y + r.height;
                top = Math.min(top, t);
                bottom =  Math.max(bottom, b);
                left = Math.min(left, l);
                right =  Math.max(right, rig);
            }
            return new Rectangle(left, top, right - left, bottom - top);
        }

        // test case set for one city
        static class TestCaseSet {
            /**
             * At most ten points are kept for each distinct key, to limit output size while
             * covering every combination found.
             */
            private static int MAX_NUM_PER_TYPE = 10;
            CityDatabaseHelper.CityBoundRect mCityBoundRect;
            CityDatabaseHelper.CityBoundary mCityBoundary;
            /**
             * Number of kept points per key; a key is only counted when a point is kept.
             */
            Map<Long/*test case type*/, Integer> mTestCaseTypes;
            /**
             * Caches analyzeResult per key, so each combination is classified once.
             */
            Map<Long/*booleanKey*/, Boolean/*inCity*/> mTestCaseResultMap;
            /**
             * Bit i is set once boundary i has been confirmed by some point; enough() compares its
             * count with the number of boundaries.
             */
            BitSet mFoundFlags;
            List<TestCase> mTestCases;

            TestCaseSet(CityDatabaseHelper.CityBoundRect rect, CityDatabaseHelper.CityBoundary boudary) {
                mTestCaseTypes = new HashMap<>();
                mTestCaseResultMap = new HashMap<>();
                mFoundFlags = new BitSet();
                mTestCases = new ArrayList<>();
                mCityBoundRect = rect;
                mCityBoundary = boudary;
            }

            /**
             * The no-city set has no boundary, so its cases are written with city ID "0".
             */
            public String getCityId() {
                return mCityBoundary == null ? "0" : mCityBoundary.cityId;
            }

            // analyze if one point belongs to the city
            private boolean analyzeResult(long testCaseKey) {
                List<Integer> positiveList = new ArrayList<>();  // the point belongs to positive area (FLAG_ADD)
                List<Integer> negativeList = new ArrayList<>();   // the point belongs to negative area

                // Bit i of the key stands for boundary i, lowest bit first, matching how
                // createTestCase builds it; flags come from the bound rects, which share the
                // boundaries' order.
                int boundaryNum = mCityBoundRect.boundRects.length;
                long booleanKey = 1L;
                boolean resultKey = false;
                // With key 0b101 and flags add, add, minus, positiveList is [0] and negativeList
                // is [2], so the point is outside the city and boundary 2 is marked found.
                for (int i = 0; i < boundaryNum; ++i) {
                    boolean bit = false;
                    if ((booleanKey & testCaseKey) != 0) {
                        bit = true;
                    }

                    if (bit) {
                        int flag = mCityBoundRect.boundRects[i].flag;
                        if (flag == CityDatabaseHelper.CityBoundRect.BoundRect.FLAG_ADD) {
                            positiveList.add(i);

                        }else {
                            negativeList.add(i);
                        }
                    }
                    booleanKey = booleanKey << 1;
                }

                if (negativeList.size() == 0) {
                    if (positiveList.size() < 1) {
                        // point does not lie in any area
                        resultKey = false;
                    }else {
                        if (positiveList.size() > 1) {
                            // point lies in more than one positive polygon
                            Log.i(TAG, " the point belongs to more than one positive rect  cityId:" + mCityBoundary.cityId);
                        }
                        resultKey = true;
                        // mark the boundaries found, so that we know whether every boundary of the city is covered
                        for (Integer i : positiveList) {
                            mFoundFlags.set(i);
                        }
                    }

                }else {
                    if (positiveList.size() == 0) {
                        // point lies in a negative area but not in any positive area
                        resultKey = false;
                        Log.i(TAG, "one point belongs to one negative rect, but not belongs to any positive rect, cityId:" + mCityBoundary.cityId);

                    }else {
                        // point lies in both positive and negative areas: not in the city
                        if (negativeList.size() > 1) {
                            Log.i(TAG, " the point belongs to more than one negative rect  cityId:" + mCityBoundary.cityId);
                        }
                        // Only negative boundaries are marked in this case; a positive boundary is
                        // confirmed only by a point that hits no negative one.
                        for (Integer i : negativeList) {
                            mFoundFlags.set(i);
                        }
                        resultKey = false;
                    }
                }

                return resultKey;
            }


            public void createTestCase(int lat, int lon) {
                // bit i of the key is set when the point lies in boundary i
                int boundaryNum = mCityBoundary.boundaries.length;
                boolean result;
                boolean bit;
                long testCaseKey = 0;
                // Walks boundaries from last to first so boundary 0 ends in bit 0; a point inside
                // boundaries 0 and 2 of three gives 1, then 2, then 5 (0b101).
                for (int i = boundaryNum - 1; i >= 0; --i) {
                    // The latitude is used as x, matching the grid in createTestCaseSet, which
                    // takes latitude from the rectangle's x range.
                    result = mCityBoundary.boundaries[i].boundary.contains(new Point(lat, lon));
                    bit = result;
                    testCaseKey = (testCaseKey << 1) + (bit == true ? 1 : 0);
                }

                int num = 0;
                // A key is classified only on its first sighting; later points with the same key
                // reuse the cached result.
                if (mTestCaseTypes.get(testCaseKey) != null) {
                    num = mTestCaseTypes.get(testCaseKey);
                }else {
                    boolean inCity = analyzeResult(testCaseKey);
                    mTestCaseResultMap.put(testCaseKey, inCity);
                }

                // Points beyond the cap for their key are dropped and do not change the count.
                if (num < MAX_NUM_PER_TYPE) {
                    TestCase testCase = new TestCase(lat, lon, mTestCaseResultMap.get(testCaseKey), testCaseKey);
                    mTestCases.add(testCase);
                    mTestCaseTypes.put(testCaseKey, num+1);
                }
            }


            /**
             * True once every boundary has been confirmed; a city where some boundary is never
             * isolated by a grid point stays false after all grids.
             */
            public boolean enough() {
               return mFoundFlags.cardinality() == mCityBoundary.boundaries.length;
            }

            // make sure test data is right
            public void verify() {
                // Recomputes each case from the polygons and their flags instead of the cached
                // key, cross-checking the boundary blob against the rect blob's flags.
                for(TestCase testcase : mTestCases) {
                    int boundaryNum = mCityBoundary.boundaries.length;
                    List<Integer> positiveList = new ArrayList<>();  // the point belongs to positive area (FLAG_ADD)
                    List<Integer> negativeList = new ArrayList<>();   // the point belongs to negative area

                    for (int i = 0; i < boundaryNum; ++i) {
                        int flag = mCityBoundary.boundaries[i].flag;
                        Polygon polygon = mCityBoundary.boundaries[i].boundary;
                        if (polygon.contains(new Point(testcase.mLat, testcase.mLon))) {
                            if (flag == CityDatabaseHelper.CityBoundary.Boundary.FLAG_ADD) {
                                positiveList.add(i);

                            }else {
                                negativeList.add(i);
                            }
                        }
                    }

                    boolean resultKey;
                    // Same rule as analyzeResult: in the city only when inside at least one add
                    // boundary and no minus boundary.
                    if (positiveList.size() == 0 || negativeList.size() != 0) {
                        // point does not belong to any positive rect
                        // or belong to any negative rect
                        // does not lie in the city
                        resultKey = false;

                    }else {
                        // points belongs to positive rects, but not any negative rect
                        // lies in the city
                        resultKey = true;
                    }

                    if (resultKey != testcase.mInCity) {
                        Log.e(TAG, "fail to verify a testcase  cityId: %s", mCityBoundary.cityId);
                        // A mismatch aborts TestDataCreator.run before any file is written.
                        throw new RuntimeException();
                    }
                }
            }


            /**
             * Lists the key's bits from boundary 0 upward; key 5 with three boundaries gives "1 0
             * 1 ", and the no-city set gives "".
             */
            public String getStringForBoundaryResults(long testCaseKey){
                if (mCityBoundary == null) {
                    return "";
                }

                StringBuilder builder = new StringBuilder();
                long booleanKey = 1L;

                for (int i = 0; i < mCityBoundary.boundaries.length; ++i) {
                    boolean bit = false;
                    if ((booleanKey & testCaseKey) != 0) {
                        bit = true;
                    }

                    if (bit) {
                        builder.append("1 ");

                    }else {
                        builder.append("0 ");
                    }
                    booleanKey = booleanKey << 1;
                }

                return builder.toString();
            }

        }


        /**
         * Samples ever finer grids over the city's enlarged bounding box until every boundary is
         * confirmed; points accumulate across grids in one set.
         */
        private TestCaseSet createTestCaseSet(CityDatabaseHelper.CityBoundRect rect, CityDatabaseHelper.CityBoundary boudary) {
            Rectangle outerRect = getOuterRect(rect.boundRects);
            outerRect = getLargerRectangle(outerRect); // expand the range a little bit, in order to cover the marginal region

            TestCaseSet testCaseSet = new TestCaseSet(rect, boudary);
            int num = 3;
            int max = 100;
            // Grid sizes run 3, 6, ..., 99; a size g samples (g+1)² points, edges included, so
            // size 3 takes 16.
            for(int gridSize = num; gridSize < max; gridSize += 3) {
                for(int i = 0; i <= gridSize; ++i) {
                    for(int j = 0; j <= gridSize; ++j) {
                        // With outer x 1000 and width 300 on grid 3, latitudes are 1000, 1100,
                        // 1200 and 1300; integer division rounds each step down.
                        int lat = outerRect.x + outerRect.width * i / gridSize;
                        int lon = outerRect.y + outerRect.height * j / gridSize;
                        testCaseSet.createTestCase(lat, lon);
                    }
                }

                boolean result = testCaseSet.enough();
                if (result) {
                    return testCaseSet;
                }
            }

            // When even grid 99 leaves a boundary unconfirmed, the partial set is still returned
            // and verified.
            Log.e(TAG, "fail to find some test case  cityId: %s", boudary.cityId);

            return testCaseSet;
        }


        /**
         * Adds four points expected to be in no city: the corners of the enlarged box around all
         * cities, stored under city ID "0" with key 0.
         */
        private void createNoCityTestCase(Collection<CityDatabaseHelper.CityBoundRect> collection) {
            List<Rectangle> list = new ArrayList<>();
            for (CityDatabaseHelper.CityBoundRect rect : collection) {
                Rectangle rect2 = getOuterRect(rect.boundRects);
                list.add(rect2);
            }

            Rectangle outerRect = getOuterRect(list);
            outerRect = getLargerRectangle(outerRect);
            TestCaseSet testCaseSet = new TestCaseSet(null, null);
            testCaseSet.mTestCases.add(new TestCase(outerRect.x,               outerRect.y,                 false, 0));
            testCaseSet.mTestCases.add(new TestCase(outerRect.x,               outerRect.y + outerRect.height, false, 0));
            testCaseSet.mTestCases.add(new TestCase(outerRect.x + outerRect.width, outerRect.y,                 false, 0));
            testCaseSet.mTestCases.add(new TestCase(outerRect.x + outerRect.width, outerRect.y + outerRect.height, false, 0));
            mTestCaseSetMap.put("0", testCaseSet);
        }


        /**
         * Writes Java source: a TestCase class, a list, methods add0, add1, ... holding up to 800
         * add calls each, and a static block calling them; errors are printed, not rethrown.
         */
        private void output() {
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(getOutputFileName()));
                bw.write("class TestCase {\n" +
                        "public final float mLat;\n" +
                        "public final float mLon;\n" +
                        "public final String mCityId;\n" +
                        "public final boolean mInCity;\n" +
                        "private static int INT_COORDINATE_FACTOR = 1000000;\n" +
                        "TestCase(int lat, int lon, int cityId, boolean inCity){\n" +
                        "mLat = (float)lat / INT_COORDINATE_FACTOR;\n" +
                        "mLon = (float)lon / INT_COORDINATE_FACTOR;\n" +
                        "mCityId = \"\" + cityId;\n" +
                        "mInCity = inCity;\n" +
                        "}\n" +
                        "}\n");

                bw.write("private static List<TestCase> sTestCases = new ArrayList<TestCase>();\n");

                // With 1700 cases, add0 holds cases 0–799, add1 800–1599 and add2 1600–1699.
                int splitNum = 800;
                int i = 0;
                for(Map.Entry<String, TestCaseSet> entry : mTestCaseSetMap.entrySet()) {
                    TestCaseSet set = entry.getValue();
                    List<TestCase> testcaseList = set.mTestCases;
                    for (TestCase testcase : testcaseList) {
                        // A new method starts every 800 cases, and the previous one is closed
                        // first.
                        if (i % splitNum == 0) {
                            if (i > 0) {
                                bw.write(String.format("}\n\n"));
                            }
                                bw.write(String.format(Locale.US, "private static void add%d() {\n", i / splitNum));
                            }

                            ++i;
                            // Runs for every case, giving lines such as "sTestCases.add(new
                            // TestCase(95,197,3,false));//1 0 " with the boundary bits as a
                            // trailing comment.
                            bw.write("sTestCases.add(new TestCase(");
                            bw.write(String.valueOf(testcase.mLat));
                            bw.write(",");
                            bw.write(String.valueOf(testcase.mLon));
                            bw.write(",");
                            bw.write(entry.getValue().getCityId());
                            bw.write(",");
                            bw.write(String.valueOf(testcase.mInCity));
                            bw.write("));//");
                            bw.write(entry.getValue().getStringForBoundaryResults(testcase.mBoundaryResults));
                            bw.write("\n");
                    }
                }
                // Closes the last add method.
                bw.write(String.format("}\n\n"));

                int start = 0;
                bw.write("static{\n");
                // Emits one call per method by counting i down in steps of 800; for 1700 cases i
                // goes 1700, 900, 100, giving add0, add1 and add2.
                while(i > 0) {
                    bw.write(String.format(Locale.US, "        add%d();\n", start++));
                    i -= splitNum;
                }
                bw.write("}\n");

                bw.flush();

            } catch (Throwable e) {
                e.printStackTrace();

            } finally {
                MiscUtil.closeSilently(bw);
            }
        }

        /**
         * Builds, verifies and stores a test set for each city in the order the rects load, then
         * adds the no-city set and writes the file.
         */
        public void run() {
            CityDatabaseHelper cityDatabaseHelper = new CityDatabaseHelper(mContext, getDatabasePath());
            CityDatabaseHelper.CityBoundRectList boundRect = cityDatabaseHelper.loadCityBoundRects();
            Log.d(TAG, "city count: " + boundRect.size());
            for (CityDatabaseHelper.CityBoundRect rect : boundRect.values()) {
                // Loads the full polygons, since the rects alone cannot decide whether a point is
                // inside.
                CityDatabaseHelper.CityBoundary cityBoundary = cityDatabaseHelper.queryCityBoundary(rect.cityId);
                TestCaseSet set = createTestCaseSet(rect, cityBoundary);
                if (set == null) {
                    Log.e(TAG, "createTestCaseSet fail  cityID: %s", rect.cityId);
                }

                Log.v(TAG, "finish creating test case set  cityID: %s", rect.cityId);
                // Throws on the first mismatching case, so the output file is not written.
                set.verify();
                mTestCaseSetMap.put(rect.cityId, set);
            }
            Log.v(TAG, "finish creating test case set for all the cities");

            // Runs after the city loop, so the "0" set comes last in the output.
            createNoCityTestCase(boundRect.values());
            output();
        }
    }
}
