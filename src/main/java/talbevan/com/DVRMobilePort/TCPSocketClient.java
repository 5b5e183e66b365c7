package talbevan.com.DVRMobilePort;

import talbevan.com.camera_control.CameraInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * A plain TCP connection to a camera. Socket failures are thrown as SocketException; a host that
 * can't be resolved or reached in other ways is an IOException.
 */
public class TCPSocketClient {

    private static final int READ_TIMEOUT_MS = 10000;
    private Socket socket;

    /** The host may carry the camera URL's scheme, which is left out. */
    public void connect(String host, int port) throws IOException, SocketException {
        if (host.startsWith("http://")) {
            host = host.substring(7);
        } else if (host.startsWith("https://")) {
            host = host.substring(8);
        }
        try {
            socket = new Socket(host, port);
            // a camera that stops answering ends a read instead of holding it for ever
            socket.setSoTimeout(READ_TIMEOUT_MS);
        } catch (java.net.SocketException e) {
            throw new SocketException(e);
        }
    }

    public void connect(CameraInfo camera) throws IOException, SocketException {
        connect(camera.URL, camera.PORT);
    }

    public void send(byte[] data) throws SocketException {
        send(data, data.length);
    }

    public void send(byte[] data, int len) throws SocketException {
        try {
            socket.getOutputStream().write(data, 0, len);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new SocketException(e);
        }
    }

    public InputStream receive() throws SocketException {
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            throw new SocketException(e);
        }
    }

    public void close() throws SocketException {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            throw new SocketException(e);
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }
}
