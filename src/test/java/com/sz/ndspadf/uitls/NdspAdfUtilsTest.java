/*
 * Calls NdspAdfUtils the way a caller does, with the library opened over a writer that records
 * every frame it sends. setUp sets the model config, opens the library with an 8000 ms timeout and
 * that writer, then initializes the utils and marks a device as connected. The tests cover several
 * areas: scenes saved to and loaded from files, update files parsed and written, presets, version
 * and voltage, limiters, input EQ, and response curves. Each test waits on event codes for
 * replies, and some re-read values to confirm a write reached the library.
 */
package com.sz.ndspadf.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.bean.LimiterItem;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.effect.tNdspComConfig;
import com.sz.ndspadf.effect.tOtaBinMcu;
import com.sz.testing.AppReset;
import com.sz.testing.Events;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library calls that have no screen, as a caller makes them through NdspAdfUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class NdspAdfUtilsTest {
    @Rule
    public AppReset reset = new AppReset();

    /**
     * The list is synchronized, so the writer's adds and the test's reads do not race.
     */
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /**
     * The writer copies len bytes out of the native pointer into a Java array and reports all of
     * them as written.
     */
    private final JNAEffectRespCurv.com_write_fptr writer = (ctx, data, len) -> {
        frames.add(data.getByteArray(0, len));
        return len;
    };
    private NdspAdfUtils utils;
    private Events events;

    @Before
    public void setUp() {
        Constant.initConfig("FDSQ550A");
        // the transport a caller opens the library with (MyService in the app)
        tNdspComConfig.ByReference config = new tNdspComConfig.ByReference();
        config.timeout_ms = 8000;
        config.writeCB = writer;
        JNAEffectRespCurv.INSTANCE.ndsp_open("FDSQ550A", 0, config);
        events = new Events();
        utils = NdspAdfUtils.init(RuntimeEnvironment.getApplication());
        // Marking a device connected is not the same as linking: tests that need the link call
        // link(), and startOta without it fails with a writing error.
        utils.setIfDeviceConnected(true);
    }

    private void link() {
        utils.go2link();
        events.await(1013);
    }

    /**
     * Loads common parameters and then the band filters, each answered by event 1027; the limiter
     * and curve tests need channel data loaded first.
     */
    private void loadChannels() {
        utils.getCommonParams();
        events.await(1027);
        utils.getBqfs();
        events.await(1027);
    }

    @Test
    public void sceneIsSavedListedLoadedBackAndDeleted() {
        utils.getMainVol();
        utils.setMainVolume(-20);
        // Each write is given 700 ms before the next step.
        Events.idleFor(700);
        utils.saveScence2Local("road");
        events.await(2009);
        List<File> files = utils.getLocalSceneFileList();
        assertEquals(1, files.size());
        assertEquals("road.lsc", files.get(0).getName());

        utils.setMainVolume(-40);
        Events.idleFor(700);
        utils.getMainVol();
        // Confirming -40 before the load means the later -20 can only have come from the scene
        // file.
        assertEquals(-40f, utils.getMainVolume()[NdspAdfUtils.mainVolIndex], 0);

        utils.loadSceneFromLocal(Uri.fromFile(files.get(0)));
        events.await(2007);
        utils.getMainVol();
        assertEquals(-20f, utils.getMainVolume()[NdspAdfUtils.mainVolIndex], 0);

        utils.deleteFile("road.lsc");
        assertTrue(utils.getLocalSceneFileList().isEmpty());
    }

    @Test
    public void sceneLoadRejectsAFileThatIsNoScene() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "bad.lsc");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // Nine arbitrary bytes in a .lsc file are rejected with event 2008 instead of being
            // applied.
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
        }
        utils.loadSceneFromLocal(Uri.fromFile(bad));
        events.await(2008);
    }

    /**
     * Builds a 64-byte image in which bytes 0 to 59 are i * 7 as a byte. For example, i = 37 gives
     * 259, which wraps to 3. Bytes 60 to 63 hold the little-endian sum of those 60 unsigned bytes,
     * 6502. The image is placed after a 24-byte header: "NOTA" followed by five ints. corrupt
     * flips one bit in byte 3, from 21 to 20, so the stored sum no longer matches.
     */
    private File otaFile(boolean corrupt) throws Exception {
        byte[] image = new byte[64];
        for (int i = 0; i < 60; i++) image[i] = (byte) (i * 7);
        long sum = 0;
        for (int i = 0; i < 60; i++) sum += image[i] & 0xFF;
        ByteBuffer.wrap(image, 60, 4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) sum);
        if (corrupt) image[3] ^= 1;
        ByteBuffer file = ByteBuffer.allocate(24 + image.length).order(ByteOrder.LITTLE_ENDIAN);
        file.put("NOTA".getBytes()).putInt(1).putInt(1).putInt(0x0103).putInt(24).putInt(image.length).put(image);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), corrupt ? "bad.bin" : "dsp.bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(file.array());
        }
        return f;
    }

    /**
     * The parse result arrives as JSON in event 2015; the helper requires exactly one entry and
     * returns it.
     */
    private tOtaBinMcu parse(File f) {
        utils.parseOtaFile(Uri.fromFile(f));
        JSONObject otaBin = JSONObject.parseObject(events.await(2015).getData().getString("result"));
        assertEquals(1, otaBin.getIntValue("mcuNum"));
        return otaBin.getJSONArray("mcu").getObject(0, tOtaBinMcu.class);
    }

    @Test
    public void updateFileIsParsedAndWrittenWithPercent() throws Exception {
        link();
        tOtaBinMcu mcu = parse(otaFile(false));
        // Offset 24 and length 64 are the two values written in the header by otaFile.
        assertEquals(24, mcu.offset);
        assertEquals(64, mcu.length);

        utils.startOta("dsp.bin", false, mcu);
        assertEquals("dsp.bin", events.await(2018).getData().getString("fileName"));
        // Progress arrives as a series of 2020 events, and the last one must report 100 percent.
        List<MsgEvent> percents = events.all(2020);
        assertEquals(100, percents.get(percents.size() - 1).getData().getIntValue("percent"));
    }

    @Test
    public void updateStopsOnABadImageOrWithoutALink() throws Exception {
        // No link is made in this test: the corrupt image fails its data check first, and the
        // valid image then fails with a writing error.
        utils.startOta("bad.bin", false, parse(otaFile(true)));
        assertEquals("Data verify error", events.await(2019).getData().getString("msg"));

        utils.startOta("dsp.bin", false, parse(otaFile(false)));
        assertEquals("Device ota writing error", events.await(2019).getData().getString("msg"));

        File notOta = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.bin");
        try (FileOutputStream out = new FileOutputStream(notOta)) {
            out.write("not an update".getBytes());
        }
        utils.parseOtaFile(Uri.fromFile(notOta));
        // A plain text file is not recognized as an update and gives event 2016.
        events.await(2016);
    }

    @Test
    public void presetIsLoadedAndCopied() {
        link();
        utils.loadPreset(2);
        events.await(2005);
        assertEquals(2, utils.getCurrentPreset());

        utils.copyMemory(2, 4);
        events.await(2023);
        utils.getPresets();
        Pointer[] names = utils.getPointers();
        // The copy is checked by reading the preset names back, which must now match for slots 2
        // and 4.
        assertEquals(names[2].getString(0), names[4].getString(0));
        // each change reached the device as a frame
        assertEquals((byte) 0xAA, frames.get(frames.size() - 1)[0]);
        assertEquals((byte) 0x55, frames.get(frames.size() - 1)[1]);
    }

    @Test
    public void mcuVersionAndVoltageAreRead() {
        utils.getMcuVersion();
        assertTrue(events.await(2017).getData().getString("result").contains("DSP V"));
        utils.getVol();
        // Both the present and the maximum voltage read back as 12.6.
        assertEquals(12.6f, utils.getVoltage(), 0.01);
        assertEquals(12.6f, utils.getVoltageMax(), 0.01);
    }

    @Test
    public void limiterIsReadAndWritten() {
        loadChannels();
        utils.getLimiters();
        List<LimiterItem> limiters = utils.getLimiterItemList();
        // One limiter entry per output channel.
        assertEquals(utils.getOutChSize(), limiters.size());

        LimiterItem item = limiters.get(1);
        item.setThreshold_dB(-6.5f);
        item.setAttack_ms(30);
        utils.setLimiterItem(item);
        Events.idleFor(700);
        utils.getLimiters();
        LimiterItem back = utils.getLimiterItemList().get(1);
        assertEquals(-6.5f, back.getThreshold_dB(), 0);
        assertEquals(30, back.getAttack_ms());
        // Enable reads 1 after the write even though the test never sets it.
        assertEquals(1, back.getEnable());
    }

    /**
     * Returns the curve value at the axis point closest to freq on a log scale, with ties kept at
     * the earlier index. For example, with points at 900 and 1100 and freq 1000, |ln 0.9| = 0.105
     * and |ln 1.1| = 0.095, so 1100 is chosen. Axis values and freq must be positive.
     */
    private static float at(float[] axis, float[] line, float freq) {
        int best = 0;
        for (int i = 0; i < axis.length; i++) {
            if (Math.abs(Math.log(axis[i] / freq)) < Math.abs(Math.log(axis[best] / freq))) best = i;
        }
        return line[best];
    }

    @Test
    public void inputEqIsReadWrittenAndDrawnOnInputEqModels() {
        Constant.initConfig("X8DSP");
        // The utils are initialized again after the config switches to the X8DSP model.
        utils = NdspAdfUtils.init(RuntimeEnvironment.getApplication());
        utils.getCommonParams();
        events.await(1027);
        utils.getInputBqfs();
        BqfItem band = utils.getInputBqfItems()[7];
        band.setGain(4f);
        band.setEnable(1);
        utils.updateInputBqf(band, true);
        Events.idleFor(700);

        utils.getInputBqfs();
        BqfItem back = utils.getInputBqfItems()[7];
        assertEquals(4f, back.getGain(), 0);
        utils.getInputChartData();
        // The drawn input curve must show the band's 4 dB gain at the band's own frequency.
        assertEquals(4f, at(utils.getCurAxisXInput(), utils.getInputResponseMagdB(), back.getFreq()), 0.1);
    }

    @Test
    public void responseCurveFollowsBandsAndCrossovers() {
        loadChannels();
        int ch = 2;
        BqfItem peak = utils.getBqfItems()[ch][17];
        peak.setType(9);
        peak.setFreq(1000);
        peak.setQ(2f);
        peak.setGain(6f);
        peak.setEnable(1);
        // Both changes are applied with updateBqf before getChartData redraws the curve for
        // channel 2.
        utils.updateBqf(peak, false);
        BqfItem lpf = utils.getBqfL(ch);
        lpf.setFreq(5000);
        lpf.setFunction(0);
        lpf.setSlope(3);
        lpf.setEnable(1);
        utils.updateBqf(lpf, false);
        utils.getChartData();
        float[] axis = utils.getCurAxisX()[ch];
        float[] line = utils.getResponseMagdB()[ch];
        // a peak band reads its gain at its frequency; a Butterworth crossover is -3 dB at its own
        assertEquals(6f, at(axis, line, 1000), 0.1);
        // The wider 0.2 tolerance allows for the nearest axis point sitting on the steep crossover
        // slope rather than exactly at 5000 Hz.
        assertEquals(-3f, at(axis, line, 5000), 0.2);

        peak.setEnable(0);
        utils.updateBqf(peak, false);
        utils.getChartData();
        // The axis array from the first drawing is reused, so this check assumes the frequency
        // axis is unchanged.
        assertEquals(0f, at(axis, utils.getResponseMagdB()[ch], 1000), 0.1);
    }
}
