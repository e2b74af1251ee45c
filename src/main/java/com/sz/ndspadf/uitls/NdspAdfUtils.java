/*
 * Bridges the Android app to a native DSP device library through JNA: it reads device state
 * (presets, volumes, channel gain, delay and speaker data, EQ bands, crossovers, limiters, routing
 * matrix) into in-memory models, drives native response-curve objects for charts, and reports
 * outcomes as EventBus MsgEvents. Reads and one-shot commands run on a cached thread pool. Most UI
 * writes are not sent at once: setters drop items into concurrent maps or raise dirty flags, and a
 * 300 ms timer drains them into native setters, so rapid edits to one key collapse into the latest
 * value. getCommonParams must run before the EQ, chart and per-channel readers, because it sets
 * the sample step, channel counts, encryption state and curve objects they index into. Long device
 * operations start a progress timer that polls the native progress call and posts percentages.
 */
package com.sz.ndspadf.uitls;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.MyApplication;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.bean.ChannelItem;
import com.sz.ndspadf.bean.LimiterItem;
import com.sz.ndspadf.bean.MixerItem;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.effect.tOtaBin;
import com.sz.ndspadf.effect.tOtaBinMcu;
import com.sz.ndspadf.effect.tSourceTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * A single shared instance holds all device-side models; init and getInstance create it on first
 * use, and every worker thread, timer thread and UI caller reads and writes the same fields.
 */
public class NdspAdfUtils {
    /**
     * One 20-byte native buffer per preset slot, allocated once in the constructor and refilled by
     * ndsp_dev_get_preset_list in getPresets; callers read the names through getPointers.
     */
    private final Pointer[] pointers;
    /**
     * Raw OTA file bytes kept by parseOtaFile so that startOta can later copy the firmware slice
     * at tOtaBinMcu.offset; startOta reads this field directly, so parseOtaFile has to have run
     * first.
     */
    private byte[] byteBindata;
    private static Handler sHandler;

    /**
     * 加密锁 0：未加密 1：加密
     */
    private int encryptionState;
    private int registerState;
    /**
     * Scene name that presetWriteFptr reads when the native save asks it to write data;
     * saveScence2Local sets it just before starting the save.
     */
    private String fileName;
    private Context context;
    private DataManager manager;
    private static NdspAdfUtils instance;
    /**
     * Set by loadPreset on success and by getPresets when the device reports an index in range.
     */
    private int currentPreset;
    /**
     * Cached pool with up to 20 threads; blocking native calls are submitted here so the caller's
     * thread is not held up.
     */
    private final ThreadPoolUtils threadPoolUtils;

