/*
 * Parses a SubRip file into Srt entries in file order. parseSrtFromFile reads UTF-8 lines and
 * gathers a block's times and text until a blank line or the end of the file. addEntry keeps a
 * block only if it had a time line and at least one text line, and toMillis turns the matched
 * fields into milliseconds.
 */
package miui.video.transcoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SubRip (.srt) file: blocks split by blank lines, each an optional counter line, a
 * "00:00:01,000 --> 00:00:02,500" time line and one or more text lines. A block without a time
 * line is skipped.
 */
public class SrtParser {
    /**
     * Groups 1 to 4 hold the start's hours, minutes, seconds and fraction, and groups 5 to 8 the
     * end's. Either a comma or a dot may separate the fraction, and anything after the end time is
     * ignored.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3}).*");

    public static ArrayList<Srt> parseSrtFromFile(File file) throws IOException {
        ArrayList<Srt> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            long begin = -1;
            long end = -1;
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A leading byte order mark is removed so that a line carrying one is matched and
                // blank-tested as it reads.
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                if (line.trim().isEmpty()) {
                    addEntry(list, begin, end, body);
                    begin = -1;
                    end = -1;
                    body.setLength(0);
                    continue;
                }
                Matcher m = TIME_LINE.matcher(line.trim());
                // Only the first time line of a block sets the times; a later matching line is
                // kept as text. Lines before the time line, such as the counter, are dropped.
                if (begin < 0 && m.matches()) {
                    begin = toMillis(m, 1);
                    end = toMillis(m, 5);
                } else if (begin >= 0) {
                    if (body.length() > 0) {
                        body.append('\n');
                    }
                    body.append(line);
                }
            }
            // The last block may end at end of file without a blank line.
            addEntry(list, begin, end, body);
        }
        return list;
    }

    private static void addEntry(ArrayList<Srt> list, long begin, long end, StringBuilder body) {
        if (begin >= 0 && body.length() > 0) {
            list.add(new Srt(begin, end, body.toString()));
        }
    }

    private static long toMillis(Matcher m, int group) {
        String ms = m.group(group + 3);
        // "5" after the comma is 500 ms, as in "00:00:01,5".
        while (ms.length() < 3) {
            ms = ms + "0";
        }
        // For "01:02:03,5" this gives ((1*60+2)*60+3)*1000+500 = 3723500.
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(ms);
    }
}
