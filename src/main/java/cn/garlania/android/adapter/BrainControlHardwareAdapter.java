/*
 * Lists brain-controlled toys from a list of ToyBean. Rows are recycled through a ViewHolder kept
 * in the view tag. Each bind sets the name and description text and asks the application-wide
 * image loader to fill in the picture from the toy's image address.
 */
package cn.garlania.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.ToyBean;

import java.util.List;

/**
 * 脑控智能硬件列表：每个玩具一行，图片、名称和介绍
 */
public class BrainControlHardwareAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so changes to it appear only after notifyDataSetChanged.
     */
    private List<ToyBean> toys;

    public BrainControlHardwareAdapter(Context context, List<ToyBean> toys) {
        this.context = context;
        this.toys = toys;
    }

    @Override
    public int getCount() {
        return toys.size();
    }

    @Override
    public Object getItem(int position) {
        return toys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once for each inflated row; recycled rows reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brain_control_hardware, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_toy_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_toy_name);
            holder.message = (TextView) convertView.findViewById(R.id.tv_toy_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ToyBean toy = toys.get(position);
        holder.name.setText(toy.getToys_name());
        holder.message.setText(toy.getToys_message());
        // Called on every bind, recycled rows included, so each bind requests the current toy's
        // image for this view.
        BaseApplication.getInstance().imageLoaderTools.displayImage(toy.getToys_img(), holder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView message;
    }
}
