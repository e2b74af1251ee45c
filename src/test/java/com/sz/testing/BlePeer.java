package com.sz.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Plays the DSP on the far side of a BLE link: service 0x00FE with FE01 (auth) and FE02 (code),
 * each written by the app and notifying it. It accepts the connection as soon as the app asks.
 */
public class BlePeer {
    public static final UUID SERVICE = UUID.fromString("000000fe-0000-1000-8000-00805f9b34fb");
    public static final UUID AUTH = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb");
    public static final UUID CODE = UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final String mac;
    public BluetoothGatt gatt;
    /** Whether the DSP takes a connection; when not, each attempt fails with a GATT error. */
    public boolean accepting = true;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    public BlePeer(String mac) {
        this.mac = mac;
        service.addCharacteristic(characteristic(AUTH));
        service.addCharacteristic(characteristic(CODE));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (accepting) {
                    shadowOf(g).notifyConnection(mac);
                } else {
                    shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * The peer advertises: its name, as a complete local name, in the advertisement every scan
     * running on the phone gets.
     */
    public void advertise(String name) {
        byte[] text = name.getBytes();
        byte[] record = new byte[3 + 2 + text.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        ScanResult result = new ScanResult(device, scanRecord, -50, 0);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The peer sends a notification on FE01 or FE02. */
    public void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(uuid);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
    }

    /** The last bytes the app wrote to FE01 or FE02. */
    public byte[] lastWritten(UUID uuid) {
        return gatt.getService(SERVICE).getCharacteristic(uuid).getValue();
    }

    /** The link drops on the peer's side. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Device report frames as the DSP sends them, one per type: AA 55 80 01 00 type sum. */
    public static byte[] report(int... types) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int type : types) {
            byte[] frame = reportWith(type);
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** One device report whose type is followed by payload bytes: AA 55 80 len(2) type payload sum. */
    public static byte[] reportWith(int type, int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = 1 + payload.length;
        int sum = 0x80 + len + type;
        out.write(0xAA);
        out.write(0x55);
        out.write(0x80);
        out.write(len);
        out.write(0x00);
        out.write(type);
        for (int b : payload) {
            out.write(b);
            sum += b;
        }
        out.write(sum);
        return out.toByteArray();
    }
}
