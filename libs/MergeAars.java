import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * MergeAars AARS_DIR CLASSES_DIR AAR_OUT_DIR
 * Extracts each AAR's classes.jar and libs/*.jar into CLASSES_DIR, and its res/, R.txt and AndroidManifest.xml into
 * AAR_OUT_DIR/NAME/, rewriting res for Debian's aapt: aapt2's {@code <id name="x"/>} becomes
 * {@code <item type="id" name="x"/>}, and {@code android:lStar} (absent from the old framework-res) is dropped; in a
 * declare-styleable it becomes a local float attr {@code android_lStar}, which keeps the R field that core's
 * ColorStateListInflaterCompat reads ({@code ColorStateListItem_android_lStar}) and is never set.
 * Writes AAR_OUT_DIR/packages.txt (the packages that need an R class, ':'-joined) and AAR_OUT_DIR/res-args.txt
 * ("-S dir" per res folder).
 */
public class MergeAars {
    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[1]), out = Paths.get(args[2]);
        Set<String> packages = new LinkedHashSet<>();
        StringBuilder resArgs = new StringBuilder();
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            Path dir = out.resolve(aar.getName().replaceFirst("\\.aar$", ""));
            String pkg = null;
            boolean hasRes = false, hasSymbols = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                        unpackJar(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/")) {
                        hasRes = true;
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        if (name.endsWith(".xml")) {
                            String xml = new String(bytes, StandardCharsets.UTF_8).replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                            if (name.startsWith("res/values")) {
                                xml = xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                                         .replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                            }
                            bytes = xml.getBytes(StandardCharsets.UTF_8);
                        }
                        write(dir.resolve(name), bytes);
                    } else if (name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        write(dir.resolve(name), bytes);
                        if (name.equals("R.txt")) hasSymbols = bytes.length > 0;
                        else pkg = new String(bytes, StandardCharsets.UTF_8).replaceFirst("(?s).*?\\bpackage=\"([^\"]+)\".*", "$1");
                    }
                }
            }
            if (hasRes) resArgs.append(" -S ").append(dir.resolve("res").toAbsolutePath());
            if ((hasRes || hasSymbols) && pkg != null) packages.add(pkg);
        }
        write(out.resolve("packages.txt"), String.join(":", packages).getBytes(StandardCharsets.UTF_8));
        write(out.resolve("res-args.txt"), resArgs.toString().trim().getBytes(StandardCharsets.UTF_8));
        System.out.println("MergeAars: " + aars.length + " AARs, " + packages.size() + " packages with resources");
    }

    static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) continue;
            Path target = classes.resolve(name);
            if (!Files.exists(target)) write(target, jar.readAllBytes());
        }
    }

    static void write(Path path, byte[] bytes) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, bytes);
    }
}
