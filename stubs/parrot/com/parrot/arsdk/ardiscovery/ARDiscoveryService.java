// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.ardiscovery;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound service that lists the nearby BLE devices (bonded ones and those an LE scan finds) as
 * device services, one per address, and broadcasts every list change on the local broadcast
 * manager, once more on each start().
 */
public class ARDiscoveryService extends Service {
    public static final String kARDiscoveryServiceNotificationServicesDevicesListUpdated = "kARDiscoveryServiceNotificationServicesDevicesListUpdated";

    private final IBinder binder = new LocalBinder();
    private final Map<String, ARDiscoveryDeviceService> deviceServices = new LinkedHashMap<>();
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning = false;

    public class LocalBinder extends Binder {
        public ARDiscoveryService getService() {
            return ARDiscoveryService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Starts discovery; called again while discovering, it only announces the list again. */
    public synchronized void start() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices())
                addDevice(device);
            if (!scanning)
                scanning = bluetoothAdapter.startLeScan(leScanCallback);
        }
        sendListUpdated();
    }

    public synchronized void stop() {
        if (scanning)
            bluetoothAdapter.stopLeScan(leScanCallback);
        scanning = false;
    }

    /** A copy, so the caller may walk it while discovery goes on. */
    public synchronized List<ARDiscoveryDeviceService> getDeviceServicesArray() {
        return new ArrayList<>(deviceServices.values());
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (addDevice(device))
                sendListUpdated();
        }
    };

    /** Adds a named device not yet listed; true if the list changed. */
    private synchronized boolean addDevice(BluetoothDevice device) {
        if (device.getName() == null || deviceServices.containsKey(device.getAddress()))
            return false;
        deviceServices.put(device.getAddress(), new ARDiscoveryDeviceService(device.getName(),
                ARDISCOVERY_NETWORK_TYPE_ENUM.ARDISCOVERY_NETWORK_TYPE_BLE, new ARDiscoveryDeviceBLEService(device)));
        return true;
    }

    private void sendListUpdated() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(kARDiscoveryServiceNotificationServicesDevicesListUpdated));
    }
}
