/*
 * Static laboratory page that only inflates its layout; it keeps no state and handles no input.
 */
package cn.garlania.android.fragment.BJFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garlania.android.R;
import cn.garlania.android.fragment.BaseFragment;

/**
 * 实验室的“入门”页
 */
public class BJfirstFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_bjfirst, container, false);
	}
}
