package talbevan.com.DVRMobilePort;

/**
 * A failure of the camera's socket (refused, reset or closed). Checked, and apart from
 * IOException, so callers can tell it from a failing stream.
 */
public class SocketException extends Exception {

    public SocketException(String message) {
        super(message);
    }

    public SocketException(Throwable cause) {
        super(cause);
    }
}
