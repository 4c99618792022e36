/*
 * Starts a process by sending a one-line text request to a spawner on a reserved-namespace local
 * socket and reading back its pid. startRustProcess turns its arguments into space-separated
 * --name=value flags and writes them followed by a newline. It then does a single read of up to
 * 1024 bytes and parses the pid with getPidFromBytes. The nested ProcessState holds one socket
 * with its reader and writer. It is kept in mProcessState across calls so later requests reuse the
 * connection. It is reopened when absent or closed, and dropped after end of stream or any
 * IOException.
 */
package android.os;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Pair;
import android.util.Slog;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RustProcessImpl {
    private static final String TAG = "RustProcessImpl";
    private static final String RUST_SOCKET_NAME = "hyos_spawner";
    private static final int SPAWNER_TIMEOUT_MILLIS = 1000;
    /**
     * Size of both the reply buffer filled by one read per request and the writer's buffer, so a
     * reply longer than 1024 bytes is read only in part.
     */
    private static final int SOCKET_BUFFER_SIZE = 1024;
    /**
     * Connection shared by successive startRustProcess calls; null until the first call and again
     * after a failure closes it.
     */
    private ProcessState mProcessState;
    private final LocalSocketAddress mSpawnerSocketAddr = new LocalSocketAddress(RUST_SOCKET_NAME, LocalSocketAddress.Namespace.RESERVED);

    /**
     * Returns a result whose pid is the spawner's reply parsed by getPidFromBytes, or -1 when the
     * spawner closes the stream; on an IOException the result is returned as constructed, with pid
     * not set by this method.
     */
    public Process.ProcessStartResult startRustProcess(final String processName, final String packageName,
            int uid, int[] gids,
            int runtimeFlags, int mountExternal, int targetSdkVersion, String seInfo, String abi,
            String instructionSet, String appDataDir, String invokeWith,
            int zygotePolicyFlags,
            boolean isTopApp, long[] disabledCompatChanges,
            Map<String, Pair<String, Long>>
            pkgDataInfoMap,
            Map<String, Pair<String, Long>>
            allowlistedDataInfoList, boolean bindMountAppsData,
            boolean bindMountAppStorageDirs, boolean bindMountOverrideSysprops,
            String binary,
            String envs, long seq) {

        // Joins gids with commas, e.g. {10, 20} gives "10,20"; an empty array leaves the value
        // after --gids= empty.
        StringJoiner gidsJoiner = new StringJoiner(",");
        for (int gid : gids) {
            gidsJoiner.add(String.valueOf(gid));
        }
        // Flags are separated by single spaces and values are appended as they are, so the request
        // is one line of text once newlines are stripped before sending.
        StringBuilder argsBuffer = new StringBuilder();
        argsBuffer.append("--start-child");
        argsBuffer.append(" --process-name=" + processName);
        argsBuffer.append(" --package-name=" + packageName);
        argsBuffer.append(" --binary-path=" + binary);
        argsBuffer.append(" --uid=" + uid);
        argsBuffer.append(" --gid=" + uid);
        argsBuffer.append(" --gids=" + gidsJoiner.toString());
        argsBuffer.append(" --runtime-flags=" + runtimeFlags);
        argsBuffer.append(" --envs=" + envs);
        argsBuffer.append(" --seq=" + seq);

        // Optional flags such as --se-info are left out when their value is null, while abi, envs
        // and binary are always written and become the text "null" when null.
        if (seInfo != null) {
          argsBuffer.append(" --se-info=" + seInfo);
        }

        argsBuffer.append(" --abi=" + abi);

        // Only values 1 to 4 produce a mount flag; any other value, including 0, sends none.
        if (mountExternal == 1) {
            argsBuffer.append(" --mount-external-default");
        } else if (mountExternal == 2) {
            argsBuffer.append(" --mount-external-installer");
        } else if (mountExternal == 3) {
            argsBuffer.append(" --mount-external-pass-through");
        } else if (mountExternal == 4) {
            argsBuffer.append(" --mount-external-android-writable");
        }

        argsBuffer.append(" --target-sdk-version=" + targetSdkVersion);
        if (instructionSet != null) {
          argsBuffer.append(" --instruction-set=" + instructionSet);
        }
        if (appDataDir != null) {
          argsBuffer.append(" --app-data-dir=" + appDataDir);
        }
        if (invokeWith != null) {
          argsBuffer.append(" --invoke-with=" + invokeWith);
        }

        if (isTopApp) {
          argsBuffer.append(" " + "--is-top-app");
        }

        {
            // Each entry becomes key,first,second and entries are joined with further commas, so
            // {a -> (v, 5), b -> (w, 7)} gives " --pkg-data-info-map=a,v,5,b,w,7"; order follows
            // the map's iteration order, and a null or empty map adds nothing.
            if (pkgDataInfoMap != null && pkgDataInfoMap.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(" ");
                sb.append("--pkg-data-info-map");
                sb.append("=");
                boolean started = false;

                for (Map.Entry<String, Pair<String, Long>>
                         entry : pkgDataInfoMap.entrySet()) {
                    // started suppresses the comma before the first entry only.
                    if (started) {
                        sb.append(',');
                    }
                    started = true;
                    sb.append(entry.getKey());
                    sb.append(',');
                    sb.append(entry.getValue().first);
                    sb.append(',');
                    sb.append(entry.getValue().second);
                }

                argsBuffer.append(sb.toString());
            }
        }
        {
            // Same flattening as the package map, under the --allowlisted-data-info-map flag.
            if (allowlistedDataInfoList != null && allowlistedDataInfoList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(" ");
                sb.append("--allowlisted-data-info-map");
                sb.append("=");
                boolean started = false;
                for (Map.Entry<String, Pair<String, Long>>
                         entry : allowlistedDataInfoList.entrySet()) {
                    if (started) {
                        sb.append(',');
                    }
                    started = true;
                    sb.append(entry.getKey());
                    sb.append(',');
                    sb.append(entry.getValue().first);
                    sb.append(',');
                    sb.append(entry.getValue().second);
                }

                argsBuffer.append(sb.toString());
            }
        }
        if (bindMountAppStorageDirs) argsBuffer.append(" " + "--bind-mount-storage-dirs");
        if (bindMountAppsData) argsBuffer.append(" " + "--bind-mount-data-dirs");
        if (bindMountOverrideSysprops) argsBuffer.append(" " +
                                                         "--bind-mount-sysprop-overrides");

        {
            Process.ProcessStartResult result = new Process.ProcessStartResult();
            try {
                // Reuses the open connection; a new one is made on the first call or after an
                // earlier failure closed it, and a failed connect throws IOException into the
                // catch below.
                if (mProcessState == null || mProcessState.isClosed()) {
                    mProcessState = ProcessState.connect(mSpawnerSocketAddr);
                }

                Slog.i(TAG, "startRustProcess: " + processName + ", " + mProcessState);
                if (mProcessState == null) {
                    return result;
                }

                BufferedWriter writer = mProcessState.mProcessOutputWriter;
                DataInputStream inputStream = mProcessState.mProcessInputStream;
                // Newlines are removed from the request because the line break written next marks
                // its end.
                writer.write(argsBuffer.toString().replaceAll("\n", ""));
                writer.newLine();
                // The writer buffers up to 1024 chars, so without the flush the request may not
                // reach the spawner before the read below blocks.
                writer.flush();

                byte[] bytes = new byte[SOCKET_BUFFER_SIZE];
                // One read takes whatever bytes have arrived, up to 1024; -1 means the spawner
                // closed the stream, so the connection is dropped and the next call reconnects.
                if (inputStream.read(bytes) != -1) {
                    result.pid = getPidFromBytes(bytes);
                    Slog.i(TAG, "rust fork success: " + result.pid);
                } else {
                    result.pid = -1;
                    mProcessState.close();
                    mProcessState = null;
                }

                // A negative pid covers both end of stream and a reply getPidFromBytes could not
                // parse.
                if (result.pid < 0) {
                    Slog.w(TAG, "rust fork failed: " + processName);
                }
            } catch (IOException ex) {
                Slog.w(TAG, "IOException while communicating with spawner - " + ex);
                if (mProcessState != null) {
                    mProcessState.close();
                    mProcessState = null;
                }
            }

            return result;
        }
    }

    /**
     * Finds the first '|' in the reply and parses the first run of digits after it, so a reply
     * such as "ok|4321" yields 4321. The result stays -1 when there is no '|', when '|' is the
     * first character, or when no digit follows it. Unfilled zero bytes decode to NUL characters
     * and do not affect the match.
     */
    private int getPidFromBytes(byte[] bytes) {
        int pid = -1;
        String input = new String(bytes, StandardCharsets.UTF_8);
        int index = input.indexOf("|");
        if (index > 0) {
            String secondPart = input.substring(index + 1);
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(secondPart);
            if (matcher.find()) {
                String numberStr = matcher.group();
                pid = Integer.parseInt(numberStr);
            }
        }

        return pid;
    }

    /**
     * Owns one spawner connection: the socket plus the stream and writer built on it. Closing
     * marks it closed even if the socket close fails, so isClosed tells startRustProcess to
     * reconnect.
     */
    private static class ProcessState implements AutoCloseable {
        final LocalSocketAddress mSocketAddress;
        final LocalSocket mProcessSessionSocket;
        final DataInputStream mProcessInputStream;
        final BufferedWriter mProcessOutputWriter;
        private boolean mClosed;

        public ProcessState(LocalSocketAddress spawnSocketAddress,
                                  LocalSocket rustSessionSocket,
                                  DataInputStream rustSessionInputStream,
                                  BufferedWriter rustSessionWriter) {
            mSocketAddress = spawnSocketAddress;
            mProcessSessionSocket = rustSessionSocket;
            mProcessInputStream = rustSessionInputStream;
            mProcessOutputWriter = rustSessionWriter;
        }

        /**
         * Connects a new socket to the given address and wraps its streams. On failure the socket
         * is closed before the IOException is rethrown, and a null address throws
         * IllegalArgumentException.
         */
        static ProcessState connect(LocalSocketAddress spawnerSocketAddress)
                throws IOException {
            LocalSocket rustSessionSocket = new LocalSocket();
            if (spawnerSocketAddress == null) {
                throw new IllegalArgumentException("spawner socketAddress can't be null");
            }

            DataInputStream rustSessionInputStream;
            BufferedWriter rustSessionWriter;

            try {
                rustSessionSocket.connect(spawnerSocketAddress);

                rustSessionInputStream = new DataInputStream(rustSessionSocket.getInputStream());
                rustSessionWriter = new BufferedWriter(
                    new OutputStreamWriter(rustSessionSocket.getOutputStream()),
                    SOCKET_BUFFER_SIZE);
            } catch (IOException ex) {
                try {
                    rustSessionSocket.close();
                } catch (IOException ignore) {
                }
                throw ex;
            }

            return new ProcessState(spawnerSocketAddress, rustSessionSocket, rustSessionInputStream,
                        rustSessionWriter);
        }

        @Override
        public void close() {
            try {
                mProcessSessionSocket.close();
            } catch (IOException ex) {
                Slog.w(TAG, "I/O exception on spawner socket close", ex);
            }

            // Set after the close attempt whether or not it threw, so startRustProcess does not
            // reuse a half-closed connection.
            mClosed = true;
        }

        boolean isClosed() {
            return mClosed;
        }
    }
}
