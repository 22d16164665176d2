/*
 * Device tab that lists the phone's bonded Bluetooth devices and lets the user mark one as the
 * brain device or as the toy. onCreateView runs init first, so the adapter exists before
 * initBluetooth fills list through refreshBluetooth; after that it attaches the row listener.
 * Tapping a row opens a two-option dialog, which writes the chosen device's name and address to
 * shared preferences and to the header text views. The title bar's more button opens the system
 * Bluetooth settings. Any activity result reloads the bonded list, whether it comes from that page
 * or from the enable request.
 */
package cn.garlania.android.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.adapter.BlueAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.BlueDeviceBean;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.BluetoothUtil;
import cn.garlania.android.wedget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MachineFragment extends BaseFragment implements View.OnClickListener
{
	private List<BlueDeviceBean>	list	= new ArrayList<BlueDeviceBean>();
	private ListView			listView;
	private View				view;
	private BluetoothAdapter	bluetoothAdapter;
	private BlueAdapter			adapter;
	private TextView			manchineName;
	private CommonTitleBar		commonTitleBar;
	private TextView			toyName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_machine, null);
		// init must run before initBluetooth, because refreshBluetooth notifies the adapter that
		// init creates.
		init();
		initBluetooth();
		initListener();
		return view;
	}

	private void initListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				ToyTypeDialog(position);
			}
		});

	}

	private void initBluetooth()
	{
		// 打开蓝牙
		BluetoothUtil.openBlueTooth(getActivity());

		// 获取蓝牙适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// 检查本地机器上蓝牙的状态
		if (!bluetoothAdapter.isEnabled())
		{
			// 如果蓝牙disable状态，请求开启蓝牙
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 0 is shared with the settings page; onActivityResult ignores the code
			// and refreshes in either case.
			startActivityForResult(enableBtIntent, 0);
		}

		// When nothing is bonded yet, the list stays empty until a later activity result refreshes
		// it.
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
		if (devices.size() > 0)
		{
			refreshBluetooth();
		}
	}

	private void refreshBluetooth()
	{
		// The list is cleared first, so a repeated refresh replaces the rows instead of appending
		// duplicates.
		list.clear();
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice bc : devices)
		{
			BlueDeviceBean bean = new BlueDeviceBean();
			bean.setMacAddres(bc.getAddress());
			bean.setName(bc.getName());
			list.add(bean);
		}
		// list is rebuilt in place because it is the same object given to BlueAdapter in init.
		adapter.notifyDataSetChanged();
	}

	private void init()
	{
		commonTitleBar = (CommonTitleBar) view.findViewById(R.id.commonTitleBar);
		commonTitleBar.getBtn_back().setVisibility(View.GONE);
		commonTitleBar.getTv_name().setText("设备");
		commonTitleBar.showTvMore();
		commonTitleBar.setTvMoreName("更多");
		commonTitleBar.getTv_more().setOnClickListener(this);

		manchineName = (TextView) view.findViewById(R.id.manchineName);
		toyName = (TextView) view.findViewById(R.id.toyName);
		listView = (ListView) view.findViewById(R.id.listView);

		adapter = new BlueAdapter(context, list);
		listView.setAdapter(adapter);
		// The default text shows until a device or toy is picked in ToyTypeDialog.
		manchineName.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "暂无"));
		toyName.setText(BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME, "暂无"));
	}

	/**
	 * position indexes list as it stands when an option is picked. Option 0 saves the name and
	 * address as the device, option 1 as the toy. The same device may be saved as both.
	 */
	protected void ToyTypeDialog(final int position)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("请选择");
		dialog.setItems(new String[] { "这是设备", "这是玩具" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						// Name and address are written as a pair; GameFragment and
						// MainActivityFragment test only the name keys to decide whether something
						// is saved.
						BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_NAME, list.get(position).getName());
						BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.BRAIN_ADDRESS, list.get(position).getMacAddres());
						manchineName.setText(list.get(position).getName());
						break;
					case 1:
						BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_NAME, list.get(position).getName());
						BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.TOY_ADDRESS, list.get(position).getMacAddres());
						toyName.setText(list.get(position).getName());
						break;
					default:
						break;
				}

			}
		});
		dialog.create().show();
	}

	protected void openSystemBluetoothPage()
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		// Started for a result, so that returning from settings, for example after pairing there,
		// triggers onActivityResult and a list refresh.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.common_title_more:
				openSystemBluetoothPage();
				break;

			default:
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The refresh runs for every request and result code, including a cancelled enable
		// request.
		refreshBluetooth();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
