/*
 * Full-screen dialog without a title bar that shows the tips layout; requestWindowFeature runs
 * before setContentView, as Android requires.
 */
package cn.garlania.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cn.garlania.android.R;

public class MainTabDialog extends Dialog
{
	public MainTabDialog(Context context)
	{
		super(context, R.style.FullScreenDialogAct);
		init();
	}

	public MainTabDialog(Context context, String loadText)
	{
		super(context, R.style.FullScreenDialogAct);

		init();
	}

	private void init()
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tips);
	}
}
