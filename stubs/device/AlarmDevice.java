package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the wired GSM alarm device, which cannot be had here; it is not the device.
 * A TCP server on this machine that answers each app connecting to it with the line "OK",
 * prints every command line the app sends and keeps them, in order, for a test to read.
 */
public class AlarmDevice implements AutoCloseable {
    private final ServerSocket server;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private volatile PrintWriter app;
    private volatile Socket connection;

    /** Listens on the given port, or on a free one when it is 0. */
    public AlarmDevice(int port) throws IOException {
        server = new ServerSocket(port);
        Thread listener = new Thread(this::serve, "alarm-device");
        listener.setDaemon(true);
        listener.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        try {
            while (true) {
                connection = server.accept();
                app = new PrintWriter(connection.getOutputStream(), true);
                send("OK");
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("device received: " + line);
                    received.add(line);
                }
            }
        } catch (IOException closed) {
            // The device is closed.
        }
    }

    /** Sends one reply line to the app that connected last. */
    public void send(String line) {
        app.print(line + "\r\n");
        app.flush();
    }

    /** Closes the connection to the app that connected last, as the device does when it goes off. */
    public void hangUp() throws IOException {
        connection.close();
    }

    /** The next command line the app sent, or null if none comes within five seconds. */
    public String next() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
