/*
 * Prepares Android resources for a plain Java build: AAR archives are unpacked into class folders
 * and resource folders, the hand-kept app R is checked against public.xml, and an external aapt
 * process links everything into one resource table. main runs the steps in a fixed order because
 * each reads what an earlier one wrote. unpack fills the package-to-folder maps that link turns
 * into -S arguments. link writes the R that writeLibraryRClasses copies and extends, and the test
 * properties point at the table that link produced. Every path is built from the working
 * directory.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by maven-antrun-plugin (java build/ResourceBuild.java AAPT FRAMEWORK_RES) from the project root:
 * 1. unpacks the classes of target/aar/main/*.aar into target/classes and of target/aar/test/*.aar into
 *    target/test-classes (classes.jar and libs/*.jar, keeping META-INF/*.kotlin_module), and their res/ folders;
 * 2. checks that every field of com.miui.gallery.R (the given R.java) is pinned in res/values/public.xml
 *    with the same id, so that aapt, which refuses a pinned name without a resource, fails on a missing one;
 * 3. links src/main/AndroidManifest.xml and src/main/res with the AARs' res against FRAMEWORK_RES into
 *    target/resources.ap_;
 * 4. writes the full R of that table as generated.resources.R and, for each AAR package, a small R whose
 *    type classes extend it (the AARs' code reads their fields through those classes);
 * 5. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
 */
public class ResourceBuild {
    /**
     * Resolves the working directory, so the run must start from the project root.
     */
    static final Path ROOT = Paths.get("").toAbsolutePath();
    static final Path TARGET = ROOT.resolve("target");
    /**
     * Used in three places that must agree: as aapt's --custom-package, to find aapt's R.java
     * under target/aapt-r, and as the superclass package of each generated library R.
     */
    static final String FULL_R_PACKAGE = "generated.resources";
    /** Packages of bundled libraries compiled from src/main/java that have an R of their own. */
    static final List<String> SOURCE_LIBRARY_PACKAGES = List.of("com.miui.mishare");

    public static void main(String[] args) throws Exception {
        // args[0] is the aapt executable and args[1] the framework resources given to aapt with
        // -I; fewer than two arguments end in ArrayIndexOutOfBoundsException.
        String aapt = args[0];
        String framework = args[1];
        // TreeMaps keep packages sorted, so the -S order and the generated files do not depend on
        // listing order; a package seen in two AARs keeps the later AAR's folder.
        Map<String, Path> libraryRes = new TreeMap<>();
        Map<String, Path> libraryRTxt = new TreeMap<>();
        unpack(TARGET.resolve("aar/main"), TARGET.resolve("classes"), libraryRes, libraryRTxt);
        // Test AARs get null maps: only their jars are unpacked, and their resources neither reach
        // aapt nor get an R class.
        unpack(TARGET.resolve("aar/test"), TARGET.resolve("test-classes"), null, null);
        // Runs before link, so a mismatch in the hand-kept R stops the build with a list of names
        // before aapt starts.
        checkPublicIds();
        link(aapt, framework, libraryRes);
        // Must follow link, which writes the aapt-r R.java that this step reads.
        writeLibraryRClasses(libraryRTxt);
        writeTestConfig();
    }

