/*
 * Full-screen warning popup that shows a message with one close button. The constructor does all
 * the work: it inflates the layout, shows the window at once, then fills in the text and sizes the
 * background and button through StaticData's scaling helpers. On close the popup dismisses itself
 * and then does one of three things: finishes the host activity, clears the stored login values
 * and restarts at MainActivity, or nothing more. mContext is cast to Activity on close, so it must
 * be an Activity.
 */
package com.example.jiyiqing.oaxisi.popwindowpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.activitypackage.MainActivity;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

public class WarnPopWindow extends PopupWindow {
	
	private LinearLayout popbackgroundImg;
	

	private TextView popText;
	

	private Button closeBtn;

	public WarnPopWindow(final Context mContext, View parent,
			final String txt, final boolean isfinish) {
		super(parent);
		View view = View.inflate(mContext, R.layout.warn_pop_window, null);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setContentView(view);
		// The window is shown from inside the constructor, so creating the object is enough to
		// display it and callers need no show call.
		showAtLocation(parent, Gravity.TOP, 0, 0);
		update();

		popbackgroundImg = (LinearLayout) view
				.findViewById(R.id.popbackgroundImg);
		popText = (TextView) view.findViewById(R.id.popText);
		closeBtn = (Button) view.findViewById(R.id.closeBtn);

		popText.setText(txt);
		// Design sizes 500x313 and 500x117 are multiplied by the stored scale; with a scale of 1.5
		// the background becomes 750x469, since 469.5 is truncated by the int cast.
		StaticData.linearlayoutnowscale(popbackgroundImg, 500, 313);
		StaticData.buttonnowscale(closeBtn, 500, 117);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// isfinish takes priority, and the message check only runs when it is false; any
				// other message only dismisses the popup.
				if(isfinish){
					((Activity) mContext).finish();
				}else if(txt.equals("验证失败或无此权限")||txt.equals("修改密码成功")){
					// The four keys account, pwd, islogin and nowsndevice are cleared before going
					// back, and CLEAR_TOP then removes the activities above an existing
					// MainActivity.
					UrlVO.clearShareData("account", mContext);
					UrlVO.clearShareData("pwd", mContext);
					UrlVO.clearShareData("islogin", mContext);
					UrlVO.clearShareData("nowsndevice", mContext);
					Intent i = new Intent(mContext, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
					((Activity) mContext).finish();
				}
			}
		});

	}
}
