/*
 * Adapter for the paired-device list, backed by BlueDeviceBean items. Each row shows the name and
 * MAC address plus a cancel-pairing control that is visible only when the hosting context
 * implements BlueToothBroadcast.BlueDeviceScreen. Tapping that control hands the row's bean to the
 * screen's gotoCannelPair.
 */
package cn.garlania.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.bean.BlueDeviceBean;
import cn.garlania.android.braodcast.BlueToothBroadcast;

import java.util.List;

/**
 * 已配对设备列表，每行可打开取消配对的说明
 */
public class BlueAdapter extends BaseAdapter {
    protected Context context;
    protected List<BlueDeviceBean> list;

    public BlueAdapter(Context context, List<BlueDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the list reference; the caller must still call notifyDataSetChanged to redraw.
     */
    public void refreshData(List<BlueDeviceBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no holder here, so every bind looks the views up again with findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_blue_device, parent, false);
        }
        final BlueDeviceBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_blue_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.item_blue_address)).setText(bean.getMacAddres());
        View cannel = convertView.findViewById(R.id.item_blue_cannel);
        // 只有设备列表页面（BluetoothActivity、BluetoothforSActivity）提供取消配对说明
        cannel.setVisibility(context instanceof BlueToothBroadcast.BlueDeviceScreen ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, so a recycled row acts on its current bean. The cast
        // runs only on click, which a GONE view cannot receive.
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BlueToothBroadcast.BlueDeviceScreen) context).gotoCannelPair(bean);
            }
        });
        return convertView;
    }
}
