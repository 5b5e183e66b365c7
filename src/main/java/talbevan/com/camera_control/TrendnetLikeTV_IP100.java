/*
 * Sends a control command to a camera as a POST to the camera's URL and port plus a control path,
 * on a background thread, and reports the result to the UI handler. do_control picks an HTTPS or
 * HTTP connection from camera.USE_HTTPS and reads only the status code. It hands the command to
 * do_control2 on a 401 or on any exception, and do_control2 sends the same request through a
 * separate HTTP client call. Both post the message to the handler with code 1, with " failed"
 * appended when the status marks an error.
 */
package talbevan.com.camera_control;

import android.os.Handler;

import talbevan.com.util.HandlerUtil;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class TrendnetLikeTV_IP100 extends CameraControl {

    private static final long serialVersionUID = 7048541981607225710L;

    public TrendnetLikeTV_IP100(CameraInfo mCameraInfo, Handler mHandle) {

        super(mCameraInfo, mHandle);

    }

    @Override
    public void do_control(String control_url, String message) {

        // The address is the base URL, a colon, the port, a slash and the control path; for
        // example, port 80 and path "cmd" give base + ":80/cmd".
        final String url = camera.URL + ":" + camera.PORT + "/" + control_url;

        // The blocking network call runs on a new thread that is started and never joined, so the
        // caller learns the outcome only through the handler.
        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    String mess = message;

                    int res1 = 0;

                    if (camera.USE_HTTPS == 1) {

                        HttpsURLConnection connection = NetworkUtils.send_postCommandHttpsURL(url, camera.USER, camera.PASS);
                        // The connection is used only for its status code and is disconnected
                        // straight after reading it.
                        res1 = connection.getResponseCode();
                        connection.disconnect();

                        // Unauthorized: retry through the HTTP client path
                        if (res1 == 401) {

                            do_control2(control_url, message);

                            return;
                        }
                        // A 401 is handled above; 403, 404 and any 5xx mark failure, while other
                        // codes such as 200 or 302 leave the message unchanged.
                        if (res1 == 403 || res1 == 404 || res1 >= 500) {

                            mess += " failed";
                        }
                        Utils.Log("res1", res1 + "");

                    } else {
                        HttpURLConnection urlc = NetworkUtils.send_postCommandHttpURL(url, camera.USER, camera.PASS);
                        res1 = urlc.getResponseCode();
                        urlc.disconnect();
                        if (res1 == 401) {

                            do_control2(control_url, message);

                            return;
                        }
                        if (res1 == 403 || res1 == 404 || res1 >= 500) {

                            mess += " failed";
                        }
                        Utils.Log("res2 ", res1 + "");


                    }
                    // The message is posted on success and also with the " failed" suffix; only a
                    // result equal to exactly " failed" is withheld.
                    if (!mess.equals(" failed")) {

                        HandlerUtil.sendStringMessage(handler, mess, 1);
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                    Utils.Log("do_control", "IOException");

                    // Every exception type, this one included, passes the command to do_control2.
                    // do_control2 never calls back here, so one command makes at most two
                    // attempts.
                    do_control2(control_url, message);

                } catch (IllegalArgumentException e) {

                    Utils.Log("do_control", "IllegalArgumentException");

                    do_control2(control_url, message);

                } catch (Exception e) {

                    Utils.Log("do_control", "Exception");

                    do_control2(control_url, message);
                }
            }
        };

        thread.start();

    }

    @Override
    public void do_control2(String control_url, String message) {

        final String url = camera.URL + ":" + camera.PORT + "/" + control_url;
        Utils.Log("url", url);
        Thread thread2 = new Thread() {
            @Override
            public void run() {

                try {
                    String mess = message;

                    // Unlike do_control, a 401 here counts as a failure instead of leading to
                    // another attempt.
                    int inres = NetworkUtils.send_posthttpclient(url, camera.USER, camera.PASS, null)
                            .getStatusLine().getStatusCode();
                    Utils.Log("code", inres + "");
                    if (inres == 401 || inres == 403 || inres == 404 || inres >= 500) {

                        mess += " failed";
                    }
                    if (!mess.equals(" failed")) {

                        HandlerUtil.sendStringMessage(handler, mess, 1);
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                    // Exceptions in this path are only logged and nothing is posted, so the
                    // handler receives no result for the command.
                    Utils.Log("do_control2", "IOException");

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Utils.Log("do_control2", "IllegalArgumentException");

                } catch (Exception e) {

                    Utils.Log("do_control2", "Exception");
                }
            }
        };
        thread2.start();

    }

}
