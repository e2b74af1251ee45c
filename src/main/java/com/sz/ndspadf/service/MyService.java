/*
 * Bound Android service that connects a native DSP library, called through JNA, to the device
 * transport, which is either BLE through BlueToothClientManager or a pair of TCP sockets. initNDSP
 * opens the library with two native write callbacks. Outgoing bytes for the first port go through
 * writeCharacteristic and those for the second port through writeCharacteristic_auth; each picks
 * TCP when both sockets are connected and BLE otherwise. Incoming TCP bytes are split into
 * aa55-prefixed frames and fed back to the matching native port. Native report and media callbacks
 * become MsgEvent posts on EventBus, and the service subscribes to EventBus to start TCP,
 * reconnect, disconnect or send packaged commands.
 */
package com.sz.ndspadf.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.MyApplication;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.effect.songListGroup;
import com.sz.ndspadf.effect.tMediaPlaybackStatus;
import com.sz.ndspadf.effect.tMediaSongError;
import com.sz.ndspadf.effect.tMediaSongInfo;
import com.sz.ndspadf.effect.tMediaSongInfoXQ;
import com.sz.ndspadf.effect.tMediaSongListGroup;
import com.sz.ndspadf.effect.tMediaSongListInfo;
import com.sz.ndspadf.effect.tNdspComConfig;
import com.sz.ndspadf.effect.tSwcFuncResult;
import com.sz.ndspadf.uitls.BlueToothClientManager;
import com.sz.ndspadf.uitls.DataManager;
import com.sz.ndspadf.uitls.HexUtil;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Timer;

