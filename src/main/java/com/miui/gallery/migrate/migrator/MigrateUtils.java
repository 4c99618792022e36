package com.miui.gallery.migrate.migrator;

import com.miui.gallery.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The migrators' file moves and the scanner's pause over the folders that a migration moves. */
public class MigrateUtils {
    private static final Set<String> sPausedScanPaths = new HashSet<>();

    public interface OnFileMovedListener {
        /** A file of the moved folder; {@code newPath} is null when it could not be moved. */
        void onFileMoved(Path oldPath, Path newPath);
    }

    /** Asks the scanner to leave these folders (absolute, or relative to each storage) alone. */
    public static void requestPauseScan(Collection<String> paths) {
        synchronized (sPausedScanPaths) {
            sPausedScanPaths.addAll(paths);
        }
    }

    public static void requestResumeScan(Collection<String> paths) {
        synchronized (sPausedScanPaths) {
            sPausedScanPaths.removeAll(paths);
        }
    }

    /** Whether a file lies in a folder whose scan is paused. */
    public static boolean isScanPaused(String path) {
        synchronized (sPausedScanPaths) {
            for (String paused : sPausedScanPaths) {
                if (paused.startsWith(File.separator)) {
                    if (isUnder(path, paused)) {
                        return true;
                    }
                } else if (isUnder(path, StorageUtils.getPathInPrimaryStorage(paused))
                        || (StorageUtils.getSecondaryStoragePath() != null
                        && isUnder(path, StorageUtils.getPathInSecondaryStorage(paused)))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isUnder(String path, String folder) {
        return path.equalsIgnoreCase(folder) || path.toLowerCase().startsWith(folder.toLowerCase() + File.separator);
    }

    /**
     * Moves every file of {@code source} (with its sub-folders) into {@code target}, reporting each file; a name
     * taken in the target gets a number. The emptied source folders are removed.
     */
    public static void moveDirectory(Path source, Path target, OnFileMovedListener listener) throws IOException {
        if (!Files.isDirectory(source)) {
            throw new NoSuchFileException(source.toString());
        }
        List<Path> files;
        try (Stream<Path> stream = Files.walk(source)) {
            files = stream.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path dest = uniquePath(target.resolve(source.relativize(file).toString()));
            try {
                Files.createDirectories(dest.getParent());
                Files.move(file, dest);
            } catch (IOException e) {
                dest = null;
            }
            if (listener != null) {
                listener.onFileMoved(file, dest);
            }
        }
        List<Path> folders;
        try (Stream<Path> stream = Files.walk(source)) {
            folders = stream.filter(Files::isDirectory).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
        for (Path folder : new ArrayList<>(folders)) {
            try (Stream<Path> children = Files.list(folder)) {
                if (!children.findAny().isPresent()) {
                    Files.delete(folder);
                }
            }
        }
    }

    private static Path uniquePath(Path path) {
        if (!Files.exists(path)) {
            return path;
        }
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            Path candidate = path.resolveSibling(base + "_" + i + ext);
            if (!Files.exists(candidate)) {
                return candidate;
            }
        }
    }
}
