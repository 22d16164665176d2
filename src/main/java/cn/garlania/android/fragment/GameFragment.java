/*
 * Game tab. It inflates its layout, hides the title bar's back button, gives the banner an empty
 * image list and fills the grid from MainFunctionAdapter. Taps on grid cells are routed by
 * position to activities. Some entries first check shared preferences for a saved brain device
 * name or toy name, and they show a toast instead of navigating when that name is missing.
 * MachineFragment's selection dialog writes those names.
 */
package cn.garlania.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.garlania.android.R;
import cn.garlania.android.activity.AboutActivity;
import cn.garlania.android.activity.GameActivity;
import cn.garlania.android.activity.ToyByBrainActivity;
import cn.garlania.android.activity.common.CopyOfToyBy_BrainActivity;
import cn.garlania.android.adapter.MainFunctionAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.global.Actions;
import cn.garlania.android.utils.T;
import cn.garlania.android.wedget.CommonTitleBar;
import cn.garlania.android.wedget.flashview.FlashView;

import java.util.ArrayList;

public class GameFragment extends BaseFragment implements View.OnClickListener
{
	private CommonTitleBar	commonTitleBar;
	private FlashView		flash;
	private GridView		gridview;
	private View			view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_game, container, false);
		init();
		return view;
	}

	private void init()
	{
		commonTitleBar = (CommonTitleBar) view.findViewById(R.id.commonTitleBar);
		commonTitleBar.getBtn_back().setVisibility(View.GONE);
		commonTitleBar.getTv_name().setText("游戏");
		flash = (FlashView) view.findViewById(R.id.flash);
		// An empty list is passed, so the banner starts with no images.
		flash.setImageUris(new ArrayList());
		gridview = (GridView) view.findViewById(R.id.gridview_main);
		// The adapter's item order decides which cell maps to which position in itemClick.
		gridview.setAdapter(new MainFunctionAdapter(getActivity()));
		gridview.setOnItemClickListener(itemClick);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * 點擊事件
	 */
	AdapterView.OnItemClickListener	itemClick	= new AdapterView.OnItemClickListener()
									{

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id)
										{
											// Grid positions map to fixed entries. Position 0
											// needs a saved brain device. Position 3 needs both a
											// brain device and a toy. Position 4 needs only a toy.
											// Position 1 opens the game, position 2 only shows a toast.
											switch (position)
											{
												case 0:
													// The empty-string default means a missing key and a
													// saved empty name both count as no device.
													if (BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "").length() == 0)
													{
														T.ss("请选择设备");
														return;
													}
													startActivity(new Intent(getActivity(), AboutActivity.MindWaveEEG.class));
													break;
												case 1:
													startActivity(new Intent(context, GameActivity.class));
													break;
												case 2:
													T.ss("游戏2");
													break;
												case 3:
													if (BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.BRAIN_NAME, "").length() == 0)
													{
														T.ss("请选择设备");
														return;
													}
													// Both checks must pass, and the device check runs
													// first; with neither name saved, only the device
													// toast appears.
													if (BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME, "").length() == 0)
													{
														T.ss("请选择玩具");
														return;
													}
													startActivity(new Intent(context, CopyOfToyBy_BrainActivity.class));
													break;
												case 4:
													if (BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME, "").length() == 0)
													{
														T.ss("请选择玩具");
														return;
													}
													startActivity(new Intent(context, ToyByBrainActivity.class));
													break;

												// Any position not handled above shows a placeholder
												// toast.
												default:
													T.ss("敬请期待");
													break;
											}
										}
									};

	public void onClick(View v)
	{

	}

}
