/*
 * Full-screen loading dialog whose text view shows either the default loading message or the text
 * passed in; setText replaces that text after the dialog is built.
 */
package cn.garlania.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.garlania.android.R;

public class MyDialog extends Dialog
{
	private TextView	tvText;
	private String		loadingText	= "加载中...";

	public MyDialog(Context context)
	{
		super(context, R.style.FullScreenDialogAct);
		init();
	}
	
	public MyDialog(Context context ,String loadText){
		super(context, R.style.FullScreenDialogAct);
		// Text that is blank or only whitespace keeps the default; a null loadText throws here.
		if(loadText.trim().length()!=0)
			loadingText = loadText;
		init();
	}

	private void init()
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_loading_dialog);
		tvText = (TextView) findViewById(R.id.tv_common_dialog_loading);
		tvText.setText(loadingText);
	}

	public void setText(String loadingText)
	{
		tvText.setText(loadingText);
	}
}
