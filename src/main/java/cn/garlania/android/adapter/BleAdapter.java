/*
 * ListView adapter for scanned BLE devices. getView reuses row views through a ViewHolder kept in
 * the view tag and fills in the device name and address. It then picks an icon from the name: a
 * brain-headset name is checked first, and otherwise the type code from CoToyUtil selects the
 * aircraft, robot or car icon.
 */
package cn.garlania.android.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.utils.CoBrainUtil;
import cn.garlania.android.utils.CoToyUtil;

import java.util.List;

/**
 * 扫描到的蓝牙设备列表：名称、地址和类型图标。列表由界面增删，这里只持有同一个引用
 */
public class BleAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDevice> list;

    public BleAdapter(Context context, List<BluetoothDevice> list) {
        this.context = context;
        // The list is held by reference, so the screen must call notifyDataSetChanged after
        // changing it for the rows to update.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when a device is added or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views are looked up once; recycled rows take the cached
        // holder from the tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_ble_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_ble_name);
            holder.address = (TextView) convertView.findViewById(R.id.item_ble_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = list.get(position);
        // getName can return null for a device whose name is unknown, and the same value drives
        // both the label and the icon choice.
        String name = device.getName();
        holder.name.setText(name);
        holder.address.setText(device.getAddress());
        // 头箍用脑波图标，玩具按类型：0 飞机，1 机器人，其他为车
        if (CoBrainUtil.isBrainBleName(name)) {
            holder.icon.setImageResource(R.mipmap.brain_normal);
        } else if ("0".equals(CoToyUtil.getToyType(name))) {
            holder.icon.setImageResource(R.mipmap.bluetooth_uav);
        } else if ("1".equals(CoToyUtil.getToyType(name))) {
            holder.icon.setImageResource(R.mipmap.bluetooth_robot);
        } else {
            // Any type code other than "0" or "1" falls back to the car icon.
            holder.icon.setImageResource(R.mipmap.bluetooth__car);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView address;
    }
}
