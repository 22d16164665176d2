/*
 * Builds a fixed list of five function entries in the constructor and serves them to a grid, one
 * inflated cell per position. Each entry takes its name and icon from two parallel arrays by
 * index; a ViewHolder kept as the view's tag avoids repeated view lookups on reused cells.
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
import cn.garlania.android.bean.FunctionItem;

import java.util.ArrayList;

public class MainFunctionAdapter extends BaseAdapter {
    ArrayList<FunctionItem> adaval = new ArrayList<FunctionItem>();
    private Context context;
    /**
     * Parallel to drawable_id: drawable_id needs at least names.length entries or the constructor
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] names = {"脑电分析", "游戏1", "游戏2", "遥控玩具", "脑控玩具"};
    private int[] drawable_id = {
            R.mipmap.logo, R.mipmap.logo, R.mipmap.logo,
            R.mipmap.logo,R.mipmap.logo
    };

    public MainFunctionAdapter(Context context) {
        this.context = context;
        for (int i = 0; i < names.length; i++) {
            FunctionItem temp = new FunctionItem();
            // The id is the index as text, e.g. "3" for the fourth entry, and order repeats the
            // same index.
            temp.setId(i + "");
            temp.setName(names[i]);
            temp.setDes("");
            temp.setOrder(i);
            temp.setImage(drawable_id[i]);
            adaval.add(temp);
        }
    }

    public int getCount() {
        return (adaval == null) ? 0 : adaval.size();
    }

    public Object getItem(int position) {
        return adaval.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout_ attributes on the item's root are not resolved
            // against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_g_img);
            holder.label = (TextView) convertView.findViewById(R.id.item_g_name);
			convertView.setTag(holder);
        }else{
        	// Reused cells already carry their holder, so only text and icon are rebound below.
        	holder = (ViewHolder) convertView.getTag();
        }
		FunctionItem bean = adaval.get(position);
        holder.label.setText(bean.getName());
        // Set as background, so the icon is stretched to the view's bounds rather than scaled as
        // image content.
        holder.icon.setBackgroundResource(bean.getImage());
        return convertView;
    }
    class ViewHolder {
        ImageView icon;
        TextView label;
    }


}
