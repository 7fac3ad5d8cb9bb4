/*
 * Reads two AAR path lists from target, extracts every listed AAR under target/aar and copies the
 * classes of its jars onto the main or test classpath. For main AARs it also collects the res
 * folders and manifest packages, then passes everything to a single aapt call. It finishes by
 * writing the properties file that points at the manifest and the built apk. For each AAR, main
 * calls aars, then unzip, then jars, then unzip again for each jar.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): unpacks each AAR that Maven resolved
 * (classes.jar and libs/*.jar into target/classes, test-only ones into target/test-classes), runs aapt once over the app's res/ and every
 * AAR's res/ to make all R classes and the resource apk, and writes the config Robolectric reads.
 * Arguments: project directory, framework-res.apk.
 */
public class AndroidResources {
    /** Packages whose R the sources import besides the manifest's and the AARs'. */
    static final String[] EXTRA = {"app", "app.ads", "app.photo.editor", "app.rating",
            "colorpicker.swatch", "com.darsh.multipleimageselect", "com.example.samplestickerapp",
            "com.example.samplestickerapp.stickermaker.erase", "com.xiaopo.flying.sticker"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aarDir = target.resolve("aar");
        Files.createDirectories(classes);
        List<String> resDirs = new ArrayList<>();
        // The TreeSet sorts the packages and drops duplicates, so a package found both in EXTRA
        // and in an AAR manifest is passed only once in --extra-packages.
        Set<String> packages = new TreeSet<>(Arrays.asList(EXTRA));
        // aars.txt must exist: if it is missing, readAllBytes throws and the build stops here.
        List<String> main = aars(target.resolve("aars.txt"));
        for (String aar : aars(target.resolve("aars-test.txt"))) {
            // test-only AARs (androidx.test) bring classes alone
            if (main.contains(aar)) continue;
            // Test AAR folders keep the .aar suffix, while main ones drop it (see below).
            Path out = aarDir.resolve(Paths.get(aar).getFileName().toString());
            unzip(Paths.get(aar), out);
            for (Path jar : jars(out)) unzip(jar, target.resolve("test-classes"));
        }
        for (String aar : main) {
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarDir.resolve(name);
            unzip(Paths.get(aar), out);
            for (Path jar : jars(out)) unzip(jar, classes);
            Path res = out.resolve("res");
            // Only an AAR with a non-empty res folder is passed with -S and has its package added,
            // so an AAR without resources gets no R class.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                resDirs.add(res.toString());
                // Only the first package attribute is used; without one, the res folder is still
                // merged but no extra R package is added.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(out.resolve("AndroidManifest.xml"))));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(gen);
        // -m with -J writes the R sources into gen. --auto-add-overlay lets a later -S folder add
        // resources that earlier ones lack. The app's own res is passed first, ahead of every AAR
        // folder.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", manifest.toString(), "-I", args[1], "-J", gen.toString(),
                "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.add("--extra-packages");
        // For example, the packages app and app.ads become "app:app.ads".
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // With inheritIO, aapt's output goes to the build log. A nonzero exit stops the step
        // before the config below is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Placed under test-classes, so the tests load it as a classpath resource at this package
        // path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList("android_merged_manifest=" + manifest,
                "android_resource_apk=" + apk, "android_custom_package=com.ralvavia.mixmergephoto"));
    }

    static List<String> aars(Path list) throws IOException {
        String s = new String(Files.readAllBytes(list)).trim();
        // For example, "a.aar:b.aar" on a Unix system gives [a.aar, b.aar]. An empty file gives an
        // empty list instead of [""].
        return s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(File.pathSeparator));
    }

    static List<Path> jars(Path aar) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar is unpacked before the libs jars, and REPLACE_EXISTING means a later jar
        // overwrites any class with the same name.
        if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
        Path libs = aar.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) { s.forEach(jars::add); }
        }
        return jars;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // After normalize, the startsWith check drops any entry whose name leads outside
                // to, such as "../x". META-INF entries are never copied.
                Path f = to.resolve(e.getName()).normalize();
                if (!f.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                // A zip need not list directory entries, so each file creates its own parent
                // folders.
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
