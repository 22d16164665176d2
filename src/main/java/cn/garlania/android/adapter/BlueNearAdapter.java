/*
 * Nearby-device list that reuses BlueAdapter's data handling but draws its own row layout, with a
 * pairing-state label and no cancel-pairing control.
 */
package cn.garlania.android.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.bean.BlueDeviceBean;

import java.util.List;

/**
 * 搜索到的附近设备列表
 */
public class BlueNearAdapter extends BlueAdapter {

    public BlueNearAdapter(Context context, List<BlueDeviceBean> list) {
        super(context, list);
    }

    /**
     * Same as refreshData, so notifyDataSetChanged is still the caller's job.
     */
    public void refeshData(List<BlueDeviceBean> list) {
        refreshData(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_blue_near, parent, false);
        }
        // A device with no name shows its MAC address in both text views. The state label reads
        // 配对中 only for BOND_BONDING and reads 未配对 for every other state.
        BlueDeviceBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_blue_name)).setText(bean.getName() == null ? bean.getMacAddres() : bean.getName());
        ((TextView) convertView.findViewById(R.id.item_blue_address)).setText(bean.getMacAddres());
        ((TextView) convertView.findViewById(R.id.item_blue_state)).setText(bean.getState() == BluetoothDevice.BOND_BONDING ? "配对中" : "未配对");
        return convertView;
    }
}