    /**
     * Returns the existing instance when there is one, so the context passed on any later call is
     * ignored.
     */
    public static NdspAdfUtils init(Context context) {
        if (instance == null) {
            instance = new NdspAdfUtils(context);
        }
        return instance;
    }
    /**
     * Falls back to the application context when nothing has called init yet.
     */
    public static NdspAdfUtils getInstance() {
        if (instance == null) {
            instance = new NdspAdfUtils(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Per-input enable flags (11 entries after getSourceList), 1 for enabled and 0 for disabled.
     */
    private int[] inSourceEn;
    /**
     * 11 x 11 enable grid stored row by row: cell (row i, source mix) lives at index i * 11 + mix.
     */
    private int[] mixerSourceEn;
    /**
     * Gate for the file, scene and MCU-version calls and for getVol; set from outside through
     * setIfDeviceConnected.
     */
    private boolean ifDeviceConnected;

    /**
     * Builds the empty models and pending-write maps before startCmdTimer, because the first timer
     * tick already iterates those maps; the drain timer runs from construction onward, connected
     * or not.
     */
    public NdspAdfUtils(Context context) {
        this.context = context;
        manager = DataManager.getInstance(context);
        threadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        sHandler = new Handler(Looper.getMainLooper());
        pointers = new Pointer[Constant.presetCount];
        for (int i = 0; i < pointers.length; i++) {
            // Each preset buffer is a fixed 20 bytes of native memory that the native preset list
            // call writes into.
            pointers[i] = new Memory(20L);
        }
        channelItemList = new ArrayList<>();
        mixerItems = new ArrayList<>();
        limiterItemList = new ArrayList<>();
        chDelayMap = new ConcurrentHashMap<>();
        chGainMap = new ConcurrentHashMap<>();
        chPhaseMap = new ConcurrentHashMap<>();
        inputBqfMap = new ConcurrentHashMap<>();
        bqfMap = new ConcurrentHashMap<>();
        bqfLMap = new ConcurrentHashMap<>();
        bqfHMap = new ConcurrentHashMap<>();
        limiterItemMap = new ConcurrentHashMap<>();
        mixerItemsChangeChannelMap = new ConcurrentHashMap<>();

        startCmdTimer();
    }

    /**
     * Reads the MCU version into a 256-byte buffer off the calling thread and, only on a zero
     * return, posts type 2017 whose "result" is the trimmed text.
     */
    public void getMcuVersion() {
        if (!ifDeviceConnected) {
            return;
        }
        threadPoolUtils.execute(() -> {
            byte[] outv = new byte[256];
            int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_mcu_version(outv);
            StringUtil.handlerJNA("ndsp_dev_get_mcu_version", i);
            if (i == 0) {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(2017);
                JSONObject jsonObject = new JSONObject();
                // toJSONString on a String yields a quoted JSON string literal, so "result" holds
                // the text with surrounding quotes.
                jsonObject.put("result", JSONObject.toJSONString(cutOffEnd(outv)));
                msgEvent.setData(jsonObject);
                EventBus.getDefault().post(msgEvent);
            }
        });
    }

    /**
     * Decodes a NUL-terminated GBK buffer: the loop leaves c at the index of the last byte before
     * the first zero, and c + 1 bytes are copied. Example: bytes 'V','1','.','2',0,... give c = 3,
     * four bytes copied, result "V1.2". A buffer with no zero is copied whole. An encoding failure
     * returns the empty string.
     */
    private String cutOffEnd(byte[] b) {
        int c = 0;
        // index of the last byte before the first '\0'
        for (int i = 0; i < b.length && b[i] != 0; i++) {
            c = i;
        }
        byte[] temp = new byte[c + 1];
        System.arraycopy(b, 0, temp, 0, c + 1);
        String str = "";
        try {
            str = new String(temp, "GBK");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }

    /**
     * Loads an OTA package from a content Uri on a worker: the stream is read in 1 KB chunks into
     * memory, copied into native memory of the same size, and parsed by ndsp_otaBin_parse into a
     * tOtaBin. A read failure or a negative parse result posts 2016; otherwise 2015 carries the
     * parsed structure serialized to JSON.
     */
    public void parseOtaFile(Uri filePath) {
        if (!ifDeviceConnected) {
            return;
        }
        threadPoolUtils.execute(() -> {
            LLog.E("parseOtaFile", filePath.getPath());
            int len = 0;
            ByteArrayOutputStream bos;
            bos = new ByteArrayOutputStream();
            // try-with-resources closes the input stream on both the normal and the IOException
            // path.
            try (InputStream is = context.getContentResolver().openInputStream(filePath)) {
                byte[] byte_size = new byte[1024];

                while (-1 != (len = is.read(byte_size))) {
                    bos.write(byte_size, 0, len);
                }
                // Stored in the field, not a local, so startOta can slice the same bytes later.
                byteBindata = bos.toByteArray();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new MsgEvent(2016));
                return;
            }
            LLog.E("parseOtaFile bytes ", byteBindata.length);

            // Native memory sized exactly to the file; the parser receives this pointer together
            // with the byte count.
            Pointer binDatap = new Memory(byteBindata.length);
            binDatap.write(0, byteBindata, 0, byteBindata.length);

            tOtaBin.ByReference otaBin = new tOtaBin.ByReference();
            int i = JNAEffectRespCurv.INSTANCE.ndsp_otaBin_parse(binDatap, byteBindata.length, otaBin);
            StringUtil.handlerJNA2("ndsp_otaBin_parse", i);
            if (i < 0) {
                stopProgressTimer();
                EventBus.getDefault().post(new MsgEvent(2016));
            } else {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(2015);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", JSONObject.toJSONString(otaBin));
                msgEvent.setData(jsonObject);
                EventBus.getDefault().post(msgEvent);
            }
        });
    }

    /**
     * Sends a saved scene file to the device: the file is read whole into a local array (the field
     * used by OTA is left untouched), copied into native memory, and passed to
     * ndsp_client_scence_load. A read failure or a non-zero return posts 2008; zero posts 2007.
     */
    public void loadSceneFromLocal(Uri fileUri) {
        if (!ifDeviceConnected) {
            return;
        }
        threadPoolUtils.execute(() -> {
            LLog.E("loadSceneFromLocal", fileUri.getPath());
            int len = 0;
            ByteArrayOutputStream bos;
            bos = new ByteArrayOutputStream();
            byte[] byteBindata;
            try (InputStream is = context.getContentResolver().openInputStream(fileUri)) {
                byte[] byte_size = new byte[1024];

                while (-1 != (len = is.read(byte_size))) {
                    bos.write(byte_size, 0, len);
                }
                byteBindata = bos.toByteArray();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new MsgEvent(2008));
                return;
            }
            LLog.E("loadSceneFromLocal bytes ", byteBindata.length);

            Pointer binDatap = new Memory(byteBindata.length);
            binDatap.write(0, byteBindata, 0, byteBindata.length);

            // Started before the blocking load so progress is polled on the timer thread while
            // this worker waits; on success the timer is left running and stops itself when
            // progress reaches 100.
            startProgressTimer();
            int i = JNAEffectRespCurv.INSTANCE.ndsp_client_scence_load(binDatap, byteBindata.length);
            StringUtil.handlerJNA2("ndsp_client_scence_load", i);
            if (i != 0) {
                stopProgressTimer();
                EventBus.getDefault().post(new MsgEvent(2008));
            } else {
                EventBus.getDefault().post(new MsgEvent(2007));
            }
        });
    }

    /**
     * True from the moment startOta is called until its native call returns; getVol returns early
     * while it is set.
     */
    private boolean ifOtaUpgrading;

    /**
     * Flashes firmware: copies tOtaBinMcu.length bytes of byteBindata starting at
     * tOtaBinMcu.offset into native memory and calls ndsp_dev_ota, whose callback posts 2020 with
     * percent and file name. Return 0 posts 2018; -11 and -12 post 2019 with a fixed message; any
     * other code posts 2019 with the code returned by handlerJNA2 as msgRes.
     */
    public void startOta(String filepath, boolean ifRestoreFactory, tOtaBinMcu tOtaBinMcu) {
        ifOtaUpgrading = true;
        threadPoolUtils.execute(() -> {
            Pointer binDatap = new Memory(tOtaBinMcu.length);
            int length = tOtaBinMcu.length;
            // Copies the source range starting at the offset to native offset 0. Example: offset
            // 4096 and length 1000 copy byteBindata[4096..5095] into native bytes 0..999.
            binDatap.write(0, byteBindata, tOtaBinMcu.offset, length);
            // The callback object is created inline for this call and invoked by the native side
            // while ndsp_dev_ota runs; each invocation posts one progress event.
            int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_ota(filepath, ifRestoreFactory ? 1 : 0, binDatap, length, new JNAEffectRespCurv.otaPercentCB() {
                @Override
                public void invoke(int index) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("percent", index);
                    jobj.put("fileName", filepath);
                    EventBus.getDefault().post(new MsgEvent(2020, jobj));
                }
            });
            // Cleared only after the native call returns, whatever its result, so voltage polling
            // resumes once the upgrade ends.
            ifOtaUpgrading = false;
            int msgRes = StringUtil.handlerJNA2("ndsp_dev_ota", i, filepath, ifRestoreFactory, length);
            if (i == 0) {
                JSONObject jobj = new JSONObject();
                jobj.put("fileName", filepath);
                EventBus.getDefault().post(new MsgEvent(2018, jobj));
            } else if (i == -11) {
                JSONObject jobj = new JSONObject();
                jobj.put("msg", "Data verify error");
                jobj.put("fileName", filepath);
                EventBus.getDefault().post(new MsgEvent(2019, jobj));
            } else if (i == -12) {
                //Device ota writing error
                JSONObject jobj = new JSONObject();
                jobj.put("msg", "Device ota writing error");
                jobj.put("fileName", filepath);
                EventBus.getDefault().post(new MsgEvent(2019, jobj));
            } else {
                JSONObject jobj = new JSONObject();
                jobj.put("msgRes", msgRes);
                jobj.put("fileName", filepath);
                EventBus.getDefault().post(new MsgEvent(2019, jobj));
            }
        });
    }

    /**
     * Issues ndsp_dev_link(0, 1), the same call disLink makes, then waits 100 ms and issues
     * ndsp_dev_link(1, 1). Only the second return is checked: non-zero posts 2002 with msgRes,
     * stops the progress timer and runs disLink; zero posts 1013 and leaves the progress timer
     * polling.
     */
    public void go2link() {
        startProgressTimer();
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 1);
            StringUtil.handlerJNA2("ndsp_dev_link", i, 0, 1);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(1, 1);
            int msgRes = StringUtil.handlerJNA2("ndsp_dev_link", i, 1, 1);
            if (i != 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgRes", msgRes);
                EventBus.getDefault().post(new MsgEvent(2002, jsonObject));
                stopProgressTimer();
                disLink();
            } else EventBus.getDefault().post(new MsgEvent(1013));
        });
    }

    /**
     * Runs ndsp_dev_link(0, 1) on a worker and posts 2003 whatever the native call returns.
     */
    public void disLink() {
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 1);
            StringUtil.handlerJNA2("ndsp_dev_link", i, 0, 1);
            EventBus.getDefault().post(new MsgEvent(2003));
        });
    }

    /**
     * Loads a preset on a worker with the progress timer running. Failure posts 2006 with msgRes
     * and stops the timer; success records the preset as current, posts 2005 and leaves the timer
     * to stop itself at 100 percent.
     */
    public void loadPreset(int preset) {
        startProgressTimer();
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_load(preset);
            int msgRes = StringUtil.handlerJNA2("ndsp_dev_preset_load", i, preset);
            if (i != 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgRes", msgRes);
                EventBus.getDefault().post(new MsgEvent(2006, jsonObject));
                stopProgressTimer();
            } else {
                currentPreset = preset;
                EventBus.getDefault().post(new MsgEvent(2005));
            }

        });
    }

    /**
     * Copies preset memory from one slot to another; unlike loadPreset, the progress timer is
     * stopped right after the call in both cases, then 2014 (with msgRes) or 2023 is posted.
     */
    public void copyMemory(int from, int to) {
        startProgressTimer();
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_copy(from, to);
            int msgRes = StringUtil.handlerJNA2("ndsp_dev_preset_copy", i, from, to);
            stopProgressTimer();
            if (i != 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgRes", msgRes);
                EventBus.getDefault().post(new MsgEvent(2014, jsonObject));
            } else {
                EventBus.getDefault().post(new MsgEvent(2023));
            }
        });
    }

    /**
     * Held in a field so the callback object stays reachable while the native side may call it. It
     * reads fileName from the field and reports the full len as consumed, or 0 when the file could
     * not be written, so the save fails.
     */
    private JNAEffectRespCurv.preset_write_fptr presetWriteFptr = (data, len) -> {
        byte[] byteBindata = data.getByteArray(0, len);
        return writeBytes2File(fileName, byteBindata, len) ? len : 0;
    };

    /**
     * Saves the current scene: the name goes into the shared fileName field before the task is
     * queued, because presetWriteFptr reads that field when the native save hands it data.
     * Non-zero posts 2010 and stops the progress timer; zero posts 2009.
     */
    public void saveScence2Local(String fileName) {
        if (!ifDeviceConnected) {
            return;
        }
        this.fileName = fileName;
        startProgressTimer();
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_client_scence_save(presetWriteFptr);
            StringUtil.handlerJNA2("ndsp_client_scence_save", i);
            if (i != 0) {
                stopProgressTimer();
                EventBus.getDefault().post(new MsgEvent(2010));
            } else {
                EventBus.getDefault().post(new MsgEvent(2009));
            }
        });
    }

    /**
     * Writes the whole array to fileName plus .lsc in the app's external files directory,
     * replacing any existing file; len is only logged. I/O failures are printed and give false.
     */
    private boolean writeBytes2File(String fileName, byte[] byteBindata, int len) {
        LLog.E("writeBytes2File", fileName, byteBindata, len);
        File dir = MyApplication.getContext().getExternalFilesDir(null);
        File targetFile = new File(dir, fileName + ".lsc");
        boolean ifAppend = false;
        try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile, ifAppend)) {
            fileOutputStream.write(byteBindata);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists regular files in the app's external files directory whose path ends in ".lsc",
     * comparing the tail of the full path against the suffix; returns an empty list when the
     * directory is null.
     */
    public List<File> getLocalSceneFileList() {
        String suffix = ".lsc";
        List<File> fileList = new ArrayList<>();
        File dir = MyApplication.getContext().getExternalFilesDir(null);
        if (dir != null) {
            File[] fs = dir.listFiles();
            for (int i = 0; i < fs.length; i++) {
                File file = fs[i];
                if (file.isFile()) {
                    String name = file.getPath();
                    if (name.substring(name.length() - suffix.length()).equals(suffix)) {
                        fileList.add(file);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Deletes the named file in the external files directory if it exists; the name is used as
     * given, so it must already include ".lsc", unlike writeBytes2File which appends the suffix
     * itself.
     */
    public void deleteFile(String fileName) {
        File dir = MyApplication.getContext().getExternalFilesDir(null);
        File targetFile = new File(dir, fileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    private Timer timerProgress;
    /**
     * True while a progress timer is polling; the RSSI timer skips its voltage and RSSI reads
     * while it is set.
     */
    private boolean ifLongDataLoading;
    /**
     * Native sizes of int and float (and long), used to size the one-value Memory out-buffers
     * passed to native getters.
     */
    private final int size_int = Native.getNativeSize(Integer.class);
    private final int size_long = Native.getNativeSize(Long.class);
    private final int size_float = Native.getNativeSize(Float.class);


    /**
     * Clears the loading flag and fully cancels and drops the progress timer so that a later start
     * creates a fresh one.
     */
    private void stopProgressTimer() {
        ifLongDataLoading = false;
        if (timerProgress != null) {
            timerProgress.purge();
            timerProgress.cancel();
            timerProgress = null;
        }
    }

    /**
     * Starts polling native progress: any existing timer is cancelled first so only one polls. The
     * first poll runs after 1 s and then every 500 ms. Each non-negative percent is posted as 2001
     * with "progress" and "stage". At exactly 100 the flag is cleared and this task cancels
     * itself, though the Timer object stays in the field until stopProgressTimer or the next
     * start.
     */
    private void startProgressTimer() {
        ifLongDataLoading = true;
        if (timerProgress != null) {
            timerProgress.cancel();
        }
        timerProgress = new Timer();
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fresh out-buffers on each tick; the native call writes the stage into time and
                // the percentage into percent.
                Pointer time = new Memory(size_int);
                Pointer percent = new Memory(size_int);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(time, percent);
                int p = percent.getInt(0);
                int t = time.getInt(0);

                if (p >= 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("progress", p);
                    jsonObject.put("stage", t);
                    EventBus.getDefault().post(new MsgEvent(2001, jsonObject));
                }

                if (p == 100) {
                    ifLongDataLoading = false;
                    cancel();
                }
                StringUtil.handlerJNA2("ndsp_dev_get_process", 0, p, t);
            }
        }, 1 * 1000, 500);
    }

    /**
     * freqs, responseMagdB, responseMagdB_node, effectRespCurv and curAxisX are all indexed by
     * output channel and allocated in initChart.
     */
    private float[][] freqs;
    private float[][] responseMagdB;
    private float[][] responseMagdB_node;
    private Pointer[] effectRespCurv;
    private float[][] curAxisX;
    /**
     * Node index whose single-band curve getChartData fetches for every output channel;
     * currentNodeInput does the same for the input curve.
     */
    private int currentNode;
    private int currentNodeInput;

    /**
     * Creates one native response-curve object per output channel with Constant.LINE_NUM nodes,
     * 1500 points and a 48000 rate argument, sets its x range from 20 Hz to Constant.MaxFreq() and
     * reads the x axis once into curAxisX. On XAiR builds a single input curve gets LINE_NUM - 2
     * nodes, leaving out the two crossover slots. outChSize must already be set, which
     * getCommonParams ensures by calling getMainChSize first.
     */
    private void initChart() {
        int size = 1500;
        freqs = new float[outChSize][];
        responseMagdB = new float[outChSize][];
        responseMagdB_node = new float[outChSize][];
        effectRespCurv = new Pointer[outChSize];
        curAxisX = new float[outChSize][];
        for (int i = 0; i < outChSize; i++) {
            freqs[i] = new float[10];
            responseMagdB[i] = new float[size];
            responseMagdB_node[i] = new float[size];
            curAxisX[i] = new float[size];
            effectRespCurv[i] = JNAEffectRespCurv.INSTANCE.effectRespCurv_create(Constant.LINE_NUM, size, 48000, 0);
            JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xZone(effectRespCurv[i], 20.f, Constant.MaxFreq());
            JNAEffectRespCurv.INSTANCE.effectRespCurv_get_axisX(effectRespCurv[i], curAxisX[i]);
        }
        if (Constant.isXAiR) {
            inputResponseMagdB = new float[size];
            inputResponseMagdB_node = new float[size];
            inputCurAxisX = new float[size];
            inputEffectRespCurv = JNAEffectRespCurv.INSTANCE.effectRespCurv_create(Constant.LINE_NUM - 2, size, 48000, 0);
            JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xZone(inputEffectRespCurv, 20.0F, Constant.MaxFreq());
            JNAEffectRespCurv.INSTANCE.effectRespCurv_get_axisX(inputEffectRespCurv, inputCurAxisX);
        }
    }

    /**
     * Refreshes the input curve's combined line and the selected node's line into the same arrays
     * the getters return, so callers holding those arrays see the new values; does nothing on
     * non-XAiR builds.
     */
    public void getInputChartData() {
        if (Constant.isXAiR) {
            JNAEffectRespCurv.INSTANCE.effectRespCurv_nodeDisable_showbypass(inputEffectRespCurv, 1);
            JNAEffectRespCurv.INSTANCE.effectRespCurv_get_line(inputEffectRespCurv, inputResponseMagdB);
            JNAEffectRespCurv.INSTANCE.effectRespCurv_get_nodeline(inputEffectRespCurv, currentNodeInput, inputResponseMagdB_node);
        }
    }

    /**
     * Same refresh for every output channel; effectRespCurv must have been created by initChart or
     * the loop has nothing valid to index.
     */
    public void getChartData() {
        for (int i = 0; i < outChSize; i++) {
            JNAEffectRespCurv.INSTANCE.effectRespCurv_nodeDisable_showbypass(effectRespCurv[i], 1);
            JNAEffectRespCurv.INSTANCE.effectRespCurv_get_line(effectRespCurv[i], responseMagdB[i]);
            JNAEffectRespCurv.INSTANCE.effectRespCurv_get_nodeline(effectRespCurv[i], currentNode, responseMagdB_node[i]);
        }
    }

    /**
     * Loads device-wide settings on a worker in a required order: sample rate and step; USB,
     * output-joint and encryption state on non-XAiR builds; main volumes; input and mix source;
     * channel counts (which read inputSourceType); preset list; chart objects (which need
     * outChSize); and, on XAiR, voltage. Posts 1027 when done.
     */
    public void getCommonParams() {
        threadPoolUtils.execute(() -> {

            int srate = JNAEffectRespCurv.INSTANCE.ndsp_get_srate();
            StringUtil.handlerJNA2("ndsp_get_srate", 0, srate);
            // Microseconds per sample. Example: srate 48000 gives 1000000 / 48000 ≈ 20.833.
            step = 1000000.f / srate;

            if (!Constant.isXAiR) {
                usbState = JNAEffectRespCurv.INSTANCE.ndsp_get_udisk();
                StringUtil.handlerJNA2("ndsp_get_udisk", 0, usbState);

                Pointer outLink = new Memory(size_int);
                int ndsp_output_joint_get = JNAEffectRespCurv.INSTANCE.ndsp_output_joint_get(outLink);

                // A joint value of 0 means not linked, 1 means linked with ifL2R true, and any
                // other positive value means linked with ifL2R false.
                ifLink = outLink.getInt(0) > 0;
                ifL2R = outLink.getInt(0) == 1;

                StringUtil.handlerJNA2("ndsp_output_joint_get", ndsp_output_joint_get, ifLink, ifL2R);

                // The outLink buffer is reused for the encryption flag after the joint value has
                // been read out of it.
                int ndsp_encryption_get = JNAEffectRespCurv.INSTANCE.ndsp_encryption_get(outLink);
                encryptionState = outLink.getInt(0);
                StringUtil.handlerJNA2("ndsp_encryption_get", ndsp_encryption_get, encryptionState);
            }

            getMainVol();
            getDeviceSource();
            getMainChSize();

            getPresets();
            initChart();
            if (Constant.isXAiR) {
                getVol();
            }

            EventBus.getDefault().post(new MsgEvent(1027));
        });
    }

    private float voltage, voltageMin, voltageMax;

    /**
     * Reads the supply voltage and widens the persisted min/max range around it. A stored minimum
     * of 0 counts as unset and is replaced by the reading. Example: stored min 0, stored max 12.0,
     * reading 12.4 gives max 12.4 and min 12.4, both saved back. Skipped while disconnected or
     * during OTA.
     */
    public void getVol() {
        Pointer outMin = new Memory(size_float);
        if (!ifDeviceConnected || ifOtaUpgrading) {
            return;
        }

        int ndsp_dev_get_voltage = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_voltage(outMin);
        StringUtil.handlerJNA2("ndsp_dev_get_voltage", ndsp_dev_get_voltage, outMin.getFloat(0));
        voltage = outMin.getFloat(0);
        voltageMax = manager.readFloatData("key_max_vol");
        voltageMin = manager.readFloatData("key_min_vol");
        if (voltageMax < voltage) {
            voltageMax = voltage;
        }
        if (voltageMin == 0) {
            voltageMin = voltage;
        }
        if (voltageMin > voltage) {
            voltageMin = voltage;
        }
        manager.saveFloatData("key_min_vol", voltageMin);
        manager.saveFloatData("key_max_vol", voltageMax);
    }

    public float getVoltage() {
        return voltage;
    }

    public float getVoltageMin() {
        return voltageMin;
    }

    public float getVoltageMax() {
        return voltageMax;
    }

    /**
     * Fills volFloats and vol_mute: main volume as an int in linear mode or a float otherwise; on
     * non-XAiR builds also the subwoofer (always linear) and the three tone bands, where tone
     * index 0 fills the low slot, 1 the mid slot and 2 the high slot, the same mapping the drain
     * timer uses when writing back.
     */
    public void getMainVol() {
        Pointer voldB = new Memory(size_int);
        Pointer voldBF = new Memory(size_float);
        Pointer mute = new Memory(size_int);
        int temp;
        if (Constant.isLINEAR) {
            temp = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_main_volume_linear(voldB, mute);
            volFloats[mainVolIndex] = (float) voldB.getInt(0);
        } else {
            temp = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_main_volume(voldBF, mute);
            volFloats[mainVolIndex] = voldBF.getFloat(0);
        }
        StringUtil.handlerJNA2("ndsp_dev_sys_get_main_volume" + (Constant.isLINEAR ? "_linear" : ""), temp, volFloats[mainVolIndex]);
        vol_mute[mainVolIndex] = mute.getInt(0);
        if (!Constant.isXAiR) {
            // voldB and mute are reused for the subwoofer after the main values have been copied
            // out of them.
            JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_subwoofer_volume_linear(voldB, mute);
            volFloats[subVolIndex] = (float) voldB.getInt(0);
            vol_mute[subVolIndex] = mute.getInt(0);

            Pointer gain = new Memory(size_float);
            temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(0, gain);
            StringUtil.handlerJNA2("ndsp_audio_tone_get", temp, gain.getFloat(0));
            volFloats[lowVolIndex] = gain.getFloat(0);

            temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(1, gain);
            StringUtil.handlerJNA2("ndsp_audio_tone_get", temp, gain.getFloat(0));
            volFloats[midVolIndex] = gain.getFloat(0);

            temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(2, gain);
            StringUtil.handlerJNA2("ndsp_audio_tone_get", temp, gain.getFloat(0));
            volFloats[highVolIndex] = gain.getFloat(0);
        }
    }

    /**
     * The 2/10 defaults are replaced by the device's own counts, after which inChSize is forced
     * back to 2 unless inputSourceType is 3. Fresh ChannelItems named "CH 1", "CH 2", and so on
     * are appended while the list is shorter than outChSize and replace existing entries
     * otherwise, discarding earlier per-channel values.
     */
    private void getMainChSize() {
        inChSize = 2;
        outChSize = 10;
        Pointer inSize = new Memory(size_int);
        Pointer outSize = new Memory(size_int);
        JNAEffectRespCurv.INSTANCE.ndsp_get_product_mainChannels(inSize, outSize);

        inChSize = inSize.getInt(0);
        outChSize = outSize.getInt(0);

        if (inputSourceType != 3) {
            inChSize = 2;
        }

        for (int i = 0; i < outChSize; i++) {
            ChannelItem channelItem = new ChannelItem();
            channelItem.setChannelId(i);
            channelItem.setName("CH " + (i + 1));
            if (channelItemList.size() < outChSize) {
                channelItemList.add(channelItem);
            } else {
                channelItemList.set(i, channelItem);
            }
        }
    }

    private int inputSourceType;
    private int mixerSourceType;

    /**
     * Reads the input source into inputSourceType and, on non-XAiR builds, the mix source, using
     * one buffer for both calls.
     */
    private void getDeviceSource() {
        Pointer out = new Memory(size_int);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(out);
        inputSourceType = out.getInt(0);
        if (!Constant.isXAiR) {
            JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mix_source(out);
            mixerSourceType = out.getInt(0);
        }
    }

    /**
     * Copies the native source table into a tSourceTable: the array fields are sized (11 and 121)
     * before write() so the structure's size matches, then sources.size() raw bytes from the
     * native pointer are written over the structure's memory and read() loads them into the Java
     * arrays.
     */
    public void getSourceList() {
        Pointer pointer = JNAEffectRespCurv.INSTANCE.ndsp_get_sourceTable();
        tSourceTable.ByReference sources = Structure.newInstance(tSourceTable.ByReference.class);
        sources.inSourceEn = new int[11];
        sources.mixSourceEn = new int[11 * 11];

        sources.write();
        Pointer point = sources.getPointer();
        point.write(0, pointer.getByteArray(0, sources.size()), 0, sources.size());
        sources.read();

        inSourceEn = sources.inSourceEn;
        mixerSourceEn = sources.mixSourceEn;

        // While connected, each input enable is replaced by the live option query as 0 or 1, and
        // then every cell whose mix source is disabled is cleared.
        if (ifDeviceConnected) {
            for (int i = 0; i < inSourceEn.length; i++) {
                int en = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(i);
                inSourceEn[i] = en > 0 ? 1 : 0;
            }
            for (int i = 0; i < inSourceEn.length; i++) {
                for (int mix = 0; mix < inSourceEn.length; mix++) {
                    // Clears the whole column of a disabled source. Example: if inSourceEn[3] is
                    // 0, every row i has mixerSourceEn[i * 11 + 3] set to 0.
                    mixerSourceEn[i * inSourceEn.length + mix] = inSourceEn[mix] == 0 ? 0 : mixerSourceEn[i * inSourceEn.length + mix];
                }
            }
        }
    }

    /**
     * Refreshes the preset buffers and current preset; an index outside 0..presetCount-1 leaves
     * currentPreset unchanged, and 2004 is posted either way.
     */
    public void getPresets() {
        JNAEffectRespCurv.INSTANCE.ndsp_dev_get_preset_list(pointers);

        int preset = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_current_preset();
        StringUtil.handlerJNA2("ndsp_dev_get_current_preset", preset);
        if (preset >= 0 && preset < Constant.presetCount) {
            currentPreset = preset;
        }
        EventBus.getDefault().post(new MsgEvent(2004));
    }

    /**
     * Output EQ enable per channel, 1 meaning on; updateBqf forces bands off whenever the entry is
     * not 1.
     */
    private int[] eqEnable;
    /**
     * Output EQ type per channel; type 0 puts the channel's bands in peg mode.
     */
    private int[] eqType;

    /**
     * 全局参数初始化后再调用此方法
     *
     * @param i 通道索引 0开始
     */
    public void getChannelBqfs(int i) {
        Pointer pointer_enable = new Memory(size_int);
        Pointer pointer_type = new Memory(size_int);
        int ndsp_audio_output_eq_get_enable = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_enable(i, pointer_enable);
        StringUtil.handlerJNA2("ndsp_audio_output_eq_get_enable", ndsp_audio_output_eq_get_enable, i, pointer_enable.getInt(0));
        eqEnable[i] = pointer_enable.getInt(0);

        int effectRespCurv_set_eq_enable = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(effectRespCurv[i], eqEnable[i]);
        StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", effectRespCurv_set_eq_enable, i, eqEnable[i]);

        int ndsp_audio_output_eq_get_type = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_type(i, pointer_type);
        StringUtil.handlerJNA2("ndsp_audio_output_eq_get_type", ndsp_audio_output_eq_get_type, i, pointer_type.getInt(0));
        eqType[i] = pointer_type.getInt(0);

        for (int j = 0; j < Constant.LINE_NUM; j++) {
            BqfItem bqf;
            if (j >= Constant.LINE_NUM - 2) {
                bqf = bqfItems[i][j];
                if (bqf == null) {
                    JNAEffectRespCurv.INSTANCE.effectRespCurv_add_xover(effectRespCurv[i], j);
                }
                if (j == Constant.LINE_NUM - 2) {
                    bqf = lpf_get(j, i);
                } else {
                    bqf = hpf_get(j, i);
                }

                // On an encrypted device the displayed crossover is replaced: function 0, slope 1,
                // and frequency 20000 Hz for the low-pass slot or 20 Hz for the high-pass slot.
                if (encryptionState == 1) {
                    //加密开关 加密设备以后，预设Bqf
                    bqf.setFunction(0);
                    bqf.setFreq(70.f);
                    bqf.setSlope(1);
                    if(j == Constant.LINE_NUM - 2){
                        bqf.setFreq(20000.f);
                    }else{
                        bqf.setFreq(20.f);
                    }
                }
            } else {
                bqf = bqfItems[i][j];
                if (bqf == null) {
                    JNAEffectRespCurv.INSTANCE.effectRespCurv_add_bqf(effectRespCurv[i], j);
                }
                bqf = getBqf(j, i);
                bqf.setPegMode(eqType[i] == 0);
                // On an encrypted device each band is shown flat: gain 0, 20 Hz, Q 0.404, type 0.
                if (encryptionState == 1) {
                    //加密开关 加密设备以后，预设Bqf
                    bqf.setGain(0);
                    bqf.setFreq(20.f);
                    bqf.setQ(0.404f);
                    bqf.setType(0);
                }
            }
            bqfItems[i][j] = bqf;
            updateBqf(bqf, false);
        }
    }

    //获取输出通道Bqf参数
    public void getBqfs() {
        threadPoolUtils.execute(() -> {
            bqfItems = new BqfItem[outChSize][];
            preBqfs = new BqfItem[outChSize][];
            eqEnable = new int[outChSize];
            eqType = new int[outChSize];
            for (int i = 0; i < bqfItems.length; i++) {
                bqfItems[i] = new BqfItem[Constant.LINE_NUM];
                preBqfs[i] = new BqfItem[Constant.LINE_NUM];
            }
            //遍历通道
            for (int i = 0; i < outChSize; i++) {
                getChannelBqfs(i);
            }
            EventBus.getDefault().post(new MsgEvent(1027));
        });
    }

    /**
     * Resets the channel's EQ on the device, then getBqfs queues a second task that reloads every
     * output channel.
     */
    public void resetEq(int ch) {
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_reset(ch);
            StringUtil.handlerJNA2("ndsp_audio_output_eq_reset", i, ch);
            getBqfs();
        });
    }

    /**
     * Resets input EQ channel 0 and reloads input bands inline on the same worker.
     */
    public void resetInputEq() {
        int ch = 0;
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_reset(ch);
            StringUtil.handlerJNA2("ndsp_audio_input_eq_reset", i, ch);
            getInputBqfs();
        });
    }

    /**
     * Only when input EQ is off: sets inputEnable to 1 before the band loop so updateInputBqf does
     * not force bands disabled, runs the native recovery, zeroes the gain of every band except the
     * one with the given id, then enables EQ on device and curve. Posts 1027 in every case.
     */
    public void eqInputRecovery(int id) {
        int ch = 0;
        threadPoolUtils.execute(() -> {
            if (inputEnable != 1) {
                inputEnable = 1;
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_recovery(ch);
                StringUtil.handlerJNA2("ndsp_audio_input_eq_recovery", i, ch);

                for (BqfItem item : inputBqfItems) {
                    if (item.getID() != id && item.getGain() != 0.f) {
                        item.setGain(0.f);
                        updateInputBqf(item, false);
                    }
                }

                i = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_set_enable(ch, inputEnable);
                StringUtil.handlerJNA2("ndsp_audio_input_eq_set_enable", i, ch, inputEnable);

                i = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(inputEffectRespCurv, inputEnable);
                StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", i, ch, inputEnable);
            }

            EventBus.getDefault().post(new MsgEvent(1027));
        });
    }

    /**
     * Per-channel version of eqInputRecovery over bqfItems[ch]; eqEnable[ch] is set to 1 first so
     * updateBqf keeps the remaining bands' enable state.
     */
    public void eqRecovery(int ch, int id) {
        threadPoolUtils.execute(() -> {
            if (eqEnable[ch] != 1) {
                eqEnable[ch] = 1;
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_recovery(ch);
                StringUtil.handlerJNA2("ndsp_audio_output_eq_recovery", i, ch);

                for (BqfItem item : bqfItems[ch]) {
                    if (item.getID() != id && item.getGain() != 0.f) {
                        item.setGain(0.f);
                        updateBqf(item, false);
                    }
                }

                i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(ch, eqEnable[ch]);
                StringUtil.handlerJNA2("ndsp_audio_output_eq_set_enable", i, ch, eqEnable[ch]);

                i = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(effectRespCurv[ch], eqEnable[ch]);
                StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", i, ch, eqEnable[ch]);
            }
            EventBus.getDefault().post(new MsgEvent(1027));
        });
    }

    /**
     * Changes a channel's EQ enable on device and curve, then copies the flag onto each band below
     * the crossover slots that has non-zero gain; crossover slots and zero-gain bands keep their
     * state. No-op apart from the 1027 event when the flag is already set.
     */
    public void enableEq(int ch, int en_flag) {
        threadPoolUtils.execute(() -> {
            if (eqEnable[ch] != en_flag) {
                eqEnable[ch] = en_flag;
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(ch, eqEnable[ch]);
                StringUtil.handlerJNA2("ndsp_audio_output_eq_set_enable", i, ch, eqEnable[ch]);

                i = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(effectRespCurv[ch], eqEnable[ch]);
                StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", i, ch, eqEnable[ch]);

                for (BqfItem item : bqfItems[ch]) {
                    if (item.getID() < Constant.LINE_NUM - 2 && item.getGain() != 0.f) {
                        item.setEnable(eqEnable[ch]);
                        updateBqf(item, false);
                    }
                }
            }
            EventBus.getDefault().post(new MsgEvent(1027));
        });
    }

    /**
     * Input counterpart of enableEq; ch goes only to the native enable call, while all bands in
     * inputBqfItems are updated.
     */
    public void enableInputEq(int ch, int en_flag) {
        threadPoolUtils.execute(() -> {
            if (inputEnable != en_flag) {
                inputEnable = en_flag;
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_set_enable(ch, inputEnable);
                StringUtil.handlerJNA2("ndsp_audio_input_eq_set_enable", i, ch, inputEnable);

                i = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(inputEffectRespCurv, inputEnable);
                StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", i, ch, inputEnable);

                for (BqfItem item : inputBqfItems) {
                    if (item.getGain() != 0.f) {
                        item.setEnable(inputEnable);
                        updateInputBqf(item, false);
                    }
                }
            }
            EventBus.getDefault().post(new MsgEvent(1027));
        });
    }

    /**
     * Copies channel origin's EQ to every listed channel on the device, then re-reads those
     * channels from the device; each entry must be a valid index into the arrays built by getBqfs.
     * Failure posts 2014 with msgRes.
     */
    public void copyEqChannel(int origin, int[] to) {
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_EQCopy(origin, to.length, to);
            int msgRes = StringUtil.handlerJNA2("ndsp_audio_output_EQCopy", i, origin, Arrays.toString(to));
            if (i != 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgRes", msgRes);
                EventBus.getDefault().post(new MsgEvent(2014, jsonObject));
            } else {
                for (int j = 0; j < to.length; j++) {
                    getChannelBqfs(to[j]);
                }
                EventBus.getDefault().post(new MsgEvent(1027));
            }
        });
    }

    /**
     * Same flow as copyEqChannel for crossover settings; getChannelBqfs reloads EQ bands too.
     */
    public void copyEqXover(int origin, int[] to) {
        threadPoolUtils.execute(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_xoverCopy(origin, to.length, to);
            int msgRes = StringUtil.handlerJNA2("ndsp_audio_output_xoverCopy", i, origin, Arrays.toString(to));
            if (i != 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgRes", msgRes);
                EventBus.getDefault().post(new MsgEvent(2014, jsonObject));
            } else {
                for (int j = 0; j < to.length; j++) {
                    getChannelBqfs(to[j]);
                }
                EventBus.getDefault().post(new MsgEvent(1027));
            }
        });
    }

    /**
     * bypass true disables the channel EQ (flag 0).
     */
    public void enableBypass(int i, boolean bypass) {
        enableEq(i, bypass ? 0 : 1);
    }

    /**
     * Here the boolean is an enable: true turns input EQ on (flag 1), the opposite sense of
     * enableBypass.
     */
    public void enableInputBypass(int i, boolean enable) {
        enableInputEq(i, enable ? 1 : 0);
    }

    /**
     * Stores the item in its slot and draws it on the channel's curve; with sync true it also
     * queues the device write. The two crossover slots pass crossover type 0 for LINE_NUM - 2 and
     * 1 for LINE_NUM - 1; bands are set from type, gain, Q and frequency. The item itself is
     * changed, so any forced enable 0 also reaches the device write.
     */
    public void updateBqf(BqfItem bqfItem, boolean sync) {
        int ID = bqfItem.getID();
        int ch = bqfItem.getCh();
        bqfItems[ch][ID] = bqfItem;
        int temp;
        if (ID >= Constant.LINE_NUM - 2) {
            temp = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xover(effectRespCurv[ch],
                    ID,
                    bqfItem.getEnable(),
                    ID == Constant.LINE_NUM - 2 ? 0 : 1,
                    bqfItem.getFunction(),
                    bqfItem.getFreq(),
                    bqfItem.getSlope());
            StringUtil.handlerJNA2("effectRespCurv_set_xover", temp, ID,
                    bqfItem.getEnable(),
                    ID == Constant.LINE_NUM - 2 ? 0 : 1,
                    bqfItem.getFunction(),
                    bqfItem.getFreq(),
                    bqfItem.getSlope());
        } else {
            int type = bqfItem.getType();
            if (StringUtil.ifGainEnable(type)) {
                float gain = bqfItem.getGain();
                // Example: a gain-capable band at 0 dB is sent with enable 0, so it is off on both
                // the curve and the device.
                if (gain == 0) {
                    bqfItem.setEnable(0);
                }
            }
            //current enable state of "EQ" for this channel
            if (eqEnable[ch] != 1) {
                bqfItem.setEnable(0);
            }
            temp = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_bqf(effectRespCurv[ch],
                    bqfItem.getID(),
                    bqfItem.getEnable(),
                    bqfItem.getType(),
                    bqfItem.getGain(),
                    bqfItem.getQ(),
                    bqfItem.getFreq());
            StringUtil.handlerJNA2("effectRespCurv_set_bqf", temp,
                    bqfItem.getID(),
                    bqfItem.getEnable(),
                    bqfItem.getType(),
                    bqfItem.getGain(),
                    bqfItem.getQ(),
                    bqfItem.getFreq());
        }

        // Routes the queued write by slot: LINE_NUM - 2 to bqfLMap, LINE_NUM - 1 to bqfHMap,
        // anything else to bqfMap; the timer sends each map through a different native setter.
        if (sync) {
            if (ifLink) {
                if (ID == Constant.LINE_NUM - 2) {
                    setBqfL(bqfItem);
                } else if (ID == Constant.LINE_NUM - 1) {
                    setBqfH(bqfItem);
                } else {
                    int type = bqfItem.getType();
                    if (StringUtil.ifGainEnable(type)) {
                        float gain = bqfItem.getGain();
                        if (gain == 0) {
                            bqfItem.setEnable(0);
                        }
                    }
                    setBqf(bqfItem);
                }
            } else {
                if (ID == Constant.LINE_NUM - 2) {
                    setBqfL(bqfItem);
                } else if (ID == Constant.LINE_NUM - 1) {
                    setBqfH(bqfItem);
                } else {
                    int type = bqfItem.getType();
                    if (StringUtil.ifGainEnable(type)) {
                        float gain = bqfItem.getGain();
                        if (gain == 0) {
                            bqfItem.setEnable(0);
                        }
                    }
                    setBqf(bqfItem);
                }
            }
        }
    }

    /**
     * Reads channel ch's low-pass settings into a crossover item for slot i and records the
     * frequency in lFreq. The crossover constructor takes (enable, freq, function, slope), not the
     * band order used by getBqf.
     */
    private BqfItem lpf_get(int i, int ch) {
        Pointer pointer_enable = new Memory(size_int);
        Pointer pointer_func = new Memory(size_int);
        Pointer pointer_freq = new Memory(size_float);
        Pointer pointer_slope = new Memory(size_int);

        int ndsp_audio_output_lpf_get = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_get(ch,
                pointer_enable,
                pointer_func,
                pointer_freq,
                pointer_slope);
        StringUtil.handlerJNA2("ndsp_audio_output_lpf_get", ndsp_audio_output_lpf_get,
                i,
                ch,
                pointer_enable.getInt(0),
                pointer_func.getInt(0),
                pointer_freq.getFloat(0),
                pointer_slope.getInt(0));

        float freq = pointer_freq.getFloat(0);
        setlFreq(freq);
        BqfItem bqfItem = new BqfItem(ch, i,
                pointer_enable.getInt(0),
                freq,
                pointer_func.getInt(0),
                pointer_slope.getInt(0));
        bqfItem.setGain(-10.f);//lpf 没gain
        return bqfItem;
    }

    /**
     * High-pass counterpart of lpf_get; records the frequency in hFreq.
     */
    private BqfItem hpf_get(int i, int ch) {
        Pointer pointer_enable = new Memory(size_int);
        Pointer pointer_func = new Memory(size_int);
        Pointer pointer_freq = new Memory(size_float);
        Pointer pointer_slope = new Memory(size_int);

        int ndsp_audio_output_hpf_get = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_get(ch,
                pointer_enable,
                pointer_func,
                pointer_freq,
                pointer_slope);
        StringUtil.handlerJNA2("ndsp_audio_output_hpf_get", ndsp_audio_output_hpf_get,
                i,
                ch,
                pointer_enable.getInt(0),
                pointer_func.getInt(0),
                pointer_freq.getFloat(0),
                pointer_slope.getInt(0));

        float freq = pointer_freq.getFloat(0);
        sethFreq(freq);
        BqfItem bqfItem = new BqfItem(ch, i,
                pointer_enable.getInt(0),
                freq,
                pointer_func.getInt(0),
                pointer_slope.getInt(0));
        bqfItem.setGain(-10.f);//hpf 没gain
        return bqfItem;
    }

    /**
     * Reads band i of channel ch. The native call fills freq, Q and gain in that order, while the
     * log call and the BqfItem constructor take them as gain, Q, freq.
     */
    private BqfItem getBqf(int i, int ch) {
        Pointer pointer_enable = new Memory(size_int);
        Pointer pointer_type = new Memory(size_int);
        Pointer pointer_freq = new Memory(size_float);
        Pointer pointer_q = new Memory(size_float);
        Pointer pointer_gain = new Memory(size_float);

        int ndsp_audio_output_eq_get_bqf = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_bqf(ch, i,
                pointer_enable,
                pointer_type,
                pointer_freq,
                pointer_q,
                pointer_gain);
        StringUtil.handlerJNA2("ndsp_audio_output_eq_get_bqf", ndsp_audio_output_eq_get_bqf,
                ch,
                i,
                pointer_enable.getInt(0),
                pointer_type.getInt(0),
                pointer_gain.getFloat(0),
                pointer_q.getFloat(0),
                pointer_freq.getFloat(0));

        return new BqfItem(ch, i,
                pointer_enable.getInt(0),
                pointer_type.getInt(0),
                pointer_gain.getFloat(0),
                pointer_q.getFloat(0),
                pointer_freq.getFloat(0));
    }

    /**
     * Microseconds per sample at the device rate, set in getCommonParams; delay conversions divide
     * by it, so they need getCommonParams to have run.
     */
    private float step;

    /**
     * Reads gain, mute and phase for each output channel into the existing ChannelItems. In
     * non-linear mode the float gain is truncated to int by the cast (-3.7 becomes -3). Mute and
     * phase are true only when the device reports exactly 1. channelItemList must already hold
     * outChSize items.
     */
    public void getChGain() {
        for (int ch = 0; ch < outChSize; ch++) {
            ChannelItem channelItem = channelItemList.get(ch);
            Pointer pointer_phase = new Memory(size_int);
            Pointer pointer_volF = new Memory(size_float);
            Pointer pointer_volint = new Memory(size_int);
            Pointer pointer_mute = new Memory(size_int);
            int temp;
            int vol;
            if (Constant.isLINEAR) {
                temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_get_linear(ch, pointer_phase, pointer_volint, pointer_mute);
                vol = pointer_volint.getInt(0);
            } else {
                temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_get(ch, pointer_phase, pointer_volF, pointer_mute);
                vol = (int) pointer_volF.getFloat(0);
            }
            channelItem.setGain(vol);
            int isMuted = pointer_mute.getInt(0);

            channelItem.setSpeakMuteEnable(isMuted == 1);
            int phase = pointer_phase.getInt(0);
            channelItem.setIfPhase180(phase == 1);
            StringUtil.handlerJNA2("ndsp_audio_output_gain_get" + (Constant.isLINEAR ? "_linear" : ""), temp,
                    ch, phase, vol, isMuted);
        }
        EventBus.getDefault().post(new MsgEvent(1027));
    }


    /**
     * Converts each device delay to whole samples and back to milliseconds. Example at 48 kHz
     * (step ≈ 20.833): a delay of 0.001 gives round(1000 / 20.833) = 48 steps and delayTime = 48 ×
     * 0.001 × 20.833 ≈ 1.0 ms, the same unit the drain timer divides by 1000 before sending.
     */
    public void getChDelay() {
        Pointer pointer_delay_each = new Memory(size_float);
        for (int ch = 0; ch < outChSize; ch++) {
            ChannelItem channelItem = channelItemList.get(ch);
            int temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_get(ch, pointer_delay_each);
            float delay = pointer_delay_each.getFloat(0);
            int delayStep = Math.round(delay * 1000.0F * 1000.0F / step);
            float delayTime = (float) (delayStep * 0.001 * step);
            channelItem.setDelayTime(delayTime);
            channelItem.setDelayStep(delayStep);
            StringUtil.handlerJNA2("ndsp_audio_output_delay_get", temp, ch, delay, delayTime, delayStep);
        }
        EventBus.getDefault().post(new MsgEvent(1027));
    }

    /**
     * 通道映射及增益
     */
    public void getChMatrix() {
        Pointer pointer_enable = new Memory(size_int);
        Pointer pointer_gain = new Memory(size_int);
        int temp;
        for (int i = 0; i < outChSize; i++) {
            List<MixerItem> items = new ArrayList<>();
            for (int j = 0; j < inChSize; j++) {
                temp = JNAEffectRespCurv.INSTANCE.ndsp_get_matrix(inputSourceType, j, i, pointer_enable, pointer_gain);
                //main：100，mute：0
                int gain = pointer_gain.getInt(0);
                int enable = pointer_enable.getInt(0);
                MixerItem mixerItem = new MixerItem();
                mixerItem.setInChID(j);
                mixerItem.setOutChID(i);
                mixerItem.setEnable(enable != 0);
                mixerItem.setVol(gain);
                items.add(mixerItem);
                StringUtil.handlerJNA2("ndsp_get_matrix", temp, inputSourceType, j, i, enable, gain);
            }
            if (mixerItems.size() < outChSize) {
                mixerItems.add(items);
            } else {
                mixerItems.set(i, items);
            }
        }
        EventBus.getDefault().post(new MsgEvent(1027));
    }

    /**
     * Updates only the active flag of the limiters already loaded, skipping the whole pass while
     * the list is empty; the list must hold at least outChSize items.
     */
    public void getActives() {
        if (limiterItemList != null && limiterItemList.size() > 0) {
            int temp;
            Pointer pointer_act = new Memory(size_int);
            for (int j = 0; j < outChSize; j++) {
                LimiterItem limiterItem = limiterItemList.get(j);
                if (limiterItem == null) {
                    continue;
                }
                temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_limiter_active_get(j, pointer_act);
                int final_active = pointer_act.getInt(0);
                limiterItem.setActive(final_active);
                StringUtil.handlerJNA2("ndsp_audio_output_limiter_active_get", temp, j, final_active);
                limiterItemList.set(j, limiterItem);
            }
            EventBus.getDefault().post(new MsgEvent(1027));
        }
    }

    /**
     * Reads every output limiter's settings and active state into new items. The out-buffers are
     * shared across channels, so each value is copied out before the next native call overwrites
     * it.
     */
    public void getLimiters() {
        Pointer pointer_enable = new Memory(size_int);
        Pointer pointer_attack_ms = new Memory(size_int);
        Pointer pointer_release_ms = new Memory(size_int);
        Pointer pointer_threshold_dB = new Memory(size_float);
        Pointer pointer_mode = new Memory(size_int);
        int temp;
        Pointer pointer_act = new Memory(size_int);
        for (int j = 0; j < outChSize; j++) {
            temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_limiter_get(j,
                    pointer_enable,
                    pointer_attack_ms,
                    pointer_release_ms,
                    pointer_threshold_dB,
                    pointer_mode);
            int enable = pointer_enable.getInt(0);
            int attackMS = pointer_attack_ms.getInt(0);
            int releaseMS = pointer_release_ms.getInt(0);
            float threshold = pointer_threshold_dB.getFloat(0);
            int mode = pointer_mode.getInt(0);
            LimiterItem limiterItem = new LimiterItem();
            limiterItem.setChannelId(j);
            limiterItem.setEnable(enable);
            limiterItem.setAttack_ms(attackMS);
            limiterItem.setRelease_ms(releaseMS);
            limiterItem.setThreshold_dB(threshold);
            limiterItem.setMode(mode);
            StringUtil.handlerJNA2("ndsp_audio_output_limiter_get", temp,
                    j, enable, attackMS, releaseMS, threshold, mode);
            temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_limiter_active_get(j, pointer_act);
            int final_active = pointer_act.getInt(0);
            limiterItem.setActive(final_active);
            StringUtil.handlerJNA2("ndsp_audio_output_limiter_active_get", temp, j, final_active);

            if (limiterItemList.size() < outChSize) {
                limiterItemList.add(limiterItem);
            } else {
                limiterItemList.set(j, limiterItem);
            }
        }
        EventBus.getDefault().post(new MsgEvent(1027));
    }


    /**
     * Xair-only
     */
    public void getInputBqfs() {
        inputBqfItems = new BqfItem[15];
        //只获取 channel 0
        int ch = 0;
        Pointer pointer_type = new Memory(size_int);
        BqfItem bqf;
        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_get_type(ch, pointer_type);
        int eqType = pointer_type.getInt(0);
        StringUtil.handlerJNA2("ndsp_audio_input_eq_get_type", i, ch, eqType);
        int enableRes = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_get_enable(ch, pointer_type);
        inputEnable = pointer_type.getInt(0);
        i = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(inputEffectRespCurv, inputEnable);
        StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", i, ch, inputEnable);
        StringUtil.handlerJNA2("ndsp_audio_input_eq_get_enable", enableRes, ch, inputEnable);

        for (i = 0; i < Constant.LINE_NUM - 2; i++) {
            bqf = inputBqfItems[i];
            if (bqf == null) {
                JNAEffectRespCurv.INSTANCE.effectRespCurv_add_bqf(inputEffectRespCurv, i);
            }

            bqf = getInputBqf(i, ch);
            bqf.setPegMode(eqType == 0);
            // Same flat display values for an encrypted device as the output bands get.
            if (encryptionState == 1) {
                //加密开关 加密设备以后，预设Bqf
                bqf.setGain(0);
                bqf.setFreq(20.f);
                bqf.setQ(0.404f);
                bqf.setType(0);
            }

            inputBqfItems[i] = bqf;
            updateInputBqf(bqf, false);
        }

        EventBus.getDefault().post(new MsgEvent(1027));
    }

    /**
     * Input counterpart of updateBqf on the single input curve. Bands are forced off when
     * inputEnable is 0, not when it differs from 1. With sync true every slot, crossover or band,
     * is queued in inputBqfMap under ch * LINE_NUM + ID.
     */
    public void updateInputBqf(BqfItem bqfItem, boolean sync) {
        int ID = bqfItem.getID();
        inputBqfItems[ID] = bqfItem;
        int temp;
        if (ID >= Constant.LINE_NUM - 2) {
            temp = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xover(inputEffectRespCurv,
                    ID,
                    bqfItem.getEnable(),
                    ID == Constant.LINE_NUM - 2 ? 0 : 1,
                    bqfItem.getFunction(),
                    bqfItem.getFreq(),
                    bqfItem.getSlope());
            StringUtil.handlerJNA2("effectRespCurv_set_xover", temp, ID,
                    bqfItem.getEnable(),
                    ID == Constant.LINE_NUM - 2 ? 0 : 1,
                    bqfItem.getFunction(),
                    bqfItem.getFreq(),
                    bqfItem.getSlope());
        } else {
            int type = bqfItem.getType();
            if (StringUtil.ifGainEnable(type)) {
                float gain = bqfItem.getGain();
                if (gain == 0) {
                    bqfItem.setEnable(0);
                }
            }

            //current enable state of the input "EQ"
            if (inputEnable == 0) {
                bqfItem.setEnable(0);
            }
            temp = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_bqf(inputEffectRespCurv,
                    bqfItem.getID(),
                    bqfItem.getEnable(),
                    bqfItem.getType(),
                    bqfItem.getGain(),
                    bqfItem.getQ(),
                    bqfItem.getFreq());
            StringUtil.handlerJNA2("effectRespCurv_set_bqf", temp,
                    bqfItem.getID(),
                    bqfItem.getEnable(),
                    bqfItem.getType(),
                    bqfItem.getGain(),
                    bqfItem.getQ(),
                    bqfItem.getFreq());
        }

        if (sync) {
            setInputBqf(bqfItem);
        }
    }

    /**
     * Reads input band i of channel ch; same argument reordering as getBqf.
     */
    private BqfItem getInputBqf(int i, int ch) {
        Pointer pointer_enable = new Memory(size_int);
        Pointer pointer_type = new Memory(size_int);
        Pointer pointer_freq = new Memory(size_float);
        Pointer pointer_q = new Memory(size_float);
        Pointer pointer_gain = new Memory(size_float);

        int ndsp_audio_input_eq_get_bqf = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_get_bqf(ch,
                i,
                pointer_enable,
                pointer_type,
                pointer_freq,
                pointer_q,
                pointer_gain);
        StringUtil.handlerJNA2("ndsp_audio_input_eq_get_bqf", ndsp_audio_input_eq_get_bqf,
                ch,
                i,
                pointer_enable.getInt(0),
                pointer_type.getInt(0),
                pointer_gain.getFloat(0),
                pointer_q.getFloat(0),
                pointer_freq.getFloat(0));

        return new BqfItem(ch, i,
                pointer_enable.getInt(0),
                pointer_type.getInt(0),
                pointer_gain.getFloat(0),
                pointer_q.getFloat(0),
                pointer_freq.getFloat(0));
    }

    /**
     * Reads each output channel's speaker index, type and id into the existing ChannelItems, and
     * the float phase only for items whose isHasPhase is true.
     */
    public void getChSpeakType() {
        Pointer pointer_delay_each = new Memory(size_int);
        Pointer pointer_speakerType = new Memory(size_int);
        Pointer pointer_speakerId = new Memory(size_int);
        Pointer phase_pointer = new Memory(size_float);
        for (int ch = 0; ch < outChSize; ch++) {
            ChannelItem channelItem = channelItemList.get(ch);
            int temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get_v2(ch, pointer_delay_each, pointer_speakerType, pointer_speakerId);
            int type = pointer_speakerType.getInt(0);
            int id = pointer_speakerId.getInt(0);
            int index = pointer_delay_each.getInt(0);
            channelItem.setSpeakIndex(index);
            channelItem.setSpeakType(type);
            channelItem.setSpeakId(id);

            if(channelItem.isHasPhase()){
                int temp_phase = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_get(ch, phase_pointer);
                float phase = phase_pointer.getFloat(0);
                channelItem.setPhase(phase);
                StringUtil.handlerJNA2("ndsp_audio_output_phase_get", temp_phase, ch, phase);
            }
            StringUtil.handlerJNA2("ndsp_audio_output_speaker_get_v2", temp, ch, index, type, id);
        }
    }

    /**
     * 获取单个通道的增益、喇叭类型、延时与相位
     */
    private ChannelItem getChannelItem(int ch) {
        ChannelItem channelItem = new ChannelItem();
        channelItem.setChannelId(ch);
        if (encryptionState == 0) {
            Pointer pointer_delay_each = new Memory(size_int);
            Pointer pointer_speakerType = new Memory(size_int);
            Pointer pointer_speakerId = new Memory(size_int);

            Pointer pointer_phase = new Memory(size_int);
            Pointer pointer_vol = new Memory(size_int);
            Pointer pointer_mute = new Memory(size_int);

            int temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_get_linear(ch, pointer_phase, pointer_vol, pointer_mute);
            StringUtil.handlerJNA("ndsp_audio_output_gain_get_linear", temp);

            temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get_v2(ch, pointer_delay_each, pointer_speakerType, pointer_speakerId);
            StringUtil.handlerJNA("ndsp_audio_output_speaker_get", temp);


            Pointer pointer_delay_time = new Memory(size_float);
            Pointer phase_pointer = new Memory(size_float);

            temp = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_get(ch, pointer_delay_time);
            StringUtil.handlerJNA("ndsp_audio_output_delay_get", temp);

            int delayStep = Math.round(pointer_delay_time.getFloat(0) * 1000.0F * 1000.0F / step);
            float delay = (float) (delayStep * 0.001 * step);
            channelItem.setDelayTime(delay);
            channelItem.setDelayStep(delayStep);
            channelItem.setGain(pointer_vol.getInt(0));

            channelItem.setSpeakMuteEnable(pointer_mute.getInt(0) == 1);
            channelItem.setIfPhase180(pointer_phase.getInt(0) == 1);

            int type = pointer_speakerType.getInt(0);
            int id = pointer_speakerId.getInt(0);
            int index = pointer_delay_each.getInt(0);
            channelItem.setSpeakIndex(index);
            channelItem.setSpeakType(type);
            channelItem.setSpeakId(id);

            if(channelItem.isHasPhase()){
                int temp_phase = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_get(ch, phase_pointer);
                StringUtil.handlerJNA("ndsp_audio_output_phase_get", temp_phase);
                channelItem.setPhase(phase_pointer.getFloat(0));
            }

            LLog.e("out put： ch/phase/gain/mute/idx/type/id", ch + "/" + pointer_phase.getInt(0) + "/" + pointer_vol.getInt(0) + "/" + pointer_mute.getInt(0)
                    + "/" + index + "/" + type + "/" + id);
        }
        return channelItem;
    }

    /**
     * USB disk state from ndsp_get_udisk, read only on non-XAiR builds.
     */
    private int usbState;
    /**
     * Set from outside through setRssi; nothing here writes it otherwise.
     */
    private int rssi;
    private Timer timerVoltage;

    /**
     * Replaces any running poll with a new timer that first fires after 1.5 s and then every 30 s,
     * reading voltage and asking the Bluetooth client for RSSI unless a long load is in progress.
     */
    public void startReadRssiTimer() {
        stopReadRssiTimer();
        if (timerVoltage == null) {
            timerVoltage = new Timer();
        }
        timerVoltage.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!ifLongDataLoading) {
                    getVol();
                    BlueToothClientManager.getInstance(context).readDeviceRssi();
                }
            }
        }, 1500, 30000);
    }

    public void stopReadRssiTimer() {
        if (timerVoltage != null) {
            timerVoltage.cancel();
            timerVoltage = null;
        }
    }

    private Timer cmdTimer;

    /**
     * Creates the drain timer only once; it fires after 300 ms and then every 300 ms for the life
     * of the instance.
     */
    private void startCmdTimer() {
        if (cmdTimer == null) {
            cmdTimer = new Timer();
            cmdTimer.schedule(timerTask, 300, 300);
        }
    }

    /**
     * Drains pending writes each tick in a fixed order: input bands, output bands, high-pass,
     * low-pass, channel gain, phase, delay, the five volume slots, matrix, limiters, then a full
     * limiter resend. Values are copied out and the entry removed before each native call, so an
     * edit put for the same key during the call stays queued for the next tick. ConcurrentHashMap
     * iterators tolerate puts from other threads during iteration.
     */
    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (!inputBqfMap.isEmpty()) {
                Iterator<Map.Entry<Integer, BqfItem>> iterator = inputBqfMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, BqfItem> next = iterator.next();
                    BqfItem bqfItem = next.getValue();
                    if (bqfItem != null) {
                        int ch = bqfItem.getCh();
                        int id = bqfItem.getID();
                        int enable = bqfItem.getEnable();
                        int type = bqfItem.getType();
                        float f = bqfItem.getFreq();
                        float q = bqfItem.getQ();
                        float gain = bqfItem.getGain();
                        iterator.remove();
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_input_eq_set_bqf(ch, id, enable, type, f, q, gain);
                        StringUtil.handlerJNA2("ndsp_audio_input_eq_set_bqf", i, ch, id, enable, type, f, q, gain);
                    }
                }
            }

            if (!bqfMap.isEmpty()) {
                Iterator<Map.Entry<Integer, BqfItem>> iterator = bqfMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, BqfItem> next = iterator.next();
                    BqfItem bqfItem = next.getValue();
                    if (bqfItem != null) {
                        int ch = bqfItem.getCh();
                        int id = bqfItem.getID();
                        int enable = bqfItem.getEnable();
                        int type = bqfItem.getType();
                        float f = bqfItem.getFreq();
                        float q = bqfItem.getQ();
                        float gain = bqfItem.getGain();
                        iterator.remove();
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_bqf(ch, id, enable, type, f, q, gain);
                        StringUtil.handlerJNA2("ndsp_audio_output_eq_set_bqf", i, ch, id, enable, type, f, q, gain);
                    }
                }
            }

            if (!bqfHMap.isEmpty()) {
                Iterator<Map.Entry<Integer, BqfItem>> iterator = bqfHMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, BqfItem> next = iterator.next();
                    BqfItem bqfItem = next.getValue();
                    if (bqfItem != null) {
                        int ch = bqfItem.getCh();
                        int enable = bqfItem.getEnable();
                        int func = bqfItem.getFunction();
                        float f = bqfItem.getFreq();
                        int slope = bqfItem.getSlope();
                        iterator.remove();
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_set(ch, enable, func, f, slope);
                        StringUtil.handlerJNA2("ndsp_audio_output_hpf_set", i, ch, enable, func, f, slope);
                    }
                }
            }

            if (!bqfLMap.isEmpty()) {
                Iterator<Map.Entry<Integer, BqfItem>> iterator = bqfLMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, BqfItem> next = iterator.next();
                    BqfItem bqfItem = next.getValue();
                    if (bqfItem != null) {
                        int ch = bqfItem.getCh();
                        int enable = bqfItem.getEnable();
                        int func = bqfItem.getFunction();
                        float f = bqfItem.getFreq();
                        int slope = bqfItem.getSlope();
                        iterator.remove();
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_set(ch, enable, func, f, slope);
                        StringUtil.handlerJNA2("ndsp_audio_output_lpf_set", i, ch, enable, func, f, slope);
                    }
                }
            }

            if (!chGainMap.isEmpty()) {
                Iterator<Map.Entry<Integer, ChannelItem>> iterator = chGainMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ChannelItem> next = iterator.next();
                    ChannelItem chGainItem = next.getValue();
                    if (chGainItem != null) {
                        int ch = chGainItem.getChannelId();
                        boolean ifPhase180 = chGainItem.isIfPhase180();
                        int vol = chGainItem.getGain();
                        boolean mute = chGainItem.isSpeakMuteEnable();
                        iterator.remove();
                        int i;
                        if (Constant.isLINEAR) {
                            i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_set_linear(ch, ifPhase180 ? 1 : 0, vol, mute ? 1 : 0);
                            StringUtil.handlerJNA2("ndsp_audio_output_gain_set_linear", i, ch, ifPhase180 ? 1 : 0, vol, mute ? 1 : 0);
                        } else {
                            i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_set(ch, ifPhase180 ? 1 : 0, vol, mute ? 1 : 0);
                            StringUtil.handlerJNA2("ndsp_audio_output_gain_set", i, ch, ifPhase180 ? 1 : 0, vol, mute ? 1 : 0);
                        }
                    }
                }
            }

            if(!chPhaseMap.isEmpty()){
                Iterator<Map.Entry<Integer, ChannelItem>> iterator = chPhaseMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ChannelItem> next = iterator.next();
                    ChannelItem phaseItem = next.getValue();
                    if (phaseItem != null) {
                        int ch = phaseItem.getChannelId();
                        float v = phaseItem.getPhase();
                        iterator.remove();
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_set(ch, v);
                        StringUtil.handlerJNA2("ndsp_audio_output_phase_set", i,ch,v);
                    }
                }
            }

            if (!chDelayMap.isEmpty()) {
                Iterator<Map.Entry<Integer, ChannelItem>> iterator = chDelayMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ChannelItem> next = iterator.next();
                    ChannelItem chDelayItem = next.getValue();
                    if (chDelayItem != null) {
                        int ch = chDelayItem.getChannelId();
                        float v = chDelayItem.getDelayTime();
                        iterator.remove();
                        // delayTime is in milliseconds and the native setter gets seconds: 1.0 ms
                        // is sent as 0.001.
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_set(ch, v / 1000);
                        StringUtil.handlerJNA2("ndsp_audio_output_delay_set", i, ch, v);
                    }
                }
            }

            // Each slot's flag is cleared before its native call. Both main-volume branches pass
            // the value truncated by intValue, so -12.5 is sent as -12.
            if (volsChange[mainVolIndex]) {
                volsChange[mainVolIndex] = false;
                int i;
                if (Constant.isLINEAR) {
                    i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_main_volume_linear(volFloats[mainVolIndex].intValue(), vol_mute[mainVolIndex]);
                    StringUtil.handlerJNA2("ndsp_dev_sys_set_main_volume_linear", i, volFloats[mainVolIndex], vol_mute[mainVolIndex]);
                } else {
                    i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_main_volume(volFloats[mainVolIndex].intValue(), vol_mute[mainVolIndex]);
                    StringUtil.handlerJNA2("ndsp_dev_sys_set_main_volume", i, volFloats[mainVolIndex], vol_mute[mainVolIndex]);
                }
            }
            if (volsChange[subVolIndex]) {
                volsChange[subVolIndex] = false;
                int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_subwoofer_volume_linear(volFloats[subVolIndex].intValue(), vol_mute[subVolIndex]);
                StringUtil.handlerJNA2("ndsp_dev_sys_set_subwoofer_volume_linear", i, volFloats[subVolIndex].intValue(), vol_mute[subVolIndex]);
            }
            if (volsChange[lowVolIndex]) {
                volsChange[lowVolIndex] = false;
                // Tone indexes 0, 1 and 2 map to the low, mid and high slots, matching getMainVol.
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(0, volFloats[lowVolIndex]);
                StringUtil.handlerJNA2("ndsp_audio_tone_set", i, 0, volFloats[lowVolIndex]);
            }
            if (volsChange[midVolIndex]) {
                volsChange[midVolIndex] = false;
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(1, volFloats[midVolIndex]);
                StringUtil.handlerJNA2("ndsp_audio_tone_set", i, 1, volFloats[midVolIndex]);
            }
            if (volsChange[highVolIndex]) {
                volsChange[highVolIndex] = false;
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(2, volFloats[highVolIndex]);
                StringUtil.handlerJNA2("ndsp_audio_tone_set", i, 2, volFloats[highVolIndex]);
            }

            // Sends a queued output row cell by cell; the native gain is 100 when a cell is
            // enabled and 0 otherwise, regardless of the MixerItem's own vol. The entry is removed
            // only after the whole row has been sent.
            if (!mixerItemsChangeChannelMap.isEmpty()) {
                Iterator<Map.Entry<Integer, List<MixerItem>>> iterator = mixerItemsChangeChannelMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, List<MixerItem>> itemEntry = iterator.next();
                    List<MixerItem> itemList = itemEntry.getValue();
                    if(itemList == null || itemList.isEmpty()){
                        continue;
                    }

                    for(MixerItem mixerItem : itemList){
                        int inId = mixerItem.getInChID();
                        int outId = mixerItem.getOutChID();
                        int ifEn = mixerItem.isEnable() ? 1 : 0;
                        int vol = (mixerItem.isEnable() ? 100 : 0);
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_set_matrix(inputSourceType, inId, outId, ifEn, vol);
                        StringUtil.handlerJNA2("ndsp_set_matrix", i, inputSourceType, inId, outId, ifEn, vol);
                    }
                    iterator.remove();
                }
            }

            if (!limiterItemMap.isEmpty()) {
                Iterator<Map.Entry<Integer, LimiterItem>> iterator = limiterItemMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, LimiterItem> itemEntry = iterator.next();
                    LimiterItem limiterItem = itemEntry.getValue();
                    if (limiterItem != null) {
                        int ch = limiterItem.getChannelId();
                        // The limiter enable is always sent as 1, regardless of the item's own
                        // enable value.
                        int enable = 1;
                        int attack_ms = limiterItem.getAttack_ms();
                        int release_ms = limiterItem.getRelease_ms();
                        float threshold_dB = limiterItem.getThreshold_dB();
                        int mode = limiterItem.getMode();
                        iterator.remove();
                        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_limiter_set(ch, enable, attack_ms, release_ms, threshold_dB, mode);
                        StringUtil.handlerJNA2("ndsp_audio_output_limiter_set", i, ch, enable, attack_ms, release_ms, threshold_dB, mode);
                    }
                }
            }

            // Set by setLimiterMode; resends every loaded limiter with its new mode and enable 1,
            // then clears the flag.
            if (ifLimiterModeChange) {
                ifLimiterModeChange = false;
                for (LimiterItem limiterItem : limiterItemList) {
                    int ch = limiterItem.getChannelId();
                    int enable = 1;
                    int attack_ms = limiterItem.getAttack_ms();
                    int release_ms = limiterItem.getRelease_ms();
                    float threshold_dB = limiterItem.getThreshold_dB();
                    int mode = limiterItem.getMode();
                    int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_limiter_set(ch, enable, attack_ms, release_ms, threshold_dB, mode);
                    StringUtil.handlerJNA2("ndsp_audio_output_limiter_set", i, ch, enable, attack_ms, release_ms, threshold_dB, mode);
                }
            }
        }
    };

    /**
     * Boxed values, one per index constant below; a slot stays null until getMainVol or a setter
     * fills it, and the drain timer reads a slot only after a setter has raised its flag.
     */
    private final Float[] volFloats = new Float[5];
    /**
     * Dirty flags, one per volume slot; setters raise them after writing the value and the drain
     * timer clears them before sending.
     */
    private final boolean[] volsChange = new boolean[5];
    public static final int mainVolIndex = 0;
    public static final int subVolIndex = 1;
    public static final int highVolIndex = 2;
    public static final int midVolIndex = 3;
    public static final int lowVolIndex = 4;

    /**
     * Mute flags; only the main (0) and subwoofer (1) slots are read or written.
     */
    private int[] vol_mute = new int[5];
    private List<ChannelItem> channelItemList;
    private List<List<MixerItem>> mixerItems;
    private List<LimiterItem> limiterItemList;
    private int inChSize;
    private int outChSize;

    /**
     * Pending writes keyed by channel, or by ch * LINE_NUM + band id for the band maps, so only
     * the newest edit per key survives until the next tick.
     */
    private Map<Integer, ChannelItem> chDelayMap;
    private Map<Integer, ChannelItem> chGainMap;
    private Map<Integer, ChannelItem> chPhaseMap;
    private Map<Integer, BqfItem> inputBqfMap;
    private Map<Integer, BqfItem> bqfMap;
    private Map<Integer, BqfItem> bqfLMap;
    private Map<Integer, BqfItem> bqfHMap;
    private Map<Integer, LimiterItem> limiterItemMap;
    private Map<Integer, List<MixerItem>> mixerItemsChangeChannelMap;
    /**
     * Output EQ items as [outChSize][LINE_NUM]; the last two slots hold the low-pass and high-pass
     * crossovers.
     */
    private BqfItem[][] bqfItems;
    /**
     * Allocated with the same shape as bqfItems in getBqfs and exposed only through getPreBqfs.
     */
    private BqfItem[][] preBqfs;

    /**
     * Derived from the output joint value in getCommonParams: ifLink when it is positive, ifL2R
     * when it is exactly 1.
     */
    private boolean ifL2R;
    private boolean ifLink;

    /**
     * Replaces the stored row for the output channel of the first item and queues the same list
     * object for the drain timer; the list must be non-empty and all its items share that output
     * channel.
     */
    public void setMixerItems(List<MixerItem> itemList) {
        MixerItem firstItem = itemList.get(0);
        int firstCh = firstItem.getOutChID();
        mixerItems.set(firstCh,itemList);
        mixerItemsChangeChannelMap.put(firstCh,itemList);
    }

    /**
     * The value is stored before the flag is raised so the timer never sees a raised flag with a
     * stale value; index must be one of the five slot constants.
     */
    public void setTone(int index, float value) {
        volFloats[index] = value;
        volsChange[index] = true;
    }

    public void setToneLow(float value) {
        setTone(lowVolIndex, value);
    }

    public void setToneHigh(float value) {
        setTone(highVolIndex, value);
    }

    public void setToneMid(float value) {
        setTone(midVolIndex, value);
    }

    public Float getToneLow() {
        return volFloats[lowVolIndex];
    }

    public Float getToneHigh() {
        return volFloats[highVolIndex];
    }

    public Float getToneMid() {
        return volFloats[midVolIndex];
    }

    public Float[] getMainVolume() {
        return volFloats;
    }

    public int getMainVolumeMute() {
        return vol_mute[0];
    }

    public void setMainVolumeMute(int mute) {
        vol_mute[0] = mute;
        volsChange[0] = true;
    }

    /**
     * The float is sent as an int by the drain timer in both modes.
     */
    public void setMainVolume(float db) {
        volFloats[0] = db;
        volsChange[0] = true;
    }

    /**
     * delayTime is expected in milliseconds; the drain timer divides it by 1000 before sending.
     */
    public void setChDelay(ChannelItem channelItem) {
        chDelayMap.put(channelItem.getChannelId(), channelItem);
    }

    public void setChPhase(ChannelItem channelItem){
        chPhaseMap.put(channelItem.getChannelId(), channelItem);
    }

    /**
     * Besides queuing the write, replaces the channel's entry in channelItemList so readers see
     * the edit before the device does.
     */
    public void setChGain(ChannelItem channelItem) {
        chGainMap.put(channelItem.getChannelId(), channelItem);

        int ch = channelItem.getChannelId();
        channelItemList.set(ch,channelItem);
    }

    /**
     * Key example: channel 2, band 3 maps to 2 * LINE_NUM + 3; keys stay unique per band because
     * band ids are below LINE_NUM.
     */
    private void setBqf(BqfItem bqfItem) {
        bqfMap.put(bqfItem.getCh() * Constant.LINE_NUM + bqfItem.getID(), bqfItem);
    }

    private void setInputBqf(BqfItem bqfItem) {
        inputBqfMap.put(bqfItem.getCh() * Constant.LINE_NUM + bqfItem.getID(), bqfItem);
    }

    /**
     * Keyed by channel alone, since each channel has one high-pass slot.
     */
    private void setBqfH(BqfItem bqfItem) {
        bqfHMap.put(bqfItem.getCh(), bqfItem);
    }

    private void setBqfL(BqfItem bqfItem) {
        bqfLMap.put(bqfItem.getCh(), bqfItem);
    }

    /**
     * Frequency from the last hpf_get call, whichever channel it read; lFreq does the same for
     * lpf_get.
     */
    private float hFreq;

    private void sethFreq(float f) {
        this.hFreq = f;
    }

    private float lFreq;

    private void setlFreq(float f) {
        this.lFreq = f;
    }

    /**
     * One pending limiter write per channel; a later put before the next tick replaces it.
     */
    public void setLimiterItem(LimiterItem limiterItem) {
        limiterItemMap.put(limiterItem.getChannelId(), limiterItem);
    }

    /**
     * Returns the array held in the field; getSourceList replaces it on each call.
     */
    public int[] getInSourceEn() {
        return inSourceEn;
    }

    public int[] getMixerSourceEn() {
        return mixerSourceEn;
    }

    public int getEncryptState() {
        return encryptionState;
    }

    public boolean isIfDeviceConnected() {
        return ifDeviceConnected;
    }

    public void setIfDeviceConnected(boolean ifDeviceConnected) {
        this.ifDeviceConnected = ifDeviceConnected;
    }

    public Pointer[] getPointers() {
        return pointers;
    }

    public int getCurrentPreset() {
        return currentPreset;
    }

    public int getOutChSize() {
        return outChSize;
    }

    public int getInChSize() {
        return inChSize;
    }

    public List<ChannelItem> getChannelItemList() {
        return channelItemList;
    }

    public List<LimiterItem> getLimiterItemList() {
        return limiterItemList;
    }

    public float getStep() {
        return step;
    }

    public BqfItem[][] getBqfItems() {
        return bqfItems;
    }

    public BqfItem[][] getPreBqfs() {
        return preBqfs;
    }

    public float[][] getCurAxisX() {
        return curAxisX;
    }

    public float[][] getResponseMagdB() {
        return responseMagdB;
    }

    public float[][] getResponseMagdB_node() {
        return responseMagdB_node;
    }

    /**
     * Crossover slots: LINE_NUM - 1 holds the high-pass item and LINE_NUM - 2 the low-pass item,
     * as getChannelBqfs fills them.
     */
    public BqfItem getBqfH(int ch) {
        return bqfItems[ch][Constant.LINE_NUM - 1];
    }

    public BqfItem getBqfL(int ch) {
        return bqfItems[ch][Constant.LINE_NUM - 2];
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public List<List<MixerItem>> getMixerItems() {
        return mixerItems;
    }

    /**
     * Frees every output response curve created by initChart; nothing runs if the charts were
     * never created.
     */
    public void destroy() {
        if (effectRespCurv != null) {
            for (int i = 0; i < effectRespCurv.length; i++) {
                JNAEffectRespCurv.INSTANCE.effectRespCurv_destroy(effectRespCurv[i]);
            }
        }
    }

    private boolean ifLimiterModeChange;

    /**
     * Writes the mode into every loaded limiter item; the flag makes the next timer tick resend
     * all of them.
     */
    public void setLimiterMode(int mode) {
        for (LimiterItem item : limiterItemList) {
            item.setMode(mode);
        }
        ifLimiterModeChange = true;
    }

    /**
     * Input EQ items, 15 slots, filled by getInputBqfs for bands below LINE_NUM - 2.
     */
    private BqfItem[] inputBqfItems;
    private float[] inputCurAxisX;
    private float[] inputResponseMagdB;
    private float[] inputResponseMagdB_node;
    private Pointer inputEffectRespCurv;

    public float[] getCurAxisXInput() {
        return inputCurAxisX;
    }

    public BqfItem[] getInputBqfItems() {
        return inputBqfItems;
    }

    public float[] getInputResponseMagdB() {
        return inputResponseMagdB;
    }

    public float[] getInputResponseMagdB_node() {
        return inputResponseMagdB_node;
    }

    /**
     * Returns the live per-channel enable array, which getBqfs replaces with a new one on each
     * reload.
     */
    public int[] getEnableEqs() {
        return eqEnable;
    }

    /**
     * The node index used by getChartData for every output channel's single-node line.
     */
    public void setCurrentNode(int currentNode) {
        this.currentNode = currentNode;
    }

    public void setInputCurrentNode(int currentNodeInput) {
        this.currentNodeInput = currentNodeInput;
    }

    public int getInputEqEnable() {
        return inputEnable;
    }

    public int getRegisterState() {
        return registerState;
    }

    /**
     * Input EQ enable: read in getInputBqfs, changed by enableInputEq and eqInputRecovery;
     * updateInputBqf forces bands off while it is 0.
     */
    private int inputEnable;
}
