/*
 * Switches between three tabs, each backed by a fragment placed in the same frame_content
 * container. The first fragment is added in onCreate, and the other two are created on their first
 * tap. After that, a tab change only hides the current fragment and shows the chosen one, so each
 * fragment keeps its state. currentFName names the visible fragment and is the key used to find it
 * in the fragments map. switchTab then recolours the tab labels and underline views.
 */
package cn.garlania.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.fragment.BJFragment.BJfirstFragment;
import cn.garlania.android.fragment.BJFragment.BJsecondFragment;
import cn.garlania.android.fragment.BJFragment.BJthreaFragment;

import java.util.HashMap;

public class BJLaboratoryActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout tab1;
	private TextView tab1_Text;
	private LinearLayout tab2;
	private TextView tab2_Text;
	private LinearLayout tab3;
	private TextView tab3_Text;
	private View rumenView;
	private View tansuoView;
	private View shiyanView;
	/**
	 * Keys are the same strings stored in currentFName. A fragment is registered here the first
	 * time it is added.
	 */
	private HashMap<String, Fragment> fragments;
	private FragmentManager fm;
	private FragmentTransaction fragmentTransation;
	
	
	private BJfirstFragment bJfirstFragment;
	private BJsecondFragment bJsecondFragment;
	private BJthreaFragment bJthreaFragment;
	
	/**
	 * Always one of the three map keys, so fragments.get(currentFName) finds the fragment to hide.
	 */
	private String currentFName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bjlaboratory);
		initView();
		// The first tab's fragment is added and committed at start-up, so tab 1 never needs the
		// create branch.
		fm = getFragmentManager();
		fragments = new HashMap<String, Fragment>();
		bJfirstFragment = new BJfirstFragment();
		fragments.put("bJfirstFragment", bJfirstFragment);
		FragmentTransaction trasation = fm.beginTransaction();
		trasation.add(R.id.frame_content, bJfirstFragment);
		trasation.commit();
		currentFName = "bJfirstFragment";
	}
	
	private void initView() {
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		
		tab1_Text = (TextView) findViewById(R.id.tab1_Text);
		tab2_Text = (TextView) findViewById(R.id.tab2_Text);
		tab3_Text = (TextView) findViewById(R.id.tab3_Text);
		
		rumenView = findViewById(R.id.rumenView);
		tansuoView = findViewById(R.id.tansuoView);
		shiyanView = findViewById(R.id.shiyanView);
		
	}
	
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			// Returns early when tab 1 is already showing, which skips the transaction and the
			// recolouring.
			if(currentFName.equals("bJfirstFragment")) return;
			fragmentTransation = fm.beginTransaction();
			// 隐藏当前的fragment
			fragmentTransation.hide(fragments.get(currentFName));
			fragmentTransation.show(bJfirstFragment);
			fragmentTransation.commit();
			currentFName = "bJfirstFragment";
			switchTab(0);
			break;
			
		case R.id.tab2:
			fragmentTransation = fm.beginTransaction();
			// First tap: hides the current fragment, adds the new one to the container and records
			// it in the map in one transaction.
			if (bJsecondFragment == null) { // 之前没有过
				// 隐藏当前的fragment
				fragmentTransation.hide(fragments.get(currentFName));
				bJsecondFragment =  new BJsecondFragment();
				fragmentTransation.add(R.id.frame_content,bJsecondFragment);
				fragments.put("bJsecondFragment", bJsecondFragment);
				fragmentTransation.commit();
			} else {
				// 隐藏当前的fragment
				fragmentTransation.hide(fragments.get(currentFName));
				fragmentTransation.show(bJsecondFragment);
				fragmentTransation.commit();
			}
			currentFName = "bJsecondFragment";
			switchTab(1);
			break;
		case R.id.tab3:
			fragmentTransation = fm.beginTransaction();
			if (bJthreaFragment == null) { // 之前没有过
				// 隐藏当前的fragment
				fragmentTransation.hide(fragments.get(currentFName));
				bJthreaFragment = new BJthreaFragment();
				fragmentTransation.add(R.id.frame_content, bJthreaFragment);
				fragments.put("bJthreaFragment", bJthreaFragment);
				fragmentTransation.commit();
			} else {
				// 隐藏当前的fragment
				fragmentTransation.hide(fragments.get(currentFName));
				fragmentTransation.show(bJthreaFragment);
				fragmentTransation.commit();
			}
			currentFName = "bJthreaFragment";
			switchTab(2);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Index 0 to 2 selects the tab. The chosen label turns black21 and its underline blue, while
	 * the others turn black and grayline. Any other index changes nothing.
	 */
	private void switchTab(int i) {
		if(i == 0) {
			tab1_Text.setTextColor(getResources().getColor(R.color.black21));
			tab2_Text.setTextColor(getResources().getColor(R.color.black));
			tab3_Text.setTextColor(getResources().getColor(R.color.black));
			
			rumenView.setBackgroundColor(getResources().getColor(R.color.blue));
			tansuoView.setBackgroundColor(getResources().getColor(R.color.grayline));
			shiyanView.setBackgroundColor(getResources().getColor(R.color.grayline));
		} else if(i == 1) {
			tab1_Text.setTextColor(getResources().getColor(R.color.black));
			tab2_Text.setTextColor(getResources().getColor(R.color.black21));
			tab3_Text.setTextColor(getResources().getColor(R.color.black));
			
			rumenView.setBackgroundColor(getResources().getColor(R.color.grayline));
			tansuoView.setBackgroundColor(getResources().getColor(R.color.blue));
			shiyanView.setBackgroundColor(getResources().getColor(R.color.grayline));
		} else if(i == 2) {
			tab1_Text.setTextColor(getResources().getColor(R.color.black));
			tab2_Text.setTextColor(getResources().getColor(R.color.black));
			tab3_Text.setTextColor(getResources().getColor(R.color.black21));
			
			rumenView.setBackgroundColor(getResources().getColor(R.color.grayline));
			tansuoView.setBackgroundColor(getResources().getColor(R.color.grayline));
			shiyanView.setBackgroundColor(getResources().getColor(R.color.blue));
		}
		
	}

}
