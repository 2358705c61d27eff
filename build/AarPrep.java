import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin, JDK source launcher: java build/AarPrep.java k=v ...).
 *
 * 1. Unpacks every AAR that maven-dependency-plugin copied (aars=, testAars=) into out=/NAME/,
 *    and the classes of its classes.jar and libs/*.jar into classes= (test-only AARs: testClasses=),
 *    so that javac and surefire see them (Maven never puts an AAR on a class path).
 * 2. Rewrites the AARs' res/ XML into what Debian's aapt (v1) accepts (AGP/aapt2 output is not).
 * 3. Builds the tiny "android" package of framework ids newer than API 29 (extras=, optional:
 *    the AndroidX versions used here need none) with aapt -x.
 * 4. Links app res + all AAR res with aapt: R.java for the app and every AAR package (gen=), and
 *    the resource apk (apk=) that Robolectric loads (com/android/tools/test_config.properties).
 * Needs only the JDK and aapt. Skips work that is up to date.
 */
public class AarPrep {
    static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    public static void main(String[] argv) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : argv) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path out = Paths.get(a.get("out"));
        Files.createDirectories(out);
        Path classes = Paths.get(a.get("classes"));
        Path testClasses = Paths.get(a.get("testClasses"));

        List<Path> aarRoots = unpackAll(Paths.get(a.get("aars")), out, classes, true);
        unpackAll(Paths.get(a.get("testAars")), out.resolveSibling(out.getFileName() + "-test"), testClasses, false);

        // the AARs' res folders, linked after the app's (app first = app wins; --auto-add-overlay)
        List<Path> resDirs = new ArrayList<>();
        for (Path root : aarRoots) {
            if (Files.isDirectory(root.resolve("res"))) resDirs.add(root.resolve("res"));
        }
        String appPackage = a.get("package");

        String aapt = a.getOrDefault("aapt", "aapt");
        Path extrasDir = a.containsKey("extras") ? Paths.get(a.get("extras")) : null;
        Path extrasApk = a.containsKey("extras") ? Paths.get(a.get("extrasApk")) : null;
        Path manifest = Paths.get(a.get("manifest"));
        Path appRes = Paths.get(a.get("res"));
        Path gen = Paths.get(a.get("gen"));
        Path apk = Paths.get(a.get("apk"));

        List<Path> inputs = new ArrayList<>(List.of(manifest, appRes));
        if (extrasDir != null) inputs.add(extrasDir);
        if (a.containsKey("assets")) inputs.add(Paths.get(a.get("assets")));
        inputs.addAll(aarRoots);
        if (Files.exists(apk) && Files.isDirectory(gen) && newest(inputs) < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("[AarPrep] resources up to date: " + apk);
            return;
        }

        if (extrasDir != null) {
            run(List.of(aapt, "package", "-f", "-x", "-M", extrasDir.resolve("AndroidManifest.xml").toString(),
                    "-S", extrasDir.resolve("res").toString(), "-F", extrasApk.toString()));
        }

        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", a.get("framework")));
        if (extrasApk != null) cmd.addAll(List.of("-I", extrasApk.toString()));
        cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) {
            cmd.add("-A");
            cmd.add(a.get("assets"));
        }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        System.out.println("[AarPrep] aapt: app " + appPackage + " + " + resDirs.size() + " AAR res folders");
        deleteTree(gen);
        Files.createDirectories(gen);
        run(cmd);

        // An R class per AAR package, holding only the symbols of that AAR's R.txt, with the
        // app's final ids (what AGP does; aapt's --extra-packages would copy the whole app R
        // into every package: 100+ MB of source and 20 s of javac).
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        Map<String, Map<String, String>> all = parseR(appR);
        Map<String, Map<String, Map<String, String>>> byPackage = new java.util.TreeMap<>();
        int skipped = 0;
        for (Path root : aarRoots) {
            Path manifestFile = root.resolve("AndroidManifest.xml");
            Path rTxt = root.resolve("R.txt");
            if (!Files.exists(manifestFile)) continue;
            Matcher m = PACKAGE.matcher(Files.readString(manifestFile, StandardCharsets.UTF_8));
            if (!m.find() || m.group(1).equals(appPackage)) continue;
            Map<String, Map<String, String>> mine = byPackage.computeIfAbsent(m.group(1), k -> new java.util.TreeMap<>());
            if (!Files.exists(rTxt)) { // no symbol list: give it everything
                all.forEach((t, f) -> mine.computeIfAbsent(t, k -> new LinkedHashMap<>()).putAll(f));
                continue;
            }
            for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
                String[] w = line.trim().split("\\s+");
                if (w.length < 3) continue;
                String type = w[1], name = w[2];
                String value = all.getOrDefault(type, Map.of()).get(name);
                if (value == null) { // R.txt also lists symbols of the versions the AAR was built against;
                    skipped++;       // one that the linked set no longer has is left out, as AGP does
                    continue;
                }
                mine.computeIfAbsent(type, k -> new java.util.TreeMap<>()).put(name, value);
            }
        }
        int fields = 0;
        for (Map.Entry<String, Map<String, Map<String, String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("/* Generated by build/AarPrep.java from R.txt and the app's R. */\n");
            sb.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : e.getValue().entrySet()) {
                sb.append("    public static final class ").append(t.getKey()).append(" {\n");
                for (Map.Entry<String, String> f : t.getValue().entrySet()) {
                    boolean array = f.getValue().startsWith("{");
                    sb.append("        public static final int").append(array ? "[] " : " ").append(f.getKey())
                            .append(" = ").append(f.getValue()).append(";\n");
                    fields++;
                }
                sb.append("    }\n");
            }
            sb.append("}\n");
            Path out2 = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out2.getParent());
            Files.writeString(out2, sb.toString(), StandardCharsets.UTF_8);
        }
        System.out.println("[AarPrep] R classes for " + byPackage.size() + " AAR packages (" + fields + " fields; "
                + skipped + " R.txt symbols not in the linked resources left out)");
    }

    /** type -> (name -> value text) from aapt's R.java: "0x7f010000", "3", or "{ 0x.., 0x.. }". */
    static Map<String, Map<String, String>> parseR(Path r) throws IOException {
        Map<String, Map<String, String>> types = new HashMap<>();
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*([^;]+);");
        Pattern array = Pattern.compile("public static final int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\};");
        String src = Files.readString(r, StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "");
        Matcher c = cls.matcher(src);
        List<int[]> spans = new ArrayList<>();
        List<String> names = new ArrayList<>();
        while (c.find()) {
            spans.add(new int[] {c.end(), 0});
            names.add(c.group(1));
        }
        for (int i = 0; i < spans.size(); i++) {
            int end = i + 1 < spans.size() ? spans.get(i + 1)[0] : src.length();
            String body = src.substring(spans.get(i)[0], end);
            Map<String, String> f = types.computeIfAbsent(names.get(i), k -> new LinkedHashMap<>());
            Matcher a = array.matcher(body);
            while (a.find()) f.put(a.group(1), "{ " + a.group(2).replaceAll("\\s+", " ").trim() + " }");
            Matcher m = field.matcher(body);
            while (m.find()) f.put(m.group(1), m.group(2).trim());
        }
        return types;
    }

    /** Unpacks each AAR once (stamp file); returns the unpacked folders, sorted by name. */
    static List<Path> unpackAll(Path aars, Path out, Path classes, boolean withRes) throws IOException {
        List<Path> roots = new ArrayList<>();
        if (!Files.isDirectory(aars)) return roots;
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path root = out.resolve(name);
            roots.add(root);
            Path stamp = root.resolve(".unpacked");
            if (Files.exists(stamp)) continue;
            deleteTree(root);
            Files.createDirectories(root);
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipClasses(zin, classes);
                    } else if (withRes && (n.equals("AndroidManifest.xml") || n.equals("R.txt")
                            || n.startsWith("res/") || n.startsWith("assets/"))) {
                        Path t = safe(root, n);
                        Files.createDirectories(t.getParent());
                        Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            if (withRes && Files.isDirectory(root.resolve("res"))) fixRes(root.resolve("res"));
            Files.writeString(stamp, aar.toString());
        }
        return roots;
    }

    /** Copies the .class files (and resources, not META-INF) of a nested jar into dir. */
    static void unzipClasses(InputStream jar, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar); // not closed: that would close the AAR stream
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path t = safe(dir, e.getName());
            Files.createDirectories(t.getParent());
            Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** AGP writes AAR resources for aapt2; Debian's aapt (v1) needs these rewrites. */
    static void fixRes(Path res) throws IOException {
        List<Path> xml;
        try (Stream<Path> s = Files.walk(res)) {
            xml = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // <macro name="x">value</macro> (aapt2 only): collect, then inline @macro/x everywhere
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path p : xml) {
            if (!isValues(res, p)) continue;
            Matcher m = MACRO.matcher(Files.readString(p, StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (int i = 0; i < 10; i++) { // macros that name macros
            for (Map.Entry<String, String> e : macros.entrySet()) {
                Matcher m = MACRO_REF.matcher(e.getValue());
                if (m.matches() && macros.containsKey(m.group(1))) e.setValue(macros.get(m.group(1)));
            }
        }
        for (Path p : xml) {
            String t = Files.readString(p, StandardCharsets.UTF_8);
            String n = t;
            if (!macros.isEmpty()) {
                n = n.replaceAll("\\s*<macro\\s+name=\"[^\"]+\"\\s*>[^<]*</macro>", "");
                n = MACRO_REF.matcher(n).replaceAll(mr -> Matcher.quoteReplacement(
                        macros.getOrDefault(mr.group(1), mr.group())));
            }
            if (isValues(res, p)) {
                // <id name="x"/>  ->  <item type="id" name="x"/>     (aapt: "Found tag id where item is expected")
                n = n.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // <attr format=".." name="android:x"/> in a styleable (aapt: "Attribute android:x has already been defined")
                n = n.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:", "<attr name=\"android:");
                // <dimen>30%</dimen>  (aapt: "Fraction types not allowed")
                n = n.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            } else {
                // aapt v1 resolves ids in file order: a forward @id/x (declared later as @+id/x) fails
                n = n.replace("\"@id/", "\"@+id/");
            }
            if (!n.equals(t)) Files.writeString(p, n, StandardCharsets.UTF_8);
        }
    }

    static boolean isValues(Path res, Path p) {
        return res.relativize(p).getName(0).toString().startsWith("values");
    }

    static Path safe(Path dir, String entry) throws IOException {
        Path t = dir.resolve(entry).normalize();
        if (!t.startsWith(dir)) throw new IOException("bad zip entry " + entry);
        return t;
    }

    static long newest(List<Path> paths) throws IOException {
        long max = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path q : (Iterable<Path>) s::iterator) {
                    max = Math.max(max, Files.getLastModifiedTime(q).toMillis());
                }
            }
        }
        return max;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    /** Runs a command; drops aapt's per-use "ResourceType W" noise about the extra framework ids. */
    static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder kept = new StringBuilder();
        try (var r = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.contains("ResourceType W")
                        || line.startsWith("warning: Package not found for resource #0101")) continue;
                kept.append(line).append('\n');
            }
        }
        int rc = p.waitFor();
        if (kept.length() > 0) System.out.print(kept);
        if (rc != 0) {
            System.err.println("[AarPrep] failed (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(rc);
        }
    }
}
