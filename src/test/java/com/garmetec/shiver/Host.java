/*
 * Test helper: the stand-in server with Shiver loaded from target/classes by its plugin.yml, as the
 * README's start command loads the jar, driven by console lines.
 */
package com.garmetec.shiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;

import standin.Main;

final class Host {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final Main main;
    final Path dir;
    private int seen;

    /** Runs the lines before the plug-in is enabled. */
    Host(Path dir, boolean folia, String... before) throws IOException {
        this.dir = dir;
        main = new Main(dir.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8), folia);
        main.load(new File("target/classes"));
        for (String line : before) main.line(line);
        main.enable();
    }

    Host(Path dir) throws IOException {
        this(dir, false);
    }

    /** Runs the console lines and returns what they printed, with what came before since the last call. */
    String run(String... lines) {
        for (String line : lines) main.line(line);
        String all = bytes.toString(StandardCharsets.UTF_8);
        String out = all.substring(seen);
        seen = all.length();
        return out;
    }

    /** Replaces text in plugins/Shiver/FILE and reloads. */
    String edit(String file, String from, String to) {
        Path path = dir.resolve("plugins/Shiver/" + file);
        try {
            String text = Files.readString(path);
            if (!text.contains(from)) throw new IllegalArgumentException(from);
            Files.writeString(path, text.replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return run("shiver reload");
    }

    String config(String from, String to) {
        return edit("config.yml", from, to);
    }

    Double savedWarmth(String name) {
        return main.server.players.get(name).getPersistentDataContainer()
                .get(new NamespacedKey("shiver", "warmth"), PersistentDataType.DOUBLE);
    }

    static long count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
