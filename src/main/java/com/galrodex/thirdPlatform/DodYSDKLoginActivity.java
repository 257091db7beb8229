/*
 * Shows a screen with WeChat and QQ login buttons. A tap records the chosen route in LOGINFLAG,
 * hands the choice to the registered callback, and closes the screen.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galrodex.thirdPlatform.util.ResourceUtils;

/** @category 登录接口 
 * @category 登录方式选择界面
 *  */
public class DodYSDKLoginActivity extends Activity implements View.OnClickListener{

	private View mView;
	/**
	 * Static so that ThirdPlatform can register itself without holding an instance of this
	 * activity. A null callback still closes the screen on a tap but starts no login.
	 */
	private static DodYSDKCallback dodYSDKCallback;
	private Button wxLogin;
	private Button qqLogin;
	/**
	 * Read by ThirdPlatform when a login result's platform is neither 1 nor 2. Until a button is
	 * tapped it stays "qq".
	 */
	public static String LOGINFLAG = "qq";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "dod_ysdk_login"), null);
		super.onCreate(savedInstanceState);
		setContentView(this.mView);
		wxLogin = this.mView.findViewById(ResourceUtils.getId(this.getApplicationContext(), "dod_ysdk_wx_login"));
		qqLogin = this.mView.findViewById(ResourceUtils.getId(this.getApplicationContext(), "dod_ysdk_qq_login"));
		wxLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by identity against the two buttons found in onCreate.
		if(v == wxLogin)
		{
			//微信登录
			LOGINFLAG = "wx";
			if(dodYSDKCallback!=null){
				dodYSDKCallback.dodWXLogin();
			}
			finish();
		}
		else if(v == qqLogin)
		{
			//qq登录
			LOGINFLAG = "qq";
			if(dodYSDKCallback!=null){
				dodYSDKCallback.dodQQLogin();
			}
			finish();
		}
	}
	
	/** @category 设置登录回调 */
	public static void setDodYSDKLoginCallback(DodYSDKCallback mDodYSDKCallback){
		dodYSDKCallback = mDodYSDKCallback;
	}
}
