/*
 * Declares the contract that a channel SDK adapter implements so the static PlatformInterface
 * facade can forward game requests (login, pay, exit, account switching, typed messages) and the
 * Activity lifecycle callbacks to it. PlatformInterface calls initWithInstance from its init and
 * makes every later call only when an adapter exists.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IThirdPlatform {
	void initWithInstance( Activity activity, Bundle savedInstanceState);
	/**
	 * Receives the PlatformInterface.PlatformDealType codes after the facade has already stored
	 * any value it keeps itself.
	 */
	void DealMessage(int type, String mess);
	
	void AnalyzeAction(String action, String mess);
	
	/**
	 * The result is returned unchanged through PlatformInterface.ExitGame.
	 */
	int exitGame();
	
	void doSdkPay(String itemID, String itemName, String callbackUrl, int amount, float price, String extData);
	
	int login();

	/**
	 * 快捷登录
	 */
	boolean quickLogin();

	/**
	 * 判断当前SDK是不是支持账号切换
	 */
	boolean supportSwitchAccount();
	
	String getChannelName();

	void initThirdSdk();

	void GameToPlatformLogout();

	void preventIndulge();

	void onNewIntent(Intent intent);

	void onSaveInstanceState(Bundle outState);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onConfigurationChanged(Configuration newConfig);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

	void onStop();

	void onPause();

	void onStart();

	void onResume();

	void onRestart();

	void onBackPressed();
	
}
