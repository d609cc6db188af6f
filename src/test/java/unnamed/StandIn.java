package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The stand-in server stubs/GameServer.java, run by the test as a process on a free port of this
 * machine, and a JAD like bowling-online.jad that points the game at it.
 */
final class StandIn {
    final int port;
    private Process process;

    StandIn() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
    }

    /** Starts it; the options go to its JVM (only the tests pass -Dgameserver.paid=true). */
    void start(String... options) throws Exception {
        String[] command = new String[options.length + 3];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        System.arraycopy(options, 0, command, 1, options.length);
        command[options.length + 1] = "stubs/GameServer.java";
        command[options.length + 2] = String.valueOf(port);
        process = new ProcessBuilder(command).inheritIO().start();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (Exception notYet) {
                // Still compiling or starting.
            }
        }
        throw new IllegalStateException("the stand-in did not start");
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Takes connections on the port and never answers: a request waits until cancelled. */
    ServerSocket silent() throws Exception {
        return new ServerSocket(port);
    }

    /** A copy of bowling-online.jad with this port and the carrier (null: none). */
    String jad(String carrier) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/bowling-online.jad")), StandardCharsets.UTF_8)
            .replace("localhost:8081", "localhost:" + port) + (carrier == null ? "" : "Carrier: " + carrier + "\n");
        Path file = Files.createTempFile("bowling", ".jad");
        file.toFile().deleteOnExit();
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }
}
