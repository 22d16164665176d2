/*
 * Adapter for the data-center record list: each DataBean row shows its start and stop times, and
 * rows are recycled through a ViewHolder kept in the view tag.
 */
package cn.garlania.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.bean.DataBean;

import java.util.List;

/**
 * 数据中心列表：每条记录一行，显示开始和结束时间
 */
public class DataCenterInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared reference; the adapter copies nothing, so edits to the list need notifyDataSetChanged
     * before they appear.
     */
    private List<DataBean> datas;

    public DataCenterInfoAdapter(Context context, List<DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With attachToRoot false, the parent still supplies layout parameters while the
            // ListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_data_center_info, parent, false);
            holder = new ViewHolder();
            holder.startTime = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.stopTime = (TextView) convertView.findViewById(R.id.tv_stop_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DataBean data = datas.get(position);
        // Times are shown as the strings stored in the bean, with no formatting here.
        holder.startTime.setText(data.getStart_time());
        holder.stopTime.setText(data.getStop_time());
        return convertView;
    }

    class ViewHolder {
        TextView startTime;
        TextView stopTime;
    }
}
