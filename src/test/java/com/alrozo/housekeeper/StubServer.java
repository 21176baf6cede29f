package com.alrozo.housekeeper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the API server stand-in (stubs/api_server.py) once per test JVM and reads the SMS codes
 * it sends. Its console goes to target/stub-server/server.log.
 */
public final class StubServer {

    private static final File BASE_DIR = new File(System.getProperty("basedir", "."));
    private static final File DIR = new File(BASE_DIR, "target/stub-server");
    private static final int PORT = 443;
    private static boolean started;

    private StubServer() {
    }

    /**
     * Returns once 127.0.0.1:443 accepts; the certificate and trust store exist by then. A server
     * already listening there (started by hand with the same --dir) is used as it is.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            if (!accepts()) {
                DIR.mkdirs();
                ProcessBuilder builder = new ProcessBuilder("python3", "stubs/api_server.py", "--dir", DIR.getAbsolutePath())
                        .directory(BASE_DIR).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.to(new File(DIR, "server.log")));
                final Process process = builder.start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                long end = System.currentTimeMillis() + 20000;
                while (!accepts()) {
                    if (!process.isAlive() || System.currentTimeMillis() > end) {
                        process.destroy();
                        throw new IllegalStateException("API stand-in did not start, see " + new File(DIR, "server.log"));
                    }
                    Thread.sleep(100);
                }
            }
            if (!new File(DIR, "truststore.jks").isFile()) {
                throw new IllegalStateException("no trust store in " + DIR);
            }
            started = true;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("API stand-in: " + e, e);
        }
    }

    /**
     * The last SMS code the server sent to this phone, or null.
     */
    public static String lastSmsCode(String phone) {
        String code = null;
        try {
            List<String> lines = Files.readAllLines(new File(DIR, "sms_outbox.txt").toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 2 && parts[0].equals(phone)) {
                    code = parts[1];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return code;
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
