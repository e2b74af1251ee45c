/*
 * Robolectric tests of the title bar's connect button: scanning for and connecting to the DSP, the
 * Bluetooth and location checks before a scan, a confirmed disconnect and reconnection after a
 * dropped link. setUp only starts the main activity and idles, so a test begins disconnected
 * unless it calls host.connect. Simulated BLE peers advertise names or drop their link, and Events
 * records numbered events that tests await in order or count.
 */
package com.sz.nakamichi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.BlueToothClientManager;
import com.sz.ndspadf.uitls.DataManager;
import com.sz.testing.AppHost;
import com.sz.testing.AppReset;
import com.sz.testing.BlePeer;
import com.sz.testing.Events;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Connecting to the DSP from the title bar and leaving it again.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleBarFragmentTest {
    @Rule
    public AppReset reset = new AppReset();

    private AppHost host;
    private MainActivity main;
    private Events events;

    @Before
    public void setUp() {
        host = new AppHost();
        events = new Events();
        main = host.startMain(R.id.btn_model_1).get();
        // 600 ms lets start-up work finish before the first tap.
        Events.idleFor(600);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void connectListsTheModelsDevicesAndLoadsTheDsp() {
        // the DSP holds volume 44
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_main_volume_linear(44, 0);
        // The volume set on the DSP before connecting must later show on the page, proving the
        // load reads the DSP.
        main.findViewById(R.id.btn_dev_connect).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.device_searching), ShadowToast.getTextOfLatestToast());
        // Two peers advertise, but only the one with the model's name is listed, so the list holds
        // one row.
        new BlePeer("66:55:44:33:22:11").advertise("HEADSET");
        BlePeer dsp = new BlePeer("11:22:33:44:55:66");
        dsp.advertise("FDSQ550A");
        AppHost.idle();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView devices = list.findViewById(R.id.new_devices);
        assertEquals(1, devices.getAdapter().getItemCount());

        AppHost.tapFirst(devices);
        // The three events are awaited in this order after the tap; the reload toast, the selected
        // button, the saved load flag and the volume label then confirm the load.
        events.await(23);
        events.await(21);
        events.await(1013);
        Events.idleFor(1500);
        assertEquals(main.getString(R.string.reloading_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.btn_dev_connect).isSelected());
        assertTrue(DataManager.getInstance(main).readBooleanData("ifLoadSuccess"));
        assertEquals("44", text(R.id.tv_vol_1));
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // With the adapter off, the tap starts an enable request for a result instead of a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.btn_dev_connect).performClick();
        AppHost.idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
    }

    @Test
    public void locationOffOffersTheSettings() {
        LocationManager lm = main.getSystemService(LocationManager.class);
        // Both the GPS and network providers are turned off; confirming the dialog opens the
        // location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.btn_dev_connect).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.location_service),
                ((TextView) dialog.findViewById(R.id.tv_message_title)).getText().toString());
        dialog.findViewById(R.id.btn_msg_yes).performClick();
        AppHost.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aScanWithoutTheModelSaysSo() {
        main.findViewById(R.id.btn_dev_connect).performClick();
        AppHost.idle();
        new BlePeer("66:55:44:33:22:11").advertise("HEADSET");
        Events.idleFor(100);
        // Only a peer with another name is seen; running the main looper 11 s ahead ends the scan
        // with the no_match_device toast.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals(main.getString(R.string.no_match_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectAsksFirstAndStaysDisconnected() {
        host.connect(main, events);
        // Clearing after the connect leaves only events from the disconnect to check.
        events.clear();
        main.findViewById(R.id.btn_dev_connect).performClick();
        AppHost.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dis_warn), ((TextView) confirm.findViewById(R.id.tv_message_title)).getText().toString());
        confirm.findViewById(R.id.btn_msg_yes).performClick();
        events.await(22);
        Events.idleFor(2000);
        assertFalse(main.findViewById(R.id.btn_dev_connect).isSelected());
        assertFalse(BlueToothClientManager.getInstance(main).isConnected());
        // No event 23 is recorded after the confirmed disconnect, unlike after a drop.
        assertTrue(events.all(23).isEmpty());
    }

    @Test
    public void anUnexpectedDropReconnectsOnce() {
        BlePeer peer = host.connect(main, events);
        events.clear();
        peer.dropLink();
        events.await(22);
        events.await(21);
        Events.idleFor(1500);
        assertTrue(main.findViewById(R.id.btn_dev_connect).isSelected());

        // dropped again, and this time the DSP doesn't answer: one attempt, then it says so
        events.clear();
        // With the peer refusing, exactly one event 23 follows the drop, then the connect-fail
        // toast, and the button is no longer selected.
        peer.accepting = false;
        peer.dropLink();
        events.await(22);
        events.await(24);
        Events.idleFor(300);
        assertEquals(1, events.all(23).size());
        assertEquals(main.getString(R.string.dev_connect_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.btn_dev_connect).isSelected());

        // connected again by hand, the next drop is retried again
        peer = host.connect(main, events);
        events.clear();
        peer.dropLink();
        events.await(22);
        events.await(21);
    }
}
