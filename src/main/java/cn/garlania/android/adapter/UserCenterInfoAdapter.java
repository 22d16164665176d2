/*
 * Shows profile rows, each a title and content, from a list the caller owns and the adapter holds
 * by reference, so caller changes show after a refresh. showEditIcon switches edit mode and
 * rebinds every visible row. In edit mode each row gets an edit icon beside its content, and only
 * the row whose title matches the age string gets an enabled, focusable field; leaving edit mode
 * removes the icon and focus from all rows.
 */
package cn.garlania.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.bean.CenterUserInfoItemBean;

import java.util.List;

/**
 * 个人信息Adapter
 * 
 */
public class UserCenterInfoAdapter extends BaseAdapter {
	private Context context;
	private List<CenterUserInfoItemBean> userInfo;
	private boolean isEdit = false;

	public UserCenterInfoAdapter(Context context, List<CenterUserInfoItemBean> pUserInfo) {
		this.context = context;
		this.userInfo = pUserInfo;
	}

	@Override
	public int getCount() {
		// The list must be non-null; there is no null check here.
		return userInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated with the parent but not attached, so the list's layout params apply to the
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_center_user_info, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Local variable shadowing the list field; it holds this row's bean.
		CenterUserInfoItemBean userInfo = this.userInfo.get(position);
		String title = userInfo.getTitle();
		holder.itemTitle.setText(title);
		holder.itemContent.setText(userInfo.getContent());
		// 只有编辑中的年龄可输入；其余行的内容不接收触摸，点在内容上也落到行上（性别、所在地区由此打开选择器）
		holder.itemContent.setEnabled(isEdit && context.getString(R.string.user_age_title).equals(title));
		// 编辑图片
		if (isEdit) {
			Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_edit);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set first or
			// the icon would not show at its size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.itemContent.setCompoundDrawables(drawable, null, null, null);
			holder.itemContent.setCompoundDrawablePadding(20);
			// Only the age row is made focusable and clickable in edit mode; the other rows, which may
			// reuse the age row's view, turn these off. The else branch turns them off for every row
			// when edit mode ends.
			if (context.getString(R.string.user_age_title).equals(title)) {//年龄可以点击编辑
				holder.itemContent.setFocusable(true);
				holder.itemContent.setFocusableInTouchMode(true);
				holder.itemContent.setClickable(true);
			} else {
				holder.itemContent.setFocusable(false);
				holder.itemContent.setFocusableInTouchMode(false);
				holder.itemContent.setClickable(false);
			}
		} else {
			// Reused rows would otherwise keep the icon from edit mode.
			holder.itemContent.setCompoundDrawables(null, null, null, null);
			holder.itemContent.setCompoundDrawablePadding(20);
			holder.itemContent.setFocusable(false);
			holder.itemContent.setFocusableInTouchMode(false);
			holder.itemContent.setClickable(false);
		}
		return convertView;
	}

	/**
	 * Rebinding every row is what applies the new mode to rows already on screen.
	 */
	public void showEditIcon(boolean pIsEdit) {
		isEdit = pIsEdit;
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Sets no input type and a maximum length by title: name 20, age 3, sex 1, address 100; any
	 * other title keeps its current settings.
	 */
	private void setEditContentAttribute(String title, ViewHolder holder) {
		if (title.equals(context.getString(R.string.user_name_title))) {
			holder.itemContent.setInputType(InputType.TYPE_NULL);
			holder.itemContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		} else if (title.equals(context.getString(R.string.user_age_title))) {
			holder.itemContent.setInputType(InputType.TYPE_NULL);
			holder.itemContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

		} else if (title.equals(context.getString(R.string.user_sex_title))) {
			holder.itemContent.setInputType(InputType.TYPE_NULL);
			holder.itemContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });

		} else if (title.equals(context.getString(R.string.user_address_title))) {
			holder.itemContent.setInputType(InputType.TYPE_NULL);
			holder.itemContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		}
	}

	public static class ViewHolder {
		public TextView itemTitle;
		public EditText itemContent;

		/**
		 * Looks up both views once per inflated row; getView stores the holder as the row's tag.
		 */
		public ViewHolder(View itemView) {
			this.itemTitle = (TextView) itemView.findViewById(R.id.item_center_user_info_title);
			this.itemContent = (EditText) itemView.findViewById(R.id.item_center_user_info_content);

		}
	}

}
