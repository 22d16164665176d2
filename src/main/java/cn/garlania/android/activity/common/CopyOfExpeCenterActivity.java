/*
 * Hosts two fragments in one content frame and switches between them when either tab label is
 * clicked. initView adds both fragments at once and hides the second, so onClick only toggles
 * visibility and neither fragment is rebuilt. currentFName records which fragment is shown, so the
 * next click knows which one to hide.
 */
package cn.garlania.android.activity.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.activity.BaseActivity;
import cn.garlania.android.fragment.GameFragment;
import cn.garlania.android.fragment.MachineFragment;
import cn.garlania.android.utils.AppManager;

import java.util.HashMap;

public class CopyOfExpeCenterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tab1, tab2;
	/**
	 * Keys "tab_1" and "tab_2" are the only names that currentFName and onClick use to look up a
	 * fragment.
	 */
	private HashMap<String, Fragment> fragments;
	private String currentFName;
	private FragmentManager fm;
	private FragmentTransaction fragmentTransation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expe_center);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		fm = getFragmentManager();
		fragments = new HashMap<String, Fragment>();
		fragments.put("tab_1", new MachineFragment());
		fragments.put("tab_2", new GameFragment());
		FragmentTransaction transation = fm.beginTransaction();
		transation.add(R.id.frame_content, fragments.get("tab_1"));
		transation.add(R.id.frame_content, fragments.get("tab_2")).hide(fragments.get("tab_2"));
		transation.commit();

		// 先显示设备页
		currentFName = "tab_1";
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than tab1 counts as tab 2. Clicking the tab already shown hides
		// and then shows the same fragment in one transaction, so it stays visible.
		String name = v.getId() == R.id.tab1 ? "tab_1" : "tab_2";
		fragmentTransation = fm.beginTransaction();
		fragmentTransation.hide(fragments.get(currentFName)).show(fragments.get(name)).commit();
		currentFName = name;
	}

}
