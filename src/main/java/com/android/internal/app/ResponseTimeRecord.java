/*
 * Holds one timed launch event, tagged with a package name and a scene name.
 */
package com.android.internal.app;

public class ResponseTimeRecord {
    public String packageName;
    public String launchScene;
    public long startTime;
    public long endTime;
    public long duration;

    public ResponseTimeRecord() {
        packageName = null;
        launchScene = null;
        startTime = 0;
        endTime = 0;
        duration = 0;
    }

    /**
     * The parameter order puts launchScene before packageName. Duration is endTime minus
     * startTime: 1500 and 1200 give 300, and it turns negative if the end comes before the start.
     */
    public ResponseTimeRecord(String _launchScene, String _packageName, long _startTime, long _endTime) {
        packageName = null;
        launchScene = null;
        startTime = 0;
        endTime = 0;
        duration = 0;
        packageName = _packageName;
        launchScene = _launchScene;
        startTime = _startTime;
        endTime = _endTime;
        duration = _endTime - _startTime;
    }
}
