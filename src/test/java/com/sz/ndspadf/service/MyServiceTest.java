/*
 * Runs MyService against a Bluetooth peer built on Robolectric's shadows and against loopback
 * sockets, checking that frames and events pass both ways. Over BLE, connectBle connects to a
 * BlePeer and returns once the connect events have arrived. Reports are then pushed with
 * peer.notify, and the frames the library writes are read back with lastWritten. Over WiFi, a UDP
 * responder thread answers the discovery request with two TCP ports. The test accepts both sockets
 * and exchanges data on them. setUp creates the Events collector before starting the service, and
 * each test waits for event codes with events.await.
 */
package com.sz.ndspadf.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSONObject;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.effect.tSwcFuncResult;
import com.sz.ndspadf.uitls.BlueToothClientManager;
import com.sz.ndspadf.uitls.NdspAdfUtils;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.testing.AppReset;
import com.sz.testing.BlePeer;
import com.sz.testing.Events;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * MyService and its transports: the app's side of the link, with the
 * DSP played over Robolectric's Bluetooth shadows or loopback sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    @Rule
    public AppReset reset = new AppReset();

    private MyService service;
    /**
     * Events is used here to block until an event with a given code arrives (await) and to list
     * the events seen with a code (all).
     */
    private Events events;

    @Before
    public void setUp() {
        // Bluetooth is switched on in the shadow adapter, since both BLE tests depend on it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        events = new Events();
        service = Robolectric.setupService(MyService.class);
        service.initNDSP("FDSQ550A", 2);
    }

    private BlePeer connectBle() {
        BlePeer peer = new BlePeer("11:22:33:44:55:66");
        // The device is wrapped with an empty scan record; only the BluetoothDevice from the peer
        // is needed to connect.
        service.connect(new BleDevice(peer.device, new byte[0]));
        // connectBle returns only after events 23, 1018 and 21 have each been awaited, so callers
        // start with the link fully up.
        events.await(23);
        events.await(1018);
        events.await(21);
        return peer;
    }

    /**
     * Arrays.copyOf pads with zeros when b has fewer than n bytes, so a short frame fails the
     * array comparison instead of throwing.
     */
    private static byte[] head(byte[] b, int n) {
        return Arrays.copyOf(b, n);
    }

    @Test
    public void bleLinkCarriesFramesBothWays() {
        BlePeer peer = connectBle();
        // the device's report on FE02 reaches the library, which reports a source change
        peer.notify(BlePeer.CODE, BlePeer.report(2));
        // Report 2 on CODE leads to event 1024, and report 4 on AUTH leads to 1036.
        events.await(1024);
        peer.notify(BlePeer.AUTH, BlePeer.report(4));
        events.await(1036);

        // with the link up, a setting goes out as a frame on FE02 and a key command on FE01
        assertEquals(0, JNAEffectRespCurv.INSTANCE.ndsp_dev_link(1, 1));
        NdspUtils.getInstance().ndsp_dev_sys_set_main_volume(40, 0);
        Events.idleFor(200);
        // Only the AA 55 header and the byte after it are compared; the rest of the volume frame
        // is not checked.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x40}, head(peer.lastWritten(BlePeer.CODE), 3));
        JNAEffectRespCurv.INSTANCE.ndsp_swc_set_mode(1);
        Events.idleFor(200);
        // The mode change goes out on AUTH instead of CODE, with header AA 55 followed by 0x90.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, (byte) 0x90}, head(peer.lastWritten(BlePeer.AUTH), 3));

        // RSSI read over the link is kept for the library's callers
        shadowOf(peer.gatt).setRssi(-61);
        // The shadow gatt returns -61, which comes back as event 2011 with an "rssi" field and is
        // also stored in NdspAdfUtils.
        BlueToothClientManager.getInstance(RuntimeEnvironment.getApplication()).readDeviceRssi();
        assertEquals(-61, events.await(2011).getData().getIntValue("rssi"));
        assertEquals(-61, NdspAdfUtils.getInstance().getRssi());

        // Dropping the link from the device side raises event 22 and leaves the manager reporting
        // no connection.
        peer.dropLink();
        events.await(22);
        assertFalse(BlueToothClientManager.getInstance(RuntimeEnvironment.getApplication()).isConnected());
    }

    @Test
    public void disconnectEndsTheBleLink() {
        connectBle();
        BlueToothClientManager manager = BlueToothClientManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.isConnected());
        // The disconnect starts from the app side, and 300 ms of idle time lets it complete before
        // the check.
        service.disconnect();
        Events.idleFor(300);
        assertFalse(manager.isConnected());
    }

    @Test
    public void deviceReportsBecomeEvents() {
        BlePeer peer = connectBle();
        peer.notify(BlePeer.CODE, BlePeer.report(5));
        events.await(1037);

        // learning a steering-wheel key: the result comes back as 1029 that SWCActivity can read
        JNAEffectRespCurv.INSTANCE.ndsp_swc_setFunc(3, 1, 10);
        String result = events.await(1029).getData().getString("result");
        tSwcFuncResult.ByReference parsed = JSONObject.parseObject(result, tSwcFuncResult.ByReference.class);
        assertEquals(3, parsed.cur_func);
        assertEquals(0, parsed.result);

        // six missed heartbeats each try a link restore; a heartbeat starts the count again
        for (int i = 0; i < 6; i++) peer.notify(BlePeer.CODE, BlePeer.report(6));
        Events.idleFor(1500);
        // Without this reset the two batches would make twelve misses in a row, well past six, and
        // 1026 would already have appeared.
        peer.notify(BlePeer.CODE, BlePeer.report(1));
        for (int i = 0; i < 6; i++) peer.notify(BlePeer.CODE, BlePeer.report(6));
        Events.idleFor(1500);
        assertTrue(events.all(1026).isEmpty());
        // the link restore went to the device
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x01}, head(peer.lastWritten(BlePeer.CODE), 3));
        // the seventh in a row gives up
        peer.notify(BlePeer.CODE, BlePeer.report(6));
        events.await(1026);
    }

    @Test
    public void wifiDiscoveryOpensBothSocketsAndCarriesFrames() throws Exception {
        // Port 0 gives each socket a free ephemeral port on loopback, and try-with-resources
        // closes all three even when an assertion fails.
        try (DatagramSocket responder = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             ServerSocket control = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket transmission = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // These properties point the group discovery at the local responder, and the finally
            // block clears them so later tests see no override.
            System.setProperty("ndsp.group.ip", "127.0.0.1");
            System.setProperty("ndsp.group.port", String.valueOf(responder.getLocalPort()));
            // Answers one request only: an SDP-REQ gets an SDP-PUSH carrying the model name and
            // both TCP ports as strings, and any other request gets no reply; exceptions end the
            // thread silently.
            Thread answer = new Thread(() -> {
                try {
                    byte[] buf = new byte[256];
                    DatagramPacket request = new DatagramPacket(buf, buf.length);
                    responder.receive(request);
                    String reply = "ndsp/1.0 SDP-PUSH{\"name\":\"FDSQ550A\",\"port1\":\"" + control.getLocalPort()
                            + "\",\"port2\":\"" + transmission.getLocalPort() + "\"}";
                    if (new String(buf, 0, request.getLength()).startsWith("ndsp/1.0 SDP-REQ")) {
                        // reply.length() equals the byte count because the reply is all ASCII.
                        responder.send(new DatagramPacket(reply.getBytes(), reply.length(), request.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            answer.start();

            UpdGroupClient client = new UpdGroupClient("FDSQ550A");
            client.start();
            while (client.socket == null) Thread.sleep(10);
            // send() runs only after the client's thread has set socket, which the loop above
            // polls for every 10 ms.
            client.send();
            // Event 1033 carries the IP address the discovery reply came from.
            assertEquals("127.0.0.1", events.await(1033).getData().getString("ip"));
            Events.idleFor(100);
            // A 5 s accept timeout makes the test fail instead of hanging when the service never
            // connects.
            control.setSoTimeout(5000);
            transmission.setSoTimeout(5000);
            Socket controlPeer = control.accept();
            Events.idleFor(100);
            Socket transPeer = transmission.accept();
            // Event 1034 follows both TCP connections, after which the UDP client is no longer
            // needed.
            events.await(1034);
            client.closeClient();

            // two reports in one read are split on AA 55 and both reach the library
            transPeer.getOutputStream().write(BlePeer.report(2, 4));
            events.await(1024);
            events.await(1036);

            // the library's frames and the control commands now go over TCP
            JNAEffectRespCurv.INSTANCE.ndsp_dev_link(1, 1);
            assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x01}, read(transPeer, 3));
            NdspUtils.getInstance().ndsp_control_ble((byte) 4, new byte[]{0, 0});
            // Control frames use the reversed 55 AA header; in the expected bytes, the last one,
            // 6, is the sum of the four bytes before it (4 + 2 + 0 + 0).
            assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 4, 2, 0, 0, 6}, read(controlPeer, 7));

            // with the transmission socket gone, control commands no longer use TCP
            transPeer.close();
            // Closing the device end of the transmission socket raises event 1035 in the app.
            events.await(1035);
            NdspUtils.getInstance().ndsp_control_ble((byte) 4, new byte[]{0, 0});
            controlPeer.setSoTimeout(500);
            try {
                int b = controlPeer.getInputStream().read();
                // read() returns only -1 to 255, so this assertion fails on any byte or on end of
                // stream; the test passes only through the timeout below.
                assertEquals("nothing more on the control socket", -2, b);
            } catch (SocketTimeoutException expected) {
                // nothing came
            }
        } finally {
            System.clearProperty("ndsp.group.ip");
            System.clearProperty("ndsp.group.port");
            // Disconnecting in finally closes the service's TCP links even when the test fails.
            service.disconnect();
        }
    }

    /**
     * Reads up to n bytes and stops early at end of stream, leaving the missing bytes zero so that
     * a short reply fails the array comparison; a read that times out throws.
     */
    private static byte[] read(Socket socket, int n) throws Exception {
        socket.setSoTimeout(5000);
        byte[] b = new byte[n];
        InputStream in = socket.getInputStream();
        int got = 0;
        while (got < n) {
            long end = System.currentTimeMillis() + 5000;
            int r = in.read(b, got, n - got);
            if (r < 0 || System.currentTimeMillis() > end) break;
            got += r;
        }
        return b;
    }
}
