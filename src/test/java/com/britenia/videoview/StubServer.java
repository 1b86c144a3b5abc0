package com.britenia.videoview;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Runs stubs/ContentServer.java with the sample content, or another folder, on a free loopback port, as a process of
 * its own, the way the README starts it.
 */
public final class StubServer implements AutoCloseable {

    public static final File CONTENT = new File("stubs/content");

    private final Process mProcess;
    private final int mPort;
    private final File mOutput = File.createTempFile("content-server", ".log");

    public StubServer() throws IOException, InterruptedException {
        this(CONTENT);
    }

    public StubServer(File content) throws IOException, InterruptedException {
        try (ServerSocket socket = new ServerSocket(0)) {
            mPort = socket.getLocalPort();
        }
        mProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ContentServer.java", String.valueOf(mPort), content.getPath())
                .redirectErrorStream(true)
                .redirectOutput(mOutput)
                .start();
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", mPort)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !mProcess.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * A copy of the sample content, for a test that changes it.
     */
    public static Path copyOfContent() throws IOException {
        Path source = CONTENT.toPath();
        Path content = Files.createTempDirectory("content").resolve("content");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, content.resolve(source.relativize(path).toString()));
            }
        }
        return content;
    }

    /**
     * host:port, as the login screen's server field takes it.
     */
    public String address() {
        return "127.0.0.1:" + mPort;
    }

    /**
     * What the server has printed so far.
     */
    public String output() throws IOException {
        return new String(Files.readAllBytes(mOutput.toPath()));
    }

    @Override
    public void close() {
        mProcess.destroy();
    }
}
