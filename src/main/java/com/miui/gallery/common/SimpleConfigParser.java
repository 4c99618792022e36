/*
 * Reads a line-based config and hands each entry, as a path, to the subclass's onNewLine. For each
 * line, parse skips leading blanks and keeps the first run of characters that are not space, tab
 * or '#'. It then replaces each {key} placeholder with its value from keyMap. Lines with no such
 * run, such as blank lines or lines starting with '#', are logged and skipped, as are entries that
 * expand to nothing.
 */
package com.miui.gallery.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SimpleConfigParser {
    public void parse(BufferedReader bufferedReader, Map<String, String> keyMap) throws IOException {
        Pattern keyWorkPattern = Pattern.compile("\\{([^{}]+)\\}");
        // For example, "  {root}/DCIM # camera" yields the token {root}/DCIM, and "a#b" yields a.
        Pattern pathPattern = Pattern.compile("^[ \t]*([^ \t#]+)");
        Log.v("SimpleConfigParser", "start");
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            Matcher pathResult = pathPattern.matcher(line);
            if (pathResult.find()) {
                line = pathResult.group(1);
                Log.v("SimpleConfigParser", "pre-processed line ==> " + line);
                Matcher matcher = keyWorkPattern.matcher(line);
                StringBuilder pathBuilder = new StringBuilder();
                int lastEnd = 0;
                while (matcher.find()) {
                    String keyWord = matcher.group(1);
                    String value = keyMap.get(keyWord);
                    int start = matcher.start();
                    if (start > lastEnd) {
                        pathBuilder.append(line.substring(lastEnd, start));
                    }
                    lastEnd = matcher.end();
                    // A key absent from keyMap appends the text "null", since StringBuilder.append
                    // writes a null String that way.
                    pathBuilder.append(value);
                }
                if (line.length() > lastEnd) {
                    pathBuilder.append(line.substring(lastEnd, line.length()));
                }
                String path = pathBuilder.toString();
                // This happens only when the token is made entirely of placeholders whose values
                // are empty, e.g. {k} with k mapped to "".
                if (path.length() == 0) {
                    Log.v("SimpleConfigParser", "compile to empty line");
                } else {
                    Log.v("SimpleConfigParser", "compile to \"\"\"" + path + "\"\"\"");
                    onNewLine(pathBuilder.toString());
                }
            } else {
                Log.v("SimpleConfigParser", "invalid line (comment or empty) \"\"\"" + line + "\"\"\"");
            }
        }
        Log.v("SimpleConfigParser", "finish");
    }

    protected abstract void onNewLine(String path);
}
