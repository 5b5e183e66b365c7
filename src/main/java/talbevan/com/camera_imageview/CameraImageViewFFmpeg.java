/*
 * Shows one camera in a view, either as a still image refreshed from a memory cache (list mode) or
 * as a live stream decoded by a native FFmpeg player. play() starts a thread that runs run(); for
 * an ONVIF camera with no stored RTSP address, run() first asks the device over SOAP for its
 * profiles and stream URIs through ONVIFcommunication, which shares the onvifDevice state with
 * get_RTSP_URI, get_Profile and parseOnvifResponses. Outside list mode, run() opens the stream,
 * sizes a direct pixel buffer from the reported resolution and hands it to the player.
 * setImage_ffmpeg turns that buffer into a bitmap for display and recording. Each failure along
 * the way ends in stop_may_reconnect.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.Onvif.OnvifDevice;
import talbevan.com.Onvif.OnvifDeviceCapabilities;
import talbevan.com.Onvif.OnvifDeviceInformation;
import talbevan.com.Onvif.OnvifDeviceNetworkInterfaces;
import talbevan.com.Onvif.OnvifDeviceScopes;
import talbevan.com.Onvif.OnvifHeaderBody;
import talbevan.com.Onvif.OnvifMediaProfiles;
import talbevan.com.Onvif.OnvifMediaStreamUri;
import talbevan.com.Onvif.OnvifPtzStop;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.FFmpegVideo;
import talbevan.com.util.FileUtils;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import libs.ipcam.cameraapp.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The Runnable body is run(), and each call to play() starts it on a new thread_view thread.
 */
public class CameraImageViewFFmpeg extends CameraImageView implements Runnable {

    /**
     * Stream resolution from naGetVideoRes: index 0 is the width and index 1 is the height.
     */
    private int[] res;
    /**
     * Direct buffer of width*height*3 bytes given to the player through naSetup and read back by
     * setImage_ffmpeg; for 640x480 it is 921600 bytes.
     */
    private ByteBuffer byteBufferFFMpeg;
    private FFmpegVideo fFmpegVideo;
    /**
     * Built anew in run() for each ONVIF lookup; it holds the address, credentials and every
     * parsed reply the ONVIF methods read and fill.
     */
    private OnvifDevice onvifDevice;
    /**
     * Set to zero at the start of parseOnvifResponses and raised by one when the result's third
     * slot reads "init".
     */
    private int initComCnt;
    public CameraImageViewFFmpeg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In list mode the view shows an image at once, trying in turn the cached full image under
     * "FULL_"+ID, the file_image file, the thumbnail file, then the loading drawable. Other modes
     * get a player bound to this view. Both paths then start the thread through play().
     */
    public CameraImageViewFFmpeg(final Context context, final CameraInfo mCameraInfoView, Handler handler, int position, int count_reconnect, final int mode) {
        super(context, mCameraInfoView, handler, position, count_reconnect, mode);
        if(mode==TYPE_MODE_IN_LIST){
            // A full-size frame cached under this key is used in preference to any file on disk.
            if(Utils.memoryCache.getBitmap("FULL_"+this.mCameraInfoView.ID)!=null){
                setImage(Utils.memoryCache.getBitmap("FULL_"+this.mCameraInfoView.ID));
            }else{
                if(file_image.exists()){
                    try{
                        // An OutOfMemoryError while decoding is swallowed, so the lookup below
                        // shows whatever KEY_BITMAP holds in the cache at that point.
                        Utils.memoryCache.putBitmap(KEY_BITMAP, BitmapFactory.decodeFile(file_image.getAbsolutePath()));
                    }catch(OutOfMemoryError e){

                    }

                    setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
                }else{
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded, which selects the loading drawable below.
                    Bitmap bmp_temp=BitmapFactory.decodeFile(FileUtils.get_thumb_folder()+ "/"+mCameraInfoView.THUMB+".jpg");
                    if(bmp_temp!=null){
                        setImageBitmap(bmp_temp);
                    }else{
                        setImageResource(R.drawable.loading);
                    }
                }
            }
        }else{
            // Only modes other than list mode get a player, so fFmpegVideo stays null in list
            // mode. get_frame_rate and the audio methods use it without a check and must only run
            // outside list mode.
            fFmpegVideo= new FFmpegVideo(mode);
            fFmpegVideo.set_ImageViewCam(this);
            Utils.Log("Mode",""+mode);
        }
        play();

        color_format=3;
        // Starting value only; once run() knows the stream width it sets this to 3 or 4.
        num_frame_skip=3;
        Type_camera=1;
    }

