// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.ardiscovery;

import android.bluetooth.BluetoothDevice;

/** A drone found over BLE. */
public class ARDiscoveryDeviceBLEService {
    private final BluetoothDevice bluetoothDevice;

    public ARDiscoveryDeviceBLEService(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