    /** Unpacks each AAR's jars into classesDir; its res and R.txt under target/aar/res/NAME, keyed by its package. */
    static void unpack(Path aarDir, Path classesDir, Map<String, Path> res, Map<String, Path> rTxt) throws IOException {
        // A missing AAR folder is not an error; that call adds nothing.
        if (!Files.isDirectory(aarDir)) return;
        Files.createDirectories(classesDir);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting fixes the unpack order, so when two AARs hold the same class file, the one
            // later in name order wins under REPLACE_EXISTING.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // The file name, not the package, names the output folder: lib.aar unpacks to
            // target/aar/res/lib.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path resDir = TARGET.resolve("aar/res/" + name);
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and any jar under libs/ go to the classes folder whether or not
                    // the maps are given.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unjar(in, classesDir);
                        }
                    } else if (res != null && n.startsWith("res/values") && n.endsWith(".xml")) {
                        // Value files, including qualified folders such as res/values-v21, pass
                        // through forAapt and are written as UTF-8; this branch must come before
                        // the generic res/ branch, which would copy them unchanged.
                        Path to = resDir.resolve(n);
                        Files.createDirectories(to.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.writeString(to, forAapt(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                        }
                    } else if (res != null && n.startsWith("res/")) {
                        copy(zip, e, resDir.resolve(n));
                    } else if (rTxt != null && n.equals("R.txt")) {
                        // R.txt lists the library's resources with the type in its second column,
                        // which writeLibraryRClasses reads.
                        copy(zip, e, resDir.resolve("R.txt"));
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Only the first package attribute is taken; an AAR without one keeps its
                        // unpacked files but is left out of both maps, so its res is not linked.
                        try (InputStream in = zip.getInputStream(e)) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                            if (m.find()) pkg = m.group(1);
                        }
                    }
                }
            }
            if (pkg == null || res == null) continue;
            // Recorded only when the folder exists, so an AAR without res/ adds no -S argument and
            // one without R.txt gets no R class.
            if (Files.isDirectory(resDir.resolve("res"))) res.put(pkg, resDir.resolve("res"));
            if (Files.isRegularFile(resDir.resolve("R.txt"))) rTxt.put(pkg, resDir.resolve("R.txt"));
        }
    }

    /**
     * aapt 10 reads values that newer AARs write differently: an id as {@code <id name="x"/>}, and a format on a
     * framework attr that a styleable names again.
     */
    static String forAapt(String values) {
        // For example <id name="foo"/> becomes <item type="id" name="foo"/>, and <attr
        // format="color" name="android:textColor" loses its format; an attr with name written
        // before format, or a non-android name, is left as is.
        return values.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
    }

    /**
     * Creates parent folders and overwrites, so a rerun over an earlier unpack works.
     */
    static void copy(ZipFile zip, ZipEntry e, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        try (InputStream in = zip.getInputStream(e)) {
            Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The nested jar is read as a stream straight from the AAR entry, without first being written
     * to disk.
     */
    static void unjar(InputStream jar, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directory entries are skipped because parent folders are made from each file's own
            // path below.
            if (e.isDirectory() || n.contains("..")) continue;
            // Manifests and signature files of many jars would all land on the same META-INF
            // paths; only the .kotlin_module files pass.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path to = dir.resolve(n);
            Files.createDirectories(to.getParent());
            // Files.copy reads zin only to the end of the current entry, so the loop then moves on
            // to the next one.
            Files.copy(zin, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Every field of com.miui.gallery.R must stand in public.xml with its id. */
    static void checkPublicIds() throws IOException {
        Path r = ROOT.resolve("src/main/java/com/miui/gallery/R.java");
        Path pub = ROOT.resolve("src/main/res/values/public.xml");
        // Maps "type/name" to an id, with dots turned into underscores as in R field names:
        // <public type="style" name="Theme.Dark" id="0x7f100001"/> gives style/Theme_Dark →
        // 2131755009; a duplicate entry keeps the last one.
        Map<String, Integer> pinned = new HashMap<>();
        if (Files.isRegularFile(pub)) {
            // Only entries whose attributes come in the order type, name, id are read.
            Matcher m = Pattern.compile("<public\\s+type=\"(\\w+)\"\\s+name=\"([\\w.]+)\"\\s+id=\"0x([0-9a-fA-F]+)\"")
                    .matcher(Files.readString(pub));
            while (m.find()) pinned.put(m.group(1) + "/" + m.group(2).replace('.', '_'), (int) Long.parseLong(m.group(3), 16));
        }
        List<String> missing = new ArrayList<>();
        // The nested class whose fields are being read; it stays null until the first nested
        // class, so fields directly in R are ignored.
        String type = null;
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern field = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (String line : Files.readAllLines(r)) {
            Matcher c = cls.matcher(line);
            // The outer class R is skipped so that its body is not taken as a type.
            if (c.find() && !c.group(1).equals("R")) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            // styleable fields are indexes into attr arrays, not resource ids, so they are not
            // compared.
            if (type == null || type.equals("styleable") || !f.find()) continue;
            // Both sides go through long and then int, so an id such as 0x80000000 becomes
            // -2147483648 on each side and still compares equal.
            int id = Long.decode(f.group(2)).intValue();
            Integer p = pinned.get(type + "/" + f.group(1));
            // A field absent from public.xml and a field pinned with another id both count as
            // missing.
            if (p == null || p != id) missing.add(type + "/" + f.group(1) + " " + f.group(2));
        }
        // Counts every mismatch, but the message lists at most the first 20.
        if (!missing.isEmpty()) {
            throw new IllegalStateException("R.java fields not pinned in res/values/public.xml (" + missing.size() + "): "
                    + missing.subList(0, Math.min(20, missing.size())));
        }
    }

    static void link(String aapt, String framework, Map<String, Path> libraryRes) throws Exception {
        // Cleared on every run so that R files of packages no longer linked do not linger.
        Path gen = TARGET.resolve("aapt-r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m makes package folders under -J, --auto-add-overlay lets later -S folders add
        // resources the first lacks, and --no-crunch leaves PNGs unchanged; with several -S
        // folders aapt takes the first match, so the app's own res overrides the libraries'.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "--custom-package", FULL_R_PACKAGE,
                "-M", ROOT.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework,
                "-J", gen.toString(),
                "-F", TARGET.resolve("resources.ap_").toString(),
                "-S", ROOT.resolve("src/main/res").toString()));
        // Library folders follow in package-name order from the TreeMap.
        for (Path res : libraryRes.values()) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(ROOT.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(ROOT.resolve("src/main/assets").toString());
        }
        // inheritIO sends aapt's messages to the build console; a nonzero exit fails with the
        // whole command line.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    static void writeLibraryRClasses(Map<String, Path> libraryRTxt) throws IOException {
        // Emptied first so that R classes of AARs that were removed are not compiled again.
        Path out = TARGET.resolve("generated-sources/aapt");
        deleteTree(out);
        Path full = TARGET.resolve("aapt-r/" + FULL_R_PACKAGE.replace('.', '/') + "/R.java");
        // The nested type classes lose final so that the library R classes below can extend them;
        // their fields stay final.
        String text = Files.readString(full).replace("public static final class", "public static class");
        Path fullOut = out.resolve(FULL_R_PACKAGE.replace('.', '/') + "/R.java");
        Files.createDirectories(fullOut.getParent());
        Files.writeString(fullOut, text);
        // Type names of the full R, such as attr, drawable and string; only these can be extended.
        Set<String> fullTypes = new HashSet<>();
        Matcher tm = Pattern.compile("public static class (\\w+)").matcher(text);
        while (tm.find()) fullTypes.add(tm.group(1));
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) {
            String pkg = e.getKey();
            // That package's R is the hand-kept one under src/main/java, which checkPublicIds
            // compares with public.xml, so none is generated for it.
            if (pkg.equals("com.miui.gallery")) continue;
            Set<String> types = new TreeSet<>();
            for (String line : Files.readAllLines(e.getValue())) {
                // A line such as "int drawable ic_back 0x7f080001" has its type in parts[1];
                // styleable lines start with int[] but still carry the type second.
                String[] parts = line.trim().split("\\s+");
                // Types the full R lacks are dropped, because a class extending them would not
                // compile.
                if (parts.length >= 2 && fullTypes.contains(parts[1])) types.add(parts[1]);
            }
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Generated by build/ResourceBuild.java. */\npublic final class R {\n");
            // Each nested class is empty and inherits the static fields, so library code reading
            // R.drawable.ic_back gets the id from the full R.
            for (String t : types) {
                sb.append("    public static final class ").append(t).append(" extends ").append(FULL_R_PACKAGE)
                        .append(".R.").append(t).append(" {\n    }\n");
            }
            sb.append("}\n");
            Path f = out.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
        // Bundled libraries whose code stands in src/main/java read the app's resources through their own R.
        for (String pkg : SOURCE_LIBRARY_PACKAGES) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Generated by build/ResourceBuild.java. */\npublic final class R {\n");
            // These packages have no R.txt, so every type of the full R is given, sorted by the
            // TreeSet; a package also found among the AARs has its file replaced here.
            for (String t : new TreeSet<>(fullTypes)) {
                sb.append("    public static final class ").append(t).append(" extends ").append(FULL_R_PACKAGE)
                        .append(".R.").append(t).append(" {\n    }\n");
            }
            sb.append("}\n");
            Path f = out.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
    }

    static void writeTestConfig() throws IOException {
        // Written under test-classes so that it sits on the test classpath.
        Path f = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Properties p = new Properties();
        // Points at the table that link wrote; nothing here checks that the file exists.
        p.setProperty("android_resource_apk", TARGET.resolve("resources.ap_").toString());
        p.setProperty("android_merged_manifest", ROOT.resolve("src/main/AndroidManifest.xml").toString());
        p.setProperty("android_custom_package", "com.miui.gallery");
        // Assets are listed only when the folder exists, matching the -A argument given to aapt.
        if (Files.isDirectory(ROOT.resolve("src/main/assets"))) {
            p.setProperty("android_merged_assets", ROOT.resolve("src/main/assets").toString());
        }
        try (Writer w = Files.newBufferedWriter(f)) {
            // Properties.store escapes backslashes and colons in the paths so that they read back
            // unchanged.
            p.store(w, "Robolectric binary resources, written by build/ResourceBuild.java");
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing folder is a no-op.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents: a, a/b and a/b/c are deleted as
            // a/b/c, a/b, a, so each folder is empty when it is removed.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
