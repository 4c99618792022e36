/*
 * Collects stability-diagnostic helpers: checking a process's memory map for a library, finding a
 * single file by name pattern, reading an app version code by reflection, and writing heap dumps.
 * dumpCroppedHprof drives the heap-dump path. It prepares the directory, prunes older dumps,
 * writes the hprof, and then either zips it (for the sentinel directory) or opens its permissions.
 * In the sentinel directory, pruning relies on extractProcNameAndEvent turning the new file name
 * into a glob. Files there must follow the sentinel_<proc>_<digits>_<event>.hprof form for pruning
 * to target one process and event.
 */
package miui.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import dalvik.system.VMDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import miui.mqsas.scout.ScoutUtils;

public class StabilityUtils {
    public static final String SYSTEM_SERVER_PROC_NAME = "system_server";
    public static final int PROC_NAME_INDEX = 1;
    public static final int RESOURCE_EVENT_INDEX = 0;
    /**
     * Retention count passed to ScoutUtils.removeHistoricalDumps when dumping into any directory
     * other than the sentinel one.
     */
    public static final int MAX_HPROF_FILE_NUM = 5;
    private static final String TAG = StabilityUtils.class.getSimpleName();

    /**
     * Reports whether any line of /proc/<pid>/maps contains libName as a plain substring, so a
     * partial name also matches. An unreadable maps file, for example after the process has
     * exited, is logged and gives false.
     */
    public static boolean isLibLoaded(int pid, String libName) {
        String maps_file = "/proc/" + pid + "/maps";
        try (BufferedReader reader = new BufferedReader(new FileReader(maps_file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(libName)) {
                    Log.e(TAG, maps_file + " found track's library");
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, maps_file + " not found track's library: " + libName.toString());
        return false;
    }

    /**
     * Walks the directory tree recursively and matches the pattern against each regular file's
     * name only, not its full path. A path is returned only when exactly one file matches; zero or
     * several matches, or an IOException during the walk, give an empty Optional.
     */
    public static Optional<String> searchFile(String directory, Pattern pattern) {
        Path dir = Paths.get(directory);
        try {
            final String[] files =
                    Files.walk(dir).filter(Files::isRegularFile)
                            .filter(p -> pattern.matcher(p.getFileName().toString()).matches())
                            .map(Path::toString).toArray(String[]::new);
            if (files.length > 1) {
                Log.w(TAG, "More than one file. Dir: " + directory + ", pattern:" + pattern);
            } else if (files.length == 0) {
                Log.w(TAG, "No file found. Dir: " + directory + ", pattern:" + pattern);
            } else {
                return Optional.of(files[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Optional.empty();
    }

    /**
     * Reads the longVersionCode field through reflection; any failure, including a missing field,
     * returns -1.
     */
    public static long getVersionCodeByReflect(ApplicationInfo aInfo) {
        try {
            return ApplicationInfo.class.getDeclaredField("longVersionCode").getLong(aInfo);
        } catch (Exception e) {
        }
        return -1;
    }

    private StabilityUtils() {
    }

    /**
     * Dump an hprof file, trying the cropped version first and falling back to a normal dump.
     * @param outputDir specify the dir to store the hprof file.
     * @param fileName specify the file name of the hprof file.
     * @return true if success, false if any error.
     */
    public static boolean dumpCroppedHprof(String outputDir, String fileName) {
        final String dirTag = "DumpHprof";
        // 1. get the output handle
        if(!FileUtils.ensureDirExistAndWritable(outputDir)) {
            Log.w(dirTag, "Can't create dir or dir not writable: " + outputDir);
            return false;
        }
        // The sentinel directory prunes only earlier files for the same process and event, while
        // other directories go through ScoutUtils with the MAX_HPROF_FILE_NUM limit. Pruning runs
        // before the dump, so the new file is not among those deleted.
        if("/data/miuilog/stability/memleak/sentinel/hprof".equals(outputDir)){
            removeHistoricalDumps(outputDir, fileName);
        }else {
            // 2. rm the history hprof file
            ScoutUtils.removeHistoricalDumps(outputDir, ".hprof", MAX_HPROF_FILE_NUM);
        }
        // 3. dump data
        String hprofAbsPath = outputDir + "/" + fileName;
        // args[1] and args[2] are assigned inside the invoke call below, so the reflective call
        // passes the path followed by true and false for the two boolean parameters.
        Object[] args = new Object[3];
        args[0] = hprofAbsPath;
        /* Opt for the cropped version in any case. */
        try {
            // The three-argument dumpHprofData overload is looked up reflectively, so a runtime
            // lacking it throws here and control falls to the one-argument dump in the catch
            // block.
            Class cl = Class.forName("dalvik.system.VMDebug");
            cl.getDeclaredMethod("dumpHprofData",
                                String.class,
                                Boolean.TYPE,
                                Boolean.TYPE).invoke(null, args[0], args[1]=true, args[2]=false);
        } catch (Exception e) {
            Log.e(dirTag, "dump cropped hprof failed. Probably not ported. Try normal.", e);
            try {
                VMDebug.dumpHprofData(hprofAbsPath);
            } catch (Exception e2) {
                Log.e(dirTag, "dump normal failed. ", e2);
                return false;
            }
        }
       
        // 4. save the dump
        if(outputDir.equals("/data/miuilog/stability/memleak/sentinel/hprof")){
            compressHprof(hprofAbsPath);
            return true;
        }else {
            return setFilePermission(hprofAbsPath, 0666, -1, -1);
        }
       
    }
    /**
     * Turns the new dump's name into a glob of the form *<proc>*<event>* and deletes every regular
     * file it matches. For sentinel_app_42_oom.hprof the glob is *app*oom*, which also matches
     * earlier zipped dumps such as sentinel_app_7_oom_hprof.zip. A name that does not parse yields
     * *unknown*unknown*. Failures such as a missing directory are only logged.
     */
    private static void removeHistoricalDumps(String directory, String newDumpFilename) {
        Path dir = Paths.get(directory);
        String[] procNameAndEvent = extractProcNameAndEvent(newDumpFilename);
        String matchFileName = "*"+procNameAndEvent[0]+"*"+procNameAndEvent[1]+"*";
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, matchFileName)) {
            for (Path p : stream) {
                if (Files.isRegularFile(p)) {
                    Files.delete(p);
                    Log.d(TAG, "delete successed:" + p);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "delete hprof fail, maybe current no hprof" + e);
        }
    }
     /**
      * Replaces an hprof file with a zip beside it holding one entry under the original name. For
      * heap.hprof the archive is heap_hprof.zip with entry heap.hprof. The original is deleted
      * only after the zip streams close without error; any exception is logged and leaves the
      * original in place.
      */
     public static void compressHprof(String hprofFilepath) {
        try {
            // create compressed file
            File hprofFile = new File(hprofFilepath);
            
            // validate file
            if (!hprofFile.exists() || !hprofFile.isFile()) {
                Log.e(TAG, "Hprof file not found:" + hprofFile.getAbsolutePath());
                return;
            }
            if (!hprofFile.canRead()) {
                Log.e(TAG, "No read permission for file:" + hprofFile.getAbsolutePath());
                return;
            }
            
            // Parse filename
            String originalFilename = hprofFile.getName();
            int lastDotIndex = originalFilename.lastIndexOf('.');
            // A name without a dot cannot be split into base and extension, so nothing is written.
            if (lastDotIndex == -1) {
                Log.e(TAG, "Invalid hprof filename format:" + hprofFile.getAbsolutePath());
                return;
            }
            
            // Create new filename
            String base = originalFilename.substring(0, lastDotIndex);
            String extension = originalFilename.substring(lastDotIndex + 1);
            String compressedFilename = base + "_" + extension + ".zip";
            
            // Create compressed target file
            File compressedFile = new File(hprofFile.getParentFile(), compressedFilename);
            
            // Compress file
            try (FileOutputStream fos = new FileOutputStream(compressedFile);
                ZipOutputStream zipOut = new ZipOutputStream(fos)) {
                
                try (FileInputStream fis = new FileInputStream(hprofFile)) {
                    // Create zip entry with original filename
                    ZipEntry zipEntry = new ZipEntry(originalFilename);
                    zipOut.putNextEntry(zipEntry);
                    
                    // Copy data
                    byte[] buffer = new byte[1024];
                    int length;
                    // FileInputStream.read returns -1 at end of file, which ends the copy; each
                    // pass writes only the bytes actually read.
                    while ((length = fis.read(buffer)) > 0) {
                        zipOut.write(buffer, 0, length);
                    }
                    zipOut.closeEntry();
                }
            }
            
            // Set permissions (777 = rwxrwxrwx)
            android.os.FileUtils.setPermissions(compressedFile, 0777, -1, -1);
            
            // Delete original file
            if (!hprofFile.delete()) {
                Log.e(TAG, "Failed to delete original file:" + hprofFile.getAbsolutePath());
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to compress hprof file:" + hprofFilepath);
        }
    }
    /**
     * Parses names of the form sentinel_<proc>_<digits>_<event>.hprof, where proc holds no
     * underscore but event may. For sentinel_app_42_oom_leak.hprof the result is {app, oom_leak}.
     * Any other name leaves both elements as unknown. A fresh array is returned on every call.
     */
    public static String[] extractProcNameAndEvent(String filename) {

        String[] defaultResult = new String[] {
            "unknown",
            "unknown"
        };

        Pattern pattern = Pattern.compile("^sentinel_([^_]+?)_\\d+_(.+?)\\.hprof$");

        Matcher matcher = pattern.matcher(filename);
        if (matcher.find()) {
            defaultResult[0]  = matcher.group(1);  
            defaultResult[1]   = matcher.group(2);  
        } 
        return defaultResult;
    }
    /**
     * Applies the mode through android.os.FileUtils.setPermissions with -1 for both owner and
     * group. It treats any nonzero return as an errno to log and returns false.
     */
    static public boolean setFilePermission(String filePath, int mode, int uid, int gid) {
        String TAG_SET_PERMISSION = "setFilePermission";
        int ret = android.os.FileUtils.setPermissions(filePath, mode, -1, -1);
        if (ret != 0) {
            Log.w(TAG_SET_PERMISSION, "Failed with errno: " + ret + ". file: " + filePath);
            return false;
        }
        return true;
    }
}
