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
    private final Path log = Files.createTempFile("gameserver", ".log");

    StandIn() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        log.toFile().deleteOnExit();
    }

    /** Starts it holding these download items; what it prints goes to a file (output). */
    void start(String... items) throws Exception {
        String[] command = new String[items.length + 3];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "stubs/GameServer.java";
        command[2] = String.valueOf(port);
        System.arraycopy(items, 0, command, 3, items.length);
        process = new ProcessBuilder(command).inheritIO().redirectOutput(log.toFile()).start();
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

    String output() throws Exception {
        return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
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