import no.nordicsemi.android.ble.ConnectRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyService extends Service {

    private static final String TAG = MyService.class.getSimpleName();
    /**
     * Peripheral that reconnect uses; every disconnect path except event 2022 clears it, which
     * turns a later reconnect into a no-op.
     */
    private BluetoothDevice device;
    /**
     * Non-null while a BLE connect request is queued or running; the request's then callback
     * clears it, and the disconnect paths cancel it.
     */
    private ConnectRequest connectRequest;
    private BleDevice mBleDevice;
    private String mBluetoothDeviceAddress;

    /**
     * Only stopTimer touches it here, and stopTimer is safe to call while it is null.
     */
    private Timer timer;
    /**
     * Total song count from the most recent song-list media report.
     */
    private int total;
    /**
     * The three bytes copied from the last playback-status report; they are also posted as
     * playState, loopState and randomState.
     */
    private byte randomState;
    private byte loopState;
    private byte playState;

    private byte cmd_old;
    private String bytes_old;

    private MediaPlayer mediaPlayer = new MediaPlayer();

    private final IBinder mBinder = new LocalBinder();

    /**
     * Bound to the main looper, so the delayed link-restore retries and the post-connect
     * notification run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The control socket carries the second port (auth writes and ndsp_com_send_data_port2 input).
     * The transmission socket carries the first port. Wi-Fi counts as connected only when both are
     * connected.
     */
    private TcpClient tcpClientControl;
    private TcpClient tcpClientTransmission;


    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets refreshData receive MsgEvent posts on the main thread.
        EventBus.getDefault().register(this);
    }

    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Local clients cast this to LocalBinder and call getService to use the public methods
        // directly.
        return mBinder;
    }


    /**
     * Steps run in this order: open the first port with its write callback, register the report
     * callback, read the sample rate, open the second port, then register the media callback.
     * Native return codes are only passed to StringUtil.handlerJNA2, so the method returns true
     * whatever they are. Mode 1 lowers the heartbeat retry limit from 6 to 2.
     */
    public boolean initNDSP(String model , int mode) {
        currentMode = mode;
        currentModel = model;
        if(mode == 1)
            heartbeatRetryTime = 2;

        tNdspComConfig.ByReference tNdspComConfig = new tNdspComConfig.ByReference();
        // 8000 ms native timeout. ctx is handed back as the first callback argument, but
        // mComWriteFptr never reads it.
        tNdspComConfig.timeout_ms = 8000;
        tNdspComConfig.ctx = new Pointer(10);
        tNdspComConfig.writeCB = mComWriteFptr;
        StringUtil.handlerJNA2("ndsp_open",
                JNAEffectRespCurv.INSTANCE.ndsp_open(currentModel,mode,tNdspComConfig),
                model,mode);
        StringUtil.handlerJNA2("ndsp_set_devReport_callback",
                JNAEffectRespCurv.INSTANCE.ndsp_set_devReport_callback(mCb));

        int rate = JNAEffectRespCurv.INSTANCE.ndsp_get_srate();
        // Microseconds per sample, stored as delay_step. For example, rate 48000 gives
        // 1000000/48000 ≈ 20.83. Because this is float division, a rate of 0 gives Infinity
        // instead of throwing.
        float step = 1000000f/rate;
        DataManager.getInstance(this).saveFloatData("delay_step",step);

        StringUtil.handlerJNA2("ndsp_get_srate",0,rate,step);

        // second port, written through the auth channel
        tNdspComConfig.ByReference tNdspComConfig2 = new tNdspComConfig.ByReference();
        tNdspComConfig2.timeout_ms = 8000;
        tNdspComConfig2.ctx = new Pointer(20);
        // Bytes the library writes to this port reach mComWriteFptr2 and then the auth channel.
        tNdspComConfig2.writeCB = mComWriteFptr2;
        StringUtil.handlerJNA2("ndsp_open_port2",
                JNAEffectRespCurv.INSTANCE.ndsp_open_port2(tNdspComConfig2));

        StringUtil.handlerJNA2("ndsp_set_media_callback",
                JNAEffectRespCurv.INSTANCE.ndsp_set_media_callback(mCb2));

        return true;
    }

    /**
     * Media callback. Each case copies the native struct into a JNA Structure by allocating it,
     * calling write() so backing memory exists, copying size() bytes from ptr into that memory,
     * and calling read() to fill the fields. It then posts MsgEvent 1017 carrying the values.
     * Unlisted types post nothing.
     */
    private JNAEffectRespCurv.CB1 mCb2 = new JNAEffectRespCurv.CB1() {
        @Override
        public void invoke(int type, Pointer ptr) throws UnsupportedEncodingException {
            LLog.e("media callback type" , type + "");
            MsgEvent msgEvent = new MsgEvent(1017);
            JSONObject jsonObject = new JSONObject();
            switch (type){
                // playback status
                case 1:
                    tMediaPlaybackStatus.ByReference byReference1 = Structure.newInstance(tMediaPlaybackStatus.ByReference.class);
                    byReference1.write();
                    Pointer p1 = byReference1.getPointer();
                    // Reads exactly size() bytes, so ptr must point to at least a full struct of
                    // this layout.
                    byte[] bytes_play = ptr.getByteArray(0, byReference1.size());
                    p1.write(0,bytes_play,0, byReference1.size());
                    byReference1.read();

                    randomState = byReference1.mode;
                    loopState = byReference1.loop;
                    playState = byReference1.playSet;

                    jsonObject.put("playState" , playState);
                    jsonObject.put("loopState" , loopState);
                    jsonObject.put("randomState" , randomState);

                    msgEvent.setData(jsonObject);
                    EventBus.getDefault().post(msgEvent);
                    break;
                // song list info
                case 2:
                    // Song-list summary: the total count, the md5 digest formatted as hex text,
                    // and queryMaxNum.
                    tMediaSongListInfo byReference = Structure.newInstance(tMediaSongListInfo.class);
                    byReference.write();
                    Pointer p = byReference.getPointer();
                    byte[] bytes = ptr.getByteArray(0, byReference.size());
                    p.write(0,bytes,0, byReference.size());
                    byReference.read();

                    total = byReference.toalSongCount;
                    jsonObject.put("total" , total);
                    jsonObject.put("md5" , HexUtil.formatHexString(byReference.md5));
                    jsonObject.put("queryMaxNum" , byReference.queryMaxNum);

                    msgEvent.setData(jsonObject);
                    EventBus.getDefault().post(msgEvent);
                    break;
                // one song list entry
                case 3:
                    tMediaSongListGroup byReference2 = Structure.newInstance(tMediaSongListGroup.class);
                    // The item array must be sized before write(), because size() depends on it.
                    // With one element the copy covers a single entry, and only item[0] is
                    // reported.
                    byReference2.item = new songListGroup[1];
                    byReference2.write();
                    Pointer p2 = byReference2.getPointer();
                    byte[] bytes2 = ptr.getByteArray(0, byReference2.size());
                    p2.write(0,bytes2,0, byReference2.size());
                    byReference2.read();
                    JSONObject json = new JSONObject();
                    json.put("ID",byReference2.item[0].id);
                    json.put("Dir",cutOffEnd(byReference2.item[0].dir));
                    json.put("Song",cutOffEnd(byReference2.item[0].name));
                    jsonObject.put("song",json.toJSONString());
                    msgEvent.setData(jsonObject);
                    EventBus.getDefault().post(msgEvent);
                    break;
                // current song info
                case 4:
                    JSONObject song = new JSONObject();
                    // The layout depends on the Constant flags. The standard layout needs byte
                    // arrays of 256, 32, 128 and 256 allocated before write(), so that size()
                    // matches the native struct. The XQ/SF layout has dir and songName of 256
                    // bytes each.
                    if(!Constant.isXQ && !Constant.isSF){
                        tMediaSongInfo.ByReference byReference4 = Structure.newInstance(tMediaSongInfo.ByReference.class);
                        byReference4.songName = new byte[256];
                        byReference4.format = new byte[32];
                        byReference4.singer = new byte[128];
                        byReference4.album = new byte[256];
                        byReference4.write();
                        Pointer p4 = byReference4.getPointer();
                        byte[] bytes4 = ptr.getByteArray(0, byReference4.size());
                        p4.write(0,bytes4,0, byReference4.size());
                        byReference4.read();

                        song.put("ID",byReference4.songID);
                        song.put("bitrate", byReference4.bitrate);
                        song.put("Song",cutOffEnd(byReference4.songName));
                        song.put("format",cutOffEnd(byReference4.format));
                        song.put("singer",cutOffEnd(byReference4.singer));
                        song.put("album", cutOffEnd(byReference4.album));
                        song.put("PlayedTime",byReference4.playedTime);
                        song.put("TotalTime",byReference4.duration);
                    }else {
                        tMediaSongInfoXQ.ByReference byReference4 = Structure.newInstance(tMediaSongInfoXQ.ByReference.class);
                        byReference4.dir = new byte[256];
                        byReference4.songName = new byte[256];
                        byReference4.write();
                        Pointer p4 = byReference4.getPointer();

                        byte[] bytes4 = ptr.getByteArray(0, byReference4.size());
                        p4.write(0,bytes4,0, byReference4.size());
                        byReference4.read();
                        song.put("ID",byReference4.songID);
                        song.put("Dir",cutOffEnd(byReference4.dir));
                        song.put("Song",cutOffEnd(byReference4.songName));
                        song.put("PlayedTime",byReference4.playedTime);
                        song.put("TotalTime",byReference4.duration);
                    }
                    // The song object is nested as a JSON string, not as a JSON object.
                    jsonObject.put("currentSong", song.toJSONString());

                    msgEvent.setData(jsonObject);
                    EventBus.getDefault().post(msgEvent);
                    break;
                // song error
                case 5:
                    tMediaSongError byReference5 = Structure.newInstance(tMediaSongError.class);
                    byReference5.write();
                    Pointer p5 = byReference5.getPointer();
                    byte[] bytes5 = ptr.getByteArray(0, byReference5.size());
                    p5.write(0,bytes5,0, byReference5.size());
                    byReference5.read();


                    // Every error code is logged, including those that the check below drops
                    // without posting an event.
                    LLog.e("NDSP_MEDIA_SONG_ERR", byReference5.code + "");

                    // only error codes 1 and 2 are reported
                    if (byReference5.code != 1 && byReference5.code != 2)
                        return;
                    JSONObject json2 = new JSONObject();
                    json2.put("Err",byReference5.code);
                    jsonObject.put("song",json2.toJSONString());
                    msgEvent.setData(jsonObject);
                    EventBus.getDefault().post(msgEvent);
                    break;
            }
        }
    };

    /**
     * Device report callback. It maps report types to EventBus event numbers. Type 1 resets the
     * heartbeat miss counter, type 3 serializes the result struct to JSON, and type 6 drives the
     * link-restore retry loop.
     */
    private JNAEffectRespCurv.CB mCb = new JNAEffectRespCurv.CB() {
        @Override
        public void invoke(int type , tSwcFuncResult.ByReference data) {
            LLog.e("CB type" , type + "");
            switch (type){
                // heartbeat received
                case 1:
                    // After this reset, the next timeout starts a fresh round of retries.
                    sendHeartTimes = 0;
                    break;
                case 2:
                    EventBus.getDefault().post(new MsgEvent(1024));
                    break;
                case 3:
                    LLog.e("result",data.toString());
                    LLog.e("result",JSONObject.toJSONString(data));

                    MsgEvent messageEvent = new MsgEvent();
                    messageEvent.setType(1029);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("result" , JSONObject.toJSONString(data));
                    messageEvent.setData(jsonObject1);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case 4:
                    EventBus.getDefault().post(new MsgEvent(1036));
                    break;
                case 5:
                    LLog.e("ndsp_get_udisk" , "NDSP_REPORT_UDISK");
                    EventBus.getDefault().post(new MsgEvent(1037));
                    break;
                // heartbeat timeout: retry link restore, give up after heartbeatRetryTime attempts
                case 6:
                    // With the default limit of 6, the first six timeouts raise the counter to 6,
                    // and each schedules one restore. The seventh timeout finds the counter equal
                    // to the limit, so it resets the counter and posts 1026. In mode 1 there are
                    // two restores, and the third timeout posts 1026.
                    if(sendHeartTimes == heartbeatRetryTime){
                        sendHeartTimes = 0;
                        LLog.e("heartbeat time out , disconnect... ");
                        MsgEvent messageEvent1 = new MsgEvent();
                        messageEvent1.setType(1026);
                        EventBus.getDefault().post(messageEvent1);
                    }else {
                        sendHeartTimes ++;
                        // The counter is increased before the runnable runs, so the log shows the
                        // updated count. Each restore runs 1000 ms later on the main thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JNAEffectRespCurv.INSTANCE.ndsp_dev_link_restore();
                                LLog.e("NDSP_REPORT_BEAT_TIMEOUT... ");
                                LLog.e("ndsp_dev_link_restore... "+ sendHeartTimes);
                            }
                        },1000);
                    }
                    break;
                case 10:
                    EventBus.getDefault().post(new MsgEvent(2012));
                    break;
                case 11:
                    EventBus.getDefault().post(new MsgEvent(2024));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The default is 6; initNDSP sets it to 2 for mode 1. It is compared with sendHeartTimes by
     * equality in the type-6 branch.
     */
    private int heartbeatRetryTime = 6;
    /**
     * Stays at -1 and "" until initNDSP runs.
     */
    private int currentMode = -1;
    private String currentModel = "";
    private boolean ifOpened = false;
    private boolean isHeartbeatTimeOut = false;
    private int sendHeartTimes = 0;

    // decodes a zero-terminated byte buffer as UTF-8
    private String cutOffEnd(byte[] b) throws UnsupportedEncodingException {
        // When the loop ends, n is the index of the last byte before the first zero. For example,
        // {0x41,0x42,0,0x43} gives n=1, copies 2 bytes and returns "AB". A leading zero gives n=-1
        // and an empty string. With no zero the whole array is decoded. A null array throws
        // NullPointerException.
        int n=-1;
        for(int i=0;i<b.length;i++){
            if(b[i]==0) break;
            n=i;
        }
        byte[] bt=new byte[n+1];
        System.arraycopy(b, 0, bt, 0, n+1);
        return new String(bt, StandardCharsets.UTF_8);
    }


    /**
     * purge then cancel, then null the field so that repeated calls (events 22 and 1035) do
     * nothing.
     */
    private void stopTimer(){
        if(timer != null){
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    //write to ble or wifi
    public void writeCharacteristic(byte[] code) {
        // TCP is used only when both sockets are connected. First-port bytes then go on the
        // transmission socket; otherwise they go through BLE codeWrite.
        if(isWifiConnected()){
            tcpClientTransmission.sendTcpMessage(code);
        }else {
            BlueToothClientManager.getInstance(MyApplication.getContext()).codeWrite(code);
        }

    }

    //write to ble or wifi
    public void writeCharacteristic_auth(byte[] code) {
        // Second-port bytes go to the control socket, or to BLE authWrite when Wi-Fi is not fully
        // connected.
        if(isWifiConnected()){
            tcpClientControl.sendTcpMessage(code);
        }else {
            BlueToothClientManager.getInstance(MyApplication.getContext()).authWrite(code);
        }
    }

    /**
     * Connect to peripheral.
     */
    public boolean connect(BleDevice bleDevice) {
        // Connecting is queued asynchronously by reconnect, so the true result only means a
        // request was started. A null bleDevice throws here.
        device = bleDevice.getDevice();
        reconnect();
        return true;
    }

    /**
     * Reconnect to peripheral.
     */
    public void reconnect() {
        if (device != null) {
            // Up to 4 retries 1000 ms apart, a 15 s timeout, and a direct connection rather than
            // auto-connect. before posts 23 and fail posts 24. done posts 1018 after 400 ms, and
            // refreshData relays that as 21. then clears connectRequest once the request finishes.
            connectRequest = BlueToothClientManager.getInstance(MyApplication.getContext())
                    .connect(device)
                    .retry(4, 1000)
                    .timeout(15000)
                    .useAutoConnect(false)
                    .before(device -> {
                        MsgEvent messageEvent = new MsgEvent();
                        messageEvent.setType(23);
                        EventBus.getDefault().post(messageEvent);
                    })
                    .done(device -> {
                         mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MsgEvent messageEvent = new MsgEvent();
                                messageEvent.setType(1018);
                                EventBus.getDefault().post(messageEvent);
                            }
                        },400);
                    })
                    .fail((device, status) -> {
                        MsgEvent messageEvent = new MsgEvent();
                        messageEvent.setType(24);
                        EventBus.getDefault().post(messageEvent);
                        LLog.e("fail"  , status + "");
                    })
                    .then(d -> connectRequest = null);
            connectRequest.enqueue();
        }
    }

    /**
     * Disconnect from peripheral.
     */
    private void disConnect() {
        device = null;
        if (connectRequest != null) {
            connectRequest.cancelPendingConnection();
        } else if (BlueToothClientManager.getInstance(MyApplication.getContext()).isConnected()) {
            BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
        }
    }

    private boolean isWifiConnected(){
        if(tcpClientControl != null){
            // Both sockets must report connected. One live socket is not enough, and writes then
            // fall back to BLE.
            return tcpClientControl.isIfConnected() && tcpClientTransmission.isIfConnected();
        }else {
            return false;
        }
    }

    /**
     * Runs on the main thread. Only cases 1016 and 1033 read json, so other events may carry no
     * data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent messageEvent) {
        JSONObject json = messageEvent.getData();
        switch (messageEvent.getType()){
            case 22:
                stopTimer();
                break;
            case 1016:
                // package and send over the auth channel
                byte[] bts = json.getBytes("data");
                byte cmd  = json.getByte("cmd");
                byte[] bytes = NdspUtils.getInstance().packageCode(cmd,bts);

                writeCharacteristic_auth(bytes);
                break;
            // 1018 is posted 400 ms after a BLE connect succeeds; it is relayed as event 21.
            case 1018:
                MsgEvent messageEvent1 = new MsgEvent();
                messageEvent1.setType(21);
                EventBus.getDefault().post(messageEvent1);
                break;
            case 1033:
                LLog.e(json.toJSONString());
                // port1 is for the control socket and port2 for the transmission socket.
                // startControl parses both with Integer.parseInt, so a non-numeric port throws
                // NumberFormatException.
                String port1 = json.getString("port1");
                String port2 = json.getString("port2");
                String ip = json.getString("ip");
                json.getString("name");
                startControl(ip , port1 , port2);
                break;
            case 1035:
                stopTimer();
                break;
            case 2021:
                reconnect();
                break;
            // Unlike bleDisconnect, this keeps device set, so a later event 2021 can reconnect to
            // the same peripheral.
            case 2022:
                if (connectRequest != null) {
                    connectRequest.cancelPendingConnection();
                }
                if (BlueToothClientManager.getInstance(MyApplication.getContext()).isConnected()) {
                    BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
                }
                break;

        }
    }

    /**
     * Opens the control socket to ip:port1. Any control state change other than 2 starts a new
     * transmission client on port2, so the transmission socket depends on the control socket's
     * callbacks.
     */
    public void startControl(String ip,String port1,String port2){
        tcpClientControl = new TcpClient();
        tcpClientControl.startClient(ip, Integer.parseInt(port1),new TcpClient.TCPCallBack(){

            @Override
            public void receive(byte[] value) {
                String str = HexUtil.encodeHexStr(value);
                LLog.i("AUTH notify 1", str);

                // Splits the hex text on aa55 and puts the marker back on each non-empty piece, so
                // a read holding several frames feeds them one at a time. For example, bytes AA 55
                // 01 AA 55 02 become "aa5501aa5502", which splits into "", "01" and "02", giving
                // frames aa5501 and aa5502.
                String[] strs = str.split("aa55");
                for (int i = 0; i < strs.length; i++) {
                    if (!strs[i].isEmpty()) {

                        byte[] bytes = HexUtil.hexStringToBytes("aa55" + strs[i]);

                        // A native buffer of exactly the frame length is filled and passed with
                        // that length to the second port's input.
                        Pointer p = new Memory(bytes.length);
                        p.write(0, bytes, 0, bytes.length);
                        JNAEffectRespCurv.INSTANCE.ndsp_com_send_data_port2(p,bytes.length);
                    }
                }
            }

            @Override
            public void stateChange(int state) {
                if (state != 2){
                    startTrans(ip,port2);
                }
            }
        });
    }

    /**
     * Same framing as the control socket, but frames go to the first port through
     * ndsp_com_send_data. The try/catch keeps a bad frame from throwing out of the callback.
     */
    private void startTrans(String ip , String port) {
        tcpClientTransmission = new TcpClient();
        tcpClientTransmission.startClient(ip, Integer.parseInt(port), new TcpClient.TCPCallBack() {

            @Override
            public void receive(byte[] value) {

                try {
                    String str = HexUtil.encodeHexStr(value);
                    LLog.i("CODE notify", str);

                    String[] strs = str.split("aa55");
                    for (int i = 0; i < strs.length; i++) {

                        if (!strs[i].isEmpty()) {

                            byte[] bytes = HexUtil.hexStringToBytes("aa55" + strs[i]);
                            Pointer p = new Memory(bytes.length);
                            p.write(0, bytes, 0, bytes.length);

                            JNAEffectRespCurv.INSTANCE.ndsp_com_send_data(p,bytes.length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void stateChange(int state) {
                // State 2 posts 1035, which stops the timer in refreshData. Any other state posts
                // 1034, but only when both sockets report connected.
                if(state == 2){
                    EventBus.getDefault().post(new MsgEvent(1035));
                }else {
                    // This brace-less if governs the post on the following line, despite the blank
                    // line between them.
                    if(isWifiConnected())

                    EventBus.getDefault().post(new MsgEvent(1034));
                }
            }
        });
    }

    /**
     * Clears device so reconnect does nothing. It cancels any pending connect and disconnects any
     * live link as two separate checks. TCP sockets are left open.
     */
    public void bleDisconnect(){
        device = null;
        if (connectRequest != null) {
            connectRequest.cancelPendingConnection();
        }
        if (BlueToothClientManager.getInstance(MyApplication.getContext()).isConnected()) {
            BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
        }
    }

    /**
     * Does the same BLE teardown as bleDisconnect, then closes and nulls both TCP clients. After
     * this, isWifiConnected is false and all writes go to BLE.
     */
    public void disconnect(){
        device = null;
        if (connectRequest != null) {
            connectRequest.cancelPendingConnection();
        }

        if (BlueToothClientManager.getInstance(MyApplication.getContext()).isConnected()) {
            BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
        }

        if(tcpClientControl!=null){
            tcpClientControl.closeClient();
            tcpClientControl = null;
        }
        if(tcpClientTransmission!=null){
            tcpClientTransmission.closeClient();
            tcpClientTransmission = null;
        }
    }

    /**
     * Closes the BLE manager only after disconnect has released every link.
     */
    public void close(){
        disconnect();
        BlueToothClientManager.getInstance(MyApplication.getContext()).close();
    }

    /**
     * Native write callback for the second port. Frames shorter than 100 bytes are logged as hex.
     * All i bytes are forwarded through writeCharacteristic_auth, and i is returned whatever the
     * transport does with them.
     */
    private JNAEffectRespCurv.com_write_fptr mComWriteFptr2 = new JNAEffectRespCurv.com_write_fptr() {
        @Override
        public int invoke(Pointer pointer, Pointer bs, int i) {


            if (i < 100) {

                LLog.e("writeCB2", HexUtil.formatHexString(bs.getByteArray(0L, i), true));
            }
            writeCharacteristic_auth(bs.getByteArray(0L, i));
            return i;
        }
    };

    /**
     * Native write callback for the first port, routed through writeCharacteristic. Both callbacks
     * are held in fields so they stay referenced while native code may call them, and the returned
     * len reports every byte as written.
     */
    private JNAEffectRespCurv.com_write_fptr mComWriteFptr =(Pointer ctx, Pointer p, int len) -> {
            if (len < 100){

                LLog.e("writeCB", HexUtil.formatHexString(p.getByteArray(0, len), true));
            }
            writeCharacteristic(p.getByteArray(0, len));
            return len;
        };

}
