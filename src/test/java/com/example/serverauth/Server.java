/*
 * Launches net.minecraft.server.Main in a separate JVM and drives it as a console by writing lines
 * to its stdin. The new JVM uses the test's own java binary and classpath and runs inside a
 * per-test folder. A daemon reader thread appends each line of the merged stdout and stderr to a
 * shared list and wakes any waiters. expect scans that list from a cursor, so each match consumes
 * its line and later calls see only newer output. status pairs a command with its reply, and json
 * reads the mod's files from disk; close sends stop and kills the process if it lingers.
 */
package com.example.serverauth;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** The stand-in server with the mod, started by its Main in a JVM of its own, in a folder of the test's. */
final class Server implements AutoCloseable {
    private final Process process;
    private final PrintWriter console;
    /**
     * All output lines in order; its monitor guards the list and is also what the reader notifies
     * and expect waits on.
     */
    private final List<String> output = new ArrayList<>();
    private final Path dir;
    /**
     * Index of the first line expect has not yet consumed; printed ignores it and searches
     * everything.
     */
    private int matched;

    Server(Path dir) throws IOException {
        this.dir = dir;
        // The folder is the working directory, so relative paths such as config/serverauth resolve
        // inside it.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Autoflush sends each line at once; without it commands could sit in the buffer until
        // expect times out.
        console = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    synchronized (output) {
                        output.add(line);
                        output.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a server that never closes its output cannot keep the test JVM from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    /** An empty folder under target/servers for one test. */
    static Path folder(String name) throws IOException {
        // Relative to the working directory; old contents are deleted in reverse order so each
        // file goes before its parent folder.
        Path dir = Path.of("servers", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        return Files.createDirectories(dir);
    }

    static Server start(String name, String... lines) throws IOException {
        Server server = new Server(folder(name));
        server.send(lines);
        return server;
    }

    void send(String... lines) {
        for (String line : lines) {
            console.println(line);
        }
    }

    /** Waits for a line, after the last one expected, that holds text; returns it. */
    String expect(String text) {
        return expect(text, 15);
    }

    String expect(String text, int seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        synchronized (output) {
            while (true) {
                // The search starts at matched, so expecting the same text twice needs two lines
                // that hold it.
                for (int i = matched; i < output.size(); i++) {
                    if (output.get(i).contains(text)) {
                        matched = i + 1;
                        return output.get(i);
                    }
                }
                long left = end - System.nanoTime();
                if (left <= 0) {
                    // fail throws, so this return never completes; the message lists all output to
                    // show what the server said instead.
                    return fail("no line holding '" + text + "' after line " + matched + " of:\n"
                            + String.join("\n", output));
                }
                try {
                    // Releases the monitor while waiting so the reader can append; any notify
                    // rescans from matched and recomputes the time left.
                    TimeUnit.NANOSECONDS.timedWait(output, left);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The status line of a player, once the lines sent before it have run. */
    String status(String player) {
        send("status " + player);
        return expect(player + " at ");
    }

    boolean printed(String text) {
        synchronized (output) {
            return output.stream().anyMatch(line -> line.contains(text));
        }
    }

    JsonObject json(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("config/serverauth").resolve(file)))
                .getAsJsonObject();
    }

    @Override
    public void close() throws Exception {
        send("stop");
        // Gives stop 15 seconds to end the process before killing it.
        if (!process.waitFor(15, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
