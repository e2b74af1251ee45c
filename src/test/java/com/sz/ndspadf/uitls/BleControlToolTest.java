/*
 * Follows BleControlTool through pairing the car kit. Starting with the adapter off and an A2DP
 * proxy available, startBlueToothConnect turns Bluetooth on and registers a receiver, and
 * discovery is running after 5 s. The test then sends the system broadcasts the tool listens for:
 * a device found, a bond state changed and an A2DP connection changed. It checks which devices get
 * bonded and that a failed bond is retried once. Once the kit's audio connects, the tool must give
 * the proxy back and unregister its receiver.
 */
package com.sz.ndspadf.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.sz.testing.AppReset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/**
 * BleControlTool finds the car kit, bonds it and connects its A2DP audio, then lets go.
 */
@RunWith(RobolectricTestRunner.class)
public class BleControlToolTest {
    @Rule
    public AppReset reset = new AppReset();

    /**
     * The int extra is added only when key is not null, and the main looper is idled so the tool's
     * receiver has handled the broadcast before the assertions run.
     */
    private static void broadcast(String action, BluetoothDevice device, String key, int value) {
        Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        if (key != null) intent.putExtra(key, value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void carKitIsFoundBondedAndConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with Bluetooth off lets the test see the tool turn it on.
        shadowOf(adapter).setEnabled(false);
        // Providing the A2DP proxy lets the tool obtain it; hasActiveProfileProxy later shows
        // whether the tool released it.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BleControlTool.getInstance().startBlueToothConnect(activity);
        assertTrue(adapter.isEnabled());
        // Matching on a class name that contains BleControlTool also finds nested or anonymous
        // receiver classes, whose names contain it followed by $.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver().getClass().getName().contains("BleControlTool")));
        // Discovery is checked only after 5 s of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(adapter.isDiscovering());

        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Phone");
        // setCreatedBond(true) lets a bond request succeed in the shadow, so the bond state shows
        // whether the tool asked to bond this device.
        shadowOf(other).setCreatedBond(true);
        broadcast(BluetoothDevice.ACTION_FOUND, other, null, 0);
        // The other device stays at BOND_NONE, so a found device is not bonded automatically.
        assertEquals(BluetoothDevice.BOND_NONE, other.getBondState());

        BluetoothDevice kit = adapter.getRemoteDevice("E3:99:83:97:78:0E");
        shadowOf(kit).setName("Car kit");
        shadowOf(kit).setCreatedBond(true);
        broadcast(BluetoothDevice.ACTION_FOUND, kit, null, 0);
        assertEquals(BluetoothDevice.BOND_BONDED, kit.getBondState());

        // a failed bond is tried once more, and only for the car kit
        shadowOf(kit).setBondState(BluetoothDevice.BOND_NONE);
        // A failure reported for the other device must not make the tool bond the kit again.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, other, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        assertEquals(BluetoothDevice.BOND_NONE, kit.getBondState());
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, kit, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        assertEquals(BluetoothDevice.BOND_BONDED, kit.getBondState());
        // After the one retry, a second failure leaves the kit unbonded.
        shadowOf(kit).setBondState(BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, kit, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        assertEquals(BluetoothDevice.BOND_NONE, kit.getBondState());

        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, kit, BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, kit, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        // connected: the proxy is given back and the receiver is gone
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.A2DP));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver().getClass().getName().contains("BleControlTool")));
    }
}
