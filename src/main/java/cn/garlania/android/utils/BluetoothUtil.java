package cn.garlania.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    /**
     * 蓝牙存在且未打开时打开它
     */
    public static void openBlueTooth(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }
}
