package org.cyberel.sing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in game server (stubs/server/GameServer.java) in a process of its own, with a
 * fresh seed and the given arguments, for one test class or test, and stops it after. Its
 * request log is kept in target/game-server.log.
 */
public class GameServerRule extends ExternalResource {

    private static final File LOG = new File("target/game-server.log");
    private final List<String> command = new ArrayList<>();
    private Process process;

    public GameServerRule(String... arguments) {
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("stubs/server/GameServer.java");
        command.addAll(Arrays.asList(arguments));
    }

    @Override
    protected void before() throws Exception {
        if (answers()) {
            throw new IllegalStateException("a server already listens on 127.0.0.1:80: stop it first");
        }
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(LOG).start();
        long deadline = System.currentTimeMillis() + 60000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the stand-in server did not start: " + requests());
            }
            Thread.sleep(100);
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the server has logged so far: one line per request, with its parameters. */
    public String requests() {
        try {
            return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
