/*
 * Static bridge between the Unity game and one channel SDK adapter. init stores the Activity,
 * loads the manifest meta-data and the SdkCfg.bytes JSON asset, resets the cached role data and
 * creates the adapter through ThirdPlatformFactory. Later game calls and the Activity lifecycle
 * callbacks are passed on to that adapter, and they do nothing or return a default while it is
 * null. Results go back to the game as UnitySendMessage calls on the object named through
 * SetListener. Role and server details sent through DealMessage are kept in one shared
 * PlatformStatisticsData and read back by the getters.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.galrodex.thirdPlatform.ThirdPlatformFactory;
import com.galrodex.utils.DodLog;
import com.galrodex.utils.DodSdkEngine;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterface {
	
	/**
	 * Type codes for DealMessage. Codes 1 to 10, 14, 15 and 19 are also stored locally; 11, 12,
	 * 13, 16, 17 and 18 only reach the adapter.
	 */
	public class PlatformDealType {
		public final static int PDTSetAreaID = 1;
		public final static int PDTSetAreaName = 2;
		public final static int PDTSetRoleID = 3;
		public final static int PDTSetRoleName = 4;
		public final static int PDTSetRoleLevel = 5;
		public final static int PDTSetRoleJob = 6;
		public final static int PDTSetGold = 7;
		public final static int PDTSetYuan = 8;
		public final static int PDTSetCorpName = 9;
		public final static int PDTSetFightVal = 10;  
		public final static int PDTCreateRole = 11;  
		public final static int PDTEnterGame = 12;
		public final static int PDTUserCenter = 13;
		public final static int PDTSetVipLevel = 14;
		public final static int PDTSetRoleCreateTime = 15;  
		public final static int PDTExitGame = 16; 
		public final static int PDTSetPayUrl = 17; 
		public final static int PDTChargeSuccess = 18; 
		public final static int PDTSetGender = 19;	//设置性别
	}
	
	/**
	 * Parsed SdkCfg.bytes; stays null if the asset is missing or is not valid JSON, and then
	 * GetDodSdkCfg returns "".
	 */
	private static JSONObject mSdkCfgJson = null;
	
	private static PlatformStatisticsData sStatisticsData = new PlatformStatisticsData();
	/**
	 * Null until init runs, and also null if the factory yields no adapter; every forwarding
	 * method checks it.
	 */
	static IThirdPlatform sPlatform;
	private static Activity mActivity;
	/**
	 * Makes the config load happen at most once per process, even when init is called again.
	 */
	private static boolean m_haveInitCfg = false;

	/**
	 * Name of the Unity GameObject that receives every sendU3dMessage call.
	 */
	private static String mListenerName;

	public static void init(Activity activity, String listenerName, Bundle savedInstanceState) {
		Log.e("Unity", "init ");
		mActivity = activity;

		DodLog.enableLog(true);

		DodSdkEngine.getInstance().start();
		
		// Meta-data and SDK config are loaded before the adapter is created, so both are readable
		// by the time initWithInstance runs.
		PlatformConfig.Init(mActivity);
		
		// Each init starts with role data reset to its defaults.
		ClearData();

		InitSdkCfg(mActivity);
		
		// 第三方渠道初始化
		sPlatform = ThirdPlatformFactory.create();
		if (sPlatform != null)
			sPlatform.initWithInstance(mActivity, savedInstanceState);


	}
	
	private static void InitSdkCfg(Context context) {
		if (m_haveInitCfg)
			return;
		
		// The flag is set before the read, so a failed load is not retried and mSdkCfgJson stays
		// null.
		m_haveInitCfg = true;
		try {
	        String fileName = "SdkCfg.bytes";
	        InputStream in = context.getResources().getAssets().open(fileName);
	        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
	        int oneByte = 0;
	        // Copies the asset one byte at a time; toString then decodes the bytes with the
	        // platform default charset.
	        while ((oneByte = in.read()) != -1) {
	            oStream.write(oneByte);
	        }
	        in.close();
	        mSdkCfgJson = new JSONObject(oStream.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void initThirdSdk() {
		DodLog.Log("on init thrid sdk");
		
		if (sPlatform != null)
			sPlatform.initThirdSdk();
	}

	public static void SetListener(String listenerName) {
		mListenerName = listenerName;
	}

	/**
	 * A null json is sent as an empty string, so the Unity method always gets a string argument.
	 */
	public static void sendU3dMessage(String method, JSONObject json) {
		if (json != null) {
			UnityPlayer.UnitySendMessage(mListenerName, method, json.toString());
		} else {
			UnityPlayer.UnitySendMessage(mListenerName, method, "");
		}
	}

	/**
	 * Returns the adapter's result, or 0 when there is no adapter.
	 */
	public static int doSdkLogin() {

		DodLog.Log("on call sdk login");
		Log.e("Unity", "do sdk login");
		if (sPlatform != null)
			return sPlatform.login();
		else
			Log.e("Unity", "splatform is null");

		return 0;
	}


	public static void AnalyzeAction(String type, String name) {

		DodLog.Log("on call sdk AnalyzeAction");
		Log.e("Unity", "do sdk AnalyzeAction");
		if (sPlatform != null)
			sPlatform.AnalyzeAction(type, name);
		else
			Log.e("Unity", "splatform is null");

		return;
	}
	
	private static void ClearData() {
		
		DodLog.Log("on clear data");
		sStatisticsData.ClearData();
	}

	public static void onLoginSuccess(JSONObject jdata) {
		sendU3dMessage("LoginSuccess", jdata);
	}

	public static void onLoginCancel(JSONObject jdata) {
		sendU3dMessage("LoginCancel", jdata);
	}
	
	public static void onPaySuccess(JSONObject jdata) {
		sendU3dMessage("onPaySuccess", jdata);
	}
	
	/**
	 * Wraps the code as JSON; onPayCancel(3) sends {"type":3} to the game's onPayCancel method.
	 */
	public static void onPayCancel(int errorCode) {
		try {
			JSONObject jdata = new JSONObject();
			jdata.put("type", errorCode);
			sendU3dMessage("onPayCancel", jdata);
		}  catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void OnPlatformExit(boolean showGameExit) {
		try {
			JSONObject jdata = new JSONObject();
			// The flag is sent as a number: true becomes {"showGameExit":1}.
			jdata.put("showGameExit", (showGameExit ? 1 : 0));
			sendU3dMessage("OnPlatformExit", jdata);
		}  catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void GameToPlatformLogout() {
		DodLog.i(DodLog.TAG, "GameToPlatformLogout");
		if (sPlatform != null) {
			sPlatform.GameToPlatformLogout();
		}
	}
	
	/**
	 * Role data is cleared first, so the getters return defaults from the moment the game is told
	 * about the logout.
	 */
	public static void PlatformToGameLogout() {
		DodLog.i(DodLog.TAG, "PlatformToGameLogout");
		
		ClearData();
		
		try {
			// The payload carries a fixed key and value, so the game only learns that a logout
			// happened.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("test", "test");
			sendU3dMessage("PlatformToGameLogout", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each getter returns the last value DealMessage stored, or the "0"/"无" default after
	 * ClearData.
	 */
	public static String getGender() {
		return sStatisticsData.m_gender;
	}


	public static String getRoleID() {
		return sStatisticsData.m_roleID;
	}
	
	public static String getAreaID() {
		return sStatisticsData.m_areaID;
	}
	
	public static String getAreaName(){
		return sStatisticsData.m_areaName;
	}

	public static String getRoleName() {
		return sStatisticsData.m_roleName;
	}
	
	public static String getLevel() {
		return sStatisticsData.m_roleLevel;
	}
	
	public static String getRoleJob() {
		return sStatisticsData.m_roleJob;
	}
	
	public static String getGameGoldBalance() {
		return sStatisticsData.m_gameGoldBalance;
	}
	
	public static String getFightVal() {
		return sStatisticsData.m_fightVal;
	}
	
	public static String getRMBVal() {
		return sStatisticsData.m_rmbVal;
	}
	
	public static String getGameUnionName() {
		return sStatisticsData.m_gameUnionName;
	}
	
	public static String getVipLv() {
		return sStatisticsData.m_vipLv;
	}
	
	public static String getRoleCreateTime() {
		return sStatisticsData.m_roleCreateTime;
	}
	

	/**
	 * Looks up the app_name string resource by name at run time; returns "" before init has set
	 * mActivity.
	 */
	public static String getAppName()
	{
		String appName = "";
		if (mActivity != null)
		{
			Resources resources = mActivity.getResources();
			appName = mActivity.getString(resources.getIdentifier( "app_name",
	                "string", mActivity.getPackageName() ) );
		}
		return appName;
	}
	
	public static String getChannelName() {
		if (sPlatform != null)
			return sPlatform.getChannelName();
		else
			return "";
	}

	/**
	 * Returns the adapter's result, or 0 with no adapter.
	 */
	public static int ExitGame() {
		if (sPlatform != null)
			return sPlatform.exitGame();
		return 0;
	}
	
	public static void doSdkPay(String itemID, String itemName, String callbackUrl, int amount, float price, String extData) {
		if (sPlatform != null)
			sPlatform.doSdkPay(itemID, itemName, callbackUrl, amount, price, extData);
	}
	
	/**
	 * False when no adapter exists.
	 */
	public static boolean quickLogin()
	{
		return sPlatform != null ? sPlatform.quickLogin() : false;
	}
	
	/**
	 * The host Activity relays its lifecycle callbacks here; each one does nothing until init has
	 * created an adapter.
	 */
	public static void onStart() {
		if (sPlatform != null)
			sPlatform.onStart();
	}
	
	public static void onStop() {
		if (sPlatform != null)
			sPlatform.onStop();
	}
	
	public static void onDestroy() {
		if (sPlatform != null)
			sPlatform.onDestroy();
	}

	public static void onResume() {
		if (sPlatform != null)
			sPlatform.onResume();
	}
	
	public static void onPause() {
		if (sPlatform != null)
			sPlatform.onPause();
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (sPlatform != null)
			sPlatform.onConfigurationChanged(newConfig);
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		if (sPlatform != null)
			sPlatform.onSaveInstanceState(outState);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sPlatform != null)
			sPlatform.onActivityResult(requestCode, resultCode, data);
	}

	public static void onBackPressed() {
		if (sPlatform != null)
			sPlatform.onBackPressed();
	}

	public static void onNewIntent(Intent intent) {
		if (sPlatform != null)
			sPlatform.onNewIntent(intent);
	}

	public static void onRestart() {
		if (sPlatform != null)
			sPlatform.onRestart();
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (sPlatform != null)
			sPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Stores the value before forwarding it, so the adapter can already read it through the
	 * getters. Example: DealMessage(5, "30") sets the role level to "30" and then calls the
	 * adapter with (5, "30"). An unlisted code such as 12 is not stored but is still forwarded.
	 */
	public static void DealMessage(int type, String mess) {
		DodLog.Log("type is " + type + " mess is " + mess);
		switch (type) {
		case PlatformDealType.PDTSetAreaID:{
			sStatisticsData.m_areaID = mess;
		}break;
		case PlatformDealType.PDTSetAreaName:{
			sStatisticsData.m_areaName = mess;
		}break;
		case PlatformDealType.PDTSetRoleID:{
			sStatisticsData.m_roleID = mess;
		}break;
		case PlatformDealType.PDTSetRoleName:{
			sStatisticsData.m_roleName = mess;
		}break;
		case PlatformDealType.PDTSetRoleLevel:{
			sStatisticsData.m_roleLevel = mess;
		}break;
		case PlatformDealType.PDTSetRoleJob:{
			sStatisticsData.m_roleJob = mess;
		}break;
		case PlatformDealType.PDTSetGold:{
			sStatisticsData.m_gameGoldBalance = mess;
		}break;
		case PlatformDealType.PDTSetYuan:{
			sStatisticsData.m_rmbVal = mess;
		}break;
		case PlatformDealType.PDTSetCorpName:{
			sStatisticsData.m_gameUnionName = mess;
		}break;
		case PlatformDealType.PDTSetFightVal:{
			sStatisticsData.m_fightVal = mess;
		}break;
		case PlatformDealType.PDTSetGender:
			sStatisticsData.m_gender = mess;
			break;
		case PlatformDealType.PDTSetRoleCreateTime:{
			sStatisticsData.m_roleCreateTime = mess;
		}break;
		case PlatformDealType.PDTSetVipLevel:{
			sStatisticsData.m_vipLv = mess;
		}break;
		default:
			break;
		
		}
		
		// Forwarded for every type, stored or not.
		if (sPlatform != null)
			sPlatform.DealMessage(type, mess);
	}
	
	public static void PreventIndulge()
	{
		if (sPlatform != null)
			sPlatform.preventIndulge();
	}
	
	public static boolean supportSwitchAccount()
	{
		// False when no adapter exists.
		return sPlatform != null ? sPlatform.supportSwitchAccount() : false;
	}
	
	/**
	 * Returns "" when the config never loaded or lacks the key. getString coerces non-string
	 * values, so {"x":5} gives "5".
	 */
	public static String GetDodSdkCfg(String metaName) {
		String ret = "";
		
		if (mSdkCfgJson != null && mSdkCfgJson.has(metaName)) {
			try {
				ret =  mSdkCfgJson.getString(metaName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Package-private guard that throws IllegalStateException while DodSdkEngine reports no API
	 * handler.
	 */
	static void checkInit() {
		if (DodSdkEngine.getDodApiHandler() == null) {
			throw new IllegalStateException("please invoke PlatformInterface.init() first");
		}
	}

	/**
	 * Returns the shared object itself, which is null if the load failed; changes made to it are
	 * seen by GetDodSdkCfg.
	 */
	public static JSONObject GetDodSdkCfgJson() {
		return mSdkCfgJson;
	}
	
}
