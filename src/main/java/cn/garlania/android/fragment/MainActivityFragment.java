/*
 * Home tab that shows the user's applications in an expandable list, with two image buttons. Each
 * onResume with a logged-in user requests the application list. A response with code "200" refills
 * parentList with application names and childList with each application's content, at matching
 * indexes, and then notifies the adapter; other codes and errors only show a toast. Expanding one
 * group collapses all the others. The hand button checks login and picks its activity by whether a
 * toy is saved, while the center button opens with no checks.
 */
package cn.garlania.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import cn.garlania.android.R;
import cn.garlania.android.activity.MINIDroneHandActivity;
import cn.garlania.android.activity.ToyByHandActivity;
import cn.garlania.android.activity.common.CopyOfExpeCenterActivity;
import cn.garlania.android.adapter.MyExpandableListAdapter;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.global.Actions;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.T;
import cn.garlania.android.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Subscriber;

@SuppressLint("NewApi")
public class MainActivityFragment extends BaseFragment implements View.OnClickListener
{
	private View							view;
	private ExpandableListView				expandableListView;
	private List<String>					parentList	= new ArrayList<String>();
	private List<JSONArray>		childList	= new ArrayList<JSONArray>();
	private MyExpandableListAdapter			adapter;
	private ImageView						gotoHand;
	private ImageView						gotoCenter;

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is kept across onCreateView calls, but init still runs each time and builds a
		// new adapter over the same two lists.
		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_main, container, false);
		}
		init();
		return view;
	}

	private void init()
	{
		expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		// getUserApplication later clears and refills these same two list objects, then notifies
		// the adapter held in this field.
		adapter = new MyExpandableListAdapter(getActivity(), getActivity(), parentList, childList);

		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		initlistener();
		
		
		
		gotoHand = (ImageView) view.findViewById(R.id.gotoHand);
		gotoCenter = (ImageView) view.findViewById(R.id.gotoCenter);

		gotoHand.setOnClickListener(this);
		gotoCenter.setOnClickListener(this);
		
	}

	/**
	 * 展开一组时收起其他组
	 */
	private void initlistener()
	{
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{

			@Override
			public void onGroupExpand(int groupPosition)
			{

				// Example: with three groups and group 1 expanded, groups 0 and 2 get
				// collapseGroup; on a group that is already collapsed, that call just returns
				// false.
				for (int i = 0; i < parentList.size(); i++)
				{
					if (groupPosition != i)
					{
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
	}

	public void getUserApplication()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_tocken", Tools.getUserTocken());
		HttpMethod.getInstance().getUserApplication(new Subscriber<BaseRespBean<List<Map<String, Object>>>>()
		{
			@Override
			public void onCompleted()
			{
			}

			@Override
			public void onError(Throwable e)
			{
				T.ss("获取应用失败，请稍后重试");
			}

			@Override
			public void onNext(BaseRespBean<List<Map<String, Object>>> resp)
			{
				// The code is compared as a string; anything other than "200" shows the server
				// message and leaves the lists unchanged.
				if (!"200".equals(resp.getCode()))
				{
					T.ss(resp.getMsg());
					return;
				}
				// 组是应用的名字，子项是它的条目
				parentList.clear();
				childList.clear();
				for (Map<String, Object> application : resp.getData())
				{
					parentList.add((String) application.get("application_name"));
					// The value is cast to a list, and JSONArray wraps its elements, so group i's
					// children sit at childList index i.
					childList.add(new JSONArray((List<?>) application.get("application_content")));
				}
				adapter.notifyDataSetChanged();
			}
		}, params);
	}

	@Override
	public void onResume()
	{
		// Only logged-in users fetch, so a user who is not logged in keeps whatever lists were
		// loaded earlier.
		if (Tools.isUserLogin())
		{
			getUserApplication();
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}
	
	public interface IEvent{
		void callBack(boolean state);
	}
	
	private IEvent iEvent;
	
	public void sendTouch(IEvent mTouch){
		iEvent = mTouch;
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.gotoCenter:
				startActivity(new Intent(getActivity() ,CopyOfExpeCenterActivity.class));
				
				break;
			case R.id.gotoHand:
				if (!Tools.isUserLogin())
				{
					T.ss("请登陆");
					return;
				}
				// An empty or missing toy name leads to the drone screen, so the hand-control
				// entry still works without a saved toy.
				if (BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.TOY_NAME, "").length() == 0)
				{
					startActivity(new Intent(getActivity(), MINIDroneHandActivity.class));
					return;
				}
				Intent intent = new Intent(getActivity(), ToyByHandActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}

	}
}
