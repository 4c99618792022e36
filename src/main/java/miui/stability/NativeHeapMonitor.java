/*
 * Reads the device's total RAM once, when the class loads, and turns a ratio into a threshold
 * scaled by that RAM.
 */
package miui.stability;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum NativeHeapMonitor {
    INSTANCE;

    private static final long DEFAULT_RAM = 8192;
    private static final String TAG = NativeHeapMonitor.class.getSimpleName();
    /**
     * Set in the static initializer, so /proc/meminfo is read once per process.
     */
    private static final long sDeviceRam = getDeviceTotalMem();
    private ResMonitorImpl mResMonitorImpl;

    void init(ResMonitorImpl resMonitorImpl) {
        mResMonitorImpl = resMonitorImpl;
    }

    public static long calculateThresholdByRatio(long ratio) {
        // Integer division truncates the RAM to whole units of 1024 MB first. For example, 7800 MB
        // gives 7, so ratio 10 yields 70; under 1024 MB the result is 0.
        return sDeviceRam / 1024 * ratio;
    }

    // Total device memory in MB, read from /proc/meminfo
    private static long getDeviceTotalMem() {
        try (FileInputStream fi = new FileInputStream("/proc/meminfo")) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fi))) {
                Pattern p = Pattern.compile("MemTotal:\\s*(\\d+) kB");
                for (String line; (line = br.readLine()) != null; ) {
                    Matcher matcher = p.matcher(line);
                    if (!matcher.find()) {
                        continue;
                    }
                    // The first MemTotal line wins; dividing its kB value by 1024 gives MB.
                    return Integer.parseInt(matcher.group(1)) / 1024;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Used when the file cannot be read or has no MemTotal line.
        return DEFAULT_RAM;
    }
}
