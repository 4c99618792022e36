/*
 * Decides whether a clipboard read comes from a caller that matches rules fetched from the
 * clipboard service. The rules map a class name to a regular expression for method names, and they
 * are checked against the current thread's stack.
 */
package android.content;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ClipboardManagerStubImpl extends ClipboardManagerStub {
    private Map<String, String> mTraceInfo;

    // Checks the current call stack against the clipboard click-trace rules.
    public boolean isMatchReadRule(IClipboard service) {
        // The rule map is fetched again whenever it is null or empty; if the fetch fails, the
        // method returns false.
        if (mTraceInfo == null || mTraceInfo.isEmpty()) {
            mTraceInfo = new HashMap<>();
            try {
                Map<String, String> rule = service.getClipboardClickTrace();
                if (rule != null) {
                    mTraceInfo.putAll(rule);
                }
            } catch (RemoteException e) {
                return false;
            }
        }
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            // Inner-class suffixes are dropped, so a frame in a.B$1 is looked up as a.B. The first
            // frame whose class has a rule decides the result on its own.
            String key = element.getClassName().split("\\$")[0];
            if (mTraceInfo.containsKey(key)) {
                return Pattern.matches(mTraceInfo.get(key), element.getMethodName());
            }
        }
        return false;
    }
}
