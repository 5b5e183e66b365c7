/*
 * Part of the stand-in camera (not a device): a TCP server on 127.0.0.1 at a port that the system
 * chooses, serving each connection in its own thread. The stand-in Foscam port, OWSP DVR and RTSP
 * source are made on it.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class TcpServer implements AutoCloseable {
    protected final StandInCamera cam;
    private final ServerSocket server;

    protected TcpServer(StandInCamera cam, String name) throws IOException {
        this.cam = cam;
        server = new ServerSocket(0, 50, InetAddress.getByName(StandInCamera.HOST));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), name + "-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    /** Serves one connection. */
    protected abstract void serve(Socket s);

    public int port() {
        return server.getLocalPort();
    }

    protected boolean closed() {
        return server.isClosed();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
