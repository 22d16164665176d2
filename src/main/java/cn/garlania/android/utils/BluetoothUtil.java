/*
 * Two Bluetooth helpers. One switches on the default adapter if the device has one; the other
 * turns GATT notifications on or off for a characteristic by writing its client configuration
 * descriptor.
 */
package cn.garlania.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public class BluetoothUtil {

    /**
     * The well-known Bluetooth SIG UUID of the client characteristic configuration descriptor.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 蓝牙存在且未打开时打开它
     */
    public static void openBlueTooth(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means there is no Bluetooth hardware. enable only starts switching the
        // adapter on, so it may still be off when this returns.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    /**
     * 写特征的客户端配置描述符，设备才会发（或停发）通知；特征没有这个描述符时什么也不做
     */
    public static void writeNotificationDescriptor(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }
}
