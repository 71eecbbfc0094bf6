package com.prisato.blueprint;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The blueprint collection on disk: {@code <gamedir>/prisato/blueprints/*.nbt} (structure
 * templates, whatever wrote them) plus {@code *.blueprint} files - the Structurize/MineColonies
 * format - dropped into the same folder, and read-only blueprints found under
 * {@code <gamedir>/blueprints}. Files are re-read only when their modification time changes,
 * so the list is cheap to refresh.
 */
public final class BlueprintLibrary {

    private static final int MAX_FILES = 500;
    private static final int MAX_DEPTH = 6; // recursion depth below <game folder>/blueprints
    private static final String EXTERNAL_PREFIX = "x~";

    private record Cached(long modified, Blueprint blueprint) {}

    private static final Map<String, Cached> CACHE = new HashMap<>();
    // visiting id (x~ + relative path) -> absolute file, refreshed by list(); external blueprints
    // are read-only and never duplicated into the RTS library folder
    private static final Map<String, Path> EXTERNAL = new HashMap<>();

    /** Defaults are copied in only once per run; a marker file keeps deleted defaults from
     *  coming back later. */
    private static boolean defaultsChecked;

    private BlueprintLibrary() {}

    /**
     * First open of the library: copy the bundled default blueprints (from MineFortress) into the
     * folder, with their licence beside them. A per-file "missing" check and a marker file make
     * this safe to call repeatedly.
     */
    private static synchronized void installDefaultsOnce(Path dir) {
        // The flag is set before any work so later calls return at once. It is cleared again only
        // on IOException.
        if (defaultsChecked) return;
        defaultsChecked = true;
        Path marker = dir.resolve(".minefortress_blueprints_installed");
        // Once the marker exists nothing is copied, so defaults the user deleted stay deleted.
        if (Files.exists(marker)) return;
        String base = "/data/prisato/default_blueprints/";
        try (InputStream index = BlueprintLibrary.class.getResourceAsStream(base + "index.txt")) {
            if (index == null) return; // no bundled defaults in this build
            for (String stem : new String(index.readAllBytes(), StandardCharsets.UTF_8)
                    .split("\\R")) {
                String clean = stem.trim();
                // Only lowercase letters, digits and underscores are accepted, so an index entry
                // cannot name a path outside the folder.
                if (clean.isEmpty() || !clean.matches("[a-z0-9_]+")) continue;
                Path target = dir.resolve(clean + ".nbt");
                // Existing files are never overwritten.
                if (Files.exists(target)) continue;
                try (InputStream in = BlueprintLibrary.class.getResourceAsStream(base + clean + ".nbt")) {
                    if (in != null) Files.copy(in, target);
                }
            }
            try (InputStream in = BlueprintLibrary.class.getResourceAsStream(base + "MINEFORTRESS-LICENSE.txt")) {
                if (in != null) Files.copy(in, dir.resolve("MINEFORTRESS-LICENSE.txt"),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            // The marker is written last. A failure part-way leaves no marker, and the next run
            // copies only the files still missing.
            Files.writeString(marker, "The MineFortress blueprints (c) Alex Sample, MIT licence, were copied here once.\n");
        } catch (IOException ignored) {
            defaultsChecked = false; // try again at the next open
        }
    }

    /** Creates the folder, explains itself with a README, and installs the bundled defaults on first open. */
    public static Path folder() {
        Path dir = FMLPaths.GAMEDIR.get().resolve("prisato").resolve("blueprints");
        try {
            if (!Files.isDirectory(dir)) {
                Files.createDirectories(dir);
                Files.writeString(dir.resolve("README.txt"),
                        "Put structure .nbt files (Structure Blocks, other tools) or MineColonies .blueprint files in this\n"
                      + "folder and they appear in the Blueprints screen of RTS mode.\n"
                      + "Blueprints you design in the flat creative world are saved here too.\n"
                      + "Files in <game folder>/blueprints (Structurize / MineColonies) are found automatically.\n");
            }
        } catch (IOException ignored) {
            // no writable folder - carry on with whatever is there
        }
        installDefaultsOnce(dir);
        return dir;
    }

    /** Default location of other mods' blueprints - {@code <gamedir>/blueprints}, scanned recursively. */
    private static Path sharedFolder() {
        return FMLPaths.GAMEDIR.get().resolve("blueprints");
    }

    /** A filesystem/id-safe version of a display name. */
    public static String idFor(String name) {
        // "  My Tower!! " becomes "my_tower". Edge underscores are stripped before the
        // 48-character cut, so a truncated id can still end in "_".
        String id = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]+", "_");
        id = id.replaceAll("^_+|_+$", "");
        return id.isEmpty() ? "blueprint" : id.length() > 48 ? id.substring(0, 48) : id;
    }

    private static boolean isBlueprintFile(Path p) {
        String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
        return n.endsWith(".nbt") || n.endsWith(".blueprint");
    }

    private static String stripExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps names like ".nbt" whole instead of stripping them to an empty string.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static List<Blueprint> list() {
        Map<String, Blueprint> byId = new LinkedHashMap<>();
        // 1) the library folder: RTS-native files first, so designed blueprints can't be shadowed by
        //    a .blueprint copy of the same name
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder())) {
            List<Path> files = new ArrayList<>();
            for (Path p : stream) if (Files.isRegularFile(p) && isBlueprintFile(p)) files.add(p);
            // Sorts .nbt files ahead of .blueprint files. With putIfAbsent below, an .nbt wins
            // over a .blueprint that yields the same id, and the sort keeps directory order within
            // each group.
            files.sort((a, b) -> Boolean.compare(!a.getFileName().toString().endsWith(".nbt"),
                    !b.getFileName().toString().endsWith(".nbt")));
            for (Path p : files) {
                if (byId.size() >= MAX_FILES) break;
                Blueprint bp = read(p);
                if (bp != null) byId.putIfAbsent(bp.id, bp);
            }
        } catch (IOException ignored) {
        }
        // 2) other mods' folder: visiting entries, read-only, with x~ ids; they never duplicate
        //    into the RTS folder
        Path shared = sharedFolder();
        EXTERNAL.clear();
        if (Files.isDirectory(shared)) {
            try (Stream<Path> walk = Files.walk(shared, MAX_DEPTH)) {
                for (Path p : (Iterable<Path>) walk
                        .filter(Files::isRegularFile)
                        .filter(BlueprintLibrary::isBlueprintFile)::iterator) {
                    // MAX_FILES caps native and external entries together, so external files only
                    // fill what the library folder leaves.
                    if (byId.size() >= MAX_FILES) break;
                    Blueprint bp = read(p);
                    if (bp == null) continue;
                    // Backslashes are turned into forward slashes so an id does not depend on the
                    // platform's separator.
                    String relative = shared.relativize(p).toString().replace('\\', '/');
                    String id = EXTERNAL_PREFIX
                            + stripExtension(relative).replaceAll("[^A-Za-z0-9_\\-. ]+", "~");
                    // When the stored name is just the file stem, the relative path is shown
                    // instead, so same-named files in different subfolders can be told apart.
                    String display = bp.name.equals(stripExtension(p.getFileName().toString()))
                            ? stripExtension(relative) : bp.name;
                    EXTERNAL.putIfAbsent(id, p);
                    byId.putIfAbsent(id, bp.asExternal(id, display));
                }
            } catch (IOException | RuntimeException ignored) {
                // a broken other-folder entry must never break the native library listing
            }
        }
        List<Blueprint> out = new ArrayList<>(byId.values());
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }

    /** Loads by id (the filename without extension) - only simple names resolve (no path separators),
     *  external blueprints use their x~ visiting id. */
    public static Blueprint get(String id) {
        if (id == null) return null;
        if (id.startsWith(EXTERNAL_PREFIX)) {
            Path file = EXTERNAL.get(id);
            // An unknown visiting id triggers one full rescan, which also covers a get() made
            // before any list().
            if (file == null) { list(); file = EXTERNAL.get(id); }
            Blueprint bp = file == null ? null : read(file);
            return bp == null ? null : bp.asExternal(id, bp.name);
        }
        // Rejecting separators and ".." keeps resolve() inside the library folder. Single dots are
        // still allowed.
        if (!id.matches("[A-Za-z0-9_\\-. ]+") || id.contains("..")) return null;
        Blueprint bp = read(folder().resolve(id + ".nbt"));
        return bp != null ? bp : read(folder().resolve(id + ".blueprint"));
    }

    private static Blueprint read(Path file) {
        try {
            if (!Files.isRegularFile(file)) return null;
            // The cache is keyed by absolute path and reused until the modification time changes.
            // A failed load throws before put, so a broken file is retried on every read.
            String key = file.toAbsolutePath().toString();
            long modified = Files.getLastModifiedTime(file).toMillis();
            Cached cached = CACHE.get(key);
            if (cached != null && cached.modified == modified) return cached.blueprint;
            Blueprint bp = Blueprint.load(file);
            CACHE.put(key, new Cached(modified, bp));
            return bp;
        } catch (Exception e) {
            // one broken file must not break the whole library listing
            return null;
        }
    }

    public static void save(Blueprint bp) throws IOException {
        Path file = folder().resolve(bp.id + ".nbt");
        bp.save(file);
        // Dropping the entry forces a reread even when the new modification time equals the cached
        // one at millisecond resolution.
        CACHE.remove(file.toAbsolutePath().toString());
    }

    public static boolean delete(String id) {
        if (id == null || id.startsWith(EXTERNAL_PREFIX)
                || !id.matches("[A-Za-z0-9_\\-. ]+") || id.contains("..")) return false;
        try {
            boolean any = false;
            for (String ext : new String[]{ ".nbt", ".blueprint" }) {
                Path file = folder().resolve(id + ext);
                CACHE.remove(file.toAbsolutePath().toString());
                any |= Files.deleteIfExists(file);
            }
            return any;
        } catch (IOException e) {
            return false;
        }
    }
}
