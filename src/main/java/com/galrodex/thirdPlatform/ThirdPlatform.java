/*
 * Connects the game's platform interface to the YSDK API for login, payment, screenshot sharing,
 * crash reports and GDTAction analytics events. initWithInstance must run first, because it stores
 * the game Activity in the static mContext that the login, payment and lifecycle methods use.
 * Login either opens DodYSDKLoginActivity, whose buttons call back into dodWXLogin or dodQQLogin,
 * or reuses a saved record in quickLogin. Both OnLoginNotify and quickLogin set mRoute and report
 * to the game through PlatformInterface. A purchase runs doSdkPay, then checkBalance, then
 * possibly the private doSdkPay recharge, then requestNotify; checkBalance and requestNotify post
 * to mPayUrl with the stored login record and mRoute.
 */
package com.galrodex.thirdPlatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.thirdPlatform.util.ResourceUtils;
import com.galrodex.utilities.DodRequest;
import com.galrodex.utilities.RequestCallback;
import com.galrodex.utils.DodLog;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** @category 第三方SDK需要实现的接口 
 *  @category 主要处理第三方SDK的特点处理
 * 	@category 第三方SDK需要实现这些接口*/
@SuppressLint("NewApi") 
public class ThirdPlatform implements IThirdPlatform ,DodYSDKCallback,
		BuglyListener, PayListener, UserListener{
	private String TAG = this.getClass().getSimpleName();
	/**游戏的上下文*/
	static Activity mContext;  
	/**
	 * Payment server address, taken from the callbackUrl of the last public doSdkPay call. It
	 * stays null until a purchase starts.
	 */
	private String mPayUrl; 
	/**
	 * Sent as "route" with each payment request. It is set only by quickLogin and OnLoginNotify,
	 * so a payment made before either of them runs sends the text "null".
	 */
	private String mRoute; 
	@Override
	public void initWithInstance(Activity gameCtx, Bundle savedInstanceState) {
		Log.i(DodLog.TAG, getChannelName() + "on init ThirdPlatform");
		// mContext is cleared before the null check, so a failed init leaves no earlier Activity
		// behind.
		mContext = null;
		
		if (gameCtx == null) {
			throw new RuntimeException("init on ThirdPlatform should be Activity");
		}

		mContext = gameCtx;
		
		// onCreate and handleIntent run before the listeners are set, in this order.
		YSDKApi.onCreate(gameCtx);
		
		// 处理QQ/Wx唤起游戏的数据。
		YSDKApi.handleIntent(gameCtx.getIntent());
		
		//设置登录监听
		YSDKApi.setUserListener(this);
		
		//设置异常crash分析报告监听
		YSDKApi.setBuglyListener(this);
		
		// 设置截图工具
		YSDKApi.setScreenCapturer(new IScreenImageCapturer() {

            @Override
            public Bitmap caputureImage() {

                // Asks the game for a screenshot through sendU3dMessage, then blocks the calling
                // thread while it waits for the file. The name carries the time to the second,
                // e.g. "jpg_20240131_154502.jpg". The file is looked for in the app's external
                // files directory.
                String timeStamp = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss", Locale.ENGLISH)
                        .format(new Date());
                final String imageFileName = "jpg_" + timeStamp + ".jpg";
                JSONObject jdata = new JSONObject();
                try {
                    jdata.put("filePath", imageFileName);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                PlatformInterface.sendU3dMessage("DoScreenCapture", jdata);

                // 等待Unity端把截图写入文件
                final long deadline = SystemClock.uptimeMillis() + 10000;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks every 500 ms for up to 10 s, and join() below holds this method until
                        // then. The file counts as written once it is not empty and its length held
                        // since the last check.
                        long lastLength = -1;
                        // When the 10 s deadline passes, the loop ends without the file and
                        // decoding below decides the outcome. An interrupted sleep is logged and
                        // the loop keeps checking.
                        while(SystemClock.uptimeMillis() < deadline) {
                            File f = new File(mContext.getExternalFilesDir(null), imageFileName);
                            long length = f.length();
                            // Two checks in a row must agree on the length. A file still growing
                            // between checks, such as 0 then 40000 bytes, waits another round.
                            if (f.isFile() && length > 0 && length == lastLength) {
                                return;
                            }
                            lastLength = length;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                t.start();
                try {
                    // join returns as soon as the watcher finds a stable file or runs out of time.
                    t.join();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

				// 目标截图大小，原图按宽度等比例缩放
				int width = 1152;
				int height = 786;

				String imgPath = new File(mContext.getExternalFilesDir(null), imageFileName).getAbsolutePath();
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath, bmOptions);
				if (bitmap == null) {
					// The game wrote no picture in time, or one that does not decode.
					return null;
				}
				Matrix matrix = new Matrix();
				// Scales to a width of 1152 with the aspect ratio kept. A 1920×1080 shot has scale
				// 0.6 and becomes 1152×648.
				float scale = (float)width/bitmap.getWidth();
				matrix.postScale(scale,scale);
				Bitmap tmpBitmap = Bitmap.createBitmap(bitmap,
						0, 0,
						bitmap.getWidth(), bitmap.getHeight(), //
						matrix
						,true);
				// 组装最终图片
				Bitmap image2UploadBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(image2UploadBitmap);
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				// 居中处理，如果tmpBitmap高大于height，那么就裁剪原图中间部分；
				// 如果小于，就将tmpBitmap垂直居中绘制
				int spareHeight = height - tmpBitmap.getHeight();
				Rect src, dest;
				// A short image is centred on a black background. For 1152×648, spareHeight is
				// 138, so it is drawn from y=69 to y=717.
				if (spareHeight>=0) {
					src = new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
					dest = new Rect(0, spareHeight/2, width, tmpBitmap.getHeight() + spareHeight/2);
					canvas.drawBitmap(tmpBitmap, src, dest, paint);
				} else {
					// A tall image keeps its middle band. A 1080×1920 shot scales to 1152×2048, so
					// spareHeight is −1262 and rows 631 to 1417 fill the 786-pixel frame.
					src = new Rect(0, -spareHeight/2, tmpBitmap.getWidth(), height - spareHeight/2);
					dest = new Rect(0, 0, width, height);
					canvas.drawBitmap(tmpBitmap, src, dest, paint);
				}
				return image2UploadBitmap;
            }

        });

		// 注册分享回调
		ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
			
			// Share results are received but nothing is done with them.
			@Override
			public void onSuccess(ShareRet ret) {
				
			}
			
			@Override
			public void onError(ShareRet ret) {
				
			}

			@Override
			public void onCancel(ShareRet ret) {
				
			}
		});
	}

	@Override
	public void initThirdSdk() {
		Log.i(DodLog.TAG, getChannelName() + "on init third sdk");
	}

	@Override
	public int login() {
		Log.i(DodLog.TAG, getChannelName() + " login");
		//直接弹起登录页面
		try {
			//打开登录方式选择界面
			Intent intent = new Intent(mContext, DodYSDKLoginActivity.class);
			// The callback is registered right after the activity is started. Each call replaces
			// the single static callback.
			mContext.startActivity(intent);
			//设置登录选择界面的回调
			DodYSDKLoginActivity.setDodYSDKLoginCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			//界面打开失败时直接使用微信登录
			YSDKApi.login(ePlatform.WX);
		}
		// Returns 1 both when the screen opens and when it falls back to WeChat login. The result
		// itself arrives later in OnLoginNotify.
		return 1;
	}
	
	@Override
	public void GameToPlatformLogout() {
		Log.i(DodLog.TAG, getChannelName() + " GameToPlatformLogout");
		// After the YSDK logout, the game is told the player logged out.
		YSDKApi.logout();
		PlatformInterface.PlatformToGameLogout();
	}

	/**
	 * Reports a paid order to the payment server with getblance "0", the game's order id and the
	 * full item price. The credentials come from the current YSDK login record. The server's reply
	 * is not acted on.
	 */
	private void requestNotify(final String orderId, final float moneyAmount) {
		UserLoginRet loginRet = new UserLoginRet();
		YSDKApi.getLoginRecord(loginRet);
		
		//正式支付
		List<Pair<String, String>> listParams = new ArrayList<>(0);
		listParams.add(new Pair<>("channel", getChannelName()));
		listParams.add(new Pair<>("getblance", "0"));
		listParams.add(new Pair<>("cpOrderid", orderId));
		listParams.add(new Pair<>("worldid", "1"));
		listParams.add(new Pair<>("openid", loginRet.open_id));
		listParams.add(new Pair<>("pf", loginRet.pf));
		listParams.add(new Pair<>("pfkey", loginRet.pf_key));
		listParams.add(new Pair<>("openkey", loginRet.getPayToken()));
		listParams.add(new Pair<>("amt", moneyAmount+""));
		// Concatenating with "" turns a null mRoute into the text "null".
		listParams.add(new Pair<>("route", mRoute+""));
		// mPayUrl must already be set by the public doSdkPay.
		DodRequest.request(mPayUrl, listParams, new RequestCallback() {
			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onFail(Object error) {
			}
		});
	}

	/**
	 * Asks the payment server with getblance "1" whether the balance covers itemPrice. The reply
	 * decides between notifying the order right away and recharging first. Every failure path
	 * (non-zero ret, unreadable reply, null reply, failed request) falls back to recharging the
	 * full price.
	 */
	private void checkBalance(final String orderId, final float itemPrice) {
		UserLoginRet loginRet = new UserLoginRet();
		YSDKApi.getLoginRecord(loginRet);
			
		//查询余额
		List<Pair<String, String>> listParams = new ArrayList<>(0);
		listParams.add(new Pair<>("channel", getChannelName()));
		listParams.add(new Pair<>("getblance", "1"));
		listParams.add(new Pair<>("worldid", "1"));
		listParams.add(new Pair<>("openid", loginRet.open_id));
		listParams.add(new Pair<>("pf", loginRet.pf));
		listParams.add(new Pair<>("pfkey", loginRet.pf_key));
		listParams.add(new Pair<>("openkey", loginRet.getPayToken()));
		listParams.add(new Pair<>("amt", itemPrice+""));
		listParams.add(new Pair<>("route", mRoute+""));
		DodRequest.request(mPayUrl, listParams, new RequestCallback() {
			@Override
			public void onSuccess(Object object) {
				if(null != object) {
					JSONObject jsonObject = (JSONObject) object;
					try {
						int ret = jsonObject.getInt("ret");
						// A reply whose "ret" is not 0 is treated like a failed check.
						if (ret == 0) {
							double needAmount = jsonObject.getDouble("isneed");
							Log.e("Unity", "need amount is " + needAmount);
							// "isneed" zero or above goes straight to the order notice. A negative
							// value is the shortfall: −30 recharges 30, and the later notice still
							// carries the full itemPrice.
							if (needAmount >= 0) {
								requestNotify(orderId, itemPrice);
							} else {
								//余额不足，充值差额
								doSdkPay(orderId, (float)-needAmount, itemPrice);
							}
						} else {
							Log.e("Unity", "check banlance failed " + ret);
							doSdkPay(orderId, itemPrice, itemPrice);
						}
					} catch (Exception e) {
						Log.e("Unity", "check banlance exception "+ e);
						doSdkPay(orderId, itemPrice, itemPrice);
					}
				} else {
					Log.e("Unity", "check banlance null ");
					doSdkPay(orderId, itemPrice, itemPrice);
				}
			}

			@Override
			public void onFail(Object error) {
				Log.e("Unity", "check blanance error " + error);
				doSdkPay(orderId, itemPrice, itemPrice);
			}
		});
	}

	private void doSdkPay(final String orderId, final float moneyAmount, final float itemPrice){
		// Posts to the UI thread because the request callbacks that call this method may run off
		// it.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Resources res = mContext.getResources();
				Bitmap bmp = BitmapFactory.decodeResource(res, res.getIdentifier("dod_ysdk_yuanbao", "drawable", mContext.getPackageName()));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] appResData = baos.toByteArray();
				// The amount is cut to an integer before it is sent, so 12.9 recharges "12". The
				// coin image from the drawable "dod_ysdk_yuanbao" is passed along as PNG bytes.
				YSDKApi.recharge("1", (int)moneyAmount + "",
						false, appResData, "ysdkExt", new PayListener() {
							@Override
							public void OnPayNotify(PayRet ret) {
								if (ret.ret == 0) {
									// Both payState −1 and payState 0 lead to the same order
									// notice with the full item price. Any other state, or a
									// non-zero ret, sends nothing.
									switch (ret.payState) {
										case -1:
											requestNotify(orderId, itemPrice);
											break;
										case 0:
											requestNotify(orderId, itemPrice);
											break;
										default:
											break;
									}
								} else {
									switch (ret.flag) {
										default:
											break;
									}
								}
							}
						});
			}
		});
	}

	@Override
	public void doSdkPay(final String itemID, final String itemName, String callbackUrl, int num, final float money, final String extData) {
		Log.i(DodLog.TAG, getChannelName() + " pay");
		//使用回调url作为支付请求地址
		mPayUrl = callbackUrl;
		// extData is used as the order id and money as the item price. itemID, itemName and num
		// are not sent.
		checkBalance(extData, money);
	}
	
	/**游戏动作的数据回报 ,游戏的统计数据记录功能【上报数据给第三方统计分析平台】*/
	@Override
	public void AnalyzeAction(String action, String data) {
		Log.i(DodLog.TAG, getChannelName() + " AnalyzeAction");
		Log.i(DodLog.TAG, "action:" + action + ",data:" + data);
		Log.i("unity", action);
		// For "register", data holds a single key=value pair; for example, "uid=7" becomes
		// {"uid":"7"}.
		if(action.equals("register")) {
			Log.i("unity", "1");
			JSONObject actionParam = new JSONObject();
			try {
				Log.i("unity", "2");
				String[] one = data.split("=");
				Log.i("unity", "3");
				Log.i("unity", one[0] + "," + one[1]);
				actionParam.put(one[0], one[1]);
				Log.i("unity", "4");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("unity", actionParam.toString());
			GDTAction.logAction("REGISTER", actionParam);
		} else if(action.equals("pay")) {
			// For "pay", data holds comma-separated key=value pairs; for example, "a=1,b=2"
			// becomes {"a":"1","b":"2"}. A later pair with the same key replaces the earlier one.
			String[] datas = data.split(",");
			JSONObject actionParam = new JSONObject();
			try {
				for(int i = 0; i < datas.length; i++) {
					String[] one = datas[i].split("=");
					Log.i(DodLog.TAG, "i:" + i + " data:" + datas[i] + "," + one[0] + "," + one[1]);
					actionParam.put(one[0], one[1]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.i("unity", actionParam.toString());
			GDTAction.logAction("PURCHASE", actionParam);
		}
	}

	@Override
	public String getChannelName() {
		return "ysdk";
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {
		// 通知sdk生命周期onStop
        YSDKApi.onStop(mContext);
	}

	@Override
	public void onDestroy() {
		YSDKApi.onDestroy(mContext);
	}

	@Override
	public void onResume() {
		// 通知sdk生命周期onResume
        YSDKApi.onResume(mContext);

		// Every resume, including the first, logs START_APP with length_of_stay set to 1.
		JSONObject actionParam = new JSONObject();
		try {
			actionParam.put("length_of_stay", 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		GDTAction.logAction("START_APP", actionParam);
	}

	@Override
	public void onPause() {
		// 通知sdk生命周期onPause
        YSDKApi.onPause(mContext);
	}

	@Override
	public void onRestart() {
		// 通知sdk生命周期onRestart
        YSDKApi.onRestart(mContext);
	}

	@Override
	public void onNewIntent(Intent data) {
		Log.i(DodLog.TAG, getChannelName() + "onNewIntent");
		//把新的Intent交给sdk处理
        YSDKApi.handleIntent(data);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(DodLog.TAG, getChannelName() + "onActivityResult");
		//把请求结果转交给sdk
        YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(DodLog.TAG, getChannelName() + "on save instance state");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(DodLog.TAG, getChannelName() + " on configuration");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void DealMessage(int type, String mess) {
		Log.i(DodLog.TAG, getChannelName() + " DealMessage type:" + type);
		switch (type) {
			default:
				break;
		}
	}

	@Override
	public void preventIndulge() {

	}

	@Override
	public int exitGame() {
		DodLog.i(DodLog.TAG, getChannelName() + " exitGame");
		// The game is told to exit right away with true. No confirmation dialog is shown.
		PlatformInterface.OnPlatformExit(true);
		return 1;
	}
	
	/**用户Id和token的login获取*/
	@Override
	public boolean quickLogin() {
		// Reuses a stored YSDK login without showing the chooser. It returns true and reports
		// success to the game only when the record's flag is 0.
		boolean ret = false;
		DodLog.i(DodLog.TAG, getChannelName() + " quickLogin");
		UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);//*如果有上次登陆的记录*/
        Log.d(TAG, "ret:" + loginRet.toString());

		// "wx" is the default. A successful record then overrides it: platform 1 gives "qq",
		// platform 2 gives "wx", and any other value takes the route from the last button tapped.
		mRoute = "wx";
        if (loginRet.flag == 0){//0是成功
			JSONObject jdata = new JSONObject();
			try {
				if(1 == loginRet.platform){
					mRoute = "qq";
				}else if(2 == loginRet.platform){
					mRoute = "wx";
				}else if(null != DodYSDKLoginActivity.LOGINFLAG ) {
					mRoute = DodYSDKLoginActivity.LOGINFLAG;
				}
				jdata.put("openid", loginRet.open_id+"");
				jdata.put("openkey", loginRet.getAccessToken()+"");
				jdata.put("route", mRoute+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			PlatformInterface.onLoginSuccess(jdata);
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean supportSwitchAccount() {
		return true;
	}
	@Override
	public void dodWXLogin() {
		Log.d(TAG, "dodWXLogin");
		YSDKApi.login(ePlatform.WX);
	}

	@Override
	public void dodQQLogin() {
		Log.d(TAG, "dodQQLogin");
		YSDKApi.login(ePlatform.QQ);
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Log.d(TAG, "ret.flag:" + ret.flag);
		// mRoute is reset on every notification, whether it reports success or failure.
		mRoute = "wx";
		switch (ret.flag) {
			//微信未安装
			case 2000: 
				Toast.makeText(mContext, ResourceUtils.getStringId(mContext, "dod_wx_not_installed"), Toast.LENGTH_SHORT).show();
				break;
			//成功
			case 0: 
				JSONObject jdata = new JSONObject();
				try {
					if(1 == ret.platform){
						mRoute = "qq";
					}else if(2 == ret.platform){
						mRoute = "wx";
					}else if(null != DodYSDKLoginActivity.LOGINFLAG ) {
						mRoute = DodYSDKLoginActivity.LOGINFLAG;
					}
					jdata.put("openid", ret.open_id+"");
					jdata.put("openkey", ret.getAccessToken()+"");
					jdata.put("route", mRoute+"");
					PlatformInterface.onLoginSuccess(jdata);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		// Every non-zero flag reports a cancel with the flag negated. For example, flag 2000 both
		// shows the toast and sends ret −2000.
		if(ret.flag != 0){
			JSONObject jdata = new JSONObject();
			try {
				jdata.put("ret", -ret.flag);
				jdata.put("msg", ret.msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PlatformInterface.onLoginCancel(jdata);
		}
	}
	
	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d(TAG, "called");
		Log.d(TAG, "flag:" + ret.flag);
		Log.d(TAG, "msg:" + ret.msg);
		Log.d(TAG, "platform:" + ret.platform);

		switch (ret.flag) {
	        default:
	        	// Both branches break, so every flag is only logged.
	        	if(3302==ret.flag||ret.flag==3303){
	        		break;
	        	}
	            break;
        }
	}

	@Override
	public void OnRelationNotify(UserRelationRet relationRet) {

	}
	
	@Override
    public String OnCrashExtMessageNotify() {
        Log.d(TAG, "OnCrashExtMessageNotify called");
        //组装崩溃时附带上报的额外信息
        Date nowTime = new Date();
        // The time uses the default locale and the pattern's hh hour field.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return ("new Upload extra crashing message for bugly on " + time.format(nowTime));
    }

	@Override
    public byte[] OnCrashExtDataNotify() {
        // No extra binary data is attached to crash reports.
        return null;
    }

	@Override
	public void OnPayNotify(PayRet ret) {
		Log.d(TAG, ret.toString());
		// Only the result is logged. Purchases are handled by the listener passed to recharge in
		// the private doSdkPay.
		if(ret.ret == 0){
			switch (ret.payState) {
				default:
					break;
			}
		}else{
			switch (ret.flag){
				default:
					break;
			}
		}
	}
}
