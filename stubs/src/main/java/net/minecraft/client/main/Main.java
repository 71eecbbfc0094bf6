// Stand-in for Minecraft's client entry point (host not available here): boots the game and runs console lines from stdin or --script FILE.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws IOException {
        int at = Arrays.asList(args).indexOf("--script");
        try (BufferedReader in = at >= 0 && at + 1 < args.length
                ? Files.newBufferedReader(Path.of(args[at + 1]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            GameConsole console = GameConsole.boot();
            boolean echo = at >= 0 || System.console() == null;
            for (String line; !console.finished() && (line = in.readLine()) != null; ) {
                if (echo) System.out.println("> " + line);
                console.run(line);
            }
        }
    }
}