    /**
     * Every call starts one more thread running run(), so callers should stop the current playback
     * before calling it again.
     */
    public void play(){
        super.play();
        thread_view=new Thread(this);
        thread_view.start();
    }

    /**
     * Only non-list modes own a player, so only they stop it and drop its reference back to this
     * view.
     */
    public void stop(){
        super.stop();
        if (mode_view!=TYPE_MODE_IN_LIST){
            fFmpegVideo.naStop();
            fFmpegVideo.set_ImageViewCam(null);
        }
    }
    public int get_frame_rate(){
        return fFmpegVideo.naGetFrameRate();
    }
    /**
     * Builds a new RGB_565 bitmap for each frame and copies into it from the shared buffer, caches
     * it under KEY_BITMAP, shows it, and writes it out when recording. RGB_565 takes two bytes per
     * pixel, so a 640x480 frame copies 614400 bytes from the 921600-byte buffer. The first frame
     * while running stamps time_start and enables the save and record actions.
     */
    public void setImage_ffmpeg() {
        if(running){
            Bitmap bitmap_image = Bitmap.createBitmap(res[0], res[1], Bitmap.Config.RGB_565);
            // The copy reads from the buffer's position, so rewinding makes each frame start at
            // byte 0.
            byteBufferFFMpeg.rewind();
            bitmap_image.copyPixelsFromBuffer(byteBufferFFMpeg);
            Utils.memoryCache.putBitmap(KEY_BITMAP, bitmap_image);
            setImage();

            if(is_record)
            {
                write_frame();
            }
            count_frame++;
            // running may have turned false during the steps above; in that case the buffer is
            // released instead of marking the first image.
            if(!running){
                byteBufferFFMpeg=null;
            }else{
                if(first_image){
                    time_start=System.currentTimeMillis();
                    sendMessage_SaveAble(true);
                    sendMessage_RecordAble(true);
                    first_image=false;
                }
            }
        }else{
            Utils.Log("Stop", "stop");
        }
    }

