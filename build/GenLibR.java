/*
 * Generates an R class for each unpacked library under the directory given as the first argument,
 * with fields that take their values from the app's merged symbol list. It first indexes the app's
 * r-txt/R.txt by resource type and name. It then walks the aars subdirectories, reading each one's
 * package from its manifest and its own R.txt to choose which symbols to write. A directory is
 * skipped when it lacks either file, has an empty R.txt, has no package attribute, or declares the
 * app's own package.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/** Writes an R class for each library package, holding that library's symbols with the app's final values. */
public class GenLibR {
    public static void main(String[] a) throws Exception {
        Path t = Paths.get(a[0]);
        Map<String, String> values = new HashMap<>();
        // The key is "type name" and the value is the whole app line. A later duplicate line
        // replaces an earlier one.
        for (String l : Files.readAllLines(t.resolve("r-txt/R.txt"))) {
            // The limit of 4 keeps a styleable array value, whose brace list contains spaces,
            // whole in the last part.
            String[] p = l.split(" ", 4);
            values.put(p[1] + " " + p[2], l);
        }
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(t.resolve("aars"))) {
            for (Path d : ds) {
                Path rtxt = d.resolve("R.txt"), man = d.resolve("AndroidManifest.xml");
                if (!Files.exists(rtxt) || !Files.exists(man) || Files.size(rtxt) == 0) continue;
                Matcher m = pkg.matcher(Files.readString(man));
                if (!m.find() || m.group(1).equals("com.melnodex.zhuiju")) continue;
                // A TreeMap orders the inner classes by resource type, so the generated file comes
                // out the same on every run.
                Map<String, StringBuilder> types = new TreeMap<>();
                for (String l : Files.readAllLines(rtxt)) {
                    String[] p = l.split(" ", 4);
                    if (p.length < 4) continue;
                    // A library symbol that has no app entry is dropped.
                    String v = values.get(p[1] + " " + p[2]);
                    if (v == null) continue;
                    String[] q = v.split(" ", 4);
                    // The Java type and value come from the app's line, not the library's. For
                    // example, app line "int string title 0x7f0f0001" gives "public static final
                    // int title = 0x7f0f0001;" inside class string.
                    types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static final ").append(q[0]).append(' ')
                        .append(q[2]).append(" = ").append(q[3]).append(";\n");
                }
                StringBuilder out = new StringBuilder("package " + m.group(1) + ";\npublic final class R {\n");
                types.forEach((k, v) -> out.append("  public static final class ").append(k).append(" {\n").append(v).append("  }\n"));
                Path dir = t.resolve("generated-sources/r/" + m.group(1).replace('.', '/'));
                Files.createDirectories(dir);
                // Any R.java already at this path is overwritten.
                Files.writeString(dir.resolve("R.java"), out.append("}\n").toString());
            }
        }
    }
}
