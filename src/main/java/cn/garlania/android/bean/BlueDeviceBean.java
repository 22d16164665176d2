/*
 * One row of the Bluetooth lists: it holds the platform device together with its name, MAC address
 * and bond state for display.
 */
package cn.garlania.android.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备列表中的一项
 */
public class BlueDeviceBean {

    private BluetoothDevice device;
    /**
     * May be null, in which case BlueNearAdapter shows the MAC address in its place.
     */
    private String name;
    private String macAddres;
    /**
     * 配对状态（BluetoothDevice.BOND_*）
     */
    private int state;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddres() {
        return macAddres;
    }

    public void setMacAddres(String macAddres) {
        this.macAddres = macAddres;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
