/*
 * Keeps aapt resource ids fixed. readR turns R.java into type → name → id, and main then empties
 * the output folder and copies the res tree into it, noting which names each type really has.
 * Last, it writes values/public.xml and values/ids.xml. R.java decides which entries are written
 * and in what order; the noted names only filter non-id types and give back names that R.java
 * spells with underscores.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

/**
 * Build step: copies src/main/res to target/res and adds values/public.xml, which pins each
 * resource that exists to the id the first commit's R.java gives it, and values/ids.xml, which
 * defines every R.id name. Run by build/aapt.sh before aapt packages the tree.
 */
public class GenRes {
    public static void main(String[] args) throws IOException {
        Path rJava = Paths.get(args[0]), res = Paths.get(args[1]), out = Paths.get(args[2]);
        Map<String, Map<String, Integer>> ids = readR(new String(Files.readAllBytes(rJava), StandardCharsets.UTF_8));
        if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
            // Reverse order visits children before their folders, so each folder is empty when
            // File.delete reaches it. The later Files.copy also needs this, because it refuses an
            // existing target.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Map<String, Set<String>> present = new HashMap<>();
        // Longer names come first in the alternation. If string came before string-array,
        // <string-array would match as string, because \b holds between g and -.
        Pattern valueTag = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|attr|array|item|bool|integer|declare-styleable)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path rel = res.relativize(p);
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(p, dest);
                // The qualifier is dropped, so drawable-hdpi/icon.png counts as drawable and
                // values-zh/strings.xml is parsed as values.
                String dir = rel.getName(0).toString().split("-")[0];
                String file = rel.getFileName().toString();
                if (!dir.equals("values")) {
                    // The name ends at the first dot: bg.9.png gives bg.
                    add(present, dir, file.substring(0, file.indexOf('.')));
                    continue;
                }
                String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                Matcher m = valueTag.matcher(text);
                while (m.find()) {
                    Matcher n = nameAttr.matcher(m.group(2));
                    if (!n.find()) continue;
                    String type = m.group(1);
                    if (type.equals("declare-styleable")) continue;
                    if (type.endsWith("-array")) type = "array";
                    // An item counts only with its own type attribute, as in <item type="id"
                    // name="x"/>; items without one are skipped.
                    if (type.equals("item")) {
                        Matcher t = typeAttr.matcher(m.group(2));
                        if (!t.find()) continue;
                        type = t.group(1);
                    }
                    add(present, type, n.group(1));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, Integer>> type : ids.entrySet()) {
            Map<String, String> byJavaName = new HashMap<>();
            // R.java writes a dotted name with underscores, so Theme.App is looked up as Theme_App
            // and pinned under its real name.
            for (String name : present.getOrDefault(type.getKey(), Collections.emptySet()))
                byJavaName.put(name.replace('.', '_'), name);
            for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
                String name = byJavaName.get(e.getKey());
                // Ids are declared and pinned whether or not any resource names them.
                if (type.getKey().equals("id")) {
                    idx.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                    name = e.getKey();
                }
                // Other types are pinned only when present. The id prints as eight hex digits, for
                // example 2131165184 as 0x7f070000.
                if (name != null)
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type.getKey(), name, e.getValue()));
            }
        }
        Path values = out.resolve("values");
        Files.createDirectories(values);
        Files.write(values.resolve("public.xml"), pub.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        Files.write(values.resolve("ids.xml"), idx.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One set per type, so a name found under several qualifiers counts once.
     */
    private static void add(Map<String, Set<String>> present, String type, String name) {
        present.computeIfAbsent(type, k -> new HashSet<>()).add(name);
    }

    /** Reads R.java's nested classes (styleable aside) into type → name → id. */
    private static Map<String, Map<String, Integer>> readR(String r) {
        // TreeMaps sort types and names, so the generated files list entries in the same order on
        // every run.
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        // A class body ends at the first line made of four spaces and a closing brace; DOTALL lets
        // the lazy body span lines.
        Matcher cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
        Pattern field = Pattern.compile("public static final int (\\w+) = (-?\\d+|0x[0-9a-fA-F]+);");
        while (cls.find()) {
            if (cls.group(1).equals("styleable")) continue;
            Map<String, Integer> entries = new TreeMap<>();
            Matcher f = field.matcher(cls.group(2));
            while (f.find()) entries.put(f.group(1), Integer.decode(f.group(2)));
            ids.put(cls.group(1), entries);
        }
        return ids;
    }
}