    public void Enable_Audio(){
        // Sets the camera's audio id to 999 and touches nothing else.
        mCameraInfoView.AUDIO_ID= 999;
    }
    /**
     * _StartAudio runs on its own thread so the calling thread is not held while it runs.
     */
    public void start_audio() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fFmpegVideo._StartAudio();
            }
        }).start();

    }
    /**
     * Unlike start_audio, this runs on the caller's thread.
     */
    public void stop_audio() {
        fFmpegVideo._StopAudio();
    }

    /**
     * Stops the native stream and tells the handler a reconnect is due. Only a call made while
     * play_second_url is false restarts playback, by setting the flag and starting a fresh thread
     * through play(); later calls just stop and notify.
     */
    public void stop_may_reconnect(){
        super.stop_may_reconnect();
        if (mode_view!=TYPE_MODE_IN_LIST){
            fFmpegVideo.naStop();
        }
        if(!play_second_url){
            play_second_url=true;
            play();
        }
        sendMessage_reconnect();
    }
    @Override
    public void run() {
        // The ONVIF lookup runs only when no RTSP address is stored and the view is still running;
        // a stored address skips straight to playback.
        if(mCameraInfoView.IS_ONVIF){
            if(mCameraInfoView.RTSP_URL.equals("") && running){
                onvifDevice = new OnvifDevice();
                // Without a device address there is nothing to query, so the thread ends with no
                // reconnect.
                if (mCameraInfoView.URL.equals("")) {
                    return;
                }

                try {
                    if(mCameraInfoView.USE_HTTPS==1){
                        onvifDevice.baseUrl = mCameraInfoView.URL.substring(8);
                    }else{
                        onvifDevice.baseUrl = mCameraInfoView.URL.substring(7);
                    }
                } catch (Exception e) {
                    Utils.Log(e.toString());
                    return;
                }
                onvifDevice.webPath = "/onvif/device_service";
                onvifDevice.webPort = mCameraInfoView.PORT;
                onvifDevice.userName = mCameraInfoView.USER;
                onvifDevice.passWord = mCameraInfoView.PASS;

                try {
                    onvifDevice.discoveredURL = new URL("http", onvifDevice.baseUrl, onvifDevice.webPort, onvifDevice.webPath);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                onvifDevice.webURL = onvifDevice.discoveredURL.toString();

                // Fresh holders are needed because the parse calls fill these objects in place;
                // mediaProfiles provides the two slots used for the first and last profile.
                onvifDevice.devInfo = new OnvifDeviceInformation();
                onvifDevice.scopes = new OnvifDeviceScopes();
                onvifDevice.devCapabilities = new OnvifDeviceCapabilities();
                onvifDevice.mediaProfiles[0] = new OnvifMediaProfiles();
                onvifDevice.mediaProfiles[1] = new OnvifMediaProfiles();
                onvifDevice.devNetInterface = new OnvifDeviceNetworkInterfaces();
                onvifDevice.mediaStreamUri = new OnvifMediaStreamUri();
                // Its return value is not used here; the address arrives through
                // mCameraInfoView.RTSP_URL, and set_url() runs before the RTSP_URL field is
                // tested.
                get_RTSP_URI();

                set_url();

                // No stream found: the reconnect plays again on a new thread, so this one ends.
                if(RTSP_URL.equals("")){
                    stop_may_reconnect();
                    return;
                }
            }
        }

        // List mode never opens a stream: every 3 seconds while running it reshows the full frame
        // cached under "FULL_"+ID, skipping that while paused.
        if(mode_view==TYPE_MODE_IN_LIST){
            while(running){
                if(!pause){
                    if(Utils.memoryCache.getBitmap("FULL_"+mCameraInfoView.ID) != null){
                        setImage(Utils.memoryCache.getBitmap("FULL_"+mCameraInfoView.ID));
                        Utils.Log("TYPE_MODE_IN_LIST","set image list");
                    }
                }
                try {
                    Thread.sleep(1000*3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Brands 92 and 404, ONVIF cameras and model type 99 are opened with format 1, the rest with 0
            int camera_type;
            if(mCameraInfoView.BRAND.id == 92 || mCameraInfoView.BRAND.id == 404
                    || mCameraInfoView.IS_ONVIF || mCameraInfoView.MODEL_TYPE == 99){
                camera_type = 1;
            }else{
                camera_type = 0;
            }
            // A negative id means the stream could not be opened; a camera tried with format 1
            // then gets one more try with format 0.
            int camera_id = fFmpegVideo.naInit(RTSP_URL, camera_type);
            // The stream URL may carry credentials, so they are left out of the log
            Utils.Log("ffmpeg", RTSP_URL == null ? null : RTSP_URL.replaceAll("//[^/@]*@", "//"));
            if(camera_id < 0) {
                camera_id = fFmpegVideo.naInit(RTSP_URL, 0);
            }

            if (camera_id < 0) {
                stop_may_reconnect();
            } else {
                // A zero or negative width or height leaves nothing to size the buffer from, so it
                // is treated like a failed open.
                res = fFmpegVideo.naGetVideoRes();
                width=res[0];
                height=res[1];
                if(res[0]<=0||res[1]<=0){
                    stop_may_reconnect();
                    return;
                }else{

                    // Width 320 gives 3 and width 1280 gives 4.
                    num_frame_skip = (width<640) ? 3 : 4;

                    // Three bytes per pixel; the buffer has to exist and be handed over through
                    // naSetup before naPlay starts.
                    byteBufferFFMpeg = ByteBuffer.allocateDirect(res[0] * res[1] * 3);
                    fFmpegVideo.naSetup(byteBufferFFMpeg, res[0], res[1]);
                    fFmpegVideo.naPlay();
                }

                // Only mode 3 calls the frame loop, and it does so on this thread.
                if(mode_view==3){
                    fFmpegVideo.naGetVideoFrameLoop();
                }
            }
        }
    }

    /**
     * Posts one SOAP command and returns five slots: 0 the command, 1 its type, 2 a tag left
     * empty, 3 "ok" or "failed", 4 the reply body or an error message. The body is the
     * authorization header, then the command, then the envelope end. A non-200 reply gives "code -
     * message" in slot 4, and an IOException gives its message. Each call builds its own client,
     * with 10 s connect and read timeouts and a 100 s write timeout.
     */
    private String[] ONVIFcommunication(String onvifCommand, String commandType) {
        Request request = null;
        String[] comResults = new String[5];
        comResults[0] = onvifCommand;
        comResults[1] = commandType;
        comResults[2] = "";
        comResults[3] = "ok";
        comResults[4] = "";

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        RequestBody body = RequestBody.create(
                MediaType.parse("application/soap+xml; charset=utf-8;"),
                OnvifHeaderBody.getAuthorizationHeader(onvifDevice) +
                        comResults[0] + OnvifHeaderBody.getEnvelopeEnd());

        // An address the builder rejects leaves request null, so no call is made and only the
        // message is stored.
        try {
            request = new Request.Builder()
                    .url(onvifDevice.webURL)
                    .post(body)
                    .build();
        } catch (IllegalArgumentException e) {
            comResults[4] = e.getMessage();
        }
        if (request != null) {
            try {
                Response response = client.newCall(request).execute();
                if (response.code() != 200) {
                    response.close();
                    comResults[4] = response.code() + " - " + response.message();
                    comResults[3] = "failed";
                } else {
                    comResults[4] = response.body().string();
                }
            } catch (IOException e) {
                comResults[4] = e.getMessage();
                comResults[3] = "failed";
            }
        }

        return comResults;
    }

    private String get_RTSP_URI() {
        String[] comResults;

        String onvifCommand = OnvifDeviceInformation.getDeviceInformationCommand();
        String commandType = "devinfo";
        // This reply is not parsed here; the profiles step decides whether the lookup goes on.
        comResults = ONVIFcommunication(onvifCommand, commandType);

        if (!get_Profile()) {
            return "";
        }

        onvifCommand = OnvifMediaStreamUri.getStreamUriCommand(onvifDevice.mediaProfiles[0].profileToken);
        commandType = "streamuri";
        comResults = ONVIFcommunication(onvifCommand, commandType);
        if (OnvifMediaStreamUri.parseStreamUriResponse(comResults[4], onvifDevice.mediaStreamUri)) {
            onvifDevice.rtspURL = "rtsp://" + onvifDevice.userName + ":" + onvifDevice.passWord + "@" + onvifDevice.baseUrl + ":" + onvifDevice.mediaStreamUri.mediaRtspPort + onvifDevice.mediaStreamUri.mediaUri;
            onvifDevice.rtspURL = onvifDevice.rtspURL.replace("&amp;","&");
            mCameraInfoView.RTSP_URL = onvifDevice.rtspURL;
            // Outside mode 5 the found address is also saved to the camera list database.
            if(mode_view!=5){
                Utils.dbHelperCameraList.update_rtsp_uri(mCameraInfoView.ID, mCameraInfoView.RTSP_URL);
            }
        }

        onvifCommand = OnvifMediaStreamUri.getStreamUriCommand(onvifDevice.mediaProfiles[1].profileToken);
        commandType = "streamuri";
        comResults = ONVIFcommunication(onvifCommand, commandType);
        if (OnvifMediaStreamUri.parseStreamUriResponse(comResults[4], onvifDevice.mediaStreamUri)) {
            onvifDevice.rtspURL = "rtsp://" + onvifDevice.userName + ":" + onvifDevice.passWord + "@" + onvifDevice.baseUrl + ":" + onvifDevice.mediaStreamUri.mediaRtspPort + onvifDevice.mediaStreamUri.mediaUri;
            onvifDevice.rtspURL = onvifDevice.rtspURL.replace("&amp;","&");
            mCameraInfoView.RTSP_URL = onvifDevice.rtspURL;
            if(mode_view!=5){
                Utils.dbHelperCameraList.update_rtsp_uri(mCameraInfoView.ID, mCameraInfoView.RTSP_URL);
            }
        }

        return mCameraInfoView.RTSP_URL;
    }

    /**
     * Parses the first and the last Profiles element of the reply into slots 0 and 1; with a
     * single profile both slots get the same one. The +15 is the length of "</trt:Profiles>", so
     * each substring ends after its closing tag. Any exception from the substrings or the parsing
     * makes it return false, as does a failed call.
     */
    private boolean get_Profile() {
        String[] comResults;
        try {
            String onvifCommand = OnvifMediaProfiles.getProfilesCommand();
            String commandType = "profiles";
            comResults = ONVIFcommunication(onvifCommand, commandType);
            if (!comResults[3].equalsIgnoreCase("failed")) {
                if (comResults[1].equalsIgnoreCase("profiles")) {
                    OnvifMediaProfiles.parseProfilesResponse(comResults[4].substring(comResults[4].indexOf("<trt:Profiles token"), comResults[4].indexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[0]);
                    OnvifMediaProfiles.parseProfilesResponse(comResults[4].substring(comResults[4].lastIndexOf("<trt:Profiles token"), comResults[4].lastIndexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[1]);
                    return true;
                }

            }
        }catch (Exception ex){
        }
        return false;
    }

    /**
     * Dispatches a result array on its type slot to the matching parser and builds a readable
     * message from the parsed object; unknown types leave only the formatted body. The +15 in the
     * SOAP branches is the length of "<SOAP-ENV:Body>", so only the body's contents are formatted.
     * A failed result skips all parsing.
     */
    private void parseOnvifResponses(String[] comResults) {
        String message;

        initComCnt = 0;

        if (comResults[3].equalsIgnoreCase("failed")) {
            message = "Communication error trying to get " + comResults[0] + ":\n\n" + comResults[4];
        } else {
            if (comResults[1].equalsIgnoreCase("devinfo")) {
                if (OnvifDeviceInformation.parseDeviceInformationResponse(comResults[4], onvifDevice.devInfo)) {
                    message = OnvifDeviceInformation.deviceInformationToString(onvifDevice.devInfo);
                } else {
                    message = "Parsing failed";
                }

            } else if (comResults[1].equalsIgnoreCase("scopes")) {
                if (OnvifDeviceScopes.parseScopesResponse(comResults[4], onvifDevice.scopes)) {
                    message = OnvifDeviceScopes.scopesToString(onvifDevice.scopes);
                } else {
                    message = "Parsing failed";
                }
            } else if (comResults[1].equalsIgnoreCase("capabilities")) {
                if (OnvifDeviceCapabilities.parseCapabilitiesResponse(comResults[4], onvifDevice.devCapabilities)) {
                    message = OnvifDeviceCapabilities.capabilitiesToString(onvifDevice.devCapabilities);
                } else {
                    message = "Parsing failed";
                }
            } else if (comResults[1].equalsIgnoreCase("profiles")) {
                message = "";
                if (OnvifMediaProfiles.parseProfilesResponse(comResults[4].substring(comResults[4].indexOf("<trt:Profiles token"), comResults[4].indexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[0]))
                    message += OnvifMediaProfiles.profilesToString(onvifDevice.mediaProfiles[0]);
                if (OnvifMediaProfiles.parseProfilesResponse(comResults[4].substring(comResults[4].lastIndexOf("<trt:Profiles token"), comResults[4].lastIndexOf("</trt:Profiles>") + 15), onvifDevice.mediaProfiles[1]))
                    message += OnvifMediaProfiles.profilesToString(onvifDevice.mediaProfiles[1]);
            } else if (comResults[1].equalsIgnoreCase("netgate")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));

            } else if (comResults[1].equalsIgnoreCase("dns")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));

            } else if (comResults[1].equalsIgnoreCase("ifaces")) {
                if (OnvifDeviceNetworkInterfaces.parseNetworkInterfacesResponse(comResults[4], onvifDevice.devNetInterface)) {
                    message = OnvifDeviceNetworkInterfaces.interfacesToString(onvifDevice.devNetInterface);
                } else {
                    message = "Parsing failed";
                }

            } else if (comResults[1].equalsIgnoreCase("netproto")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));

            } else if (comResults[1].equalsIgnoreCase("streamuri")) {
                // Unlike get_RTSP_URI, this sets the view's RTSP_URL field directly and saves it
                // to the database in every mode.
                if (OnvifMediaStreamUri.parseStreamUriResponse(comResults[4], onvifDevice.mediaStreamUri)) {

                    message = OnvifMediaStreamUri.streamUriToString(onvifDevice.mediaStreamUri);
                    onvifDevice.rtspURL = "rtsp://" + onvifDevice.userName + ":" + onvifDevice.passWord + "@" + onvifDevice.baseUrl + ":" + onvifDevice.mediaStreamUri.mediaRtspPort + onvifDevice.mediaStreamUri.mediaUri;
                    Utils.Log("Onvif " + message);
                    RTSP_URL = onvifDevice.rtspURL.replace("&amp;","&");
                    Utils.dbHelperCameraList.update_rtsp_uri(mCameraInfoView.ID, RTSP_URL);
                }
            } else if (comResults[1].equalsIgnoreCase("osds")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));

            } else if (comResults[1].equalsIgnoreCase("getNode")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));
            } else if (comResults[1].equalsIgnoreCase("getNodes")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));
            } else if (comResults[1].equalsIgnoreCase("getConfigs")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));
            } else if (comResults[1].equalsIgnoreCase("getConfig")) {
                message = OnvifHeaderBody.simpleSoapFormatter(comResults[4].substring(comResults[4].indexOf("<SOAP-ENV:Body>") + 15, comResults[4].indexOf("</SOAP-ENV:Body>")));

            } else if (comResults[1].equalsIgnoreCase("move")) {
                // A move or zoom reply is followed by a stop command to the PTZ node of profile 0,
                // with type "stopPTZ" or "stopZ", which this method leaves as no-ops.
                ONVIFcommunication(OnvifPtzStop.getStopCommand(onvifDevice.mediaProfiles[0].ptzNodeToken), "stopPTZ");
            } else if (comResults[1].equalsIgnoreCase("zoom")) {
                ONVIFcommunication(OnvifPtzStop.getStopCommand(onvifDevice.mediaProfiles[0].ptzNodeToken), "stopZ");
            } else if (comResults[1].equalsIgnoreCase("stopPTZ")) {
            } else if (comResults[1].equalsIgnoreCase("stopZ")) {
            }

            if (comResults[2].equalsIgnoreCase("init")) {
                initComCnt += 1;
                Utils.Log("Onvif", "Initialization success for " + comResults[0]);
            }
        }
    }
}
