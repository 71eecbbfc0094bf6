// Stand-in helper: lists the data files on the classpath and reads each through Gson.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class StandInJson {
    private StandInJson() {}

    /** One file found on the classpath: its path below the top folder (e.g. "prisato/lang/en_us.json"). */
    public record Resource(String path, URL url) {
        public JsonElement json() {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Every file below {@code top} ("assets" or "data") on the classpath whose relative path matches {@code regex}. */
    public static List<Resource> find(String top, String regex) {
        List<Resource> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = StandInJson.class.getClassLoader().getResources(top);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) root.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            String rel = e.getName().startsWith(top + "/") ? e.getName().substring(top.length() + 1) : null;
                            if (rel != null && !e.isDirectory() && rel.matches(regex))
                                out.add(new Resource(rel, new URL("jar:" + c.getJarFileURL() + "!/" + e.getName())));
                        }
                    }
                } else {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                            String rel = dir.relativize(p).toString().replace('\\', '/');
                            if (rel.matches(regex)) out.add(new Resource(rel, p.toUri().toURL()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
